/*
 * Answers questions about this app's own install: its version code and first install time come
 * from the PackageManager's PackageInfo, isFb passes on whether AppUtils.isFacebookInstalled
 * reports 1, and isGp checks whether the Play Store package is recorded as the installer.
 */
package braremex.sageras.c;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.obrania.homebutton.touchcontrol.backbutton.util.AppUtils;

/**
 * Facts about the installed app, put into the query that HttpClient.buildQuery builds
 */
public class AppInfo {
    /**
     * Returns null when the lookup throws, after printing the stack trace, and each caller then
     * falls back to 0.
     */
    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static long getInstallTime(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.firstInstallTime;
    }

    public static boolean isFb(Context context) {
        return AppUtils.isFacebookInstalled(context) == 1;
    }

    public static boolean isGp(Context context) {
        return "com.android.vending".equals(context.getPackageManager().getInstallerPackageName(context.getPackageName()));
    }
}
