// Device stand-in: plays the phone and its user for the app under Robolectric, its host here. The phone
// is not rebuilt: this does the host's part (starting the app's activities and services, sending its
// PendingIntents, alarms and broadcasts) and prints what the app asks of the rest of the phone as
// "system: ..." lines. It reads one command a line from standard input; see README.md.

import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.Vibrator;
import android.service.notification.StatusBarNotification;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityManager;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obrania.homebutton.touchcontrol.backbutton.app.SpriteAccessibilityService;
import com.obrania.homebutton.touchcontrol.backbutton.app.SpriteActivity;
import com.obrania.homebutton.touchcontrol.backbutton.modules.sprite.FloatingSprite;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Device.PhoneActivityManager.class)
public class Device {
    /** Apps that run in the background until the boost closes them, and the memory they hold */
    static final List<String> running = new ArrayList<>();
    /**
     * Each running app counts as a fixed 150 MB, so availMem moves only in steps of that size,
     * where a real ActivityManager reports memory it measures.
     */
    static final long APP_MEMORY = 150L << 20;
    static final ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();

    /** Closing an app's background processes frees the memory it held. */
    @Implements(ActivityManager.class)
    public static class PhoneActivityManager extends ShadowActivityManager {
        @Implementation
        @Override
        protected void killBackgroundProcesses(String packageName) {
            super.killBackgroundProcesses(packageName);
            System.out.println("system: closed the background processes of " + packageName);
            synchronized (running) {
                // Unlike a phone, memory comes back only for packages added through install, and
                // always by exactly APP_MEMORY; killing any other package changes nothing but the
                // printed line.
                if (running.remove(packageName)) {
                    memory.availMem += APP_MEMORY;
                    showRunning(this);
                }
            }
        }
    }

    private final Deque<ActivityController<? extends Activity>> activities = new ArrayDeque<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private Application app;
    private SpriteAccessibilityService accessibility;
    private int globalActions;
    private int toasts;
    private long clockOffset;
    private int startId;

    public static void main(String[] args) {
        for (int i = 0; i + 1 < args.length; i++) {
            if (args[i].equals("--server")) {
                System.setProperty("http.proxyHost", "127.0.0.1");
                System.setProperty("http.proxyPort", args[i + 1]);
            }
        }
        Result result = JUnitCore.runClasses(Device.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        install("com.example.launcher", Intent.CATEGORY_HOME);
        memory.totalMem = 4096L << 20;
        memory.availMem = 1024L << 20;
        showRunning(shadowOf(app.getSystemService(ActivityManager.class)));
        System.out.println("device: " + app.getClass().getSimpleName() + " created; tapping the app's icon");
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, SpriteActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        app.startActivity(launch);
        settle();

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            String[] words = line.trim().split("\\s+");
            if (words[0].isEmpty()) {
                continue;
            }
            if (words[0].equals("quit")) {
                break;
            }
            try {
                command(words);
                settle();
            } catch (Throwable e) {
                System.out.println("error: " + e);
            }
        }
    }

