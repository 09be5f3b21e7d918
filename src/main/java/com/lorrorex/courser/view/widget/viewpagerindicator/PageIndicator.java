package com.lorrorex.courser.view.widget.viewpagerindicator;

import android.support.v4.view.ViewPager;

/**
 * An indicator kept in step with a ViewPager: it listens to the pager's page changes and passes
 * them on to its own listener.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {

    void setViewPager(ViewPager viewPager);

    void setViewPager(ViewPager viewPager, int initialPosition);

    void setCurrentItem(int item);

    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    /**
     * Rebuilds the indicator after the pager's adapter changed.
     */
    void notifyDataSetChanged();
}
