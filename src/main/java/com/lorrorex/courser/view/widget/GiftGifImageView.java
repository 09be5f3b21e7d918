package com.lorrorex.courser.view.widget;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * Gift icon whose GIF plays as the gift's animation for a limited time. A still image has nothing
 * to play.
 */
public class GiftGifImageView extends GifImageView {
    private final Runnable stopTask = new Runnable() {
        @Override
        public void run() {
            stopViewAnimation();
        }
    };

    public GiftGifImageView(Context context) {
        super(context);
    }

    public GiftGifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GiftGifImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Plays the shown GIF from its first frame, repeatCount loops at most, and stops it after
     * durationMs.
     */
    public void startViewAnimation(long durationMs, int repeatCount) {
        removeCallbacks(stopTask);
        Drawable drawable = getDrawable();
        if (drawable instanceof GifDrawable) {
            GifDrawable gif = (GifDrawable) drawable;
            gif.setLoopCount(repeatCount);
            gif.reset();
            gif.start();
            postDelayed(stopTask, durationMs);
        }
    }

    public void stopViewAnimation() {
        removeCallbacks(stopTask);
        Drawable drawable = getDrawable();
        if (drawable instanceof Animatable) {
            ((Animatable) drawable).stop();
        }
    }
}
