package com.lorrorex.courser.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView whose section rows stay pinned at the top while their section scrolls under them. A
 * row is a section when the adapter, a SectionAdapter, says its view type is pinned. The pinned
 * copy sits sectionMarginTop pixels below the top and is pushed up by the next section. A tap on
 * it is reported as a click on that row.
 */
public class PinnedSectionListView extends ListView {

    public interface SectionAdapter extends ListAdapter {
        boolean isItemViewTypePinned(int viewType);
    }

    protected int sectionMarginTop;

    private View pinnedView;
    private int pinnedPosition = -1;
    private int pinnedTop;
    private boolean pinnedTouch;
    private MotionEvent downEvent;

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private boolean isPinned(SectionAdapter adapter, int position) {
        return position >= 0 && position < adapter.getCount()
                && adapter.isItemViewTypePinned(adapter.getItemViewType(position));
    }

    /**
     * Finds the section at or above the first visible row and lays out its pinned copy, or clears
     * it when that section row itself is still fully below the pin line.
     */
    private void updatePinnedView() {
        ListAdapter listAdapter = getAdapter();
        int first = getFirstVisiblePosition();
        View firstChild = getChildAt(0);
        if (!(listAdapter instanceof SectionAdapter) || firstChild == null) {
            pinnedPosition = -1;
            return;
        }
        SectionAdapter adapter = (SectionAdapter) listAdapter;
        int section = first;
        while (section >= 0 && !isPinned(adapter, section)) {
            section--;
        }
        if (section < 0 || (section == first && firstChild.getTop() >= sectionMarginTop)) {
            pinnedPosition = -1;
            return;
        }
        View recycled = pinnedPosition == section ? pinnedView : null;
        pinnedView = adapter.getView(section, recycled, this);
        pinnedPosition = section;
        int widthSpec = MeasureSpec.makeMeasureSpec(getWidth() - getListPaddingLeft() - getListPaddingRight(),
                MeasureSpec.EXACTLY);
        pinnedView.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        pinnedView.layout(0, 0, pinnedView.getMeasuredWidth(), pinnedView.getMeasuredHeight());
        pinnedTop = sectionMarginTop;
        for (int i = 1; i < getChildCount(); i++) {
            if (isPinned(adapter, first + i)) {
                int nextTop = getChildAt(i).getTop();
                if (nextTop < pinnedTop + pinnedView.getHeight()) {
                    pinnedTop = nextTop - pinnedView.getHeight();
                }
                break;
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        updatePinnedView();
        if (pinnedPosition >= 0) {
            canvas.save();
            canvas.translate(getListPaddingLeft(), pinnedTop);
            pinnedView.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            pinnedTouch = pinnedPosition >= 0 && ev.getY() >= pinnedTop
                    && ev.getY() < pinnedTop + pinnedView.getHeight();
            if (pinnedTouch) {
                downEvent = MotionEvent.obtain(ev);
                return true;
            }
        }
        if (pinnedTouch) {
            // A drag that starts on the pinned row scrolls the list after all.
            if (action == MotionEvent.ACTION_MOVE
                    && Math.abs(ev.getY() - downEvent.getY()) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                pinnedTouch = false;
                super.dispatchTouchEvent(downEvent);
                downEvent.recycle();
                return super.dispatchTouchEvent(ev);
            }
            if (action == MotionEvent.ACTION_UP && pinnedPosition >= 0) {
                performItemClick(pinnedView, pinnedPosition, getAdapter().getItemId(pinnedPosition));
            }
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                pinnedTouch = false;
                downEvent.recycle();
            }
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        pinnedView = null;
        pinnedPosition = -1;
        super.onDetachedFromWindow();
    }
}
