/*
 * Checks that the settings screen's two notification switches reach the posted notification. After
 * each click, runStartedServices lets the started service post it again, and the test then reads
 * its channel or its text.
 */
package com.obrania.homebutton.touchcontrol.backbutton.modules.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;

import com.obrania.homebutton.touchcontrol.backbutton.AppTest;
import com.obrania.homebutton.touchcontrol.backbutton.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SettingsActivityTest extends AppTest {
    private String channel() {
        // Reads the notification with id 20160306 from the shadow NotificationManager. If none is
        // posted, getNotification returns null and getChannelId throws NullPointerException, so
        // call it only while the notification is up.
        return shadowOf(app().getSystemService(NotificationManager.class)).getNotification(20160306).getChannelId();
    }

    @Test
    public void theNotificationSwitchesChangeThePostedNotification() {
        runStartedServices();
        assertEquals("NOTIFICATION_CHANNEL_ID", channel());
        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);

        activity.findViewById(R.id.switch_notification_icon).performClick();
        runStartedServices();
        assertEquals("NOTIFICATION_CHANNEL_LOW_ID", channel());

        activity.findViewById(R.id.switch_notification).performClick();
        runStartedServices();
        assertNull(notificationText());
    }
}
