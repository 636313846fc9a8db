package braremex.sageras;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import braremex.sageras.c.Logger;
import braremex.sageras.foundation.CornerstoneService;
import braremex.sageras.foundation.ServiceModule;

import java.util.ArrayList;

public class BoostManager {
    /**
     * Modules are only appended; the same module added twice is registered twice.
     */
    public static ArrayList<ServiceModule> listeners = new ArrayList<>();
    public static void addListener(ServiceModule module) {
        listeners.add(module);
    }
    public static void startCornerstone(Context context) {
        Intent intent = new Intent(context, CornerstoneService.class);
        // From Android O on, background apps must start services this way, and the service must
        // then call startForeground promptly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    /**
     * Boost is on only when both the remote flag and the local user setting are true; local
     * defaults to true.
     */
    public static boolean isBoostEnabled(Context context) {
        SharedPreferences prefs = SettingsPrefs.getPrefs(context);
        boolean remote = prefs.getBoolean("boost_remote_enable", BoostFlags.defaultRemoteEnabled);
        boolean local = prefs.getBoolean("boost_enable", true);
        Logger.info("boost_manager", "boost:" + local + " remote:" + remote);
        return remote && local;
    }

    public static void setBoostEnabled(Context context, boolean enabled) {
        SharedPreferences prefs = SettingsPrefs.getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("boost_enable", enabled);
        // The disable time lets CornerstoneConfig re-enable boost once the remote force interval
        // has passed.
        if (!enabled) {
            long now = System.currentTimeMillis();
            editor.putLong("boost_last_disable_time", now);
        }
        editor.apply();
    }

    public static void enableDebug(boolean enable) {
        // Passing false leaves the logger flags as they are.
        if (enable) {
            Logger.forceEnabled = true;
            Logger.verboseEnabled = true;
        }
    }

    public static void setEventListener(EventListener listener) {
        EventHub.listener = listener;
    }

    public static boolean isVip(Context context) {
        return SettingsPrefs.getPrefs(context).getBoolean("is_vip", false);
    }
}
