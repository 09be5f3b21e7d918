/*
 * Displays a list of photo URLs, one image per row, and passes taps to an OnPhotoClickListener
 * with the tapped position. Rows are recycled through a holder stored in each row's view tag.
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

public class PhotoAlbumAdapter extends DataAdapter<List<String>> {

	private OnPhotoClickListener listener = null;
	
	public PhotoAlbumAdapter(Context context) {
		super(context);
	}

	public String getPhotoUrl(int position){
		// No range check on position.
		return data == null ? null : data.get(position);
	}
	
	public void setListener(OnPhotoClickListener listener){
		this.listener = listener;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		PhotoViewHolder holder = null;
		if (convertView == null) {
			holder = new PhotoViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.view_shared_photoalbum_itemview, null);
			holder.imageView = (ImageView) convertView.findViewById(R.id.photo_imageview);
			convertView.setTag(holder);
		} else {
			holder = (PhotoViewHolder) convertView.getTag();
		}
		
		// The listener is rebound on every bind so a recycled row reports its current position.
		holder.imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onPhotoClick(position);
				}
			}
		});
		
		ImageLoaderHelper.getInstance().displayImage(holder.imageView, getPhotoUrl(position), 0, 0);
		return convertView;
	}

	private final class PhotoViewHolder {
		public ImageView imageView;
	}
	
	public interface OnPhotoClickListener{
		void onPhotoClick(int position);
	}
}
