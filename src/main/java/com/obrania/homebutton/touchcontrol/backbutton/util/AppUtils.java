/*
 * Static helpers with no state of their own: pixel conversion, accessibility, overlay and install
 * checks, a blocking HTTP POST, starting SpriteService, and the persistent control notification.
 * showNotification builds through buildNotification, which may hand off to
 * buildLowPriorityNotification and wires its buttons back to SpriteService through
 * buildServiceIntent actions. showNotification and cancelNotification share one notification id.
 * The rate checks read flags from the settings preferences and the package's first install time.
 */
package com.obrania.homebutton.touchcontrol.backbutton.util;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.accessibility.AccessibilityManager;
import android.widget.RemoteViews;

import com.obrania.homebutton.touchcontrol.backbutton.R;
import com.obrania.homebutton.touchcontrol.backbutton.app.AppConfig;
import com.obrania.homebutton.touchcontrol.backbutton.app.SpriteActivity;
import com.obrania.homebutton.touchcontrol.backbutton.app.SpriteService;
import com.obrania.homebutton.touchcontrol.backbutton.modules.notification.NotificationActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.util.List;

public class AppUtils {

    /**
     * Scales dp by screen density and adds 0.5 before the int cast, rounding positive values to
     * the nearest pixel; for example 10.3 dp at density 2.0 gives 20.6 + 0.5 = 21.1, so 21 px.
     */
    public static int dpToPx(Context context, float dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return (int) ((dp * displayMetrics.density) + 0.5f);
    }

