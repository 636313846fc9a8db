package braremex.arthas.foundation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import braremex.arthas.config.BoostConfig;
import braremex.sageras.c.Logger;

public class BoostReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_USER_PRESENT.equals(action)) {
            if (braremex.sageras.BoostManager.isVip(context)) {
                Logger.info("boost", "is vip, boost not show");
                return;
            }
            Logger.info("boost", "BoostReceiver:" + action);

            if (!isBoostEnabled(context)) {
                Logger.info("boost", "Boost Enable: false, Abort.");
                return;
            }

            if (!isNetworkAvailable(context)) {
                Logger.info("boost", "Network is not available, Abort.");
                return;
            }

            if (!isCleanIntervalElapsed(context)) {
                Logger.info("boost", "Clean interval too short, Abort.");
                return;
            }

            Logger.info("boost", "Show boost");
            BoostManager.getInstance(context).show(false);
        }
    }


    private boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnectedOrConnecting();
    }

    private boolean isCleanIntervalElapsed(Context context) {
        BoostConfig config = BoostConfig.load(context);

        SharedPreferences settings = context.getSharedPreferences("boost_settings", Context.MODE_PRIVATE);
        long lastCleanTime = settings.getLong("boost_last_clean_time", 0);

        if (lastCleanTime > System.currentTimeMillis()) {
            settings.edit().putLong("boost_last_clean_time", System.currentTimeMillis()).apply();
            Logger.debug("boost", "last clean time from the future, modify it.");
            return false;
        }

        if (Logger.verboseEnabled) {
            Logger.debug("boost", "interval:" + ((System.currentTimeMillis() - lastCleanTime - config.boostInterval) / (1000 * 60)));
        }

        return (System.currentTimeMillis() - lastCleanTime >= config.boostInterval);
    }

    public boolean isBoostEnabled(Context context) {
        return braremex.sageras.BoostManager.isBoostEnabled(context);
    }
}
