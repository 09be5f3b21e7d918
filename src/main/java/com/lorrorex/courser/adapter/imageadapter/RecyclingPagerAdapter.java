/*
 * Makes a PagerAdapter reuse its page views. destroyItem hands each removed page to a ViewRecycler
 * under its position and view type. instantiateItem then offers one back to getPageView as the
 * view to refill. Subclasses supply getPageView, and for several layouts also getPageViewType and
 * getViewTypeCount.
 */
package com.lorrorex.courser.adapter.imageadapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

public abstract class RecyclingPagerAdapter extends PagerAdapter {
    /**
     * A page whose getPageViewType returns this value is kept out of the recycler on both add and
     * remove.
     */
    static final int INVALID_TYPE = -1;  
    private final ViewRecycler recycler;
    
    public RecyclingPagerAdapter() {
        this(new ViewRecycler());  
    }
    
    /**
     * getViewTypeCount runs here, before a subclass's own fields are set, so an override must
     * return a value that does not depend on them.
     */
    RecyclingPagerAdapter(ViewRecycler viewRecycler) {
        recycler = viewRecycler;  
        viewRecycler.setViewTypeCount(getViewTypeCount());  
    }
    
    public abstract View getPageView(int paramInt, View paramView, ViewGroup paramViewGroup);

    public int getPageViewType(int position) {
        return 0;
    }
    
    public int getViewTypeCount() {
        return 1;  
    }
    
    @Override
    public final boolean isViewFromObject(View view, Object object) {
        return view == object;  
    }
    
    @Override
    public void notifyDataSetChanged() {
        // Moves active views to scrap before the pager rebinds its pages.
        recycler.moveToScrap();  
        super.notifyDataSetChanged();  
    }
    
    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View)object;  
        container.removeView(view);  
        int viewType = getPageViewType(position);  
        if (viewType != -1) {
            recycler.addScrapView(view, position, viewType);  
        }
    }  
    
    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        int viewTypeCount = getPageViewType(position);  
        View scrapView = viewTypeCount != -1 ? recycler.getScrapView(position, viewTypeCount) : null;  
        View view = getPageView(position, scrapView, container);  
        container.addView(view);  
        return view;  
    }
}
