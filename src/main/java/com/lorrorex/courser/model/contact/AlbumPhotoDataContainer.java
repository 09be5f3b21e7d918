/*
 * Accumulates pages of album photos. addMore merges a later page into photos, and hasMore compares
 * the reported photo_total with the number held to decide whether another page exists.
 */
package com.lorrorex.courser.model.contact;

import java.util.List;

/**
 * 商品大图相关数据
 */
public class AlbumPhotoDataContainer extends ContractBase {
	public int photo_total;

	public List<AlbumPhotoData> photos;
	
	public boolean hasMore(){
		return getTotalCount()>getCurrentSize();
	}
	
	public int getCurrentSize(){
		return photos == null? 0:photos.size();
	}
	
	public void addMore(AlbumPhotoDataContainer containor){
		if(null == containor || null == containor.photos){
			return;
		}
		// A missing or empty list takes the incoming list object itself rather than a copy.
		// Otherwise each entry is appended unless equals, by photo_id, finds it already present.
		if(photos == null || photos.size() == 0){
			photos = containor.photos;
		}else{
			for(AlbumPhotoData data : containor.photos){
				if(!photos.contains(data)){
					photos.add(data);
				}
			}
		}
	}

	public List<AlbumPhotoData> getPhotos() {
		return photos;
	}
	
	public int getTotalCount(){
		return photo_total;
	}
}
