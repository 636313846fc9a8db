/*
 * Sends one JSON report about the device on a new background thread. The report holds the package
 * name, version code, a hashed id, model, SDK level and the Facebook check; it is posted as bytes
 * to the report_device endpoint, and the reply is only logged.
 */
package com.obrania.homebutton.touchcontrol.backbutton.network;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.google.gson.Gson;
import com.obrania.homebutton.touchcontrol.backbutton.util.AppUtils;

import java.util.LinkedHashMap;
import java.util.Map;

import braremex.sageras.c.AppInfo;

/**
 * Posts the device's facts to the app's server
 */
public class DeviceReporter {
    public static void reportDevice(final Context context) {
        new Thread() {
            @Override
            public void run() {
                String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                // LinkedHashMap keeps the keys in insertion order, so Gson writes the JSON fields
                // in that order.
                Map<String, Object> device = new LinkedHashMap<>();
                device.put("package_name", context.getPackageName());
                device.put("version_code", AppInfo.getVersionCode(context));
                // String.valueOf turns a null ANDROID_ID into the text "null" before hashing, so
                // md5Hex never receives null.
                device.put("device_id", AppUtils.md5Hex(String.valueOf(androidId)));
                device.put("model", Build.MODEL);
                device.put("sdk", Build.VERSION.SDK_INT);
                device.put("fb", AppUtils.isFacebookInstalled(context));
                String result = AppUtils.postBytes("http://api.example:10316/app/report_device", new Gson().toJson(device).getBytes());
                Log.d("network", "report device: " + result);
            }
        }.start();
    }
}
