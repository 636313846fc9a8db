package braremex.arthas.foundation;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;

import braremex.arthas.config.BoostConfig;
import braremex.sageras.foundation.ServiceModule;
import braremex.sageras.c.HttpClient;
import braremex.sageras.c.Logger;

public class BoostConfigUpdater extends ServiceModule {
    public BoostConfigUpdater(Context context) {
        super(context);
    }

    @Override
    public void onHourlyTick() {
        new Thread() {
            @Override
            public void run() {
                try {
                    updateConfig();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    private void updateConfig() {
        Logger.info("boost", "update config.");

        String url = "http://config.example:10316/ezad/get_boost_config" + HttpClient.buildQuery(context);
        if (Logger.verboseEnabled) {
            Logger.debug("boost", "url:" + url);
        }

        String configText = HttpClient.getText(url);
        if (TextUtils.isEmpty(configText)) {
            Logger.debug("boost", "config text:" + configText);
            return;
        } else {
            if (Logger.verboseEnabled) {
                Logger.debug("boost", "config text:" + configText);
            }
        }

        BoostConfig config = new Gson().fromJson(configText, BoostConfig.class);
        if (config != null && !TextUtils.isEmpty(config.nativeAdId) && !TextUtils.isEmpty(config.ecpmAdId)) {
            context.getSharedPreferences("boost_settings", Context.MODE_PRIVATE).edit().putString("boost_config", configText).apply();
            Logger.info("boost", "save config" + configText);
        } else {
            if (Logger.verboseEnabled) {
                Logger.info("boost", "config update failed." + configText);
            }
        }
    }
}
