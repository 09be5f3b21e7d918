/*
 * Styles itself as a bold white text on a rounded red background, starts hidden, and in its
 * constructor places itself in a FrameLayout with the target, so FrameLayout gravity and margins
 * can set its corner. Position and margin are kept in fields and written into the badge's
 * FrameLayout.LayoutParams by applyPosition, which each setter calls again. A target that is not a
 * FrameLayout must have a ViewGroup parent or none, and is moved out of that parent into the new
 * wrapper.
 */
package com.lorrorex.courser.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Count badge shown over a corner of a target view. A FrameLayout target holds the badge itself;
 * any other target is first wrapped, at its place in its parent, in a FrameLayout that takes over
 * its layout params. The badge starts hidden until show().
 */
public class BadgeView extends TextView {
    /**
     * Values match the codes documented on setBadgePosition; callers pass these numbers since the
     * constants are private.
     */
    private static final int POSITION_TOP_LEFT = 1;
    private static final int POSITION_TOP_RIGHT = 2;
    private static final int POSITION_BOTTOM_LEFT = 3;
    private static final int POSITION_BOTTOM_RIGHT = 4;

    /**
     * Defaults give a top-right badge with zero margin.
     */
    private int badgePosition = POSITION_TOP_RIGHT;
    private int badgeMargin;

    public BadgeView(Context context, View target) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        int padding = (int) (5 * density);
        setPadding(padding, 0, padding, 0);
        // Minimum width 16 dp, twice the 8 dp corner radius below.
        setMinWidth((int) (16 * density));
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setTypeface(Typeface.DEFAULT_BOLD);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xFFE53935);
        background.setCornerRadius(8 * density);
        setBackgroundDrawable(background);
        setVisibility(GONE);
        attachTo(target);
    }

    private void attachTo(View target) {
        FrameLayout host;
        if (target instanceof FrameLayout) {
            host = (FrameLayout) target;
        } else {
            // Parent, index and params are read before the target is removed, so the wrapper takes
            // over the target's slot and sizing.
            ViewGroup parent = (ViewGroup) target.getParent();
            host = new FrameLayout(getContext());
            if (parent != null) {
                int index = parent.indexOfChild(target);
                ViewGroup.LayoutParams params = target.getLayoutParams();
                // The target has to leave its old parent first, since a view can have only one
                // parent and addView would throw otherwise.
                parent.removeView(target);
                parent.addView(host, index, params);
            }
            // The target's old params went to the wrapper, so inside it the target just wraps its
            // content.
            host.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // Added after the target so the badge is drawn above it.
        host.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Must run after addView, because only then does the badge have FrameLayout params to
        // change.
        applyPosition();
    }

    /**
     * 1 top left, 2 top right, 3 bottom left, 4 bottom right; any other value centres the badge.
     */
    public void setBadgePosition(int position) {
        badgePosition = position;
        applyPosition();
    }

    /**
     * Distance in pixels from the two edges of the badge's corner.
     */
    public void setBadgeMargin(int margin) {
        badgeMargin = margin;
        applyPosition();
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    private void applyPosition() {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        // Without layout params there is nothing to position, so it returns.
        if (params == null) {
            return;
        }
        // Clearing first stops a previous corner's margins from lingering; the centre case then
        // keeps all margins at 0 and ignores badgeMargin.
        params.setMargins(0, 0, 0, 0);
        switch (badgePosition) {
            case POSITION_TOP_LEFT:
                params.gravity = Gravity.LEFT | Gravity.TOP;
                // E.g. margin 10 at the top left gives left and top margins of 10 and none on the
                // other sides.
                params.setMargins(badgeMargin, badgeMargin, 0, 0);
                break;
            case POSITION_TOP_RIGHT:
                params.gravity = Gravity.RIGHT | Gravity.TOP;
                params.setMargins(0, badgeMargin, badgeMargin, 0);
                break;
            case POSITION_BOTTOM_LEFT:
                params.gravity = Gravity.LEFT | Gravity.BOTTOM;
                params.setMargins(badgeMargin, 0, 0, badgeMargin);
                break;
            case POSITION_BOTTOM_RIGHT:
                params.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                params.setMargins(0, 0, badgeMargin, badgeMargin);
                break;
            default:
                params.gravity = Gravity.CENTER;
                break;
        }
        // Setting the params again requests a new layout, so the new gravity and margins take
        // effect.
        setLayoutParams(params);
    }
}
