package braremex.arthas.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class BoostConfig {
    public static String defaultNativeAdId;
    public static String defaultEcpmAdId;

    @SerializedName("admob_native_id")
    public String nativeAdId;

    @SerializedName("admob_native_ecpm_id")
    public String ecpmAdId;

    @SerializedName("admob_rate")
    public int admobRate;

    @SerializedName("boost_interval")
    public long boostInterval;

    @SerializedName("ad_prefetch_interval")
    public long prefetchInterval;


    private static BoostConfig defaultConfig() {
        BoostConfig config = new BoostConfig();
        config.ecpmAdId = defaultEcpmAdId;
        config.nativeAdId = defaultNativeAdId;
        config.admobRate = 50;
        config.boostInterval = 1800000;
        config.prefetchInterval = 300000;
        return config;
    }

    public static BoostConfig load(Context context) {
        SharedPreferences settings = context.getSharedPreferences("boost_settings", Context.MODE_PRIVATE);
        String configText = settings.getString("boost_config", null);
        if (TextUtils.isEmpty(configText)) {
            return defaultConfig();
        }

        try {
            BoostConfig config = new Gson().fromJson(configText, BoostConfig.class);
            if (config != null && !TextUtils.isEmpty(config.nativeAdId) && !TextUtils.isEmpty(config.ecpmAdId)) {
                return config;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return defaultConfig();
    }
}
