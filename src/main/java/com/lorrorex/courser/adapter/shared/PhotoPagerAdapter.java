/*
 * Pages through album photos, creating a fresh ImageBrowserView for each page that loads the
 * photo's URL and reports to the shared ImageLoadCallback. Each page is keyed by its view. Because
 * getItemPosition always returns POSITION_NONE, every setPhotos call makes the pager discard and
 * rebuild all pages.
 */
package com.lorrorex.courser.adapter.shared;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.lorrorex.courser.model.contact.AlbumPhotoData;
import com.lorrorex.courser.view.widget.ImageBrowserView;

import java.util.ArrayList;
import java.util.List;

public class PhotoPagerAdapter extends PagerAdapter {

	private Context context;
	
	private List<ImageBrowserView> views;
	
	private List<AlbumPhotoData> photos;
	
	private ImageBrowserView.ImageLoadCallback listener;
	
	public PhotoPagerAdapter(Context context) {
		this.context = context;
		views = new ArrayList<ImageBrowserView>();
	}
	
	public AlbumPhotoData getPhoto(int position){
		// Only the upper bound is checked.
		return photos != null && photos.size() > position ? photos.get(position) : null;
	}
	
	/**
	 * Applies only to pages created after this call.
	 */
	public void setListener(ImageBrowserView.ImageLoadCallback listener){
		this.listener = listener;
	}
	
	public void setPhotos(List<AlbumPhotoData> photos){
		this.photos = photos;
		notifyDataSetChanged();
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		return photos == null ? 0 : photos.size();
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageBrowserView view = new ImageBrowserView(context);
		AlbumPhotoData info = getPhoto(position);
		// A page without photo data still gets an empty view added, so the pager's page count and
		// its views stay in step.
		if (info != null && info.photo != null) {
			view.setListener(listener);
			view.setImage(info.photo.url);	
		}
		container.addView(view);
		return view;
	}

	@Override
	public final boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

}
