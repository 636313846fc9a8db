// Stand-in for the support library's NotificationCompat; its Builder hands on to android.app.Notification.Builder.
package android.support.v4.app;

import android.app.Notification;
import android.content.Context;
import android.widget.RemoteViews;

/**
 * Passes each setting straight to Notification.Builder, but the setters return void, unlike the
 * support library's NotificationCompat.Builder, whose setters return the builder for chaining.
 */
public class NotificationCompat {
    public static class Builder {
        private final Notification.Builder builder;

        public Builder(Context context, String channelId) {
            builder = new Notification.Builder(context, channelId);
        }

        public void setCustomContentView(RemoteViews contentView) {
            builder.setCustomContentView(contentView);
        }

        public void setOngoing(boolean ongoing) {
            builder.setOngoing(ongoing);
        }

        public void setOnlyAlertOnce(boolean onlyAlertOnce) {
            builder.setOnlyAlertOnce(onlyAlertOnce);
        }

        public void setColor(int color) {
            builder.setColor(color);
        }

        public void setVisibility(int visibility) {
            builder.setVisibility(visibility);
        }

        public void setGroup(String group) {
            builder.setGroup(group);
        }

        public void setShowWhen(boolean showWhen) {
            builder.setShowWhen(showWhen);
        }

        public void setSmallIcon(int icon) {
            builder.setSmallIcon(icon);
        }

        public void setPriority(int priority) {
            builder.setPriority(priority);
        }

        public Notification build() {
            return builder.build();
        }
    }
}
