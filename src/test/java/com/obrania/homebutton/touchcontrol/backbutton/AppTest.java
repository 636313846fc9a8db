package com.obrania.homebutton.touchcontrol.backbutton;

import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityManager;
import android.widget.TextView;

import com.obrania.homebutton.touchcontrol.backbutton.app.SpriteAccessibilityService;
import com.obrania.homebutton.touchcontrol.backbutton.modules.sprite.FloatingSprite;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Plays the phone's part for the tests: runs the services that the app starts, and clears the
 * app's singletons, which outlive the application that each test gets.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Keyed by class name, so each service is created once and later intents reach the same
     * instance.
     */
    private final Map<String, ServiceController<?>> services = new HashMap<>();
    private TestServer server;

    protected Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The app's servers, started on first use */
    protected TestServer server() throws IOException {
        // Created only on demand, because creating it points the JVM's http proxy at it.
        if (server == null) {
            server = new TestServer();
        }
        return server;
    }

    @After
    public void clearSingletons() {
        if (server != null) {
            server.stop();
        }
        // Static fields survive from test to test, so each test would otherwise see the previous
        // application's objects.
        ReflectionHelpers.setStaticField(FloatingSprite.class, "instance", null);
        ReflectionHelpers.setStaticField(braremex.arthas.foundation.BoostManager.class, "instance", null);
        braremex.sageras.BoostManager.listeners.clear();
        // Without this, later tests would send plain http to a stopped server.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** Creates each service that the app started, once, hands it its intents, then idles. */
    protected void runStartedServices() {
        Intent intent;
        // Drains the queue, including services that the commands or the idled tasks start in turn.
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            if (!services.containsKey(name)) {
                services.put(name, Robolectric.buildService(loadClass(name)).create());
            }
            // Every command gets flags 0 and startId 1.
            services.get(name).withIntent(intent).startCommand(0, 1);
            // Runs the tasks the command posted, so services they start are picked up by this same
            // loop.
            idle(0);
        }
    }

    /** The alarm whose intent has the action goes off; the services it starts run. */
    protected void fireAlarm(String action) {
        ShadowAlarmManager alarms = shadowOf(app().getSystemService(AlarmManager.class));
        // Only the first alarm with the action fires.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                alarms.fireAlarm(alarm);
                runStartedServices();
                return;
            }
        }
        // Fails rather than silently doing nothing when the alarm was never scheduled.
        throw new AssertionError("no alarm for " + action);
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Service> loadClass(String name) {
        return (Class<? extends Service>) ReflectionHelpers.loadClass(AppTest.class.getClassLoader(), name);
    }

    protected void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    /** Polls, idling the main looper, until the condition holds or 10 s have passed. */
    protected boolean await(BooleanSupplier condition) throws InterruptedException {
        // 200 polls × 50 ms = 10 s; the condition is read once more after the loop so the last
        // state is returned.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle(0);
        }
        return condition.getAsBoolean();
    }

    /** The windows added through the window manager: the app's overlays */
    protected List<View> windows() {
        ShadowWindowManagerImpl manager = Shadow.extract(app().getSystemService(WindowManager.class));
        return manager.getViews();
    }

    /** The app's notification as it shows, or null when none is posted */
    protected View notificationView() {
        Notification notification = shadowOf(app().getSystemService(NotificationManager.class)).getNotification(20160306);
        // The content view is inflated here so its buttons can be found and clicked.
        return notification == null ? null : notification.contentView.apply(app(), null);
    }

    /** What the app's notification shows on its ON/OFF button, or null when none is posted */
    protected String notificationText() {
        View view = notificationView();
        return view == null ? null : ((TextView) view.findViewById(R.id.text_on)).getText().toString();
    }

    /** The class of the next activity that the app started */
    protected String nextStartedActivity() {
        return shadowOf(app()).getNextStartedActivity().getComponent().getClassName();
    }

    protected void allowOverlay() {
        ShadowSettings.setCanDrawOverlays(true);
    }

    /** The user turns the accessibility service on; the system connects it. */
    protected SpriteAccessibilityService allowAccessibility() {
        AccessibilityServiceInfo info = new AccessibilityServiceInfo();
        info.setComponentName(new ComponentName(app(), SpriteAccessibilityService.class));
        AccessibilityManager manager = app().getSystemService(AccessibilityManager.class);
        shadowOf(manager).setEnabledAccessibilityServiceList(Collections.singletonList(info));
        SpriteAccessibilityService service = Robolectric.buildService(SpriteAccessibilityService.class).create().get();
        // onServiceConnected is protected, hence the reflective call the system would otherwise
        // make after binding.
        ReflectionHelpers.callInstanceMethod(service, "onServiceConnected");
        return service;
    }
}
