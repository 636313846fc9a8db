/*
 * Checks, under the AppTest harness, the background service path: starting the app's services
 * schedules an hourly alarm and a keep-alive alarm and fetches ads once. Firing those alarms
 * reaches every registered ServiceModule in a fixed order, and the hourly work fetches ads and a
 * remote config. The tests expect the config's boost_force to re-enable boost only when the last
 * user disable is older than that many milliseconds. Events sent through EventHub are expected to
 * reach the StatsAgent log under a versioned name.
 */
package braremex.sageras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.obrania.homebutton.touchcontrol.backbutton.AppTest;
import com.obrania.homebutton.touchcontrol.backbutton.TestServer;

import braremex.sageras.foundation.ServiceModule;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

public class CornerstoneTest extends AppTest {
    /**
     * Records each callback as a string in arrival order, so one list comparison checks both which
     * callbacks ran and their order.
     */
    static class RecordingModule extends ServiceModule {
        final List<String> calls = new ArrayList<>();

        RecordingModule(Context context) {
            super(context);
        }

        @Override
        public void onCreate() {
            calls.add("create");
        }

        @Override
        public void onHourlyTick() {
            calls.add("tick");
        }

        @Override
        public void onServiceCommand(Intent intent, int flags, int startId) {
            // The startup command carries no action, which is why the expected list holds "command
            // null".
            calls.add("command " + intent.getAction());
        }
    }

    @Test
    public void theServiceSchedulesItsAlarmsAndItsHourlyWorkFetchesAdsAndConfig() throws Exception {
        TestServer server = server();
        server.answers.put("/ezad/get_native_ads", "{\"ads\":[]}");
        RecordingModule module = new RecordingModule(app());
        BoostManager.addListener(module);
        runStartedServices();
        assertTrue(await(() -> server.count("/ezad/get_native_ads") == 1));

        List<String> intervals = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(app().getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            // Builds entries of the form "action interval" in milliseconds: 3600000 is one hour
            // and 900000 is fifteen minutes.
            intervals.add(shadowOf(alarm.operation).getSavedIntent().getAction() + " " + alarm.interval);
        }
        assertTrue(intervals.contains("action_hourly_ticker 3600000"));
        assertTrue(intervals.contains("action_keep_live 900000"));

        server.answers.put("/ezad/get_native_ads", "{\"ads\":[{}]}");
        server.answers.put("/ezad/get_cornerstone_config", "{\"boost_remote_enable\":true,\"boost_force\":1000}");
        BoostManager.setBoostEnabled(app(), false);
        SharedPreferences prefs = SettingsPrefs.getPrefs(app());
        // The disable is backdated by 2000 ms, which is longer than the configured boost_force of
        // 1000 ms. The test therefore expects the hourly config fetch to turn boost back on.
        prefs.edit().putLong("boost_last_disable_time", System.currentTimeMillis() - 2000).apply();
        // Nothing is stored yet, so a value that appears later must come from the alarms fired
        // below.
        assertNull(app().getSharedPreferences("sageras", 0).getString("ezad_result", null));

        fireAlarm("action_keep_live");
        fireAlarm("action_hourly_ticker");
        // create runs once, before any command, and each alarm arrives as a command carrying its
        // action. tick comes only after the hourly command, not after the keep-alive one.
        assertEquals(List.of("create", "command null", "command action_keep_live", "command action_hourly_ticker", "tick"), module.calls);
        assertTrue(await(() -> app().getSharedPreferences("sageras", 0).getString("ezad_result", null) != null));
        assertTrue(await(() -> BoostManager.isBoostEnabled(app())));
        assertTrue(prefs.getBoolean("boost_remote_enable", false));
    }

    @Test
    public void aRecentDisableOutlastsTheForcedInterval() throws Exception {
        TestServer server = server();
        server.answers.put("/ezad/get_cornerstone_config", "{\"boost_remote_enable\":true,\"boost_force\":3600000}");
        runStartedServices();
        BoostManager.setBoostEnabled(app(), false);
        fireAlarm("action_hourly_ticker");
        // The remote flag is stored, but the disable has only just happened, well inside the
        // 3600000 ms force interval. boost_enable must therefore stay false.
        assertTrue(await(() -> SettingsPrefs.getPrefs(app()).getBoolean("boost_remote_enable", false)));
        assertFalse(SettingsPrefs.getPrefs(app()).getBoolean("boost_enable", true));
    }

    @Test
    public void eventsReachStatsAgentWithTheVersionedName() {
        EventHub.dispatch(app(), "boost_show_admob");
        // The event name is expected to follow the "v_1.0" prefix directly, with no separator.
        assertTrue(ShadowLog.getLogsForTag("StatsAgent").stream().anyMatch(log -> log.msg.equals("event v_1.0boost_show_admob")));
    }
}
