package braremex.arthas.foundation;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.util.Log;

import com.garbetor.android.processes.ProcessLister;
import com.garbetor.android.processes.models.AppProcess;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RunningAppFinder {

    public static HashSet<String> getBoostablePackages(Context context) {
        HashSet<String> packageList = new HashSet<String>();

        Set<String> activePackages = getLauncherPackages(context);

        for (String packageName : activePackages) {
            if (isKillable(context, packageName) && !packageList.contains(packageName)) {
                packageList.add(packageName);
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningServiceInfo> procList = activityManager.getRunningServices(1000);

            for (ActivityManager.RunningServiceInfo serviceInfo : procList) {
                String packageName = serviceInfo.service.getPackageName();
                Log.d("boost_manager", "getRunningProcessPackageName: " + packageName);
                if (isKillable(context, packageName) && !packageList.contains(packageName)) {
                    Log.d("boost_manager", "added: " + packageName);
                    packageList.add(packageName);
                }
            }
        } else {
            List<AppProcess> appProcesses = ProcessLister.listProcesses();

            for (AppProcess p : appProcesses) {
                String packageName = p.getPackageName();

                if (isKillable(context, packageName) && !packageList.contains(packageName)) {
                    packageList.add(p.getPackageName());
                }
            }
        }

        return packageList;
    }

    private static HashSet<String> getLauncherPackages(Context context) {
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        List<ResolveInfo> pkgAppsList = context
                .getPackageManager().queryIntentActivities(mainIntent, 0);

        HashSet<String> launcherPackages = new HashSet<String>();

        for (ResolveInfo r : pkgAppsList) {
            launcherPackages.add(r.activityInfo.packageName);
        }

        return launcherPackages;
    }

    private static boolean isKillable(Context context, String pkgName) {
        if (pkgName == null) {
            return false;
        }

        if (pkgName.startsWith("com.google.android")) {
            return false;
        }

        if (pkgName.equals("com.android.vending")) {
            return false;
        }

        if (pkgName.startsWith("android.process")) {
            return false;
        }

        if (pkgName.equals("com.google.process.gapps")) {
            return false;
        }

        if (pkgName.equals("com.facebook.katana")) {
            return false;
        }

        if (pkgName.contains("/")) {
            return false;
        }

        if (!pkgName.contains(".")) {
            return false;
        }

        if (pkgName.startsWith("com.android")) {
            return false;
        }

        if (pkgName.equals(context.getPackageName())) {
            return false;
        }

        final Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        final ResolveInfo res = context.getPackageManager().resolveActivity(intent, 0);

        String launcherPackage = res.activityInfo.packageName;
        if (launcherPackage.equals(pkgName)) {
            return false;
        }

        return true;
    }
}
