/*
 * Lays out a list of images as grid cells. The cell count is rounded up, and exactly four images
 * get one extra empty cell. getCount sets the number of cells, getImage maps a cell to an image or
 * to null, and getView loads that image into a recycled square view or blanks the cell. setImages
 * replaces the list and redraws, and adjustPosition turns a cell position back into a list index.
 */
package com.lorrorex.courser.adapter.imageadapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lorrorex.courser.model.contact.ImageInfo;
import com.lorrorex.courser.util.ImageLoaderHelper;
import com.lorrorex.courser.view.widget.SquareImageView;
import com.lorrorex.xshchkt.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

import org.apache.http.util.TextUtils;

public class CoffeeGridAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<ImageInfo> images;

	public CoffeeGridAdapter (Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * With four images, cells 0 and 1 show images 0 and 1, cell 2 stays empty, and cells 3 and 4
	 * show images 2 and 3. Otherwise cell n shows image n. Cells past the end of the list return
	 * null, which getView draws as a blank cell.
	 */
	public ImageInfo getImage(int position) {
		ImageInfo imageInfo = null;

		if (images != null) {
			if (images.size() == 4){
				if (position <= 1){
					imageInfo = images.get(position);
				}else if (position == 2) {
					imageInfo = null;
				}else if (position < 5) {
					imageInfo = images.get(position - 1);
				}			
			} else {
				imageInfo = images.size() > position ? images.get(position) : null;
			}
		}

		return imageInfo;
	}

	public void setImages(List<ImageInfo> list) {
		images = list;
		this.notifyDataSetChanged();
	}

	/**
	 * Returns -1 for a negative position or a null or empty list. With four images, positions 3
	 * and 4 become 2 and 3, and positions above 4 come back unchanged. For any other list size the
	 * position is returned as is, with no upper bound check.
	 */
	public int adjustPosition(int position) {
		int status = position;
		if (position < 0 || images == null || images.size() == 0) {
			status = -1;
		} else if (images.size() == 4) {
			if (position > 1) {
				if (position <= 4) {
					status = position - 1;		
				}
			}
		} else {
			status = position;
		}
		return status;
	}

	@Override
	public int getCount() {
		int count = 0;

		if (images == null) {
			count = 0;
		} else {
			if (images.size() == 4) {
				count = 5;
			} else {
				// Rounds up to the next multiple of 3. For example, 7 images give 7/3+1 = 3, times
				// 3 = 9 cells, and the last two cells are blank. A multiple of 3 such as 6, or an
				// empty list, is used as is.
				if (images.size() % 3 == 0) {
					count = images.size() ;
				} else {
					count = images.size() / 3 + 1;
					count *= 3;
				}
			}
		}

		return count;
	}

	@Override
	public Object getItem(int position) {
		return getImage(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// The ViewHolder kept in the view's tag spares a findViewById on every recycled cell.
		if (null == convertView) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.view_coffee_grid_imageitem_view, null);
			viewHolder.imageView = (SquareImageView) convertView.findViewById(R.id.coffee_grid_squareimageview);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		ImageInfo image = getImage(position);
		if (image != null) {
			 final SquareImageView squareImage = viewHolder.imageView;
		    // A new listener is made for each bind and captures this cell's view, so only that
		    // view's background changes when loading starts and completes. Failure and cancel
		    // leave the placeholder background in place.
		    ImageLoadingListener imgListener = new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					if (squareImage != null){
					squareImage.setBackgroundResource(R.drawable.pic_default_item);
					}
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view,
						FailReason failReason) {
					
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					if (squareImage != null){
					squareImage.setBackgroundResource(R.color.transparent);
					  }
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					
				}
			};
			//在onLoadingStarted时设置占位图，Complete时清除
			if (image.thumbnail != null && !TextUtils.isEmpty(image.thumbnail.url)) {
				ImageLoaderHelper.getInstance().displayImage(viewHolder.imageView, image.thumbnail.url,R.color.transparent,0,true, imgListener);
			} else {
				// Falls back to the full image URL when there is no thumbnail or its URL is empty.
				ImageLoaderHelper.getInstance().displayImage(viewHolder.imageView, image.url,R.color.transparent,0,true, imgListener);
			}
		} else {
			// A recycled view may still hold an earlier image, so an empty cell resets both
			// background and image to transparent.
			viewHolder.imageView.setBackgroundResource(R.color.transparent);
			viewHolder.imageView.setImageResource(R.color.transparent);
		}

		return convertView;
	}
	/**
	 * Holds the looked-up image view of one recycled grid cell.
	 */
	private static class ViewHolder {
		SquareImageView imageView;
	}
}
