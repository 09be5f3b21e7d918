/*
 * Turns touches into a fractional scroll position measured in items, draws the rows around that
 * position, and snaps to a whole item when motion stops. A drag goes through the gesture detector
 * to setPosition. A fling runs the Scroller in pixels, and computeScroll converts each frame back
 * to items. When the finger lifts without a fling, or when the scroller finishes, settle animates
 * the remaining fraction and then reports the end of the scroll. Measuring, drawing and scrolling
 * share position, the cached itemHeight and the reusable item views.
 */
package com.lorrorex.courser.view.widget.spinnerwheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel: five items high, the current one between two lines in the middle. Dragging and
 * flinging scroll it; when it stops it settles on the nearest item.
 */
public class WheelVerticalView extends AbstractWheel {
    private static final int VISIBLE_ITEMS = 5;
    private static final int SETTLE_MS = 300;

    private final Scroller scroller;
    private final GestureDetector gestureDetector;
    private final Paint linePaint = new Paint();
    /** Item views made by the adapter, reused for the rows drawn. */
    private final List<View> itemViews = new ArrayList<View>();
    /** Scroll position in items; the current item is its rounded value. */
    private float position;
    /**
     * Cached row height in pixels; 0 means getItemHeight measures it again on its next call.
     */
    private int itemHeight;
    /**
     * True from the first touch down until settle reports the end, so touches during a fling or
     * settle do not restart the scroll.
     */
    private boolean scrolling;
    /**
     * Item current at that first touch down, later passed to notifyScrollingFinished as where the
     * scroll began.
     */
    private int scrollStartItem;

    public WheelVerticalView(Context context) {
        this(context, null);
    }

