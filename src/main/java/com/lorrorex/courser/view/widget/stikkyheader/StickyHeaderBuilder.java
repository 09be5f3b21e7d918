/*
 * Collects the scroll view, header and pinned height for a StickyHeaderView. attachTo and
 * setHeight return the builder so the calls chain; any value never set stays null or 0.
 */
package com.lorrorex.courser.view.widget.stikkyheader;

import android.view.View;
import android.widget.ScrollView;

/**
 * Builds a StickyHeaderView: create(scrollView).attachTo(header).setHeight(pinnedHeight).build().
 */
public class StickyHeaderBuilder {
    private final ScrollView scrollView;
    private View header;
    private int minHeight;

    private StickyHeaderBuilder(ScrollView scrollView) {
        this.scrollView = scrollView;
    }

    public static StickyHeaderBuilder create(ScrollView scrollView) {
        return new StickyHeaderBuilder(scrollView);
    }

    public StickyHeaderBuilder attachTo(View header) {
        this.header = header;
        return this;
    }

    /**
     * Height in pixels of the header's bottom part that stays on screen.
     */
    public StickyHeaderBuilder setHeight(int minHeight) {
        this.minHeight = minHeight;
        return this;
    }

    /**
     * Each call makes a new StickyHeaderView, which adds its own scroll listener to the scroll
     * view.
     */
    public StickyHeaderView build() {
        return new StickyHeaderView(scrollView, header, minHeight);
    }
}
