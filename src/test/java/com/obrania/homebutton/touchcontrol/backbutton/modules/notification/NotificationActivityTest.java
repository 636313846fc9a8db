/*
 * Drives the app's notification as a user would, by clicking views inflated from its content view.
 * Presses are followed by runStartedServices wherever the effect is carried out by a started
 * service. Boost passes through a NotificationActivity that finishes at once and leads to a
 * BoostLayout overlay. The on button toggles the sprite window, the ON/OFF text and the stored
 * "enabled" flag together. Home and recents become accessibility global actions, and settings
 * opens the main activity.
 */
package com.obrania.homebutton.touchcontrol.backbutton.modules.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.obrania.homebutton.touchcontrol.backbutton.AppTest;
import com.obrania.homebutton.touchcontrol.backbutton.R;
import com.obrania.homebutton.touchcontrol.backbutton.app.AppConfig;
import com.obrania.homebutton.touchcontrol.backbutton.app.SpriteAccessibilityService;
import com.obrania.homebutton.touchcontrol.backbutton.app.SpriteActivity;
import com.obrania.homebutton.touchcontrol.backbutton.modules.sprite.FloatingSprite;

import braremex.arthas.widget.BoostLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

public class NotificationActivityTest extends AppTest {
    /** The user presses a button of the posted notification. */
    private void press(int id) {
        // notificationView returns null until services have posted the notification, so callers
        // run the services before the first press.
        notificationView().findViewById(id).performClick();
    }

    @Test
    public void theNotificationsBoostButtonReachesTheBoostOverlay() {
        allowOverlay();
        runStartedServices();
        press(R.id.btn_boost);
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(NotificationActivity.class.getName(), intent.getComponent().getClassName());

        // Builds the activity from the exact intent the notification started, extras included.
        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class, intent).setup().get();
        // The activity must finish during setup, showing no screen of its own.
        assertTrue(activity.isFinishing());
        runStartedServices();
        // After a 500 ms delay the boost overlay must be the newest window, which is the last in
        // the list.
        idle(500);
        assertTrue(windows().get(windows().size() - 1) instanceof BoostLayout);
    }

    @Test
    public void theOtherButtonsToggleTheSpriteGoHomeOrToRecentsAndOpenTheApp() {
        allowOverlay();
        SpriteAccessibilityService service = allowAccessibility();
        runStartedServices();
        View sprite = FloatingSprite.getInstance(app()).getSpriteView();
        SharedPreferences settings = AppConfig.PrefsProvider.getSettings(app());

        // The first press turns the sprite off and the second turns it back on. Each time the
        // window, the text and the stored flag must agree.
        press(R.id.btn_on);
        runStartedServices();
        assertFalse(windows().contains(sprite));
        assertEquals("OFF", notificationText());
        assertFalse(settings.getBoolean("enabled", true));
        press(R.id.btn_on);
        runStartedServices();
        assertTrue(windows().contains(sprite));
        assertEquals("ON", notificationText());
        assertTrue(settings.getBoolean("enabled", false));

        press(R.id.btn_home);
        // Both presses come before the services run, and the actions are expected in press order:
        // home, then recents.
        press(R.id.btn_recents);
        runStartedServices();
        assertEquals(Arrays.asList(AccessibilityService.GLOBAL_ACTION_HOME, AccessibilityService.GLOBAL_ACTION_RECENTS),
                shadowOf(service).getGlobalActionsPerformed());

        press(R.id.btn_settings);
        assertEquals(SpriteActivity.class.getName(), nextStartedActivity());
    }
}
