/*
 * Backs a list or grid with a mutable list of album photos, one ImageView per photo loaded from
 * its URL. addPhoto, removePhoto and updatePhotoNote edit the inherited data list in place, and
 * each calls notifyDataSetChanged so the attached view redraws. setData from the base class
 * replaces the whole list.
 */
package com.lorrorex.courser.adapter.shared;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorrorex.courser.model.contact.AlbumPhotoData;
import com.lorrorex.courser.util.ImageLoaderHelper;
import com.lorrorex.xshchkt.R;

import java.util.ArrayList;
import java.util.List;

public class AlbumPhotoAdapter extends DataAdapter<List<AlbumPhotoData>> {

	public AlbumPhotoAdapter(Context context) {
		super(context);
	}

	public AlbumPhotoData getPhoto(int position){
		// No range check: a position outside the list fails in List.get.
		return data == null ? null : data.get(position);
	}
	
	public void addPhoto(AlbumPhotoData photo){
		if (photo != null) {
			// The list is created on the first add, so adding works before any setData call.
			if (data == null) {
				data = new ArrayList<AlbumPhotoData>();
			}
			//如果是添加新增照片，则插入最前位置
			data.add(0, photo);
			notifyDataSetChanged();
		}
	}
	
	public void removePhoto(AlbumPhotoData photo){
		if(photo != null && data != null && data.size() != 0){
			// List.remove(Object) relies on AlbumPhotoData equality and drops only the first
			// match.
			data.remove(photo);
			notifyDataSetChanged();
		}
	}
	
	public void updatePhotoNote(AlbumPhotoData photo){
		if(photo != null && data != null && data.size() != 0){
			for(AlbumPhotoData tmp : data){
				// Matches on photo_id rather than on the object itself, and only the first match
				// gets the new note.
				if(tmp != null && tmp.photo_id == photo.photo_id){
					tmp.note = photo.note;
					break;
				}
			}
			// Runs even when no photo matched.
			notifyDataSetChanged();
		}
	}
	
	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return getPhoto(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = null;
		// A recycled view is reused only if it is an ImageView; any other view type gets a fresh
		// inflate.
		if (convertView != null && convertView instanceof ImageView) {
			imageView = (ImageView) convertView;
		} else {
			imageView = (ImageView) LayoutInflater.from(context).inflate(R.layout.view_shared_adapter_imageview, null);
		}
		// A missing photo or missing nested photo passes a null URL to the loader.
		ImageLoaderHelper.getInstance().displayImage(imageView, getPhoto(position) != null && getPhoto(position).photo != null ? getPhoto(position).photo.url : null, R.color.transparent);
		return imageView;
	}

}
