/*
 * Checks on a background thread whether the server reports a newer version code than the installed
 * one. If so, it posts a notification whose tap opens the app's store page. checkForUpdate does
 * the fetch and the comparison, and showUpdateNotification builds and posts the notice.
 */
package com.obrania.homebutton.touchcontrol.backbutton.network;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.google.gson.annotations.SerializedName;
import com.obrania.homebutton.touchcontrol.backbutton.R;

import braremex.sageras.c.AppInfo;
import braremex.sageras.c.HttpClient;

/**
 * Tells the user, with a notification that opens the store, when a newer version is out
 */
public class UpdateChecker {
    /**
     * Gson target for the reply: only version_code is read, and a reply without that field leaves
     * it at 0.
     */
    static class LatestVersion {
        @SerializedName("version_code")
        int versionCode;
    }

    public static void checkForUpdate(final Context context) {
        new Thread() {
            @Override
            public void run() {
                LatestVersion latest = HttpClient.getJson("http://api.example:10316/app/get_latest_version" + HttpClient.buildQuery(context), LatestVersion.class);
                // A null reply, or a server version not above the installed one, posts nothing;
                // for example, server 12 against installed 12 is no update. Because AppInfo
                // returns 0 when its lookup fails, any positive server version then counts as
                // newer.
                if (latest != null && latest.versionCode > AppInfo.getVersionCode(context)) {
                    showUpdateNotification(context);
                }
            }
        }.start();
    }

    private static void showUpdateNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // From Android O a notification needs a channel, so the channel is created before the
        // builder is tied to its id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel("NOTIFICATION_CHANNEL_UPDATE_ID", "update_channel", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, "NOTIFICATION_CHANNEL_UPDATE_ID");
        } else {
            builder = new Notification.Builder(context);
        }
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        market.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        builder.setSmallIcon(R.drawable.ic_notification_on)
                .setContentTitle(context.getString(R.string.update_title))
                .setContentText(context.getString(R.string.update_message))
                .setContentIntent(PendingIntent.getActivity(context, 2005, market, PendingIntent.FLAG_UPDATE_CURRENT))
                .setAutoCancel(true);
        // A fixed id means a later update notice replaces an earlier one instead of stacking.
        notificationManager.notify(20160307, builder.build());
    }
}
