package com.lorrorex.courser.view.widget;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

/**
 * Loading ring image. It spins while loading: after startLoading() and whenever it is made
 * visible. Between loads, updateProgress turns it by the given fraction of a full turn, which a
 * pull-to-refresh header uses to follow the finger.
 */
public class ImageProgressBar extends ImageView {
    private ObjectAnimator spinAnimator;

    public ImageProgressBar(Context context) {
        super(context);
    }

    public ImageProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * One turn every 1000 ms until stopLoading or until the view is hidden.
     */
    public void startLoading() {
        if (spinAnimator != null && spinAnimator.isRunning()) {
            return;
        }
        spinAnimator = ObjectAnimator.ofFloat(this, "rotation", getRotation(), getRotation() + 360);
        spinAnimator.setDuration(1000L);
        spinAnimator.setRepeatCount(ValueAnimator.INFINITE);
        spinAnimator.setInterpolator(new LinearInterpolator());
        spinAnimator.start();
    }

    public void stopLoading() {
        if (spinAnimator != null) {
            spinAnimator.cancel();
            spinAnimator = null;
        }
        setRotation(0);
    }

    /**
     * progress is a fraction of a full turn; ignored while spinning.
     */
    public void updateProgress(float progress) {
        if (spinAnimator == null) {
            setRotation(360 * progress);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (spinAnimator != null) {
            startLoading();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (spinAnimator != null) {
            spinAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == VISIBLE) {
            startLoading();
        } else {
            stopLoading();
        }
    }
}
