/*
 * Walks one user session through the main page. It marks the app as rated, grants both permissions
 * and starts the activity and its services. It then toggles the vibrate, long-click-home,
 * long-click and enabled controls. After each toggle it checks the sprite's reaction and, at the
 * start and end, the notification's ON/OFF text. Each step depends on the state left by the ones
 * before it.
 */
package com.obrania.homebutton.touchcontrol.backbutton.modules.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.os.Vibrator;
import android.view.View;

import com.obrania.homebutton.touchcontrol.backbutton.AppTest;
import com.obrania.homebutton.touchcontrol.backbutton.R;
import com.obrania.homebutton.touchcontrol.backbutton.app.AppConfig;
import com.obrania.homebutton.touchcontrol.backbutton.app.SpriteActivity;
import com.obrania.homebutton.touchcontrol.backbutton.app.SpriteAccessibilityService;
import com.obrania.homebutton.touchcontrol.backbutton.modules.sprite.FloatingSprite;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

public class MainFragmentTest extends AppTest {
    @Test
    public void theSettingsChangeWhatClickAndLongPressDo() {
        AppConfig.PrefsProvider.getSettings(app()).edit().putBoolean("is_already_rate", true).apply();
        allowOverlay();
        SpriteAccessibilityService service = allowAccessibility();
        SpriteActivity activity = Robolectric.setupActivity(SpriteActivity.class);
        // Services are run after the activity is set up, so the notification they post already
        // reads ON.
        runStartedServices();
        assertEquals("ON", notificationText());
        // Lets the activity's delayed post-resume work run before the sprite window is checked.
        idle(1000);
        View sprite = FloatingSprite.getInstance(app()).getSpriteView();
        assertTrue(windows().contains(sprite));

        activity.findViewById(R.id.switch_vibrate).performClick();
        sprite.performClick();
        assertFalse(shadowOf(app().getSystemService(Vibrator.class)).isVibrating());

        activity.findViewById(R.id.radio_long_click_home).performClick();
        // true means the long press was handled. The expected list holds the earlier click's BACK
        // followed by this HOME.
        assertTrue(sprite.performLongClick());
        assertEquals(Arrays.asList(AccessibilityService.GLOBAL_ACTION_BACK, AccessibilityService.GLOBAL_ACTION_HOME),
                shadowOf(service).getGlobalActionsPerformed());

        activity.findViewById(R.id.switch_long_click).performClick();
        // With the long-click switch toggled, a long press is no longer handled, so
        // performLongClick returns false.
        assertFalse(sprite.performLongClick());

        activity.findViewById(R.id.switch_enabled).performClick();
        // Turning the sprite off takes effect through a started service, so the service must run
        // before the window and the notification are checked.
        runStartedServices();
        assertFalse(windows().contains(sprite));
        assertEquals("OFF", notificationText());
    }
}
