/*
 * Shows a grid of photo URLs with no click handling, reusing the same item layout as
 * PhotoAlbumAdapter. It also exposes an item height, taken from a dimension resource and settable,
 * and the vertical spacing resource, for callers to size the grid. getView applies neither of them
 * itself.
 */
package com.lorrorex.courser.adapter.shared;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorrorex.courser.util.ImageLoaderHelper;
import com.lorrorex.xshchkt.R;

import java.util.List;

public class PhotoAlbumGridAdapter extends DataAdapter<List<String>> {

	private int itemHeight;
	
	public PhotoAlbumGridAdapter(Context context) {
		super(context);
		// Starts at the resource value; setItemHeight can override it later.
		itemHeight = context.getResources().getDimensionPixelSize(R.dimen.photo_album_item_view_height);
	}

	public int getItemHeight() {
		return itemHeight;
	}

	public String getPhotoUrl(int position) {
		return data == null ? null : data.get(position);
	}

	public int getVerticalSpace() {
		// Read from resources on each call rather than cached.
		return context.getResources().getDimensionPixelSize(R.dimen.photo_album_item_vertical_space);
	}
	
	public void setItemHeight(int itemHeight) {
		this.itemHeight = itemHeight;
	}
	
	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return getPhotoUrl(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GridViewHolder holder = null;
		if (convertView == null) {
			holder = new GridViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.view_shared_photoalbum_itemview, null);
			holder.imageView = (ImageView) convertView.findViewById(R.id.photo_imageview);
			convertView.setTag(holder);
		} else {
			holder = (GridViewHolder) convertView.getTag();
		}
		
		// Uses the three-argument displayImage, where the other photo adapters use the
		// four-argument form.
		ImageLoaderHelper.getInstance().displayImage(holder.imageView, getPhotoUrl(position), 0);
		return convertView;
	}

	private final class GridViewHolder {
		public ImageView imageView;
	}
}
