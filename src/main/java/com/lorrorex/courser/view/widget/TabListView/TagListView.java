/*
 * Builds one outlined TextView per TagItem in setTags and places the children in rows. onMeasure
 * and onLayout run the same left-to-right wrapping walk, so the row breaks found while measuring
 * are the ones used for placement. A tag starts a new row when it would pass the right padding
 * edge, unless it is already first in its row. The measured height is the bottom of the last row
 * plus the bottom padding.
 */
package com.lorrorex.courser.view.widget.TabListView;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * Tags as rounded outlined labels, laid out left to right and wrapped onto new lines. Checked
 * tags are drawn in blue, the others in grey.
 */
public class TagListView extends ViewGroup {
    /**
     * Spacing between tags in a row and between rows; set in the constructor because dp needs the
     * view's resources.
     */
    private final int gap;

    public TagListView(Context context) {
        this(context, null);
    }

    public TagListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        gap = dp(8);
    }

    /**
     * A null list just clears the tags. Each view copies the checked state when it is created, so
     * a later change to a TagItem shows only after setTags is called again.
     */
    public void setTags(List<TagItem> tags) {
        removeAllViews();
        if (tags != null) {
            for (TagItem tag : tags) {
                addView(createTagView(tag));
            }
        }
    }

    private TextView createTagView(TagItem tag) {
        // The same colour is used for the text and the outline, so checked state changes both.
        int color = tag.checked ? 0xFF0099FF : 0xFF999999;
        TextView view = new TextView(getContext());
        view.setText(tag.title);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        view.setTextColor(color);
        // A long title stays on one line; wrapping happens between tags, never inside one.
        view.setSingleLine(true);
        view.setPadding(dp(10), dp(3), dp(10), dp(3));
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(dp(12));
        background.setStroke(dp(1), color);
        view.setBackgroundDrawable(background);
        return view;
    }

    /**
     * Rounds to the nearest pixel: 3dp at density 1.5 gives (int)(4.5 + 0.5) = 5, and 8dp gives
     * 12.
     */
    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int maxRight = width - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        // Children may be at most as wide as the space inside the padding, so a tag longer than a
        // row is capped rather than overflowing; max with 0 keeps the spec non-negative when the
        // padding exceeds the width.
        int childSpec = MeasureSpec.makeMeasureSpec(Math.max(0, maxRight - getPaddingLeft()),
                MeasureSpec.AT_MOST);
        for (int i = 0; i < getChildCount(); i++) {
            TextView child = (TextView) getChildAt(i);
            child.measure(childSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            // Example at density 1, padding 0, maxRight 300, gap 8, tag widths 120, 120, 80: the
            // first goes at 0 (x becomes 128), the second fits since 128+120=248 (x becomes 256),
            // the third would end at 336 and moves to a new row.
            if (x > getPaddingLeft() && x + child.getMeasuredWidth() > maxRight) {
                x = getPaddingLeft();
                y += lineHeight + gap;
                lineHeight = 0;
            }
            // x carries a trailing gap, but the fit test adds only the next tag's width, so a tag
            // may end exactly at maxRight.
            x += child.getMeasuredWidth() + gap;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
        int height = y + lineHeight + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // r - l is this view's own width; this relies on the measured sizes left by onMeasure.
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            TextView child = (TextView) getChildAt(i);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (x > getPaddingLeft() && x + w > maxRight) {
                x = getPaddingLeft();
                y += lineHeight + gap;
                lineHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            x += w + gap;
            lineHeight = Math.max(lineHeight, h);
        }
    }
}
