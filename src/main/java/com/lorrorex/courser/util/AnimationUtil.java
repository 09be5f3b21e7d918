package com.lorrorex.courser.util;

import android.content.Context;
import android.graphics.Point;
import android.media.SoundPool;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * View measuring for the moving overlays, and the reward animation of the study screens.
 */
public class AnimationUtil {

    private static final long REWARD_DURATION_MS = 1200;

    /**
     * The size the view wants with no limits: x is the width, y the height, both in pixels.
     */
    public static Point measureView(View view) {
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(unspecified, unspecified);
        return new Point(view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    /**
     * The room a moving view takes: its measured size, as measureView gives it.
     */
    public static Point getViewOffset(View view) {
        return measureView(view);
    }

    /**
     * Shows the container, grows and fades the star, floats the "+" text up and plays the coin
     * sound. The container is hidden again when the animation ends.
     */
    public static void playRewardAnimation(Context context, final View container, ImageView star,
                                           TextView plus, SoundPool soundPool, int soundId) {
        container.setVisibility(View.VISIBLE);

        AnimationSet starAnimation = new AnimationSet(true);
        starAnimation.addAnimation(new ScaleAnimation(0.2f, 1.2f, 0.2f, 1.2f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
        starAnimation.addAnimation(new AlphaAnimation(1f, 0f));
        starAnimation.setDuration(REWARD_DURATION_MS);
        starAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                container.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        AnimationSet plusAnimation = new AnimationSet(true);
        plusAnimation.addAnimation(new TranslateAnimation(0, 0, 0, -DeviceUtils.dpToPx(context, 60)));
        plusAnimation.addAnimation(new AlphaAnimation(1f, 0f));
        plusAnimation.setDuration(REWARD_DURATION_MS);

        star.startAnimation(starAnimation);
        plus.startAnimation(plusAnimation);
        soundPool.play(soundId, 1f, 1f, 0, 0, 1f);
    }
}
