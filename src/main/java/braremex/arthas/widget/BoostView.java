package braremex.arthas.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Boost waves
 */

public class BoostView extends View {
    /**
     * percent is the filled fraction of the height (0.8 by default); offset is the animated
     * horizontal wave shift in pixels.
     */
    private float percent, offset;
    private Paint paint;
    private Path wavePath, clipPath;
    private ValueAnimator animator;


    public BoostView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint = new Paint();
        setLayerType(LAYER_TYPE_HARDWARE, paint);
        paint.setAntiAlias(true);
        wavePath = new Path();
        clipPath = new Path();
        percent = 0.8f;
    }

    public void setPercent(float p) {
        percent = p;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height spec is ignored and height copies width, so the circle always fits a square.
        int size = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(size, size);
        // With zero width the animator range would be 0..0, so animation waits for a real size.
        if (size != 0) {
            startAnimation();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawWave(canvas, offset, 0x403cb3ff);
        // The second layer trails the first by 50 px so the two waves never line up.
        drawWave(canvas, offset - 50, 0x804db9f1);
        drawRing(canvas);
    }

    int dpToPx(float dp) {
        return (int) (getContext().getResources().getDisplayMetrics().density * dp + .5f);
    }

    private void drawRing(Canvas canvas) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dpToPx(2));
        // Inset by 4 dp so the 2 dp stroke stays inside the view bounds.
        int r = getWidth() / 2 - dpToPx(4);
        paint.setColor(0xffc4e9ff);
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, r, paint);
    }

    public void startAnimation() {
        // onMeasure may run several times; keep a single running animator
        if (this.animator != null)
            this.animator.cancel();
        // setFrameDelay is static and applies to every ValueAnimator in the process.
        ValueAnimator.setFrameDelay(30);
        // Range is two segments, one full up-and-down period, so RESTART loops seamlessly; width
        // 300 gives 0..200 with 100 px segments.
        ValueAnimator animator = ValueAnimator.ofInt(0, getMeasuredWidth() / 3 * 2);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                offset = ((Integer) animation.getAnimatedValue()).intValue();
                invalidate();
            }
        });
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(1300);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        this.animator = animator;
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animator != null)
            animator.cancel();
    }

    private void drawWave(Canvas canvas, float dis, int color) {
        // Reset clears the STROKE style left by drawRing; every paint setting is reapplied below.
        paint.reset();
        wavePath.reset();
        clipPath.reset();
        canvas.save();

        int r = getWidth() / 2 - dpToPx(4);
        clipPath.addCircle(getWidth() / 2, getHeight() / 2, r, Path.Direction.CCW);
        canvas.clipPath(clipPath);

        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        // Water line from the top; height 300 and percent 0.8 give y = 60.
        float h = getHeight() * (1f - percent);
        float width = getWidth() / 3;

        float waveTop = dpToPx(4);
        // Starts two segments left of the view so shifting right by up to a full period still
        // covers the left edge; even segments bow down, odd ones up, by waveTop.
        wavePath.moveTo(-width * 2 + dis, h);
        for (int i = -2; i < 6; i++) {
            float x = i * width + dis;
            if (i % 2 == 0)
                wavePath.quadTo(width / 2 + x, waveTop + h, x + width, h);
            else
                wavePath.quadTo(width / 2 + x, h - waveTop, x + width, h);
        }
        // Closes the shape down to the bottom edge so everything below the wave line is filled.
        wavePath.lineTo(width * 6 + dis, getHeight());
        wavePath.lineTo(-width * 2 + dis, getHeight());
        wavePath.moveTo(-width * 2 + dis, h);

        canvas.drawPath(wavePath, paint);
        canvas.restore();
    }
}
