/*
 * Snaps the list's first row fully open or closed after scrolling stops, and lets a view outside
 * the list handle touches that begin on that first row. The scroll listener installed at
 * construction does the snapping, or posts a VisibleHideEvent on the EventBus when scrolling stops
 * past the first row. dispatchTouchEvent decides on each ACTION_DOWN whether the gesture starts in
 * the header, and if so hands that whole gesture to attachedView instead of the list.
 */
package com.lorrorex.courser.view.shared;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

import com.lorrorex.courser.bean.VisibleHideEvent;
import com.lorrorex.courser.view.widget.PinnedSectionListView;

import de.greenrobot.event.EventBus;

public class CustomPinnedSectionListView extends PinnedSectionListView {

    // 接收头部区域touch事件的view
    private View attachedView;
    /**
     * 按下点落在头部时为true，之后的事件都转发给attachedView
     */
    private boolean headerTouchActive;
    private final OnScrollListener snapScrollListener = new OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
                if (getFirstVisiblePosition() == 0) {
                    // to slide up/down
                    View topChild = getChildAt(0);

                    if (topChild == null) {
                        return;
                    }

                    // An unmeasured row is left where it is rather than snapped.
                    if (topChild.getHeight() <= 0) {
                        return;
                    }

                    // Example: for a 200 px row with top -60, 60 is under 100, so scrolling by -60
                    // brings the row fully back. With top -140 the list scrolls on by 60 less
                    // sectionMarginTop, so the row's bottom settles at sectionMarginTop.
                    if (Math.abs(topChild.getTop()) < (topChild.getHeight() / 2)) {
                        smoothScrollBy(topChild.getTop(), 500);
                    } else {
                        smoothScrollBy((topChild.getTop() + topChild.getHeight()) - sectionMarginTop,
                                500);
                    }
                } else {
                    EventBus.getDefault().post(new VisibleHideEvent());
                }
            }
        }

        /**
         * 滚动时一直回调，直到停止滚动时才停止回调。
         */
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                int totalItemCount) {

        }
    };

    public CustomPinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CustomPinnedSectionListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private boolean isTouchInHeader(float x, float y) {
        boolean res = false;
        if (this.getFirstVisiblePosition() == 0) {
            // header view
            // note, using x,y of the actual event
            View headerView = getChildAt(0);
            if (headerView == null) {
                return false;
            }
            Rect headerRect = new Rect();
            headerView.getHitRect(headerRect); // rect relative to this list's coordinate system

            // Before the point is tested, the hit area is stretched down by the top padding and
            // narrowed by the side padding.
            headerRect.bottom += getPaddingTop();
            headerRect.left += getPaddingLeft();
            headerRect.right -= getPaddingRight();

            res = headerRect.contains((int) x, (int) y);
        }

        return res;
    }

    private void initView() {
        setOnScrollListener(snapScrollListener);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean result = true;
        if (attachedView != null) {
            float x = ev.getX();
            float y = ev.getY();
            int action = ev.getAction();
            // The header test runs only on ACTION_DOWN, so a gesture stays with attachedView or
            // with the list for its whole length, even if the finger leaves the header.
            if (action == MotionEvent.ACTION_DOWN && isTouchInHeader(x, y)) {
                headerTouchActive = true;
            }

            if (headerTouchActive) {
                attachedView.dispatchTouchEvent(ev);
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    headerTouchActive = false;
                }
                // Forwarded events always report handled, whatever attachedView returns, and the
                // list itself never sees them.
                return result;
            }
        }

        result = super.dispatchTouchEvent(ev);

        return result;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cleared on detach so the list keeps no reference to the view after leaving the window.
        attachedView = null;
        super.onDetachedFromWindow();
    }

    public void setAttachedView(View attachedView) {
        this.attachedView = attachedView;
    }
}
