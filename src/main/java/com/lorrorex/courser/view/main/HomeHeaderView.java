/*
 * Builds the top of the home screen: a banner pager sized to 40% of the screen height with a page
 * indicator, a fallback background that reloads banners when tapped, and the entry areas.
 * setBanners rebinds the pager only when the list differs from the current one. Auto-scroll runs
 * only when there is more than one banner. setEntryItems passes the same list to both the
 * HomeEntryView, which initViews hides, and the HomeSchemeView grid.
 */
package com.lorrorex.courser.view.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lorrorex.courser.adapter.imageadapter.BannerPagerAdapter;
import com.lorrorex.courser.model.HomeCoursesModel;
import com.lorrorex.courser.model.contact.Banner;
import com.lorrorex.courser.model.contact.EntryItem;
import com.lorrorex.courser.util.CourserUtils;
import com.lorrorex.courser.util.DensityUtil;
import com.lorrorex.courser.view.widget.autoscrollviewpager.AutoScrollViewPager;
import com.lorrorex.courser.view.widget.viewpagerindicator.IconPageIndicator;
import com.lorrorex.xshchkt.R;

import java.util.List;

public class HomeHeaderView extends LinearLayout {

    private HomeEntryView entryView;
    private HomeSchemeView schemeView;

    private AutoScrollViewPager viewPager;
    private BannerPagerAdapter bannerAdapter;
    private List<Banner> banners;
    private IconPageIndicator indicator;
    private FrameLayout bannerFrame;

    private RelativeLayout bannerContainer;
    private ImageView defaultBg;

    public HomeHeaderView(Context context) {
        super(context);
    }

    public HomeHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void bindBanners(List<Banner> banners) {
        // Null input and the very same list instance are ignored, and a new list whose contents
        // match according to CourserUtils.listsEqual is treated as unchanged.
        if (banners != null && this.banners != banners) {
            if (banners != null && banners.size() > 0) {
                // The fallback background is hidden as soon as a non-empty list arrives, even if
                // that list then turns out to be unchanged.
                defaultBg.setVisibility(GONE);
            }
            boolean isNew = false;
            // The first list to arrive is always treated as new.
            if (this.banners == null) {
                this.banners = banners;
                isNew = true;
            } else {
                isNew = !CourserUtils.listsEqual(this.banners, banners);
            }
            if (isNew) {
                // Auto-scroll is stopped before the adapter is replaced; below it is restarted
                // only when there are multiple banners.
                viewPager.stopAutoScroll();
                if (banners != null && banners.size() > 0) {
                    bannerContainer.setVisibility(VISIBLE);
                    bannerAdapter = new BannerPagerAdapter(getContext(), banners);
                    // A single banner gets no looping, no indicator and no auto-scroll. Two or
                    // more banners loop, show the indicator and start auto-scroll with a 2500 ms
                    // delay, with the scroll animation slowed by a factor of 4.
                    if (banners.size() <= 1) {
                        viewPager.setAdapter(bannerAdapter);
                        indicator.setVisibility(GONE);
                    } else {
                        bannerAdapter.setLoop(true);
                        viewPager.setAdapter(bannerAdapter);
                        indicator.setVisibility(VISIBLE);
                        indicator.setViewPager(viewPager);
                        viewPager.setAutoScrollDurationFactor(4d);
                        viewPager.startAutoScroll(2500);
                    }
                } else {
                    // INVISIBLE keeps the banner container's space in the layout, unlike GONE.
                    bannerContainer.setVisibility(INVISIBLE);
                }
                this.banners = banners;
            }
        }
    }

    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the fallback background uses this listener; tapping it asks HomeCoursesModel to
            // load the banner data again.
            switch (v.getId()) {
                case R.id.top_default_bannerbar_bg:
                    HomeCoursesModel.getInstance().loadBannerData();
                    break;

                default:
                    break;
            }
        }
    };

    private void initViews() {
        // 绑定图片滚动容器，并按屏幕尺寸设置其高度
        bannerFrame = (FrameLayout) findViewById(R.id.home_banner_container);
        ViewGroup.LayoutParams layoutParams = bannerFrame.getLayoutParams();
        // Example: on a screen 1920 px tall the banner frame is set to 768 px high.
        layoutParams.height = (int) (DensityUtil.getScreenHeight(getContext()) * 0.4f);
        bannerFrame.setLayoutParams(layoutParams);

        viewPager = (AutoScrollViewPager) findViewById(R.id.view_pager);
        indicator = (IconPageIndicator) findViewById(R.id.indicator);
        bannerContainer = (RelativeLayout) findViewById(R.id.homefragment_banner_pager_container);
        defaultBg = (ImageView) findViewById(R.id.top_default_bannerbar_bg);
        defaultBg.setOnClickListener(clickListener);
        entryView = (HomeEntryView) findViewById(R.id.homefragment_entry_view);
        entryView.setVisibility(GONE);
        schemeView = (HomeSchemeView) findViewById(R.id.homefragment_entry_grid_view);
    }
    
    public void startAutoScroll(){
        // Starting and stopping do nothing with zero or one banner, which matches bindBanners
        // never starting auto-scroll in that case.
        if (banners != null && banners.size() > 1) {
            viewPager.startAutoScroll(2500);
        }
    }
    
    public void stopAutoScroll(){
        if (banners != null && banners.size() > 1) {
            viewPager.stopAutoScroll();
        }
    }

    public void stopAndReset() {
        if (banners != null && banners.size() > 1) {
            viewPager.stopAutoScroll();
            // After stopping, the pager jumps to page 0 without animation.
            viewPager.setCurrentItem(0, false);
        }

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Auto-scroll is stopped when the view leaves the window; onAttachedToWindow does not
        // restart it, so that is left to startAutoScroll.
        stopAutoScroll();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    public void setBanners(List<Banner> banners) {
        bindBanners(banners);
    }

    public void setEntryItems(List<EntryItem> entries) {
        entryView.setEntryItems(entries);
        schemeView.setEntryItems(entries);
    }

}
