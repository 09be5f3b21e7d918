/*
 * Image view that spins itself continuously while shown. startRotation replaces any running
 * animator with a new endless 0 to 360 degree rotation that takes 1500 ms per turn at constant
 * speed. Spinning starts after inflation and whenever the view is made visible, and stops on
 * detach or on any other visibility. It resumes on reattach if an animator already exists and the
 * view is visible.
 */
package com.lorrorex.courser.volunteer;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

/**
 * 旋转progress圆环
 */
public class ImageProgressBar extends ImageView {
    private static final String TAG = "ImageProgressBar";
    private ObjectAnimator rotationAnimator;

    public ImageProgressBar(Context context) {
        super(context);
    }

    public ImageProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void startRotation() {
        if (rotationAnimator != null) {
            rotationAnimator.cancel();
        }
        // The property name Rotation makes ObjectAnimator drive setRotation on this view.
        rotationAnimator = ObjectAnimator.ofFloat(this, "Rotation", 0, 360);
        rotationAnimator.setDuration(1500L);
        rotationAnimator.setRepeatMode(ObjectAnimator.RESTART);
        // A repeat count of -1 is ObjectAnimator.INFINITE, so the animator only stops when
        // cancelled.
        rotationAnimator.setRepeatCount(-1);
        rotationAnimator.setInterpolator(new LinearInterpolator());
        rotationAnimator.start();
    }

    @Override
    protected void onFinishInflate() {
        startRotation();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A view that was never inflated or set visible has no animator yet, so attaching alone
        // does not start it.
        if (rotationAnimator != null && !rotationAnimator.isRunning() && getVisibility() == View.VISIBLE) {
            startRotation();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (rotationAnimator != null) {
            rotationAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            startRotation();
        } else if (rotationAnimator != null) {
            rotationAnimator.cancel();
        }
    }
}