    /**
     * Checks enabled services of every feedback type for an id starting with this package name;
     * ids take the package/class form, so a match means one of this app's services is on. An empty
     * list gives false.
     */
    public static boolean isAccessibilityServiceEnabled(Context context) {
        AccessibilityManager accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        List<AccessibilityServiceInfo> services = accessibilityManager.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_ALL_MASK);
        for (AccessibilityServiceInfo service : services) {
            if (service.getId().startsWith(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sends bytes as the request body and returns the whole response as a string, or null on a
     * malformed address or any I/O failure. Setting doOutput makes HttpURLConnection use POST. The
     * call blocks, so it cannot run on the main thread.
     */
    public static String postBytes(final String address, final byte[] bytes) {
        try {
            URL url = new URL(address);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);
            OutputStream os = null;
            InputStream is = null;
            try {
                os = urlConnection.getOutputStream();

                os.write(bytes);
                os.flush();

                is = urlConnection.getInputStream();
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                int len;
                // Copies the response in 8 KB chunks until read reports end of stream; the bytes
                // are then decoded with the platform default charset.
                while ((len = is.read(buf)) > 0) {
                    bos.write(buf, 0, len);
                }
                bos.flush();
                return new String(bos.toByteArray());
            } finally {
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    os.close();
                }
                urlConnection.disconnect();
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * The intents differ only by action, so each notification button gets its own action string.
     */
    public static Intent buildServiceIntent(final Context context, final String action) {
        final Intent intent = new Intent(context, SpriteService.class);
        intent.setAction(action);
        return intent;
    }

    /**
     * From Android O on, a background app must use startForegroundService, and the platform then
     * expects the service to call startForeground shortly; older versions use plain startService.
     */
    public static void startSpriteService(Context context) {
        Intent serviceIntent = new Intent(context, SpriteService.class);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            context.startForegroundService(serviceIntent);
        } else {
            context.startService(serviceIntent);
        }
    }

    public static void noOp(final Context context) {
    }

    /**
     * Minimal variant for users who hide the icon: a low-importance channel, a custom layout with
     * no button actions and a transparent small icon.
     */
    public static Notification buildLowPriorityNotification(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final NotificationChannel notificationChannel = new NotificationChannel("NOTIFICATION_CHANNEL_LOW_ID", "main_low_channel", NotificationManager.IMPORTANCE_LOW);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                // The channel must exist before a notification naming its id is posted on Android
                // O and later; creating it again with the same id is harmless.
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }

        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "NOTIFICATION_CHANNEL_LOW_ID");
        builder.setCustomContentView(new RemoteViews(context.getPackageName(), R.layout.layout_notification_min));
        builder.setOngoing(true);
        builder.setOnlyAlertOnce(true);
        builder.setColor(Color.WHITE);
        builder.setVisibility(Notification.VISIBILITY_PUBLIC);
        builder.setGroup("main_channel");
        builder.setShowWhen(false);
        builder.setSmallIcon(R.drawable.ic_notification_transparent);
        return builder.build();
    }

    /**
     * Builds the ongoing control notification whose label, drawable and small icon follow
     * spriteShown. On Android O and later the hide preference swaps in the low-priority version;
     * below O, where channels do not exist, the same preference only lowers priority to
     * PRIORITY_MIN instead of PRIORITY_MAX.
     */
    public static Notification buildNotification(final Context context, final boolean spriteShown) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final NotificationChannel notificationChannel = new NotificationChannel("NOTIFICATION_CHANNEL_ID", "main_channel", NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        final SharedPreferences prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        boolean hideNotificatonIcon = prefs.getBoolean("notification_icon_hide", false);

        if (hideNotificatonIcon && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return buildLowPriorityNotification(context);

        }

        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "NOTIFICATION_CHANNEL_ID");
        final RemoteViews notificationLayout = new RemoteViews(context.getPackageName(), R.layout.layout_notification);
        try {
            Log.d("icon", "showNotification: " + hideNotificatonIcon);
            if (hideNotificatonIcon) {

                builder.setPriority(Notification.PRIORITY_MIN);
            } else {
                builder.setPriority(Notification.PRIORITY_MAX);
            }
        } catch (Exception ex) {
            Log.d("icon", "showNotification: " + ex.toString());
        }

        final Intent notificationIntent = new Intent(context, NotificationActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

        Intent spriteIntent = new Intent(context, SpriteActivity.class);
        spriteIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        spriteIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Android O and later need foreground-service starts for taps reaching the service from
        // the background; older versions use plain service starts. Request codes 2000 to 2004 are
        // distinct so each PendingIntent stays separate, and FLAG_UPDATE_CURRENT refreshes an
        // existing one instead of creating another.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationLayout.setOnClickPendingIntent(R.id.btn_on, PendingIntent.getForegroundService(context, 2000, buildServiceIntent(context, "action_toggle_sprite"), PendingIntent.FLAG_UPDATE_CURRENT));
            notificationLayout.setOnClickPendingIntent(R.id.btn_home, PendingIntent.getForegroundService(context, 2001, buildServiceIntent(context, "action_home_noti"), PendingIntent.FLAG_UPDATE_CURRENT));
            notificationLayout.setOnClickPendingIntent(R.id.btn_recents, PendingIntent.getForegroundService(context, 2002, buildServiceIntent(context, "action_recents_noti"), PendingIntent.FLAG_UPDATE_CURRENT));
        } else {
            notificationLayout.setOnClickPendingIntent(R.id.btn_on, PendingIntent.getService(context, 2000, buildServiceIntent(context, "action_toggle_sprite"), PendingIntent.FLAG_UPDATE_CURRENT));
            notificationLayout.setOnClickPendingIntent(R.id.btn_home, PendingIntent.getService(context, 2001, buildServiceIntent(context, "action_home_noti"), PendingIntent.FLAG_UPDATE_CURRENT));
            notificationLayout.setOnClickPendingIntent(R.id.btn_recents, PendingIntent.getService(context, 2002, buildServiceIntent(context, "action_recents_noti"), PendingIntent.FLAG_UPDATE_CURRENT));
        }
        // The boost and settings buttons open activities instead; the new-task and clear-task
        // flags start each in a fresh task, which a start from outside any activity needs.
        notificationLayout.setOnClickPendingIntent(R.id.btn_boost, PendingIntent.getActivity(context, 2003, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        notificationLayout.setOnClickPendingIntent(R.id.btn_settings, PendingIntent.getActivity(context, 2004, spriteIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        // The text and drawable beside the toggle button switch between ON and OFF with
        // spriteShown.
        if (spriteShown) {
            notificationLayout.setTextViewCompoundDrawables(R.id.text_on, 0, R.drawable.ic_visibility_white_24dp, 0, 0);
            notificationLayout.setTextViewText(R.id.text_on, "ON");
        } else {
            notificationLayout.setTextViewCompoundDrawables(R.id.text_on, 0, R.drawable.ic_visibility_off_white_24dp, 0, 0);
            notificationLayout.setTextViewText(R.id.text_on, "OFF");
        }

        builder.setCustomContentView(notificationLayout);
        // Ongoing keeps it from being swiped away, and only-alert-once keeps updates under the
        // same id silent.
        builder.setOngoing(true);
        builder.setOnlyAlertOnce(true);
        builder.setColor(Color.WHITE);
        builder.setVisibility(Notification.VISIBILITY_PUBLIC);
        builder.setGroup("main_channel");
        builder.setShowWhen(false);
        builder.setSmallIcon(spriteShown ? R.drawable.ic_notification_on : R.drawable.ic_notification_off);

        return builder.build();
    }

    /**
     * Posting under the fixed id replaces any earlier copy, so calling again with a new
     * spriteShown updates the notification in place; cancelNotification removes it by the same id.
     */
    public static void showNotification(final Context context, final boolean spriteShown) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(20160306, buildNotification(context, spriteShown));
    }

    public static void cancelNotification(final Context context) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(20160306);
    }

    /**
     * Returns the lowercase 32-digit hex MD5 of the string's default-charset bytes; if MD5 is
     * unavailable the input comes back unchanged.
     */
    public static String md5Hex(String val) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] hash = md.digest(val.getBytes());
            StringBuilder sb = new StringBuilder();
            // The & 0xFF turns a negative byte such as -1 into 255; for byte 0x0A, 0x0A | 0x100 is
            // 0x10A, hex "10a", and substring(1, 3) gives "0a".
            for (int i = 0; i < hash.length; i++) {
                // setting bit 8 keeps leading zeros, so each byte yields two hex digits
                sb.append(Integer.toHexString((hash[i] & 0xFF) | 0x100).substring(1, 3));
            }
            return sb.toString();

        } catch (java.security.NoSuchAlgorithmException e) {
        }
        return val;
    }

    /**
     * Returns 1 or 0 rather than a boolean, using the NameNotFoundException from
     * getApplicationInfo as the not-installed signal.
     */
    public static int isFacebookInstalled(Context context) {
        try {
            context.getPackageManager().getApplicationInfo("com.facebook.katana", 0);
            return 1;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Reads the same is_already_rate flag that shouldShowRateDialog checks first.
     */
    public static boolean isAlreadyRated(Context context) {
        SharedPreferences prefs = AppConfig.PrefsProvider.getSettings(context);
        return prefs.getBoolean("is_already_rate", false);
    }

    /**
     * True only when neither the rated flag nor the long-click flag is set and more than three
     * days have passed since first install; any lookup failure gives false.
     */
    public static boolean shouldShowRateDialog(Context context) {
        SharedPreferences prefs = AppConfig.PrefsProvider.getSettings(context);
        if (prefs.getBoolean("is_already_rate", false)) {
            return false;
        }
        if (prefs.getBoolean("long_click_rate", false)) {
            return false;
        }
        try {
            PackageInfo packageinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            long firstInstallTime = packageinfo.firstInstallTime;
            // 1000 * 60 * 60 * 24 * 3 is 259,200,000 ms, three days, which still fits in an int
            // before the comparison with the long difference.
            if (System.currentTimeMillis() - firstInstallTime > 1000 * 60 * 60 * 24 * 3) return true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean canDrawOverlays(Context context) {
        // Below Android M the overlay permission is granted at install, so true is returned
        // without asking the system.
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M ? Settings.canDrawOverlays(context) : true;
    }

    public static void vibrate(Context context) {
        // A short 10 ms pulse; nothing happens when no vibrator service is returned.
        final Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(10L);
        }
    }
}
