/*
 * A clock face whose hour-hand and minute-hand child views are rotated by nineoldandroids
 * animators. The hands are looked up after inflation, so the layout must contain both ids before
 * setTime or startAnim is called. setTime stores the hand angles and applies them, and startAnim
 * spins both hands from those stored angles. stopAnim cancels the spin and resets the stored
 * angles to zero without turning the views back.
 */
package com.lorrorex.courser.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import com.lorrorex.courser.util.LogUtils;
import com.lorrorex.xshchkt.R;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;

public class ClockAnimView extends FrameLayout
{

	/**
	 * One full turn of the minute hand lasts one second; the hour hand takes twelve times as long,
	 * keeping the 12:1 ratio of a real clock.
	 */
	private static final long MINUTE_DURATION = 1 * 1000;

	private static final long HOUR_DURATION = 12 * MINUTE_DURATION;

	private static final String TAG = "ClockAnimView";

	private View hourHand;

	private View minuteHand;

	private AnimatorSet animatorSet;

	private float hourAngle;

	private float minuteAngle;

	public ClockAnimView(Context context)
	{
		super(context);
	}

	public ClockAnimView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public ClockAnimView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	/**
	 * The animator rotates from startAngle through a full turn at constant speed and restarts
	 * forever, so the loop has no visible jump.
	 */
	private ObjectAnimator createRotation(View target, long duration, float startAngle)
	{
		ObjectAnimator anim = ObjectAnimator.ofFloat(target, "rotation", startAngle, 360 + startAngle);
		anim.setDuration(duration);
		anim.setInterpolator(new LinearInterpolator());
		anim.setRepeatCount(ValueAnimator.INFINITE);
		anim.setRepeatMode(ValueAnimator.RESTART);
		return anim;
	}

	private void bindViews()
	{
		hourHand = findViewById(R.id.clock_hour);
		minuteHand = findViewById(R.id.clock_minite);
	}

	public void startAnim()
	{
		LogUtils.info(TAG, "startAnim");
		// Cancelling the old set first keeps two animators from driving the same rotation.
		if (animatorSet != null)
		{
			animatorSet.cancel();
		}
		ObjectAnimator hourAnim = createRotation(hourHand, HOUR_DURATION, hourAngle);
		ObjectAnimator minuteAnim = createRotation(minuteHand, MINUTE_DURATION, minuteAngle);

		animatorSet = new AnimatorSet();
		animatorSet.playTogether(hourAnim, minuteAnim);
		animatorSet.start();
	}

	/**
	 * Sets the hands to a time given in hours, e.g. 8:30 = 8.5f
	 * 
	 * @param time
	 */
	public void setTime(float time)
	{
		// Example: 8.5 gives an hour angle of 360*8.5/12 = 255 degrees and a minute angle of 3060
		// % 360 = 180 degrees.
		hourAngle = (360.0f * time / 12.0f) % 360;
		minuteAngle = (360.0f * time) % 360;

		ViewHelper.setRotation(minuteHand, minuteAngle);
		ViewHelper.setRotation(hourHand, hourAngle);
	}

	public void stopAnim()
	{

		LogUtils.info(TAG, "stopAnim");
		if (animatorSet != null)
		{
			animatorSet.cancel();
		}

		hourAngle = 0.0f;
		minuteAngle = 0.0f;
	}

	@Override
	protected void onFinishInflate()
	{
		bindViews();
	}

}
