/*
 * Long-running service that keeps the floating sprite and its notification in line with the
 * "enabled" and "notification_enable" settings and handles actions sent to it by intent. onCreate
 * schedules two repeating alarms that start this service again: one every 15 minutes re-applies
 * the settings, and one every 12 hours reports the device, loads recommended apps and checks for
 * updates. onStartCommand dispatches on the intent action, including notification buttons for
 * toggle, boost, home, recents and settings. On API 26 and above it runs in the foreground and
 * listens for user-present broadcasts until destroyed.
 */
package com.obrania.homebutton.touchcontrol.backbutton.app;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.text.format.DateUtils;
import android.util.Log;

import com.obrania.homebutton.touchcontrol.backbutton.modules.sprite.FloatingSprite;
import com.obrania.homebutton.touchcontrol.backbutton.network.AppLoader;
import com.obrania.homebutton.touchcontrol.backbutton.network.DeviceReporter;
import com.obrania.homebutton.touchcontrol.backbutton.network.UpdateChecker;
import com.obrania.homebutton.touchcontrol.backbutton.util.AppUtils;
import com.stats.agent.StatsAgent;

import braremex.arthas.BoostManager;
import braremex.arthas.foundation.BoostReceiver;

public class SpriteService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so clients can only start this service.
        return null;
    }

    private Handler handler;

    /**
     * Registered only on API 26 and above in onCreate, and onDestroy unregisters it under the same
     * check, so the two stay paired.
     */
    private BoostReceiver boostReceiver = new BoostReceiver();

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new Handler(getMainLooper());

        // initialize all timed alarms
        scheduleAlarms();

        // initialize the default notification and add-on services
        refreshNotification();

        // On API 26 and above the alarms use getForegroundService, which expects the started
        // service to call startForeground soon after; this call meets that, and the notification's
        // content depends on "enabled".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            SharedPreferences preferences = AppConfig.PrefsProvider.getSettings(getApplicationContext());
            boolean isEnable = preferences.getBoolean("enabled", true);
            startForeground(20160306, AppUtils.buildNotification(getApplicationContext(), isEnable));
            registerReceiver(boostReceiver, new IntentFilter(Intent.ACTION_USER_PRESENT));
        }
    }

    /**
     * Fixed request codes with FLAG_UPDATE_CURRENT make each onCreate reuse the same two
     * PendingIntents, and setRepeating with an equal PendingIntent replaces the earlier alarm
     * rather than adding another.
     */
    private void scheduleAlarms() {
        // check if accessibility disabled
        Intent intent = new Intent(this, SpriteService.class);
        intent.setAction("action_recheck_enable");
        PendingIntent pendingIntent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ?
            PendingIntent.getForegroundService(this, 2015_10_10, intent, PendingIntent.FLAG_UPDATE_CURRENT)
            : PendingIntent.getService(this, 2015_10_10, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // The first recheck is 900,000 ms (15 × 60,000) from now and repeats at that interval. RTC
        // does not wake the device, so an alarm due during sleep is delivered on the next wake.
        long firstTime = 15 * DateUtils.MINUTE_IN_MILLIS + System.currentTimeMillis();
        alarmManager.setRepeating(AlarmManager.RTC, firstTime, 15 * DateUtils.MINUTE_IN_MILLIS, pendingIntent);

        // periodically run the config loading action
        intent = new Intent(this, SpriteService.class);
        intent.setAction("action_load_config");
        pendingIntent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ?
            PendingIntent.getForegroundService(this, 2015_20_30, intent, PendingIntent.FLAG_UPDATE_CURRENT)
            : PendingIntent.getService(this, 2015_20_30, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // The config alarm starts now, so it fires at once and then every 43,200,000 ms (12
        // hours).
        firstTime = System.currentTimeMillis();
        alarmManager.setRepeating(AlarmManager.RTC, firstTime, 12 * DateUtils.HOUR_IN_MILLIS, pendingIntent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The sprite is hidden on destroy whatever "enabled" holds.
        FloatingSprite.getInstance(getApplicationContext()).hide();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            unregisterReceiver(boostReceiver);
        }
    }

    /**
     * Reads both flags, each defaulting to true when unset. "enabled" decides whether the sprite
     * is shown or hidden, and "notification_enable" decides whether the notification is shown,
     * reflecting sprite visibility, or cancelled.
     */
    private void refreshNotification() {
        SharedPreferences preferences = AppConfig.PrefsProvider.getSettings(getApplicationContext());
        boolean isVisible = preferences.getBoolean("enabled", true);
        boolean shouldShowNotification = preferences.getBoolean("notification_enable", true);

        Log.d("sprite", "showSpriteIfNeeds: " + isVisible);

        if (isVisible) {
            FloatingSprite.getInstance(getApplicationContext()).show();
        } else {
            FloatingSprite.getInstance(getApplicationContext()).hide();
        }

        if (shouldShowNotification) {
            AppUtils.showNotification(getApplicationContext(), isVisible);
        } else {
            AppUtils.cancelNotification(getApplicationContext());
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system passes a null intent when it restarts a sticky service without a pending
        // start, and nothing is done then.
        if (intent == null) {
            return START_STICKY;
        }

        String action = intent.getAction();

        if ("action_toggle_sprite".equals(action)) {
            // toggle the sprite on or off when user press the notification
            StatsAgent.trackEvent(this, "click_noti_visible");

            SharedPreferences preferences = AppConfig.PrefsProvider.getSettings(getApplicationContext());
            // Inverts the stored value: unset reads as true, so the first press hides the sprite
            // and stores false. The sprite and notification change before the preference is
            // written.
            boolean visible = !preferences.getBoolean("enabled", true);
            if (visible) {
                FloatingSprite.getInstance(getApplicationContext()).show();
            } else {
                FloatingSprite.getInstance(getApplicationContext()).hide();
            }
            AppUtils.showNotification(getApplicationContext(), visible);

            // store the settings back
            preferences.edit().putBoolean("enabled", visible).apply();
        } else if ("action_refresh_ad".equals(action)) {
            // nothing to do for this action
        } else if ("action_load_config".equals(action)) {
            // Reached from the 12-hour alarm; runs the device report, the app list load and the
            // update check in that order.
            DeviceReporter.reportDevice(getApplicationContext());
            AppLoader.loadRecommendedApps(getApplicationContext());
            UpdateChecker.checkForUpdate(getApplicationContext());
        } else if ("action_recheck_enable".equals(action)) {
            // Reached from the 15-minute alarm; re-applies both settings to the sprite and the
            // notification.
            refreshNotification();
        } else if ("action_boost_noti".equals(action)) {
            // call boost function when user press the boost in notification drawer
            AppUtils.noOp(getApplicationContext());

            BoostManager.showBoost(getApplicationContext());

            StatsAgent.trackEvent(this, "click_noti_boost");
        } else if ("action_home_noti".equals(action)) {
            AppUtils.noOp(getApplicationContext());

            FloatingSprite.getInstance(this).performHome();

            StatsAgent.trackEvent(this, "click_noti_home");
        } else if ("action_recents_noti".equals(action)) {
            AppUtils.noOp(getApplicationContext());

            FloatingSprite.getInstance(this).performRecents();

            StatsAgent.trackEvent(this, "click_noti_recents");
        } else if ("action_settings_noti".equals(action)) {
            StatsAgent.trackEvent(this, "click_noti_settings");

            // open settings
            AppUtils.noOp(getApplicationContext());

            // NEW_TASK is required to start an activity from a service context, and CLEAR_TASK
            // with it clears the existing task so SpriteActivity opens fresh.
            Intent settingIntent = new Intent(this, SpriteActivity.class);
            settingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            settingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(settingIntent);
        }

        // Unknown actions fall through and still return START_STICKY.
        return START_STICKY;
    }

}
