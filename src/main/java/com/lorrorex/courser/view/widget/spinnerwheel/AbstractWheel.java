/*
 * setViewAdapter moves the data observer to the new adapter, then clamps the current item again
 * and asks for layout and redraw. dataObserver does the same on each data change, so currentItem
 * stays in range when the item count shrinks. setCurrentItem tells listeners the old and new
 * index, but only when the index actually changes. notifyScrollingFinished is for subclasses to
 * call when a scroll settles.
 */
package com.lorrorex.courser.view.widget.spinnerwheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;

import com.lorrorex.courser.view.widget.spinnerwheel.adapters.WheelTextAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Selection state of a wheel: its adapter, its current item and its listeners. Subclasses draw the
 * items and turn touches into scrolls.
 */
public abstract class AbstractWheel extends View {
    protected WheelTextAdapter viewAdapter;
    protected int currentItem;
    /**
     * Kept in the order added; a listener added twice is called twice.
     */
    private final List<WheelScrollListener> listeners = new ArrayList<WheelScrollListener>();

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Clamps to the new count: with item 7 current and the count dropping to 5, it becomes
            // 4 and listeners get (7, 4).
            setCurrentItem(currentItem);
            requestLayout();
            invalidate();
        }
    };

    public AbstractWheel(Context context) {
        super(context);
    }

    public AbstractWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbstractWheel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setViewAdapter(WheelTextAdapter adapter) {
        // Unregistering keeps the old adapter from updating this wheel once it is replaced.
        if (viewAdapter != null) {
            viewAdapter.unregisterDataSetObserver(dataObserver);
        }
        viewAdapter = adapter;
        if (viewAdapter != null) {
            viewAdapter.registerDataSetObserver(dataObserver);
        }
        // Runs before clamping and redrawing, so a subclass can drop views made by the old adapter
        // first.
        onAdapterChanged();
        setCurrentItem(currentItem);
        requestLayout();
        invalidate();
    }

    /**
     * Hook for subclasses that keep views made by the previous adapter.
     */
    protected void onAdapterChanged() {
    }

    protected int getItemCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemCount();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * The index is clamped to the items; with no items it is kept at 0 or above.
     */
    public void setCurrentItem(int index) {
        int count = getItemCount();
        // With 5 items, 9 becomes 4 and -2 becomes 0; with no items, 3 stays 3.
        int item = Math.max(0, count > 0 ? Math.min(index, count - 1) : index);
        if (item != currentItem) {
            int old = currentItem;
            currentItem = item;
            invalidate();
            // The copy lets a listener add or remove listeners during the callback without
            // breaking the loop.
            for (WheelScrollListener listener : new ArrayList<WheelScrollListener>(listeners)) {
                listener.onWheelChanged(this, old, item);
            }
        }
    }

    public void addChangingListener(WheelScrollListener listener) {
        listeners.add(listener);
    }

    public void removeChangingListener(WheelScrollListener listener) {
        listeners.remove(listener);
    }

    protected void notifyScrollingFinished(int startItem) {
        for (WheelScrollListener listener : new ArrayList<WheelScrollListener>(listeners)) {
            // Passes the item the scroll began at and the item it settled on.
            listener.onScrollingFinished(this, startItem, currentItem);
        }
    }
}
