/*
 * Robolectric tests of the boost feature, driven through the app. Before each test, the phone gets
 * a home app, a launcher game and 4096 MB of memory with 1024 MB free. The tests then check the
 * long-press overlay and its figures, the chain of checks an unlock broadcast passes, the
 * clean-interval check, the saving of an hourly fetched config, and which packages
 * RunningAppFinder counts as boostable.
 */
package braremex.arthas.foundation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.obrania.homebutton.touchcontrol.backbutton.AppTest;
import com.obrania.homebutton.touchcontrol.backbutton.R;
import com.obrania.homebutton.touchcontrol.backbutton.TestServer;
import com.obrania.homebutton.touchcontrol.backbutton.app.AppConfig;
import com.obrania.homebutton.touchcontrol.backbutton.modules.sprite.FloatingSprite;

import braremex.arthas.config.BoostConfig;
import braremex.arthas.widget.BoostLayout;
import braremex.sageras.SettingsPrefs;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

public class BoostTest extends AppTest {
    /**
     * Registers an activity packageName.Main that answers ACTION_MAIN with the given category, so
     * the package manager lists the package as a home or launcher app.
     */
    private void install(String packageName, String category) throws Exception {
        ShadowPackageManager packageManager = shadowOf(app().getPackageManager());
        ComponentName activity = new ComponentName(packageName, packageName + ".Main");
        packageManager.addActivityIfNotPresent(activity);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(category);
        packageManager.addIntentFilterForActivity(activity, filter);
    }

    @Before
    public void phone() throws Exception {
        install("com.example.home", Intent.CATEGORY_HOME);
        install("com.example.game", Intent.CATEGORY_LAUNCHER);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // Megabytes shifted left by 20 bits give bytes; with 3072 of 4096 MB in use, the overlay
        // later shows 75%.
        memory.totalMem = 4096L << 20;
        memory.availMem = 1024L << 20;
        shadowOf(app().getSystemService(ActivityManager.class)).setMemoryInfo(memory);
    }

    private String text(View overlay, int id) {
        return ((TextView) overlay.findViewById(id)).getText().toString();
    }

    @Test
    public void aLongPressBoostsAndTheCloseButtonFadesTheOverlayOut() throws Exception {
        allowOverlay();
        AppConfig.PrefsProvider.getSettings(app()).edit().putBoolean("is_already_rate", true).apply();
        FloatingSprite.getInstance(app()).show();
        FloatingSprite.getInstance(app()).getSpriteView().performLongClick();
        idle(500);
        View overlay = windows().get(1);
        assertTrue(overlay instanceof BoostLayout);
        // The waves move: their offset leaves 0.
        View waves = overlay.findViewById(R.dimen.abc_action_bar_elevation_material);
        assertNotEquals(0f, ReflectionHelpers.getField(waves, "offset"));

        ActivityManager activityManager = app().getSystemService(ActivityManager.class);
        // The shadow records the last package passed to killBackgroundProcesses, so this waits
        // until the boost has killed the game.
        assertTrue(await(() -> "com.example.game".equals(shadowOf(activityManager).getBackgroundPackage())));
        // Polls, advancing the clock by a second each time, until the cleaned figure shows
        // something other than 0.
        assertTrue(await(() -> {
            idle(1000);
            return !"0".equals(text(overlay, R.dimen.hint_pressed_alpha_material_dark));
        }));
        // The figures count up for 1 s from when the boost's work is done.
        idle(1000);
        // Less than 30M freed shows 20 to 29.
        int cleaned = Integer.parseInt(text(overlay, R.dimen.hint_pressed_alpha_material_dark));
        assertTrue(cleaned >= 20 && cleaned < 30);
        // Available memory shows the 1024 MB set up plus the cleaned amount, so 25 cleaned reads
        // 1049M, while the percent stays at the used share from the memory info.
        assertEquals((1024 + cleaned) + "M", text(overlay, R.dimen.notification_content_margin_start));
        assertEquals("75%", text(overlay, R.id.text_percent));

        // The close view's fade must finish within 300 ms of idle time, after which the overlay is
        // gone from the windows.
        overlay.findViewById(R.dimen.abc_action_bar_overflow_padding_start_material).performClick();
        idle(300);
        assertFalse(windows().contains(overlay));
    }

