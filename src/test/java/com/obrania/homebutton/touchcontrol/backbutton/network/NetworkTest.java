/*
 * Exercises the config load that the action_load_config alarm sets off, against a local TestServer
 * whose answers are set per path. It checks the device report body, the stored recommended-app
 * list and the update notification, and that missing or unusable answers leave nothing stored or
 * posted. The work finishes off the main thread, so results are polled with await, and the second
 * test also calls HttpClient.getText directly.
 */
package com.obrania.homebutton.touchcontrol.backbutton.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.os.Build;
import android.provider.Settings;

import com.google.gson.Gson;
import com.obrania.homebutton.touchcontrol.backbutton.AppTest;
import com.obrania.homebutton.touchcontrol.backbutton.TestServer;
import com.obrania.homebutton.touchcontrol.backbutton.app.AppConfig;
import com.obrania.homebutton.touchcontrol.backbutton.util.AppUtils;

import braremex.sageras.c.HttpClient;

import org.junit.Test;

import java.util.Map;

public class NetworkTest extends AppTest {
    /**
     * A JSON array holding one object. The second test wraps it in an object to show that only the
     * bare array form is stored.
     */
    private static final String APPS = "[{\"package_name\":\"com.example.game\"}]";

    private Notification update() {
        // The update notification has id 20160307, apart from the settings notification's
        // 20160306; this returns null while none is posted.
        return shadowOf(app().getSystemService(NotificationManager.class)).getNotification(20160307);
    }

    private String storedApps() {
        return AppConfig.PrefsProvider.getSettings(app()).getString("recommended_apps", null);
    }

    @Test
    public void loadConfigReportsTheDeviceStoresTheAppsAndTellsOfAnUpdate() throws Exception {
        TestServer server = server();
        server.answers.put("/app/get_recommended_apps", APPS);
        server.answers.put("/app/get_latest_version", "{\"version_code\": 2}");
        runStartedServices();
        fireAlarm("action_load_config");

        assertTrue(await(() -> server.count("/app/report_device") == 1));
        // Requests are recorded as "METHOD path body", so the JSON body starts right after the
        // "POST /app/report_device " prefix.
        String body = server.requests.stream().filter(r -> r.startsWith("POST /app/report_device ")).findFirst().get();
        Map<?, ?> device = new Gson().fromJson(body.substring("POST /app/report_device ".length()), Map.class);
        assertEquals(app().getPackageName(), device.get("package_name"));
        // Gson reads every JSON number in a raw Map as a Double, which is why the test expects
        // 1.0, 0.0 and a double cast of SDK_INT.
        assertEquals(1.0, device.get("version_code"));
        String androidId = Settings.Secure.getString(app().getContentResolver(), Settings.Secure.ANDROID_ID);
        // device_id is the MD5 hex of ANDROID_ID; String.valueOf turns a null id into "null"
        // before hashing.
        assertEquals(AppUtils.md5Hex(String.valueOf(androidId)), device.get("device_id"));
        assertEquals(Build.MODEL, device.get("model"));
        assertEquals((double) Build.VERSION.SDK_INT, device.get("sdk"));
        assertEquals(0.0, device.get("fb"));

        assertTrue(await(() -> APPS.equals(storedApps())));
        // The answered version_code 2 is above the reported 1, so an update notification is
        // expected whose tap opens this package's store page.
        assertTrue(await(() -> update() != null));
        assertEquals("market://details?id=" + app().getPackageName(),
                shadowOf(update().contentIntent).getSavedIntent().getDataString());
    }

    @Test
    public void noAnswerAMalformedListOrNoNewerVersionStoreAndPostNothing() throws Exception {
        TestServer server = server();
        runStartedServices();
        fireAlarm("action_load_config");
        // With no answers set, each path must still be asked exactly once.
        assertTrue(await(() -> server.count("/app/get_latest_version") == 1 && server.count("/app/get_recommended_apps") == 1));

        server.answers.put("/app/get_recommended_apps", "{\"apps\": " + APPS + "}");
        // Version 1 equals the installed one, and a list wrapped in an object is not the bare
        // array that gets stored.
        server.answers.put("/app/get_latest_version", "{\"version_code\": 1}");
        fireAlarm("action_load_config");
        assertTrue(await(() -> server.count("/app/get_latest_version") == 2 && server.count("/app/get_recommended_apps") == 2));

        server.answers.put("/app/get_recommended_apps", "[1, 2]");
        // A bare array of numbers is valid JSON but holds no apps, and version 0 is older than the
        // installed one.
        server.answers.put("/app/get_latest_version", "{\"version_code\": 0}");
        fireAlarm("action_load_config");
        assertTrue(await(() -> server.count("/app/get_latest_version") == 3 && server.count("/app/get_recommended_apps") == 3));
        // The counts rise when the requests arrive, before the answers are handled, so the test
        // waits 300 ms and idles before checking that nothing was stored or posted.
        Thread.sleep(300);
        idle(0);
        assertNull(storedApps());
        assertNull(update());

        // An unknown path gives null instead of an exception, and a known path gives the answer
        // text exactly as it was set.
        assertNull(HttpClient.getText("http://api.example:10316/app/missing"));
        assertEquals("[1, 2]", HttpClient.getText("http://api.example:10316/app/get_recommended_apps"));
    }
}
