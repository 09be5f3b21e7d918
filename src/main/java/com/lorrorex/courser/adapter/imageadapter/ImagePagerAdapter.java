/*
 * Pages through a list of images in a ViewPager, showing each in an ImageView sized from the
 * image's recorded width and height. RecyclingPagerAdapter passes recycled pages in as
 * convertView, with a ViewHolder kept in the root view's tag. In loop mode getCount reports
 * Integer.MAX_VALUE, and toRealPosition folds positions back onto the list.
 */
package com.lorrorex.courser.adapter.imageadapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorrorex.courser.model.contact.ImageInfo;
import com.lorrorex.courser.util.DensityUtil;
import com.lorrorex.courser.util.ImageLoaderHelper;
import com.lorrorex.xshchkt.R;

import java.util.List;

public class ImagePagerAdapter extends RecyclingPagerAdapter {

	private Context context;
	private List<ImageInfo> images;
	private boolean loop;

	public ImagePagerAdapter(Context context, List<ImageInfo> images) {
		this.context = context;
		this.images = images;
		loop = false;
	}

	/**
	 * Needs a non-empty list in loop mode; getCount reports no pages for an empty or null list.
	 * With 3 images, position 7 maps to image 1.
	 */
	private int toRealPosition(int position) {
		return loop ? (position % images.size()) : position;
	}

	private static class ViewHolder {
		ImageView imageView;
	}

	@Override
	public View getPageView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (null == convertView) {
			viewHolder = new ViewHolder();
			ViewGroup rootView = (ViewGroup) View.inflate(context, R.layout.view_shared_imagepageritem, null);
			viewHolder.imageView = (ImageView) rootView.findViewById(R.id.imagepageritem_imageview);
			rootView.setTag(viewHolder);
			convertView = rootView;
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		int realPosition = toRealPosition(position);
		ImageInfo image = images.get(realPosition);
		if (image != null) {
			ImageLoaderHelper.getInstance().displayImage(viewHolder.imageView,image.url, 0);
			// Without positive dimensions the layout params are left untouched, so a reused page
			// keeps the size set for its previous image.
			if (image.width > 0 && image.height > 0) {
				ViewGroup.LayoutParams layoutParams = viewHolder.imageView.getLayoutParams();
				int maxWidth = DensityUtil.getScreenWidth(context);
				// Sizes are fitted to the screen width, and a square image becomes width by width.
				// On a 1080 wide screen, an 800x600 image gets height 1080*600/800 = 810, and a
				// 600x800 image gets width 810 and height 1080. The float cast keeps the fraction
				// until the result is truncated to int.
				if (image.width == image.height) {
					layoutParams.width = maxWidth;
					layoutParams.height = maxWidth;
				} else {
					if (image.width > image.height) {
						layoutParams.height = (int)((float)maxWidth * image.height / image.width);
						layoutParams.width = maxWidth;
					} else {
						layoutParams.width = (int)((float)maxWidth * image.width / image.height);
						layoutParams.height = maxWidth;
					}
				}
				viewHolder.imageView.setLayoutParams(layoutParams);
			}
	} else {
		ImageLoaderHelper.getInstance().displayImage(viewHolder.imageView,null, 0);
	}
	return convertView;
	}

	/**
	 * Returns the adapter itself for chaining. It does not call notifyDataSetChanged, so a pager
	 * already showing this adapter sees the new count only after the next notify.
	 */
	public ImagePagerAdapter setLoop(boolean loop) {
		this.loop = loop;
		return this;
	}

	public boolean isLoop() {
		return loop;
	}

	@Override
	public int getCount() {
		if (images == null || images.isEmpty()) {
			return 0;
		}
		return loop ? Integer.MAX_VALUE : images.size();
	}
}
