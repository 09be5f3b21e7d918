/*
 * Draws two concentric translucent circles whose radii grow with a voice level from 1 to MAX_LEVEL
 * and shrink rhythmically with a pulse. A looping ValueAnimator produces a triangle wave over 750
 * ms; each update scales it by SCALE_STEP into pulseScale and requests a redraw. The pulse starts
 * when the view becomes visible or is attached while visible, and stops on hide or detach.
 * setVoiceLevle clamps the level and redraws.
 */
package com.lorrorex.courser.view.widget;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.lorrorex.xshchkt.R;

public class VoiceSimulateView extends View {

	public static final int MAX_LEVEL = 5;
	private static final float SCALE_STEP = 0.05f;
	private Paint paint;
	private int level = 1;
	private ValueAnimator animator;
	private float pulseScale;
	private PointF center;
	private int radius;

	private float idleScale = 1f;
	/**
	 * Radius fractions for level 0 and MAX_LEVEL. onDraw interpolates linearly between the min and
	 * max ratios by level.
	 */
	private float outerMaxRatio = 1f;
	private float outerMinRatio = 0.94f;
	private float innerMaxRatio = 0.8023f;
	private float innerMinRatio = 0.6766f;

	public VoiceSimulateView(Context context) {
		super(context);
		initView(context, null);
	}

	public VoiceSimulateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}

	public VoiceSimulateView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context, attrs);
	}

	private void initAnimator() {
		animator = new ValueAnimator();
		animator.setDuration(750);
		// The evaluator ignores the start and end values, so the animated value depends only on
		// the fraction.
		animator.setObjectValues(0f);
		animator.setInterpolator(new LinearInterpolator());
		animator.setRepeatCount(ValueAnimator.INFINITE);
		animator.setRepeatMode(ValueAnimator.RESTART);
		animator.setEvaluator(new TypeEvaluator<Float>() {
			@Override
			public Float evaluate(float fraction, Float startValue, Float endValue) {
				// Fraction 0.25 gives 0.5, 0.5 gives 1, and 0.75 gives 0.5 again.
				return fraction <= .5f ? fraction * 2 : 2 - fraction * 2;
			}
		});

		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				Float value = (Float) animation.getAnimatedValue();
				// pulseScale peaks at 0.05, so the circles shrink by up to 5% of the radius.
				pulseScale = value * SCALE_STEP;
				postInvalidate();
			}
		});
	}

	private void startPulse() {
		if (animator != null) {
			animator.start();
		}
	}

	private void stopPulse() {
		if (animator != null) {
			animator.cancel();
		}
	}

	public void initView(Context context, AttributeSet attrs) {
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(getResources().getColor(R.color.voice_simulate_color));
		initAnimator();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Center and radius are computed from the view size on the first draw that has a positive
		// size, then cached.
		if (center == null || center.x <= 0) {
			center = new PointF(getWidth() / 2, getHeight() / 2);
		}

		if (radius <= 0) {
			radius = Math.min(getWidth(), getHeight()) / 2;
		}

		paint.setAlpha(20);
		// Level 1 gives 0.94 + 0.06 / 5 = 0.952. At peak pulse the outer radius is 0.902 times the
		// radius.
		float outRatio = (outerMinRatio + (outerMaxRatio - outerMinRatio) * level / MAX_LEVEL);
		float outerCircle = outRatio * radius - radius * pulseScale;
		canvas.drawCircle(center.x, center.y, outerCircle, paint);

		paint.setAlpha(30);
		// Level 1 gives 0.6766 + 0.1257 / 5 ≈ 0.7018, reduced by pulseScale.
		float midRatio = (innerMinRatio + (innerMaxRatio - innerMinRatio) * level / MAX_LEVEL);
		float midCircle = (midRatio - pulseScale) * radius;
		canvas.drawCircle(center.x, center.y, midCircle, paint);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The isStarted check avoids restarting an animation that onVisibilityChanged has already
		// started.
		if (getVisibility() == VISIBLE && animator != null && !animator.isStarted()) {
			startPulse();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		stopPulse();
		super.onDetachedFromWindow();
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);

		if (visibility == VISIBLE) {
			startPulse();
		} else {
			stopPulse();
		}
	}

	public void setVoiceLevle(int vl) {

		// Out-of-range input is clamped: 0 becomes 1 and 9 becomes MAX_LEVEL.
		if (vl < 1) {
			vl = 1;
		}

		if (vl > MAX_LEVEL) {
			vl = MAX_LEVEL;
		}
		this.level = vl;
		postInvalidate();
	}

}
