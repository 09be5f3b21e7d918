/*
 * Draws a grey full-circle rim and a round-capped blue arc of progress degrees from the top,
 * inside the largest square that fits the padding. progress changes either at once through
 * setProgress or over time through a ValueAnimator in setProgressAnimated. Both cancel a running
 * animation first, so the latest call decides the final value. Inputs are clamped to 0 to 360
 * before use.
 */
package com.lorrorex.courser.view.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Circular progress: a grey rim with a coloured arc from the top, clockwise. Progress is in
 * degrees, 0 to 360.
 */
public class ProgressWheel extends View {
    /**
     * Duration of a full 360 degree change; smaller changes get a proportionally shorter
     * animation.
     */
    private static final long ANIMATION_MS_PER_TURN = 1000;

    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private float progress;
    /**
     * Running or last animation, kept so the next call can cancel it.
     */
    private ValueAnimator animator;

    public ProgressWheel(Context context) {
        super(context);
        init();
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ProgressWheel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // 6 dp in pixels, shared by rim and bar so the bar lies exactly on the rim.
        float stroke = 6 * getResources().getDisplayMetrics().density;
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(stroke);
        rimPaint.setColor(0xFFE0E0E0);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(stroke);
        // Round caps add a half-stroke semicircle at each end, so the bar looks slightly longer
        // than its sweep.
        barPaint.setStrokeCap(Paint.Cap.ROUND);
        barPaint.setColor(0xFF0099FF);
    }

    public void setProgress(int degrees) {
        if (animator != null) {
            // Cancelling first stops a running animation's next update from overwriting the new
            // value.
            animator.cancel();
        }
        progress = clamp(degrees);
        invalidate();
    }

    /**
     * With animate, the arc grows from its current angle to the new one, one turn per second.
     */
    public void setProgressAnimated(int degrees, boolean animate) {
        if (!animate) {
            setProgress(degrees);
            return;
        }
        if (animator != null) {
            animator.cancel();
        }
        float target = clamp(degrees);
        animator = ValueAnimator.ofFloat(progress, target);
        // Duration scales with the change: going from 90 to 270 degrees is 180 * 1000 / 360 = 500
        // ms, and no change gives 0 ms.
        animator.setDuration((long) (Math.abs(target - progress) * ANIMATION_MS_PER_TURN / 360));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Animates from the progress at the start to the clamped target, redrawing on
                // every frame.
                progress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    private static float clamp(int degrees) {
        // E.g. -20 becomes 0 and 400 becomes 360.
        return Math.max(0, Math.min(360, degrees));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float half = rimPaint.getStrokeWidth() / 2;
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float size = Math.min(width, height);
        float left = getPaddingLeft() + (width - size) / 2;
        float top = getPaddingTop() + (height - size) / 2;
        bounds.set(left + half, top + half, left + size - half, top + size - half);
        canvas.drawArc(bounds, 0, 360, false, rimPaint);
        // The sweep is progress in degrees, so 360 closes the circle.
        canvas.drawArc(bounds, -90, progress, false, barPaint);
    }
}
