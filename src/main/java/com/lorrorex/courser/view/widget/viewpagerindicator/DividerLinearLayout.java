package com.lorrorex.courser.view.widget.viewpagerindicator;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;

/**
 * @category 用于设置Tab间的分割线
 */
public class DividerLinearLayout extends LinearLayout {
    /** Constant value for divider drawable to be beginning. */
    private static final int DIVIDER_BEGINNING = LinearLayout.SHOW_DIVIDER_BEGINNING;
    /** Constant value for divider drawable to be in middle. */
    private static final int DIVIDER_MIDDLE = LinearLayout.SHOW_DIVIDER_MIDDLE;

    private static final int DIVIDER_NONE = LinearLayout.SHOW_DIVIDER_NONE;

    /** Attributes for get divider defined in XML. */
    private static final int[] DIVIDER_ATTRS = new int[] {
            android.R.attr.divider, android.R.attr.showDividers,
            android.R.attr.dividerPadding
    };

    /** The drawable for the dividers. */
    private Drawable divider;

    /** The size of the dividers. */
    private int dividerWidth, dividerHeight;

    /** Common padding for the divider. */
    private int dividerPadding;

    /** When the divider should be displayed. */
    private int showDividers;

    /**
     * Divider settings come only from the defStyle style, since no AttributeSet is passed. The
     * indices 0, 1 and 2 used below follow the order of DIVIDER_ATTRS, so reordering that array
     * changes what each read returns.
     */
    public DividerLinearLayout(Context context, int defStyle) {
        super(context);
        // Retrieve dividers from XML.
        TypedArray ta = context.obtainStyledAttributes(null, DIVIDER_ATTRS, defStyle, 0);
        // Goes through setDividerDrawable so the divider size and the will-not-draw flag are set
        // up as well. showDividers falls back to 0, which is SHOW_DIVIDER_NONE.
        setDividerDrawable(ta.getDrawable(0));
        // If padding is defined, override the default.
        dividerPadding = ta.getDimensionPixelSize(2, 0);
        // If showDividers is defined, override the default.
        showDividers = ta.getInteger(1, 0);
        // The TypedArray must not be read after recycle, so every value is read first.
        ta.recycle();
    }

    /**
     * Draws a horizontal line in the gap above each visible child that has a divider before it.
     */
    private void drawDividersVertical(Canvas canvas) {
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child != null && child.getVisibility() != GONE) {
                if (hasDividerBeforeChildAt(i)) {
                    final LayoutParams lp = (LayoutParams) child.getLayoutParams();
                    // measureChildWithMargins set topMargin to dividerHeight, so subtracting it
                    // puts the line in that reserved gap above the child.
                    final int top = child.getTop() - lp.topMargin;
                    drawHorizontalDivider(canvas, top);
                }
            }
        }

        if (hasDividerBeforeChildAt(count)) {
            final View child = getChildAt(count - 1);
            int top = 0;
            if (child == null) {
                // There is no child, draw a line off the end of the layout area.
                top = getHeight() - getPaddingBottom() - dividerHeight;
            } else {
                // There is a child, draw a line at the bottom edge of the child.
                top = child.getBottom();
            }
            drawHorizontalDivider(canvas, top);
        }
    }

    private void drawHorizontalDivider(Canvas canvas, int top) {
        // The line spans the inner width, inset on both sides by padding plus dividerPadding, and
        // is dividerHeight tall.
        divider.setBounds(getPaddingLeft() + dividerPadding, top,
                getWidth() - getPaddingRight() - dividerPadding, top + dividerHeight);
        divider.draw(canvas);
    }

    /**
     * Never true before the first child or at the end index. Otherwise it needs the middle flag
     * and at least one earlier child that is not GONE. With children A (GONE) and B, B gets no
     * divider.
     */
    protected boolean hasDividerBeforeChildAt(int childIndex) {
        boolean hasDivider = false;
        if (childIndex == 0 || childIndex == getChildCount()) {
            return false;
        } else if ((showDividers & SHOW_DIVIDER_MIDDLE) != 0) {
            // Walk backwards along the child views, checking to see if we find a
            // child that isn't gone.
            for (int i = childIndex - 1; i >= 0; i--) {
                if (getChildAt(i).getVisibility() != GONE) {
                    hasDivider = true;
                    break;
                }
            }
        }
        return hasDivider;
    }

    private void drawDividersHorizontal(Canvas canvas) {
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child != null && child.getVisibility() != GONE) {
                if (hasDividerBeforeChildAt(i)) {
                    final LayoutParams lp = (LayoutParams) child.getLayoutParams();
                    // Uses the leftMargin reserved in measureChildWithMargins, so the line fills
                    // the gap left of the child.
                    final int left = child.getLeft() - lp.leftMargin;
                    drawVerticalDivider(canvas, left);
                }
            }
        }

        if (hasDividerBeforeChildAt(count)) {
            final View child = getChildAt(count - 1);
            int left = 0;
            if (child == null) {
                // There is no child, draw a line off the end of the layout area.
                left = getWidth() - getPaddingRight() - dividerWidth;
            } else {
                // There is a child, draw a line at the right edge of the child.
                left = child.getRight();
            }
            drawVerticalDivider(canvas, left);
        }
    }

    private void drawVerticalDivider(Canvas canvas, int left) {
        // The line is dividerWidth wide and spans the inner height, inset by padding plus
        // dividerPadding.
        divider.setBounds(left, getPaddingTop() + dividerPadding, left + dividerWidth,
                getHeight() - getPaddingBottom() - dividerPadding);
        divider.draw(canvas);
    }

    @Override
    protected void measureChildWithMargins(View child, int parentWidthMeasureSpec,
            int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
        final int index = indexOfChild(child);
        int orientation = getOrientation();
        final LayoutParams lp = (LayoutParams) child.getLayoutParams();
        // Reserves room for the divider by writing it into the child's own LayoutParams margin.
        // super then counts that margin when it measures the child.
        if (hasDividerBeforeChildAt(index)) {
            if (orientation == LinearLayout.VERTICAL) {
                lp.topMargin = dividerHeight;
            } else {
                lp.leftMargin = dividerWidth;
            }
        }
        final int count = getChildCount();
        if (index == count - 1 && hasDividerBeforeChildAt(count)) {
            if (orientation == LinearLayout.VERTICAL) {
                lp.bottomMargin = dividerHeight;
            } else {
                lp.rightMargin = dividerWidth;
            }
        }

        super.measureChildWithMargins(child, parentWidthMeasureSpec, widthUsed,
                parentHeightMeasureSpec, heightUsed);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // setDividerDrawable never calls the LinearLayout version, so the base class has no
        // divider of its own. Only the dividers drawn here appear.
        if (divider != null) {
            if (getOrientation() == LinearLayout.VERTICAL) {
                drawDividersVertical(canvas);
            } else {
                drawDividersHorizontal(canvas);
            }
        }
        super.onDraw(canvas);
    }

    @Override
    public void setDividerDrawable(Drawable divider) {
        // Setting the same instance again returns early, which skips a relayout.
        if (divider == this.divider) {
            return;
        }
        this.divider = divider;
        if (divider != null) {
            // The divider thickness comes from the drawable's intrinsic size.
            dividerWidth = divider.getIntrinsicWidth();
            dividerHeight = divider.getIntrinsicHeight();
        } else {
            dividerWidth = 0;
            dividerHeight = 0;
        }
        // A ViewGroup skips onDraw while willNotDraw is set, so drawing is enabled only when a
        // divider exists.
        setWillNotDraw(divider == null);
        // Relayout is needed because the child margins depend on the divider size.
        requestLayout();
    }
}
