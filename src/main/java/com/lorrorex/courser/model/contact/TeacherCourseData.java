/*
 * Holds a teacher's loaded courses with a total count, merged page by page through addMore and
 * patched per course through updateWatchCount.
 */
package com.lorrorex.courser.model.contact;

import java.util.List;

public class TeacherCourseData extends ContractBase {

	public int video_count;
	public List<Course> videos;

	public int getTotalCount() {
		return video_count;
	}

	public List<Course> getVideos() {
		return videos;
	}

	public void clear() {
		if (videos != null) {
			videos.clear();
		}
	}

	public int getCurrentSize() {
		return videos == null ? 0 : videos.size();
	}

	/**
	 * When this list is null or empty, the incoming list is adopted by reference; otherwise
	 * courses are appended unless contains finds an equal one. A null argument changes nothing.
	 */
	public void addMore(TeacherCourseData teacherCourseData) {
		if (teacherCourseData == null) {
			return;
		}
		if (this.videos == null || this.videos.size() == 0) {
			this.videos = teacherCourseData.videos;
		} else if (teacherCourseData.videos != null) {
			for (Course c : teacherCourseData.videos) {
				if (!this.videos.contains(c)) {
					this.videos.add(c);
				}
			}
		}
	}

	/**
	 * Updates only the first course whose video_id matches and returns true; returns false when
	 * the list is null or nothing matches.
	 */
	public boolean updateWatchCount(int video_id, int watcher_count) {
		if (this.videos != null) {
			for (Course c : this.videos) {
				if (c.video_id == video_id) {
					c.watcher_count = watcher_count;
					return true;
				}
			}
		}
		return false;
	}
}
