package com.lorrorex.courser.adapter.shared;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorrorex.courser.util.ImageLoaderHelper;
import com.lorrorex.xshchkt.R;

import java.util.List;

public class DeletablePhotoAlbumAdapter extends DataAdapter<List<String>> {

	private OnPhotoActionListener listener = null;
	
	public DeletablePhotoAlbumAdapter(Context context) {
		super(context);
	}

	public String getPhotoUrl(int position) {
		// No range check on position.
		return data == null ? null : data.get(position);
	}
	
	public void setListener(OnPhotoActionListener listener){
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
		DeletableViewHolder holder = null;
		if (convertView == null) {
			holder = new DeletableViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.view_shared_deletable_photoalbum_itemview, null);
			holder.imageView = (ImageView) convertView.findViewById(R.id.photo_imageview);
			holder.deleteContainer = convertView.findViewById(R.id.delete_btn_container);
			convertView.setTag(holder);
		} else {
			holder = (DeletableViewHolder) convertView.getTag();
		}
		
		// Listeners are rebuilt on every bind so a recycled row reports its current position, not
		// the one it was created for.
		holder.imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onPhotoClick(position);
				}
			}
		});
		
		holder.deleteContainer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onPhotoDelete(position);
				}
			}
		});
		
		String photoUrl = getPhotoUrl(position);
		if (!photoUrl.startsWith("file://")) {
			photoUrl = "file://" + photoUrl;
		}
		ImageLoaderHelper.getInstance().displayImage(holder.imageView, photoUrl, 0, 0);
		return convertView;
	}

	/**
	 * Cached child views of one row, stored in the row's tag.
	 */
	private final class DeletableViewHolder {
		public ImageView imageView;
		public View deleteContainer;
	}
	
	/**
	 * Both callbacks receive the adapter position of the row that was tapped.
	 */
	public interface OnPhotoActionListener {
		void onPhotoClick(int position);
		void onPhotoDelete(int position);
	}
}
