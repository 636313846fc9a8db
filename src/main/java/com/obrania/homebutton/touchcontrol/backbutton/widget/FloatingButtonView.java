/*
 * Draws a 56 dp round button and turns touches on it into window moves. ACTION_DOWN records the
 * raw touch point and the window's position. ACTION_MOVE starts a drag once the finger passes the
 * touch slop and then shifts the window by the offset. ACTION_UP after a drag snaps the window to
 * a side edge and saves the position. Touches that never become a drag fall through to View's own
 * handling, so clicks and long presses still work.
 */
package com.obrania.homebutton.touchcontrol.backbutton.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.obrania.homebutton.touchcontrol.backbutton.app.AppConfig;
import com.obrania.homebutton.touchcontrol.backbutton.util.AppUtils;

/**
 * The round floating button. Dragging moves its window; on release it goes to the nearer side
 * edge and stores "default_position" in the form FloatingSprite.show() reads: y, negative on the
 * right edge.
 */
public class FloatingButtonView extends View {
    private Paint paint;
    private int foregroundColor;
    private int backgroundColor;
    private int touchedColor;

    /**
     * Raw screen point and window position captured at ACTION_DOWN; each move is measured from
     * these, not from the previous event.
     */
    private float downX, downY;
    private int startX, startY;
    private boolean dragging;

    public FloatingButtonView(Context context) {
        super(context);
        paint = new Paint();
        paint.setAntiAlias(true);
        refreshColors();
    }

    /**
     * Reads the three colours from the settings again and redraws.
     */
    public void refreshColors() {
        SharedPreferences preferences = AppConfig.PrefsProvider.getSettings(getContext());
        foregroundColor = preferences.getInt("foreground_color", Color.WHITE);
        backgroundColor = preferences.getInt("background_color", 805306368);
        touchedColor = preferences.getInt("touched_color", -1610612736);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored, so the view is always 56 dp square whatever its parent
        // asks for.
        int size = AppUtils.dpToPx(getContext(), 56);
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Fills a circle of half the width, then strokes a ring of half that radius in the
        // foreground colour; the fill uses the touched colour while the view is pressed.
        float r = getWidth() / 2f;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(isPressed() ? touchedColor : backgroundColor);
        canvas.drawCircle(r, r, r, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(AppUtils.dpToPx(getContext(), 3));
        paint.setColor(foregroundColor);
        canvas.drawCircle(r, r, r / 2, paint);
    }

    @Override
    protected void dispatchSetPressed(boolean pressed) {
        // Only redraws: onDraw reads isPressed() itself, so the press colour appears and clears
        // with the pressed state.
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) getLayoutParams();
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                startX = params.x;
                startY = params.y;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downX;
                float dy = event.getRawY() - downY;
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                // On first passing the slop, this cancels the pending long press and clears the
                // pressed look before the window starts to follow.
                if (!dragging && Math.hypot(dx, dy) > slop) {
                    dragging = true;
                    cancelLongPress();
                    setPressed(false);
                }
                if (dragging) {
                    params.x = startX + (int) dx;
                    params.y = startY + (int) dy;
                    windowManager.updateViewLayout(this, params);
                    // Move events are consumed while dragging, so View's press tracking does not
                    // see them.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    dragging = false;
                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    windowManager.getDefaultDisplay().getMetrics(displayMetrics);
                    // Snaps by the button's centre, using integer halves. On a 1080 px screen with
                    // a 147 px button, x 400 gives 473 < 540 and goes to 0, while x 500 gives 573
                    // and goes to 1080.
                    params.x = params.x + getWidth() / 2 < displayMetrics.widthPixels / 2 ? 0 : displayMetrics.widthPixels;
                    // A window dragged above the top, giving a negative y, is clamped to 0.
                    params.y = Math.max(0, params.y);
                    windowManager.updateViewLayout(this, params);
                    // Stores y on the left edge and -y on the right; because y is clamped first, a
                    // button at y 0 stores the same 0 on either edge.
                    AppConfig.PrefsProvider.getSettings(getContext()).edit()
                            .putInt("default_position", params.x == 0 ? params.y : -params.y).apply();
                    // Returning here keeps the release at the end of a drag from reaching View's
                    // handling, so it is not taken as a click.
                    return true;
                }
                break;
        }
        return super.onTouchEvent(event);
    }
}