    public WheelVerticalView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelVerticalView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceY is the finger's movement since the last event, positive when it moves
                // up. Dividing by the row height converts it to items: 20 px with 40 px rows adds
                // 0.5 item.
                setPosition(position + distanceY / getItemHeight());
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                int h = getItemHeight();
                // Flings in pixels from position * h. The velocity is negated because an upward
                // fling has negative velocity but must raise position. The range is 0 to (count -
                // 1) * h, so 10 rows of 40 px give 0..360.
                scroller.fling(0, Math.round(position * h), 0, (int) -velocityY, 0, 0, 0,
                        Math.max(0, getItemCount() - 1) * h);
                // The redraw drives computeScroll, which advances the fling frame by frame.
                invalidate();
                return true;
            }
        });
        linePaint.setColor(0xFFCCCCCC);
        linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onAdapterChanged() {
        // Views and height came from the old adapter, so both are rebuilt on next use.
        itemViews.clear();
        itemHeight = 0;
    }

    @Override
    public void setCurrentItem(int index) {
        // Stops a running fling or settle so computeScroll does not move the wheel away from the
        // new item.
        scroller.forceFinished(true);
        super.setCurrentItem(index);
        // Reads currentItem after the base class set it, so position matches the value actually
        // stored.
        position = currentItem;
        invalidate();
    }

    private void setPosition(float value) {
        // Clamps to 0..count-1; with no items max(0, -1) keeps it at 0. For example, 7.6 with 5
        // items becomes 4.
        position = Math.max(0, Math.min(value, Math.max(0, getItemCount() - 1)));
        // The current item is the rounded position: 2.49 gives 2 and 2.5 gives 3, so the item
        // changes halfway between rows during a drag.
        super.setCurrentItem(Math.round(position));
        invalidate();
    }

    /**
     * Height of one row: that of the first item view, or 40 dp without items.
     */
    private int getItemHeight() {
        if (itemHeight <= 0) {
            // Row 0 is measured in slot 0. A null view or a zero height falls back to 40 dp, which
            // is 80 px at density 2.
            View item = getItemCount() > 0 ? itemView(0, 0) : null;
            itemHeight = item != null && item.getMeasuredHeight() > 0 ? item.getMeasuredHeight()
                    : (int) (40 * getResources().getDisplayMetrics().density);
        }
        return itemHeight;
    }

    /**
     * Binds item index to the slot-th reusable view and measures it to the wheel's inner width.
     */
    private View itemView(int index, int slot) {
        // Slot counts rows within one draw pass, not item indexes, so a pass needs at most 8
        // views. At position 3.5 it draws rows 0..7.
        View cached = slot < itemViews.size() ? itemViews.get(slot) : null;
        View view = viewAdapter.getItemView(index, cached, null);
        if (view == null) {
            return null;
        }
        // The adapter may return a different view than the cached one, so the list keeps whichever
        // it returned.
        if (cached == null) {
            itemViews.add(view);
        } else if (cached != view) {
            itemViews.set(slot, view);
        }
        // Before layout getWidth is 0, so the measured width is used. onMeasure sets that width
        // first so rows measure against it.
        int width = (getWidth() > 0 ? getWidth() : getMeasuredWidth()) - getPaddingLeft() - getPaddingRight();
        int widthSpec = width > 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        // Unspecified height lets the row take its natural height. Layout at the origin lets
        // onDraw place it by translating the canvas.
        view.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        return view;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
            int widest = 0;
            // Only the first 50 items set the width, which bounds the cost for long lists.
            for (int i = 0, count = Math.min(getItemCount(), 50); i < count; i++) {
                View item = viewAdapter.getItemView(i, null, null);
                item.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                widest = Math.max(widest, item.getMeasuredWidth());
            }
            width = resolveSize(widest + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        }
        // Temporary dimension so getItemHeight below measures row 0 at this width.
        setMeasuredDimension(width, 0);
        // Clears the cache because text may wrap to a different height at the new width.
        itemHeight = 0;
        // For example, 40 px rows with 10 px top and bottom padding give 5 * 40 + 20 = 220.
        int height = VISIBLE_ITEMS * getItemHeight() + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getItemCount();
        int h = getItemHeight();
        // Center of the inner area, where the current row sits between the lines.
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        if (count > 0) {
            // Draws one row beyond the two on each side of the center, so rows partly scrolled in
            // at the edges appear. Position 3.5 gives rows 0..7, clamped to the last item.
            int first = Math.max(0, (int) Math.floor(position) - VISIBLE_ITEMS / 2 - 1);
            int last = Math.min(count - 1, (int) Math.ceil(position) + VISIBLE_ITEMS / 2 + 1);
            for (int i = first, slot = 0; i <= last; i++, slot++) {
                View item = itemView(i, slot);
                if (item == null) {
                    continue;
                }
                canvas.save();
                // Places each row (i - position) rows from the center row's top. At position 2.25,
                // row 3 is drawn 0.75 row below it.
                canvas.translate(getPaddingLeft(), centerY - h / 2f + (i - position) * h);
                item.draw(canvas);
                canvas.restore();
            }
        }
        // The lines are drawn after the items so they stay on top of them.
        canvas.drawLine(0, centerY - h / 2f, getWidth(), centerY - h / 2f, linePaint);
        canvas.drawLine(0, centerY + h / 2f, getWidth(), centerY + h / 2f, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false on the down means this view gets no further events of that gesture.
        if (!isEnabled() || getItemCount() == 0) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // A new touch stops a fling or settle so the finger takes over at the current
            // fractional position.
            scroller.forceFinished(true);
            if (!scrolling) {
                scrolling = true;
                scrollStartItem = currentItem;
            }
            if (getParent() != null) {
                // Stops parents such as scroll views from taking the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        // On ACTION_UP the detector may start a fling, which the following check sees.
        gestureDetector.onTouchEvent(event);
        int action = event.getAction();
        // If the up started a fling, the scroller is running and computeScroll settles when it
        // ends; otherwise the wheel settles now.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished()) {
            settle();
        }
        return true;
    }

    @Override
    public void computeScroll() {
        // Returns true on every running frame, including the one that finishes, where isFinished
        // then becomes true.
        if (scroller.computeScrollOffset()) {
            setPosition(scroller.getCurrY() / (float) getItemHeight());
            if (scroller.isFinished()) {
                // After a settle animation the rounded distance is 0, so this second settle ends
                // the scroll.
                settle();
            } else {
                invalidate();
            }
        }
    }

    /**
     * Scrolls to the nearest item, then reports the end of the scroll.
     */
    private void settle() {
        int h = getItemHeight();
        int target = Math.round(position);
        // For example, position 2.3 with 40 px rows gives target 2 and distance round(-0.3 * 40) =
        // -12 px.
        int distance = Math.round((target - position) * h);
        if (distance != 0) {
            // computeScroll calls settle again when this animation finishes.
            scroller.startScroll(0, Math.round(position * h), 0, distance, SETTLE_MS);
            invalidate();
            return;
        }
        // Snaps exactly to the item, dropping any sub-pixel remainder.
        position = target;
        invalidate();
        // The flag makes the end of a scroll be reported only once, and only for a scroll started
        // by touch.
        if (scrolling) {
            scrolling = false;
            notifyScrollingFinished(scrollStartItem);
        }
    }
}
