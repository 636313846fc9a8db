/*
 * Shows one floating button over other apps through the WindowManager, kept as a single shared
 * instance. A tap sends a global Back through the AccessibilityService passed to setService; a
 * long press either opens the rating screen or runs the action chosen in the "settings"
 * preferences. show() adds the view and starts a 500 ms polling task, and hide() stops the task
 * and removes the view. The shown flag turns a repeated show() or hide() into a no-op. The perform
 * methods do nothing until setService has supplied a service.
 */
package com.obrania.homebutton.touchcontrol.backbutton.modules.sprite;

import android.accessibilityservice.AccessibilityService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.analytics.events.EventTracker;
import com.obrania.homebutton.touchcontrol.backbutton.R;
import com.obrania.homebutton.touchcontrol.backbutton.app.AppConfig.PrefsProvider;
import com.obrania.homebutton.touchcontrol.backbutton.modules.rate.RateActivity;
import com.obrania.homebutton.touchcontrol.backbutton.util.AppUtils;
import com.obrania.homebutton.touchcontrol.backbutton.widget.FloatingButtonView;
import braremex.arthas.BoostManager;

public class FloatingSprite implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Created lazily by getInstance and never cleared here; it keeps the Context passed on the
     * first call.
     */
    private static FloatingSprite instance;

    private FloatingButtonView spriteView;
    /**
     * True from a successful show() until the next hide(), so the view is never added or removed
     * twice.
     */
    private boolean shown;
    private WindowManager windowManager;
    private Context context;
    private AccessibilityService accessibilityService;
    /**
     * Last display size seen; screenWatcher compares against it to detect rotation or resize and
     * divides by the old height when scaling y.
     */
    private int screenHeight;
    private int screenWidth;
    private Handler handler;
    // Polls the screen size and keeps the sprite on its edge when it changes.
    private Runnable screenWatcher = new Runnable() {
        @Override
        public void run() {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
            // Acts only when the size changed. A nonzero x means the sprite sits on the right
            // edge, so it moves to the new width. y keeps its fraction of the height: y 600 on a
            // 1200 px height becomes 400 on an 800 px height.
            if (displayMetrics.widthPixels != screenWidth || displayMetrics.heightPixels != screenHeight) {
                if (shown) {
                    WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) spriteView.getLayoutParams();
                    if (layoutParams.x != 0) {
                        layoutParams.x = displayMetrics.widthPixels;
                    }
                    layoutParams.y = (int) (displayMetrics.heightPixels * ((layoutParams.y * 1.0f) / screenHeight));
                    windowManager.updateViewLayout(spriteView, layoutParams);
                }
                // The stored size is updated even while hidden, so the next show() and the next
                // scaling use the current display.
                screenHeight = displayMetrics.heightPixels;
                screenWidth = displayMetrics.widthPixels;
                Log.d("sprite", "screen orientation changed.");
            }
            // Reposts itself every 500 ms until hide() removes it.
            handler.postDelayed(this, 500);
        }
    };

    private FloatingSprite(Context context) {
        this.spriteView = new FloatingButtonView(context);
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.context = context;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        this.screenHeight = displayMetrics.heightPixels;
        this.screenWidth = displayMetrics.widthPixels;

        // A Handler built without a Looper argument binds to the constructing thread's Looper, so
        // the first getInstance call must run on a thread that has one, normally the main thread.
        this.handler = new Handler();
    }

    public synchronized void show() {
        Log.d("sprite", "showSprite" + shown);

        // Without overlay permission nothing is added, no watcher is posted and shown stays false.
        if (!AppUtils.canDrawOverlays(context)) {
            return;
        }

        if (shown) {
            return;
        }

        handler.postDelayed(screenWatcher, 500);
        shown = true;

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;


        SharedPreferences setPref = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        // default_position packs side and height into one int. A negative value means the right
        // edge, and zero or positive means the left edge; the magnitude is y. With nothing saved
        // on a 1920 px high screen the value is -960, giving x = screenWidth and y = 960.
        int defaultPosition = setPref.getInt("default_position", -screenHeight / 2);
        params.x = defaultPosition < 0 ? screenWidth : 0;
        params.y = Math.abs(defaultPosition);
        params.flags = getWindowFlags();
        params.type = getWindowType();
        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.format = PixelFormat.RGBA_8888;
        this.windowManager.addView(this.spriteView, params);
        this.spriteView.setOnClickListener(this);
        this.spriteView.setOnLongClickListener(this);
    }

    public synchronized void hide() {
        Log.d("sprite", "hideSprite" + shown);

        if (!shown) {
            return;
        }

        // The watcher is removed before the view, so it cannot update layout params of a detached
        // view.
        handler.removeCallbacks(screenWatcher);
        shown = false;
        this.windowManager.removeView(this.spriteView);
    }

    public static synchronized FloatingSprite getInstance(Context context) {
        if (instance == null) {
            instance = new FloatingSprite(context);
        }
        return instance;
    }

    @Override
    public void onClick(View view) {
        Log.i("sprite", "onClick: onSprite Click");
        // If the service is disabled this opens accessibility settings instead, and no back
        // action, vibration or event follows.
        if (checkAccessibility()) {
            performBack();

            SharedPreferences setPref = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
            boolean vibrate = setPref.getBoolean("vibrate_when_click", true);
            if (vibrate) {
                AppUtils.vibrate(context);
            }

            EventTracker.logEvent(context, "click_back");
        }
    }

    private boolean checkAccessibility() {
        if (!AppUtils.isAccessibilityServiceEnabled(context)) {
            Intent openSettings = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
            openSettings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(openSettings);
            Toast.makeText(context, R.string.setup_accessibility_message, Toast.LENGTH_SHORT).show();
            return false;
        } else {
            return true;
        }
    }

    /**
     * TYPE_APPLICATION_OVERLAY is the overlay type required from Android O on; earlier releases
     * get TYPE_SYSTEM_ERROR.
     */
    private static int getWindowType() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            return WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        }
    }

    /**
     * Not focusable and not touch-modal, so key input and touches outside the button still reach
     * the app beneath.
     */
    private static int getWindowFlags() {
        return WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
    }

    public void performBack() {
        // No-op while no service has been set, even if the system reports the service as enabled.
        if (accessibilityService != null)
            accessibilityService.performGlobalAction(AccessibilityService.GLOBAL_ACTION_BACK);
    }

    public void performRecents() {
        if (accessibilityService != null)
            accessibilityService.performGlobalAction(AccessibilityService.GLOBAL_ACTION_RECENTS);
    }

    public void performHome() {
        if (accessibilityService != null)
            accessibilityService.performGlobalAction(AccessibilityService.GLOBAL_ACTION_HOME);
    }


    public void setService(AccessibilityService service) {
        accessibilityService = service;
    }

    @Override
    public boolean onLongClick(View view) {
        // The rating check runs first; when it passes, long_click_rate is saved and no configured
        // action runs. NEW_TASK is needed to start an activity from a non-Activity context, and
        // CLEAR_TASK makes RateActivity start in a fresh task.
        if (AppUtils.shouldShowRateDialog(context)) {
            PrefsProvider.getSettings(context).edit().putBoolean("long_click_rate", true).apply();

            Intent rateIntent = new Intent(context, RateActivity.class);
            rateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            rateIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(rateIntent);
        } else {
            // fire analytics.
            EventTracker.logEvent(context, "long_click_back");
            SharedPreferences setPref = context.getSharedPreferences("settings", Context.MODE_PRIVATE);

            // The long_click_back event is logged before this check, so it is counted even when
            // long press is disabled. Returning false leaves the press unconsumed.
            if (!setPref.getBoolean("long_click_enable", true)) {
                return false;
            }

            // Action codes: 3 (the default) shows the boost screen without an accessibility check,
            // 0 goes Home and 1 opens Recents. Any other value only runs the accessibility check.
            int defaultLongClick = setPref.getInt("default_long_click", 3);

            if (defaultLongClick == 3) {
                EventTracker.logEvent(context, "click_boost");
                BoostManager.showBoost(context);
            } else if (checkAccessibility()) {
                if (defaultLongClick == 0) {
                    performHome();
                } else if (defaultLongClick == 1){
                    performRecents();
                }
            }
        }
        return true;
    }

    public FloatingButtonView getSpriteView() {
        return spriteView;
    }

}
