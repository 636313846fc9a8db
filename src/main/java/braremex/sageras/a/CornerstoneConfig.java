package braremex.sageras.a;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.annotations.SerializedName;

import braremex.sageras.SettingsPrefs;
import braremex.sageras.c.HttpClient;
import braremex.sageras.c.Logger;

/**
 * Gson model of the remote config; JSON keys absent from the response leave false or 0.
 */
public class CornerstoneConfig {
    @SerializedName("boost_remote_enable")
    public boolean boostRemoteEnable;
    @SerializedName("charge_remote_enable")
    public boolean chargeRemoteEnable;
    @SerializedName("boost_force")
    public long boostForceInterval;
    @SerializedName("charge_force")
    public long chargeForceInterval;

    public static void fetchInBackground(final Context context) {
        // getText blocks for up to its timeouts, so the fetch runs on its own thread; nothing
        // reports completion.
        new Thread() {
            @Override
            public void run() {
                fetchConfig(context);
            }
        }.start();
    }

    private static void fetchConfig(Context context) {
        CornerstoneConfig cornerstoneConfig = HttpClient.getJson(
                "http://api.example:10316/ezad/get_cornerstone_config" + HttpClient.buildQuery(context),
                CornerstoneConfig.class);
        // On failure the previously stored flags stay in effect.
        if (cornerstoneConfig == null) {
            Logger.info("cornerstone", "cornerstoneConfig is NULL");
            return;
        }
        Logger.info("cornerstone", "boost: " + cornerstoneConfig.boostRemoteEnable + " charge: " + cornerstoneConfig.chargeRemoteEnable);
        SettingsPrefs.getPrefs(context).edit()
                .putBoolean("boost_remote_enable", cornerstoneConfig.boostRemoteEnable)
                .putBoolean("charge_remote_enable", cornerstoneConfig.chargeRemoteEnable)
                .apply();

        // Intervals are milliseconds, compared against currentTimeMillis differences.
        applyBoostTimeout(context, cornerstoneConfig.boostForceInterval);
        applyChargeTimeout(context, cornerstoneConfig.chargeForceInterval);
    }

    private static void applyBoostTimeout(Context context, long boostForceInterval) {
        // Zero or a negative interval turns the forced re-enable off.
        if (boostForceInterval <= 0) {
            return;
        }
        SharedPreferences prefs = SettingsPrefs.getPrefs(context);
        // With no stored time this reads 0, so any positive interval counts as elapsed and
        // boost_enable is set true.
        long lastDisable = prefs.getLong("boost_last_disable_time", 0L);
        if (System.currentTimeMillis() - lastDisable > boostForceInterval) {
            prefs.edit()
                    .putBoolean("boost_enable", true)
                    .putLong("boost_last_disable_time", 0L)
                    .apply();
        }
    }

    private static void applyChargeTimeout(Context context, long chargeForceInterval) {
        if (chargeForceInterval <= 0) {
            return;
        }
        SharedPreferences prefs = SettingsPrefs.getPrefs(context);
        long lastDisable = prefs.getLong("charge_last_disable_time", 0L);
        // Same rule as applyBoostTimeout, using the charge keys.
        if (System.currentTimeMillis() - lastDisable > chargeForceInterval) {
            prefs.edit()
                    .putBoolean("charge_enable", true)
                    .putLong("charge_last_disable_time", 0L)
                    .apply();
        }
    }
}
