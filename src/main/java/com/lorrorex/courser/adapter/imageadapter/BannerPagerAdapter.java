/*
 * Supplies banner pages to a ViewPager through RecyclingPagerAdapter, which hands a recycled view
 * into getPageView. toRealPosition folds each page position onto an index in the banner list, and
 * the same list also feeds the indicator tabs through TabDataProvider.
 */
package com.lorrorex.courser.adapter.imageadapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.lorrorex.courser.model.contact.Banner;
import com.lorrorex.courser.view.banner.BannerView;
import com.lorrorex.courser.view.widget.viewpagerindicator.TabDataProvider;
import com.lorrorex.xshchkt.R;

import java.util.List;

/**
 * In loop mode with banners present, getCount reports Integer.MAX_VALUE and pages wrap onto the real banners. getRealCount
 * gives the real count for the indicator tabs.
 */
public class BannerPagerAdapter extends RecyclingPagerAdapter implements TabDataProvider{

	private Context context;
	private List<Banner> banners;
	private boolean loop;
	
	public BannerPagerAdapter(Context context,List<Banner> banners) {
		this.context = context;
		this.banners = banners;
		loop = false;
	}
	
	/**
	 * The fallback divisor of 1 avoids a division by zero when the list is null or empty. With 5
	 * banners, position 12 maps to banner 2.
	 */
	private int toRealPosition(int position) {
		return loop ? (position % ((banners == null || banners.size() == 0) ? 1 : banners.size())) : position;
	}
	
	@Override
	public int getRealCount() {
		return banners == null ? 0 : banners.size();
	}

	@Override
	public int getTabIconRes(int position) {
		// Every tab uses the same selector drawable, whatever its position.
		return R.drawable.home_icon_indicator_selector;
	}

	@Override
	public View getPageView(int position, View convertView, ViewGroup parent) {
		BannerView bannerView = null;
		if(null ==convertView){
			bannerView = (BannerView) View.inflate(context, R.layout.view_banner_bannerview, null);
		}else{
			bannerView = (BannerView) convertView;
		}
		bannerView.setData(banners.get(toRealPosition(position)));
		return bannerView;
	}

	
	/**
	 * Returns the adapter itself, so the call can be chained onto the constructor.
	 */
	public BannerPagerAdapter setLoop(boolean loop) {
		this.loop = loop;
		return this;
	}
	
	public boolean isLoop() {
		return loop;
	}

	@Override
	public int getCount() {
		return (loop && getRealCount() > 0) ? Integer.MAX_VALUE : getRealCount();
	}

	
}
