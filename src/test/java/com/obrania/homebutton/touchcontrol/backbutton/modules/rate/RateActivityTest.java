/*
 * Checks the rate screen's two buttons. Later only finishes the screen, starts nothing and leaves
 * btn_rate visible on the main activity. Rate now opens the store's details page for this package
 * through a market URI and stores a flag that removes btn_rate. A fresh SpriteActivity is set up
 * after each button, so it reads the stored state anew.
 */
package com.obrania.homebutton.touchcontrol.backbutton.modules.rate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.obrania.homebutton.touchcontrol.backbutton.AppTest;
import com.obrania.homebutton.touchcontrol.backbutton.R;
import com.obrania.homebutton.touchcontrol.backbutton.app.SpriteActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class RateActivityTest extends AppTest {
    @Test
    public void laterOnlyClosesAndRateStoresTheFlagSoBtnRateIsGone() {
        RateActivity later = Robolectric.setupActivity(RateActivity.class);
        later.findViewById(R.id.btn_later).performClick();
        assertTrue(later.isFinishing());
        // null means no activity was started at all.
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertEquals(View.VISIBLE, Robolectric.setupActivity(SpriteActivity.class).findViewById(R.id.btn_rate).getVisibility());

        RateActivity rate = Robolectric.setupActivity(RateActivity.class);
        rate.findViewById(R.id.btn_rate_now).performClick();
        assertTrue(rate.isFinishing());
        Intent market = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=" + app().getPackageName(), market.getDataString());
        // GONE rather than INVISIBLE, so the button also takes no space in the layout.
        assertEquals(View.GONE, Robolectric.setupActivity(SpriteActivity.class).findViewById(R.id.btn_rate).getVisibility());
    }
}
