package com.obrania.homebutton.touchcontrol.backbutton.app;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.obrania.homebutton.touchcontrol.backbutton.AppTest;
import com.obrania.homebutton.touchcontrol.backbutton.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SpriteActivityTest extends AppTest {
    @Test
    public void tabsSwitchThePagerBetweenMainAndTheme() {
        assertTrue(app() instanceof SpriteApp);
        SpriteActivity activity = Robolectric.setupActivity(SpriteActivity.class);
        View main = activity.findViewById(R.id.switch_enabled);
        View theme = activity.findViewById(R.id.btn_load_default);
        assertTrue(main.isShown());
        assertFalse(theme.isShown());

        activity.findViewById(R.id.radio_theme).performClick();
        assertTrue(theme.isShown());
        assertFalse(main.isShown());

        activity.findViewById(R.id.radio_main).performClick();
        assertTrue(main.isShown());
        assertFalse(theme.isShown());
    }
}
