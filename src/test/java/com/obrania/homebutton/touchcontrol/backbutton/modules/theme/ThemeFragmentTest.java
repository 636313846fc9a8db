/*
 * Opens SpriteActivity, switches it to the theme tab and works the colour controls through their
 * dialogs. It then checks the stored settings, the preview views and, for the foreground colour,
 * the pixels the sprite actually draws. The NATIVE graphics mode is what lets the sprite be drawn
 * into a Bitmap whose pixels getPixel can read back.
 */
package com.obrania.homebutton.touchcontrol.backbutton.modules.theme;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;

import com.obrania.homebutton.touchcontrol.backbutton.AppTest;
import com.obrania.homebutton.touchcontrol.backbutton.R;
import com.obrania.homebutton.touchcontrol.backbutton.app.AppConfig;
import com.obrania.homebutton.touchcontrol.backbutton.app.SpriteActivity;
import com.obrania.homebutton.touchcontrol.backbutton.modules.sprite.FloatingSprite;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThemeFragmentTest extends AppTest {
    private SpriteActivity openThemeTab() {
        SpriteActivity activity = Robolectric.setupActivity(SpriteActivity.class);
        // The theme tab is reached by clicking its radio button, as a user would; the tab's views
        // are then looked up through the activity.
        activity.findViewById(R.id.radio_theme).performClick();
        return activity;
    }

    private int colorOf(ImageView view) {
        // The preview views must hold a plain ColorDrawable; any other drawable makes this cast
        // throw ClassCastException.
        return ((ColorDrawable) view.getDrawable()).getColor();
    }

    @Test
    public void aPickedForegroundColourIsStoredAndDrawnBySprite() {
        SpriteActivity activity = openThemeTab();
        activity.findViewById(R.id.foreground_color_view).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ArrayList<View> red = new ArrayList<>();
        // The colour choices are matched by content description, the colour written as #AARRGGBB.
        // red.get(0) throws if no choice carries that text.
        dialog.getWindow().getDecorView().findViewsWithText(red, "#FFFF0000", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        red.get(0).performClick();
        // The choice is kept only through the positive button, and idle(0) then lets the change
        // reach the preview and the sprite.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);

        assertEquals(0xFFFF0000, AppConfig.PrefsProvider.getSettings(app()).getInt("foreground_color", 0));
        assertEquals(0xFFFF0000, colorOf(activity.findViewById(R.id.foreground_color_view)));
        View sprite = FloatingSprite.getInstance(app()).getSpriteView();
        // measure(0, 0) passes UNSPECIFIED specs, so the sprite takes its own size. Layout must
        // follow, because width and height stay 0 until it runs and createBitmap would fail.
        sprite.measure(0, 0);
        sprite.layout(0, 0, sprite.getMeasuredWidth(), sprite.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(sprite.getWidth(), sprite.getHeight(), Bitmap.Config.ARGB_8888);
        sprite.draw(new Canvas(bitmap));
        // The mark is a ring at half the radius.
        assertEquals(0xFFFF0000, bitmap.getPixel(sprite.getWidth() * 3 / 4, sprite.getHeight() / 2));
    }

    @Test
    public void theResetDialogRestoresForegroundAndBackground() {
        SharedPreferences settings = AppConfig.PrefsProvider.getSettings(app());
        // All three colours are set first so the test can tell which ones the reset touches:
        // touched_color has to stay green.
        settings.edit().putInt("foreground_color", Color.RED).putInt("background_color", Color.BLUE)
                .putInt("touched_color", Color.GREEN).apply();
        SpriteActivity activity = openThemeTab();
        activity.findViewById(R.id.btn_load_default).performClick();
        // idle(0) after the click lets the confirmation dialog be shown before it is fetched as
        // the latest dialog.
        idle(0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);

        assertEquals(Color.WHITE, settings.getInt("foreground_color", 0));
        // The background comes back to the same value both in the settings and on the preview
        // view, while touched_color is left out of the reset.
        assertEquals(805306368, settings.getInt("background_color", 0));
        assertEquals(Color.GREEN, settings.getInt("touched_color", 0));
        assertEquals(Color.WHITE, colorOf(activity.findViewById(R.id.foreground_color_view)));
        assertEquals(805306368, colorOf(activity.findViewById(R.id.color_view_background)));
    }
}
