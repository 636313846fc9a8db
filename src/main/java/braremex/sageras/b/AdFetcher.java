package braremex.sageras.b;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import braremex.sageras.c.HttpClient;

public class AdFetcher {
    /**
     * The HTTP call blocks, so it runs on a separate thread.
     */
    public static void fetchInBackground(final Context context) {
        new Thread() {
            @Override
            public void run() {
                fetchAds(context);
            }
        }.start();
    }

    private static void fetchAds(Context context) {
        String result = HttpClient.getText("http://api.example:10316/ezad/get_native_ads");
        // An empty or failed response leaves the previously stored result unchanged.
        if (TextUtils.isEmpty(result)) {
            Log.d("ezad", "fetchAd failed.");
            return;
        }

        Gson gson = new Gson();
        try {
            AdsResponse.Payload ads = gson.fromJson(result, AdsResponse.Payload.class);
            // Raw JSON is kept only when it parses and holds at least one ad; it goes to the
            // "sageras" file, not SettingsPrefs.
            if (ads != null && ads.ads != null && ads.ads.size() > 0) {
                context.getSharedPreferences("sageras", Context.MODE_PRIVATE).edit().putString("ezad_result", result).apply();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
