/*
 * Exercises the main activity and the application under Robolectric. It covers what app start sets
 * up, how crashes are chained, tab switching and the settings and rate buttons. It also covers the
 * two prompts the activity shows about a second after resume. Without the overlay permission, a
 * grant dialog leads to the system overlay settings, and its result shows the sprite. With the
 * permission, an accessibility prompt leads to accessibility settings, and the connected service
 * then handles sprite clicks. Delays are driven by AppTest.idle, and services run only when
 * runStartedServices is called.
 */
package com.obrania.homebutton.touchcontrol.backbutton.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import com.obrania.homebutton.touchcontrol.backbutton.AppTest;
import com.obrania.homebutton.touchcontrol.backbutton.R;
import com.obrania.homebutton.touchcontrol.backbutton.modules.rate.RateActivity;
import com.obrania.homebutton.touchcontrol.backbutton.modules.settings.SettingsActivity;
import com.obrania.homebutton.touchcontrol.backbutton.modules.sprite.FloatingSprite;

import braremex.arthas.foundation.BoostConfigUpdater;
import braremex.sageras.BoostManager;
import braremex.sageras.EventHub;
import braremex.sageras.SettingsPrefs;
import braremex.sageras.foundation.CornerstoneService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SpriteActivityTest extends AppTest {
    @Test
    public void theAppStartsItsServicesAndTheBoostSdk() {
        // Drains the started-service queue by hand instead of calling runStartedServices, so the
        // services are only listed, never created.
        List<String> started = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            started.add(intent.getComponent().getClassName());
        }
        assertTrue(started.contains(SpriteService.class.getName()));
        assertTrue(started.contains(CornerstoneService.class.getName()));
        assertTrue(SettingsPrefs.getPrefs(app()).getBoolean("boost_enable", false));
        assertTrue(BoostManager.listeners.get(0) instanceof BoostConfigUpdater);
        assertSame(app(), EventHub.listener);
    }

    @Test
    public void aWorkerThreadsCrashIsPassedToThePreviousHandler() throws Exception {
        List<Throwable> crashes = new ArrayList<>();
        // The handler is installed before onCreate runs again, so the app's own handler sees it as
        // the previous one. Exactly one crash must come through.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        app().onCreate();
        Thread worker = new Thread(() -> {
            throw new IllegalStateException();
        });
        worker.start();
        worker.join();
        assertEquals(1, crashes.size());
    }

    @Test
    public void tabsSwitchThePagerAndTheButtonsOpenSettingsAndRate() {
        SpriteActivity activity = Robolectric.setupActivity(SpriteActivity.class);
        // Each view belongs to one page of the pager, so isShown tells which page is showing.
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

        activity.findViewById(R.id.action_settings).performClick();
        assertEquals(SettingsActivity.class.getName(), nextStartedActivity());
        activity.findViewById(R.id.btn_rate).performClick();
        assertEquals(RateActivity.class.getName(), nextStartedActivity());
    }

    @Test
    public void withoutOverlaysTheGrantDialogAsksAndTheResultShowsTheSprite() {
        SpriteActivity activity = Robolectric.setupActivity(SpriteActivity.class);
        // Nothing is shown right after setup; the prompt appears only once 1000 ms of main-looper
        // time have passed.
        assertNull(ShadowDialog.getLatestDialog());
        idle(1000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_grant).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.intent.getAction());
        assertEquals("package:" + app().getPackageName(), request.intent.getDataString());
        // The result for request code 1200 is what later makes the sprite appear.
        assertEquals(1200, request.requestCode);
        // Runs the work posted by the click, which dismisses the dialog.
        idle(0);
        assertFalse(dialog.isShowing());

        View sprite = FloatingSprite.getInstance(app()).getSpriteView();
        // The sprite stays off screen until the permission is granted and RESULT_OK arrives for
        // the request.
        assertFalse(windows().contains(sprite));
        allowOverlay();
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertTrue(windows().contains(sprite));
    }

    @Test
    public void leavingWithinASecondOfResumeShowsNoDialogUntilTheNextResume() {
        ActivityController<SpriteActivity> controller = Robolectric.buildActivity(SpriteActivity.class).setup();
        // Stopping before the second has passed must cancel the pending prompt. Restarting and
        // resuming schedules it again, and it shows after another second.
        controller.pause().saveInstanceState(new Bundle()).stop();
        idle(1000);
        assertNull(ShadowDialog.getLatestDialog());
        controller.restart().resume();
        idle(1000);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void withOverlaysTheAccessibilityPromptOpensItsSettingsAndTheServiceTakesTheSprite() {
        // With overlays already allowed, the prompt is an AlertDialog about accessibility rather
        // than the grant dialog.
        allowOverlay();
        Robolectric.setupActivity(SpriteActivity.class);
        idle(1000);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(app()).getNextStartedActivity().getAction());

        // Runs the services the activity started first, so the queue is empty. The next started
        // service can then only come from the connected accessibility service.
        runStartedServices();
        SpriteAccessibilityService service = allowAccessibility();
        assertEquals(SpriteService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        FloatingSprite.getInstance(app()).getSpriteView().performClick();
        // A click on the sprite is expected to become exactly one global back action on the
        // accessibility service.
        assertEquals(Collections.singletonList(AccessibilityService.GLOBAL_ACTION_BACK), shadowOf(service).getGlobalActionsPerformed());
    }
}
