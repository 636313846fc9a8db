/*
 * Drives the floating sprite the way a user would, by dispatching synthetic touch events and long
 * clicks to its overlay view. It then checks the view's WindowManager.LayoutParams, the stored
 * settings, and the activities, toasts and windows that result. Both tests first allow the overlay
 * and take the shared FloatingSprite instance, so a position or flag stored by one step carries
 * into the next.
 */
package com.obrania.homebutton.touchcontrol.backbutton.modules.sprite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.obrania.homebutton.touchcontrol.backbutton.AppTest;
import com.obrania.homebutton.touchcontrol.backbutton.app.AppConfig;
import com.obrania.homebutton.touchcontrol.backbutton.modules.rate.RateActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class FloatingSpriteTest extends AppTest {
    private void touch(View view, int action, float x, float y) {
        // Down time, event time and meta state are all zero, so every event of a gesture carries
        // the same timestamp.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private void drag(View view, float dx, float dy) {
        // A gesture is a down at (100,100), a single move by (dx,dy) and an up at the same point,
        // so the sprite sees one jump rather than a gradual drag.
        touch(view, MotionEvent.ACTION_DOWN, 100, 100);
        touch(view, MotionEvent.ACTION_MOVE, 100 + dx, 100 + dy);
        touch(view, MotionEvent.ACTION_UP, 100 + dx, 100 + dy);
    }

    private WindowManager.LayoutParams params(View view) {
        return (WindowManager.LayoutParams) view.getLayoutParams();
    }

    @Test
    public void aDragSnapsToTheNearerEdgeAndShowPutsItBackThere() {
        allowOverlay();
        FloatingSprite sprite = FloatingSprite.getInstance(app());
        sprite.show();
        View view = sprite.getSpriteView();
        int width = app().getResources().getDisplayMetrics().widthPixels;
        int height = app().getResources().getDisplayMetrics().heightPixels;
        // When first shown, the sprite sits at the right edge (x equals the screen width), halfway
        // down the screen.
        assertEquals(width, params(view).x);
        assertEquals(height / 2, params(view).y);

        // Starting from x = width, a move of -width+40 leaves x at 40, which is nearer the left
        // edge, so it snaps to 0. The y value keeps the 30-pixel move and is saved as
        // default_position.
        drag(view, -width + 40, 30);
        assertEquals(0, params(view).x);
        assertEquals(height / 2 + 30, params(view).y);
        SharedPreferences settings = AppConfig.PrefsProvider.getSettings(app());
        assertEquals(height / 2 + 30, settings.getInt("default_position", 0));

        // A hide followed by a show must bring back the saved left-edge spot, not the first
        // right-edge default.
        sprite.hide();
        sprite.show();
        assertEquals(0, params(view).x);
        assertEquals(height / 2 + 30, params(view).y);

        // Starting from x = 0, a move of width-40 reaches width-40, which is nearer the right
        // edge, so x snaps to width. The y value becomes height/2+30-50 = height/2-20, and after
        // this right-edge snap it is stored negated, where the left snap stored a positive value.
        drag(view, width - 40, -50);
        assertEquals(width, params(view).x);
        assertEquals(-(height / 2 - 20), settings.getInt("default_position", 0));

        // A touch that does not move is a click: without the accessibility service it asks for it.
        touch(view, MotionEvent.ACTION_DOWN, 10, 10);
        touch(view, MotionEvent.ACTION_UP, 10, 10);
        // The click's result is read only after idle(0), so the activity start need not happen
        // during dispatchTouchEvent.
        idle(0);
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(app()).getNextStartedActivity().getAction());
    }

    @Test
    public void longPressBranches() {
        allowOverlay();
        FloatingSprite sprite = FloatingSprite.getInstance(app());
        sprite.show();
        View view = sprite.getSpriteView();
        SharedPreferences settings = AppConfig.PrefsProvider.getSettings(app());

        // Installed more than three days ago, never rated: the rate screen comes first, once.
        assertTrue(view.performLongClick());
        // After this first rate screen, the later presses in this test no longer open
        // RateActivity.
        assertEquals(RateActivity.class.getName(), nextStartedActivity());
        assertTrue(settings.getBoolean("long_click_rate", false));

        settings.edit().putBoolean("long_click_enable", false).apply();
        // With long_click_enable set to false the long click is not consumed, so performLongClick
        // returns false.
        assertFalse(view.performLongClick());

        // With action 1 and no accessibility service enabled, the press opens the accessibility
        // settings and shows the setup toast.
        settings.edit().putBoolean("long_click_enable", true).putInt("default_long_click", 1).apply();
        assertTrue(view.performLongClick());
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(app()).getNextStartedActivity().getAction());
        assertTrue(ShadowToast.showedToast(app().getString(com.obrania.homebutton.touchcontrol.backbutton.R.string.setup_accessibility_message)));

        // Action 3 starts no activity. Its window appears only once 500 ms have been idled, as the
        // second window the shadow window manager holds.
        settings.edit().putInt("default_long_click", 3).apply();
        assertTrue(view.performLongClick());
        assertNull(shadowOf(app()).getNextStartedActivity());
        idle(500);
        assertTrue(windows().get(1) instanceof braremex.arthas.widget.BoostLayout);
    }
}
