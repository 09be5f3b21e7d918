/*
 * Builds one ImageView per real page in a horizontal LinearLayout and marks the current page's
 * icon selected. setViewPager moves this indicator's page listener to the new pager and rebuilds
 * the icons. After that, onPageSelected updates the selection, and all three page callbacks are
 * passed on to the listener from setOnPageChangeListener. Icons are rebuilt only in setViewPager.
 */
package com.lorrorex.courser.view.widget.viewpagerindicator;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Row of page icons under a ViewPager, the current page's icon selected. An adapter that is a
 * TabDataProvider gives the icon of each page and the real page count (a looping adapter reports
 * more pages than it has); other adapters get plain icons, one per page.
 */
public class IconPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {
    private final LinearLayout iconsLayout;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;

    public IconPageIndicator(Context context) {
        this(context, null);
    }

    public IconPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        iconsLayout = new LinearLayout(context);
        iconsLayout.setGravity(Gravity.CENTER_VERTICAL);
        addView(iconsLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public ViewGroup getIconsLayout() {
        return iconsLayout;
    }

    public void setViewPager(ViewPager pager) {
        // Detaches from the previous pager so its page changes no longer reach this indicator.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = pager;
        // pager must not be null; a null pager throws here.
        viewPager.addOnPageChangeListener(this);
        rebuildIcons();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    private int pageCount() {
        // Gives 0 pages when there is no pager or no adapter.
        PagerAdapter adapter = viewPager == null ? null : viewPager.getAdapter();
        if (adapter instanceof TabDataProvider) {
            return ((TabDataProvider) adapter).getRealCount();
        }
        return adapter == null ? 0 : adapter.getCount();
    }

    private void rebuildIcons() {
        iconsLayout.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        // 4 dp on each side, 12 px at density 3, leaves 24 px between neighbouring icons.
        int margin = (int) (4 * getResources().getDisplayMetrics().density);
        for (int i = 0, count = pageCount(); i < count; i++) {
            ImageView icon = new ImageView(getContext());
            // Icons for other adapters get no image here; their look has to come from outside, for
            // example through getIconsLayout.
            if (adapter instanceof TabDataProvider) {
                icon.setImageResource(((TabDataProvider) adapter).getTabIconRes(i));
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(margin, 0, margin, 0);
            iconsLayout.addView(icon, params);
        }
        // With a looping adapter the pager's item can exceed the icon count; selectIcon wraps it.
        selectIcon(viewPager.getCurrentItem());
        requestLayout();
    }

    private void selectIcon(int page) {
        int count = iconsLayout.getChildCount();
        // With no icons there is nothing to select, and returning here avoids a modulo by zero.
        if (count == 0) {
            return;
        }
        // Maps a looping pager's position to a real page: with 4 icons, page 10 selects icon 2.
        int selected = page % count;
        for (int i = 0; i < count; i++) {
            iconsLayout.getChildAt(i).setSelected(i == selected);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // The icon is selected before forwarding, so the listener sees the new selection.
        selectIcon(position);
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
