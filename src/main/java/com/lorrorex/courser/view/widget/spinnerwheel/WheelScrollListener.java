package com.lorrorex.courser.view.widget.spinnerwheel;

/**
 * Listener of a wheel's selection. onWheelChanged is called whenever the current item changes,
 * during a scroll or by setCurrentItem; onScrollingFinished once a user scroll has settled, with
 * the item it started from and the item it ended on. Implement either or both.
 */
public interface WheelScrollListener {

    default void onWheelChanged(AbstractWheel wheel, int oldValue, int newValue) {
    }

    default void onScrollingFinished(AbstractWheel wheel, int oldValue, int newValue) {
    }
}