    /**
     * Clears the log, sends the unlock broadcast, lets queued work run with idle(0), and reports
     * whether this exact message was logged, so each check sees only that unlock's logs.
     */
    private boolean unlockLogs(String message) {
        ShadowLog.reset();
        app().sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        idle(0);
        return ShadowLog.getLogs().stream().anyMatch(log -> log.msg.equals(message));
    }

    @Test
    public void anUnlockPassesTheGatesAndStopsAtTheAdModule() {
        allowOverlay();
        runStartedServices();
        // With the remote switch still off, the chain stops at the boost-enable check.
        assertTrue(unlockLogs("Boost Enable: false, Abort."));

        SettingsPrefs.getPrefs(app()).edit().putBoolean("boost_remote_enable", true).apply();
        // With the remote switch on and the network up, the chain reaches the ad check and stops
        // there, and the window count stays at 1.
        assertTrue(unlockLogs("ad not cached. return"));
        assertEquals(1, windows().size());

        // Removing the active network makes the chain log the network message instead.
        shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertTrue(unlockLogs("Network is not available, Abort."));

        // With is_vip set as well, the unlock must log the VIP message while the network is still
        // gone.
        SettingsPrefs.getPrefs(app()).edit().putBoolean("is_vip", true).apply();
        assertTrue(unlockLogs("is vip, boost not show"));
    }

    @Test
    public void theCleanIntervalGate() {
        runStartedServices();
        SettingsPrefs.getPrefs(app()).edit().putBoolean("boost_remote_enable", true).apply();
        // A last clean time of now counts as too recent.
        app().getSharedPreferences("boost_settings", 0).edit().putLong("boost_last_clean_time", System.currentTimeMillis()).apply();
        assertTrue(unlockLogs("Clean interval too short, Abort."));
        // A last clean time a minute in the future also counts as too recent; afterwards the
        // stored time must be no later than now, so the check has rewritten it.
        app().getSharedPreferences("boost_settings", 0).edit().putLong("boost_last_clean_time", System.currentTimeMillis() + 60000).apply();
        assertTrue(unlockLogs("Clean interval too short, Abort."));
        assertTrue(app().getSharedPreferences("boost_settings", 0).getLong("boost_last_clean_time", 0) <= System.currentTimeMillis());
    }

    @Test
    public void theHourlyTickSavesAFetchedConfigOnlyWithBothAdIds() throws Exception {
        runStartedServices();
        TestServer server = server();
        server.answers.put("/ezad/get_boost_config", "{\"admob_native_id\":\"native\",\"boost_interval\":5}");
        // The first reply has no admob_native_ecpm_id, so nothing from it is saved: the interval
        // and the native id keep their unsaved values.
        fireAlarm("action_hourly_ticker");
        assertTrue(await(() -> server.count("/ezad/get_boost_config") == 1));
        // Gives the background save time to run before the test checks that nothing changed.
        Thread.sleep(300);
        assertEquals(1800000, BoostConfig.load(app()).boostInterval);
        assertEquals("YOUR_AD_UNIT_ID_1", BoostConfig.load(app()).nativeAdId);

        // With both ad ids present, the whole config is saved, including the raw interval of 5.
        server.answers.put("/ezad/get_boost_config", "{\"admob_native_id\":\"native\",\"admob_native_ecpm_id\":\"ecpm\",\"boost_interval\":5}");
        fireAlarm("action_hourly_ticker");
        assertTrue(await(() -> BoostConfig.load(app()).boostInterval == 5));
        assertEquals("ecpm", BoostConfig.load(app()).ecpmAdId);
    }

    @Test
    public void onlyOtherAppsThatAreNotSystemOrLauncherAreBoostable() throws Exception {
        // The home app gets a launcher entry too, so that only the home rule keeps it out.
        for (String name : Arrays.asList("com.google.android.youtube", "com.android.vending", "com.facebook.katana",
                "com.android.chrome", "nodots", "com.example.music", "com.example.home")) {
            install(name, Intent.CATEGORY_LAUNCHER);
        }
        // A running service makes its package boostable even though that package was never
        // installed as a launcher app.
        ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
        service.service = new ComponentName("com.example.player", "com.example.player.Playback");
        shadowOf(app().getSystemService(ActivityManager.class)).setServices(Collections.singletonList(service));

        // Of the seven packages installed here, only com.example.music is kept; with the game from
        // setUp and the service's package, that makes three.
        assertEquals(new HashSet<>(Arrays.asList("com.example.game", "com.example.music", "com.example.player")),
                RunningAppFinder.getBoostablePackages(app()));
    }
}
