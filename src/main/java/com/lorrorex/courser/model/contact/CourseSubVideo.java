/*
 * Sub-video entry of a course, with price and purchase fields. Equality and hashing use
 * sub_video_id, and toString labels that id as video_id before appending ContractBase's status
 * text.
 */
package com.lorrorex.courser.model.contact;

/**
 * Course's SubVideo info
 */
public class CourseSubVideo extends ContractBase {

	public ImageInfo sub_video_cover;
	public String sub_video_title;
	public int sub_video_duration;
	public int sub_video_price;
	public int diamond_price;
	public int real_diamond_price;
	public int product_id;
	public boolean bought;
	public int sub_video_plays;
	public int sub_video_id;
	public int is_new;
	/** 藏刀 */
	public int orig_price;

	/**
	 * 真实的视屏id
	 */
	private String realVideoId;

	public boolean isNew() {
		// is_new arrives as an int. Any positive value counts as new, and 0 or a negative value
		// does not.
		return is_new > 0;
	}

	public String getRealVideoId() {
		return realVideoId;
	}

	public void setRealVideoId(String videoId) {
		this.realVideoId = videoId;
	}

	/**
	 * Two sub-videos with the same sub_video_id are equal even when their prices or titles differ.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (null == o) {
			return false;
		}
		if (o instanceof CourseSubVideo) {
			CourseSubVideo subVideo = (CourseSubVideo) o;
			return this.sub_video_id == subVideo.sub_video_id;
		}
		return false;
	}

	@Override
	public int hashCode() {
		return sub_video_id;
	}

	@Override
	public String toString() {
		return "CourseSubVideo [" + "video_id=" + sub_video_id + ", "
				+ "sub_video_title=" + sub_video_title + "]" + super.toString();
	}

}
