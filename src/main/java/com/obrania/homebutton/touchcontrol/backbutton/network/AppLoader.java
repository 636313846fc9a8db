/*
 * Fetches the recommended-app list on a new background thread. It keeps the raw JSON text in the
 * settings under recommended_apps only when isAppList accepts it; otherwise the stored value stays
 * as it was.
 */
package com.obrania.homebutton.touchcontrol.backbutton.network;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.obrania.homebutton.touchcontrol.backbutton.app.AppConfig;

import braremex.sageras.c.HttpClient;

/**
 * Loads the list of recommended apps into the settings
 */
public class AppLoader {
    public static void loadRecommendedApps(final Context context) {
        new Thread() {
            @Override
            public void run() {
                // The query string from HttpClient.buildQuery is appended to the endpoint path.
                String result = HttpClient.getText("http://api.example:10316/app/get_recommended_apps" + HttpClient.buildQuery(context));
                // Empty or null text is rejected here, before any parsing is tried.
                if (TextUtils.isEmpty(result) || !isAppList(result)) {
                    Log.d("network", "no recommended apps.");
                    return;
                }
                AppConfig.PrefsProvider.getSettings(context).edit().putString("recommended_apps", result).apply();
            }
        }.start();
    }

    /**
     * A JSON list whose items are all objects
     */
    private static boolean isAppList(String text) {
        // Any parse error counts as not a list, while an empty array passes, since the loop then
        // finds no non-object item.
        try {
            JsonElement element = JsonParser.parseString(text);
            if (!element.isJsonArray()) {
                return false;
            }
            for (JsonElement app : element.getAsJsonArray()) {
                if (!app.isJsonObject()) {
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
