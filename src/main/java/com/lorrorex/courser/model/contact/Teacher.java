/*
 * Holds one teacher's profile together with lists of courses, fans and album photos that grow page
 * by page. Each add…More method merges a fetched page into its list, the current-size getters
 * count what is loaded, and the isHas…More checks compare that count with a stored total to tell
 * whether another page is due. resetTeacher overwrites the profile from a fresher copy, and
 * equality rests on teacher_id alone.
 */
package com.lorrorex.courser.model.contact;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.TextUtils;

public class Teacher extends ContractBase {

	public int teacher_id;
	public String teacher_description;
	public String teacher_name;
	public ImageInfo teacher_icon;
	public int video_play_times;
	public int teacher_subject;
	public String teacher_subject_name;
	public String teacher_area;
	public int teacher_sex;
	public String horoscope;
	public String sign;
	public boolean followed;
	public int video_count;
	public int fans_count;
	public int display_fans_count;
	public int chat_room_id;
	public int photo_total;
	public int popularity;
	public int gift_num;
	public List<Course> videos;
	public List<GiftData> gifts;
	public List<UserProfile> fans;
	public List<UserProfile> top_fans;
	/**
	 * Starts null; addAlbumMore creates it on the first non-empty page, and resetTeacher can
	 * replace it wholesale.
	 */
	public AlbumPhotoDataContainer album_photos;

	public AlbumPhotoDataContainer getAlbumPhotos() {
		return album_photos;
	}

	/**
	 * Ignores null or empty input. A new container copies this teacher's photo_total when created,
	 * and later photos are appended only when contains finds no equal entry already present.
	 */
	public void addAlbumMore(List<AlbumPhotoData> photos) {
		if (photos != null && photos.size() != 0) {
			if (album_photos == null) {
				album_photos = new AlbumPhotoDataContainer();
				album_photos.photo_total = photo_total;
			}

			if (album_photos.photos == null) {
				album_photos.photos = new ArrayList<AlbumPhotoData>();
			}

			for (AlbumPhotoData album : photos) {
				if (!album_photos.photos.contains(album)) {
					album_photos.photos.add(album);
				}
			}
		}
	}

	public int getTotalAlbumSize() {
		return photo_total;
	}

	public int getCurrentAlbumSize() {
		return album_photos == null || album_photos.photos == null ? 0 : album_photos.photos.size();
	}

	/**
	 * Reads the total from the container, not from the photo_total field, so it stays false until
	 * a page has been added. Example: container total 30 with 10 photos loaded gives true; with 30
	 * loaded it gives false.
	 */
	public boolean isHasAlbumMore() {
		return album_photos == null ? false : (album_photos.photo_total > 0 && album_photos.photo_total > getCurrentAlbumSize());
	}

	public List<UserProfile> getTeacherFans() {
		return fans;
	}

	public int getTotalFansSize() {
		return fans_count;
	}

	/**
	 * When no fans are loaded yet, the passed list itself becomes fans without copying, so later
	 * merges add into that caller's list object; otherwise new users are appended if not already
	 * contained.
	 */
	public void addFansMore(List<UserProfile> users) {
		if (users != null && users.size() != 0) {
			if (fans != null && fans.size() != 0) {
				for (UserProfile user : users) {
					if (!fans.contains(user)) {
						fans.add(user);
					}
				}
			} else {
				fans = users;
			}
		}
	}

	public int getCurrentFansSize() {
		return fans == null ? 0 : fans.size();
	}

	/**
	 * Example: fans_count 25 with 20 loaded gives true; a fans_count of 0 gives false whatever is
	 * loaded.
	 */
	public boolean isHasFansMore() {
		return fans_count > 0 && fans_count > getCurrentFansSize();
	}

	public List<Course> getTeacherCourse() {
		return videos;
	}

	public int getTotalCourseSize() {
		return video_count;
	}

	public void addCourseMore(List<Course> courses) {
		if (courses != null && courses.size() != 0) {
			if (videos != null && videos.size() != 0) {
				for (Course course : courses) {
					if (!videos.contains(course)) {
						videos.add(course);
					}
				}
			} else {
				videos = courses;
			}
		}
	}

	public int getCurrentCourseSize() {
		return videos == null ? 0 : videos.size();
	}

	public boolean isHasCourseMore() {
		return video_count > 0 && video_count > getCurrentCourseSize();
	}

	/**
	 * Copies every field from the given teacher, sharing its lists and album container by
	 * reference, except teacher_description, which keeps the current text and takes the other's
	 * only when this one is null or empty. A null argument leaves the object unchanged.
	 */
	public void resetTeacher(Teacher teacher) {
		if (teacher == null) {
			return;
		}

		this.teacher_id = teacher.teacher_id;
		this.teacher_description = TextUtils.isEmpty(teacher_description) ? teacher.teacher_description : this.teacher_description;
		this.teacher_icon = teacher.teacher_icon;
		this.teacher_name = teacher.teacher_name;
		this.video_play_times = teacher.video_play_times;
		this.teacher_subject = teacher.teacher_subject;
		this.teacher_subject_name = teacher.teacher_subject_name;
		this.teacher_area = teacher.teacher_area;
		this.followed = teacher.followed;
		this.video_count = teacher.video_count;
		this.fans_count = teacher.fans_count;
		this.display_fans_count = teacher.display_fans_count;
		this.videos = teacher.videos;
		this.fans = teacher.fans;
		this.chat_room_id = teacher.chat_room_id;
		this.teacher_sex = teacher.teacher_sex;
		this.horoscope = teacher.horoscope;
		this.sign = teacher.sign;
		this.popularity = teacher.popularity;
		this.gift_num = teacher.gift_num;
		this.gifts = teacher.gifts;
		this.top_fans = teacher.top_fans;
		this.album_photos = teacher.album_photos;
		this.photo_total = teacher.photo_total;
	}

	public List<GiftData> getTotalReceivedGifts() {
		return this.gifts;
	}
	
	public int getTotalReceivedGiftSize(){
		return gifts == null ? 0: gifts.size();
	}

	public List<UserProfile> getTopContributionFans() {
		return this.top_fans;
	}

	public int getTotalTopContributionFansSize() {
		return top_fans == null ? 0 : top_fans.size();
	}

	@Override
	public String toString() {
		return "Teacher [teacher_id=" + teacher_id + ", teacher_name=" + teacher_name + "]" + super.toString();
	}

	/**
	 * Matches on teacher_id only, so objects with differing names or counts but one id are equal;
	 * hashCode returns the id to stay consistent with this.
	 */
	@Override
	public boolean equals(Object o) {

		if (this == o) {
			return true;
		}

		if (o == null) {
			return false;
		}

		if (o instanceof Teacher) {
			Teacher teacher = (Teacher) o;
			return this.teacher_id == teacher.teacher_id;
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		return teacher_id;
	}

	/**
	 * Counts only description, name and icon, taking string bytes in the platform default charset;
	 * lists and numeric fields add nothing. Example: a 5-character ASCII name with null
	 * description and icon gives 5.
	 */
	public int getByteSize() {
		int total = 0;
		total += teacher_description == null ? 0 : teacher_description.getBytes().length;
		total += teacher_icon == null ? 0 : teacher_icon.getByteSize();
		total += teacher_name == null ? 0 : teacher_name.getBytes().length;
		return total;
	}
}
