// Stand-in for the support library's NotificationCompat under the shrunken name the app uses; b_2 hands on to android.app.Notification.Builder.
package android.support.v4.a;

import android.app.Notification;
import android.content.Context;
import android.widget.RemoteViews;

public class z {
    public static class b_2 {
        private final Notification.Builder builder;

        public b_2(Context context, String channelId) {
            builder = new Notification.Builder(context, channelId);
        }

        public void a(RemoteViews contentView) {
            builder.setCustomContentView(contentView);
        }

        public void b(boolean ongoing) {
            builder.setOngoing(ongoing);
        }

        public void a(boolean onlyAlertOnce) {
            builder.setOnlyAlertOnce(onlyAlertOnce);
        }

        public void c(int color) {
            builder.setColor(color);
        }

        public void d(int visibility) {
            builder.setVisibility(visibility);
        }

        public void a(String group) {
            builder.setGroup(group);
        }

        public void c(boolean showWhen) {
            builder.setShowWhen(showWhen);
        }

        public void a(int icon) {
            builder.setSmallIcon(icon);
        }

        public void b(int priority) {
            builder.setPriority(priority);
        }

        public Notification a() {
            return builder.build();
        }
    }
}
