package com.obrania.homebutton.touchcontrol.backbutton.modules.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;

import com.obrania.homebutton.touchcontrol.backbutton.AppTest;
import com.obrania.homebutton.touchcontrol.backbutton.R;

import braremex.arthas.widget.BoostLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

public class NotificationActivityTest extends AppTest {
    @Test
    public void theNotificationsBoostButtonReachesTheBoostOverlay() {
        allowOverlay();
        runStartedServices();
        shadowOf(app().getSystemService(NotificationManager.class)).getNotification(20160306)
                .contentView.apply(app(), null).findViewById(R.id.btn_boost).performClick();
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(NotificationActivity.class.getName(), intent.getComponent().getClassName());

        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class, intent).setup().get();
        assertTrue(activity.isFinishing());
        runStartedServices();
        idle(500);
        assertTrue(windows().get(windows().size() - 1) instanceof BoostLayout);
    }
}
