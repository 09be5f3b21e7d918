package com.lorrorex.courser.view.widget.stikkyheader;

import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;

/**
 * Keeps a header's bottom minHeight pixels on screen while a ScrollView scrolls. The header may
 * be the top of the scroll content, in which case it is moved down once it would scroll past
 * that point and drawn above the content, or a view laid over the top of the scroll view, in
 * which case it moves up with the scroll until that point.
 */
public class StickyHeaderView {
    private final ScrollView scrollView;
    private final View header;
    private final int minHeight;
    private final boolean insideScroll;

    StickyHeaderView(ScrollView scrollView, View header, int minHeight) {
        this.scrollView = scrollView;
        this.header = header;
        this.minHeight = minHeight;
        this.insideScroll = isDescendant(header, scrollView);
        if (insideScroll) {
            ViewCompat.setTranslationZ(header, 1f);
        }
        addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                update();
            }
        });
    }

    private static boolean isDescendant(View view, View ancestor) {
        for (ViewParent parent = view.getParent(); parent != null; parent = parent.getParent()) {
            if (parent == ancestor) {
                return true;
            }
        }
        return false;
    }

    private void update() {
        int pinScroll = header.getHeight() - minHeight;
        int scrollY = scrollView.getScrollY();
        if (insideScroll) {
            header.setTranslationY(Math.max(0, scrollY - pinScroll));
        } else {
            header.setTranslationY(-Math.min(scrollY, pinScroll));
        }
    }

    /**
     * Listens to the scroll view's scroll changes, after the header has been moved for them.
     */
    public void addOnScrollChangedListener(ViewTreeObserver.OnScrollChangedListener listener) {
        scrollView.getViewTreeObserver().addOnScrollChangedListener(listener);
    }
}
