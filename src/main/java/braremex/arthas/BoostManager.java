package braremex.arthas;

import android.content.Context;

import braremex.arthas.config.BoostConfig;
import braremex.arthas.foundation.BoostConfigUpdater;
import braremex.sageras.BoostFlags;

public class BoostManager {
    public static void init(Context context, boolean enableRemoteConfig, String nativeAdId, String ecpmNativeAdId) {
        BoostFlags.defaultRemoteEnabled = enableRemoteConfig;
        BoostConfig.defaultNativeAdId = nativeAdId;
        BoostConfig.defaultEcpmAdId = ecpmNativeAdId;

        braremex.sageras.BoostManager.addListener(new BoostConfigUpdater(context));
        braremex.arthas.foundation.BoostManager.getInstance(context);
    }

    public static void showBoost(Context context) {
        braremex.arthas.foundation.BoostManager.getInstance(context).show(true);
    }
}
