/*
 * Keeps a started service running that forwards its lifecycle to the modules in
 * BoostManager.listeners. onCreate schedules two repeating alarms that restart this service,
 * notifies each module, starts a background fetch and, from Android O, goes to the foreground.
 * Each later start reaches the modules, and only hourly-action starts run the hourly tasks.
 */
package braremex.sageras.foundation;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;

import com.obrania.homebutton.touchcontrol.backbutton.app.AppConfig;
import com.obrania.homebutton.touchcontrol.backbutton.util.AppUtils;
import braremex.sageras.BoostManager;
import braremex.sageras.a.CornerstoneConfig;
import braremex.sageras.b.AdFetcher;

public class CornerstoneService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses binding, so the service is reached only through start requests.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Fixed request codes with FLAG_UPDATE_CURRENT mean a repeated onCreate replaces each
        // alarm instead of adding another.
        scheduleHourlyTicker();
        scheduleKeepAlive();
        for (ServiceModule item : BoostManager.listeners) {
            item.onCreate();
        }

        AdFetcher.fetchInBackground(getApplicationContext());

        // From Android O a service launched by getForegroundService must call startForeground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            SharedPreferences prefs = AppConfig.PrefsProvider.getSettings(getApplicationContext());
            boolean enabled = prefs.getBoolean("enabled", true);

            startForeground(20160306, AppUtils.buildNotification(getApplicationContext(),enabled));
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        for (ServiceModule item : BoostManager.listeners) {
            item.onServiceCommand(intent, flags, startId);
        }
        // START_STICKY lets the system restart the service with a null intent, hence this guard.
        if(intent!=null) {
            if ("action_hourly_ticker".equals(intent.getAction())) {
                runHourlyTasks();
            }
        }
        return START_STICKY;
    }

    private void runHourlyTasks() {
        for (ServiceModule item : BoostManager.listeners) {
            // Each module is caught separately so one failure does not skip later modules or the
            // fetches below.
            try {
                item.onHourlyTick();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        AdFetcher.fetchInBackground(getApplicationContext());
        CornerstoneConfig.fetchInBackground(getApplicationContext());
    }

    private void scheduleHourlyTicker() {
        Intent intent = new Intent(this, CornerstoneService.class);
        intent.setAction("action_hourly_ticker");
        PendingIntent pending = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? PendingIntent.getForegroundService(this, 90001, intent, PendingIntent.FLAG_UPDATE_CURRENT): PendingIntent.getService(this, 90001, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
        long interval = AlarmManager.INTERVAL_HOUR;
        // RTC alarms do not wake the device; created at time T, the first tick is due near
        // T+3,600,000 ms.
        alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + interval, interval, pending);
    }

    // Restarts the service every 15 minutes so it keeps running
    private void scheduleKeepAlive() {
        Intent intent = new Intent(this, CornerstoneService.class);
        // No branch in onStartCommand handles this action; the start only reaches the modules.
        intent.setAction("action_keep_live");
        PendingIntent pending = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? PendingIntent.getForegroundService(this, 90002, intent, PendingIntent.FLAG_UPDATE_CURRENT): PendingIntent.getService(this, 90002, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
        long interval = AlarmManager.INTERVAL_FIFTEEN_MINUTES;
        alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + interval, interval, pending);
    }


}