    private void command(String[] words) throws Exception {
        switch (words[0]) {
            case "screen": screen(); break;
            case "tap": find(words[1]).performClick(); break;
            case "longtap": System.out.println("long press handled: " + find(words[1]).performLongClick()); break;
            case "drag": drag(Integer.parseInt(words[1]), Integer.parseInt(words[2])); break;
            case "back": back(); break;
            case "notify": notificationView().findViewById(id(words[1])).performClick(); break;
            case "unlock": app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT)); break;
            case "wait": waitFor(Long.parseLong(words[1]) * 1000); break;
            case "allow": allow(words[1]); break;
            case "install": install(words[1], Intent.CATEGORY_LAUNCHER); break;
            case "prefs": prefs(); break;
            case "shot": shot(words[1]); break;
            default: System.out.println("commands: screen, tap ID, longtap ID, drag DX DY, back, notify ID, unlock, "
                    + "wait SECONDS, allow overlay|accessibility, install PACKAGE, prefs, shot FILE, quit");
        }
    }

    /** Runs what is due now and carries out what the app started, until nothing more happens. */
    private void settle() {
        // Stops after 100 rounds, so an app that keeps starting services or activities is cut off
        // here instead of running on as it would on a phone.
        for (int round = 0; round < 100; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean busy = false;
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                busy = true;
                startService(intent);
            }
            while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
                busy = true;
                startActivity(intent);
            }
            // Only the top activity is checked, once per round; a finishing activity below it
            // stays on the stack until it reaches the top.
            if (!activities.isEmpty() && activities.peek().get().isFinishing()) {
                busy = true;
                activities.pop().pause().stop().destroy();
                if (activities.isEmpty()) {
                    System.out.println("screen: home screen");
                } else {
                    activities.peek().restart().resume();
                    System.out.println("screen: " + activities.peek().get().getClass().getSimpleName());
                }
            }
            if (!busy) {
                break;
            }
        }
        reportSystem();
    }

    private void startService(Intent intent) {
        String name = intent.getComponent().getClassName();
        ServiceController<? extends Service> service = services.get(name);
        if (service == null) {
            service = Robolectric.buildService(serviceClass(name)).create();
            services.put(name, service);
        }
        service.withIntent(intent).startCommand(0, ++startId);
    }

    @SuppressWarnings("unchecked")
    private Class<? extends Service> serviceClass(String name) {
        return (Class<? extends Service>) ReflectionHelpers.loadClass(getClass().getClassLoader(), name);
    }

    @SuppressWarnings("unchecked")
    private void startActivity(Intent intent) {
        ComponentName component = intent.getComponent();
        // Activities of other packages are never opened: the line names the intent's action and
        // data, and the screen stays as it was, where a phone would switch apps.
        if (component == null || !component.getPackageName().equals(app.getPackageName())) {
            System.out.println("system: open " + intent.getAction() + (intent.getData() == null ? "" : " " + intent.getData()));
            return;
        }
        if (!activities.isEmpty()) {
            activities.peek().pause().stop();
        }
        Class<? extends Activity> activity = (Class<? extends Activity>) ReflectionHelpers.loadClass(getClass().getClassLoader(), component.getClassName());
        activities.push(Robolectric.buildActivity(activity, intent).setup());
        System.out.println("screen: " + activity.getSimpleName());
    }

    /** Prints the vibrations, global actions and toasts since the last look. */
    private void reportSystem() {
        if (shadowOf(app.getSystemService(Vibrator.class)).isVibrating()) {
            System.out.println("system: vibrate " + shadowOf(app.getSystemService(Vibrator.class)).getMilliseconds() + " ms");
            ShadowVibrator.reset();
        }
        if (accessibility != null) {
            List<Integer> actions = shadowOf(accessibility).getGlobalActionsPerformed();
            for (; globalActions < actions.size(); globalActions++) {
                int action = actions.get(globalActions);
                System.out.println("system: global action " + (action == AccessibilityService.GLOBAL_ACTION_BACK ? "back"
                        : action == AccessibilityService.GLOBAL_ACTION_HOME ? "home"
                        : action == AccessibilityService.GLOBAL_ACTION_RECENTS ? "recents" : String.valueOf(action)));
            }
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private List<View> windows() {
        ShadowWindowManagerImpl windowManager = Shadow.extract(app.getSystemService(WindowManager.class));
        return windowManager.getViews();
    }

    private List<View> overlays() {
        List<View> overlays = new ArrayList<>();
        for (View window : windows()) {
            if (window.getLayoutParams() instanceof WindowManager.LayoutParams
                    && ((WindowManager.LayoutParams) window.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) {
                overlays.add(window);
            }
        }
        return overlays;
    }

    private List<Dialog> dialogs() {
        List<Dialog> shown = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                shown.add(dialog);
            }
        }
        return shown;
    }

    private void screen() {
        System.out.println(activities.isEmpty() ? "home screen" : "activity " + activities.peek().get().getClass().getSimpleName() + ":");
        if (!activities.isEmpty()) {
            print(activities.peek().get().getWindow().getDecorView(), "  ");
        }
        for (Dialog dialog : dialogs()) {
            System.out.println("dialog:");
            print(dialog.getWindow().getDecorView(), "  ");
        }
        View sprite = FloatingSprite.getInstance(app).getSpriteView();
        for (View overlay : overlays()) {
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) overlay.getLayoutParams();
            System.out.println("overlay " + (overlay == sprite ? "sprite" : overlay.getClass().getSimpleName()) + " at " + params.x + "," + params.y
                    + " size " + params.width + "x" + params.height + (overlay.getAlpha() < 1 ? " alpha " + overlay.getAlpha() : ""));
            if (overlay != sprite) {
                print(overlay, "  ");
            }
        }
        for (StatusBarNotification posted : app.getSystemService(NotificationManager.class).getActiveNotifications()) {
            Notification notification = posted.getNotification();
            String text = notification.extras.getString(Notification.EXTRA_TITLE);
            if (notification.contentView != null) {
                TextView on = notification.contentView.apply(app, new FrameLayout(app)).findViewById(id("text_on"));
                text = on == null ? "icon hidden" : on.getText().toString();
            }
            System.out.println("notification " + posted.getId() + ": " + text);
        }
    }

    /** One line a view that has an id of its own or shows text: id, class, text, checked, shown. */
    private void print(View view, String indent) {
        String name = view.getId() == View.NO_ID ? null : idName(view.getId());
        CharSequence text = text(view);
        String childIndent = indent;
        if (name != null || (text != null && text.length() > 0)) {
            System.out.println(indent + (name == null ? "-" : name) + " " + view.getClass().getSimpleName()
                    + (text == null || text.length() == 0 ? "" : " \"" + text + "\"")
                    + (view instanceof Checkable ? (((Checkable) view).isChecked() ? " checked" : " unchecked") : "")
                    + (view.isShown() ? "" : " hidden"));
            childIndent = indent + "  ";
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), childIndent);
            }
        }
    }

    /** What a view shows: a TextView's text, else its content description (a colour dot's colour) */
    private static CharSequence text(View view) {
        return view instanceof TextView ? ((TextView) view).getText() : view.getContentDescription();
    }

    /** The name of an id of the app's, or of a dialog button's; null for the platform's own views */
    private String idName(int id) {
        try {
            String name = app.getResources().getResourceEntryName(id);
            return app.getResources().getResourcePackageName(id).equals("android") && !name.startsWith("button") ? null : name;
        } catch (Exception e) {
            return null;
        }
    }

    private int id(String name) {
        for (String type : new String[]{"id", "dimen"}) {
            int id = app.getResources().getIdentifier(name, type, app.getPackageName());
            if (id != 0) {
                return id;
            }
        }
        return app.getResources().getIdentifier(name, "id", "android");
    }

    /** The shown view with that id name or text: in a dialog first, then the overlays, then the activity. */
    private View find(String name) {
        View sprite = FloatingSprite.getInstance(app).getSpriteView();
        if (name.equals("sprite") && windows().contains(sprite)) {
            return sprite;
        }
        List<View> roots = new ArrayList<>();
        for (Dialog dialog : dialogs()) {
            roots.add(0, dialog.getWindow().getDecorView());
        }
        roots.addAll(overlays());
        if (!activities.isEmpty()) {
            roots.add(activities.peek().get().getWindow().getDecorView());
        }
        for (View root : roots) {
            View view = find(root, name);
            if (view != null) {
                return view;
            }
        }
        throw new IllegalArgumentException("no view " + name + " on the screen");
    }

    private View find(View view, String name) {
        if (!view.isShown()) {
            return null;
        }
        CharSequence text = text(view);
        if ((view.getId() != View.NO_ID && name.equals(idName(view.getId()))) || (text != null && name.contentEquals(text))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void drag(int dx, int dy) {
        View sprite = find("sprite");
        sprite.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        sprite.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 100 + dx, 100 + dy, 0));
        sprite.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 100 + dx, 100 + dy, 0));
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) sprite.getLayoutParams();
        System.out.println("sprite at " + params.x + "," + params.y);
    }

    private void back() {
        List<Dialog> shown = dialogs();
        if (!shown.isEmpty()) {
            shown.get(shown.size() - 1).onBackPressed();
        } else if (!activities.isEmpty()) {
            activities.peek().get().onBackPressed();
        }
    }

    private View notificationView() {
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(20160306);
        if (notification == null || notification.contentView == null) {
            throw new IllegalStateException("the app's notification is not posted");
        }
        return notification.contentView.apply(app, new FrameLayout(app));
    }

    /** The clock moves on; posted work and the alarms that fall due run. The first seconds pass in real time too. */
    private void waitFor(long millis) throws InterruptedException {
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        for (long waited = 0; waited < millis; ) {
            // After the first three seconds the clock jumps a second at a time, so alarms and
            // delayed work can run up to a second after they fall due.
            long step = waited < 3000 ? 100 : 1000;
            if (waited < 3000) {
                Thread.sleep(step);
            }
            shadowOf(Looper.getMainLooper()).idleFor(step, TimeUnit.MILLISECONDS);
            waited += step;
            clockOffset += step;
            for (boolean fired = true; fired; ) {
                fired = false;
                for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
                    if (alarm.triggerAtTime <= System.currentTimeMillis() + clockOffset) {
                        alarms.fireAlarm(alarm);
                        fired = true;
                        break;
                    }
                }
            }
            settle();
        }
    }

    private void allow(String what) {
        if (what.equals("overlay")) {
            // The permission changes with no settings screen shown, and a pending
            // startActivityForResult on the top activity is answered RESULT_OK at once.
            ShadowSettings.setCanDrawOverlays(true);
            if (!activities.isEmpty()) {
                ShadowActivity top = shadowOf(activities.peek().get());
                ShadowActivity.IntentForResult request = top.getNextStartedActivityForResult();
                if (request != null) {
                    top.receiveResult(request.intent, Activity.RESULT_OK, null);
                }
            }
        } else if (what.equals("accessibility")) {
            AccessibilityServiceInfo info = new AccessibilityServiceInfo();
            info.setComponentName(new ComponentName(app, SpriteAccessibilityService.class));
            shadowOf(app.getSystemService(AccessibilityManager.class)).setEnabledAccessibilityServiceList(List.of(info));
            // The service is created and onServiceConnected is called on it directly, with no
            // binding by the system and no accessibility events delivered to it.
            accessibility = Robolectric.buildService(SpriteAccessibilityService.class).create().get();
            ReflectionHelpers.callInstanceMethod(accessibility, "onServiceConnected");
            System.out.println("system: accessibility service connected");
        }
    }

    /** An app with an activity of that category; a launcher app runs until the boost closes it. */
    private void install(String packageName, String category) throws Exception {
        ComponentName activity = new ComponentName(packageName, packageName + ".MainActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(activity);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(category);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(activity, filter);
        if (category.equals(Intent.CATEGORY_LAUNCHER)) {
            synchronized (running) {
                running.add(packageName);
                memory.availMem -= APP_MEMORY;
                showRunning(shadowOf(app.getSystemService(ActivityManager.class)));
            }
            System.out.println("installed and running: " + packageName);
        }
    }

    /** The memory figures and the services of the running apps, as ActivityManager reports them */
    static void showRunning(ShadowActivityManager activityManager) {
        List<ActivityManager.RunningServiceInfo> services = new ArrayList<>();
        for (String packageName : running) {
            ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
            // Each running app reports exactly one service, named BackgroundService, with every
            // other RunningServiceInfo field left at its default, whatever a real app would run.
            service.service = new ComponentName(packageName, packageName + ".BackgroundService");
            services.add(service);
        }
        activityManager.setServices(services);
        activityManager.setMemoryInfo(memory);
    }

    private void prefs() {
        for (String file : new String[]{"settings", "boost_settings", "sageras_settings", "sageras"}) {
            System.out.println(file + ": " + new TreeMap<>(app.getSharedPreferences(file, 0).getAll()));
        }
    }

    private void shot(String file) throws Exception {
        if (activities.isEmpty()) {
            throw new IllegalStateException("no activity in the foreground");
        }
        View decor = activities.peek().get().getWindow().getDecorView();
        decor.jumpDrawablesToCurrentState();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file);
    }
}
