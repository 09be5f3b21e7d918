/*
 * Holds course lists. The main videos list grows page by page through addMore and is scanned for
 * its lowest and highest ids. The new, hot, suggested and live lists serve the home screen. Size
 * getters return 0 for null lists, and watch counts are written straight into the Course objects
 * held in the lists.
 */
package com.lorrorex.courser.model.contact;

import java.util.List;

public class VideoListData extends ContractBase {

	public List<Course> videos;

    public List<LiveCourse> live_list;

    public List<Course>  new_videos;
    public List<Course>  editor_suggest;
    public List<Course>  hot_videos;

	public int total;

	public long time;
	
	/**
	 * Merges only the videos list. A null page or a null list is ignored. When this list is null
	 * or empty, it takes the other list object itself, not a copy. Otherwise it appends each
	 * course not already present, as judged by contains and therefore by Course's equals.
	 */
	public void addMore(VideoListData more) {
		if (more != null && more.videos != null) {
			if(videos == null || videos.size() == 0) {
				videos = more.videos;
			} else {
				for(Course course : more.videos) {
					if(!videos.contains(course)) {
						videos.add(course);
					}
				}
			}
		}
	}
	
	public List<Course> getVideos() {
        return videos;
	}

    public List<Course> getNewCourses() {
        return new_videos;
    }

    public List<Course> getHotCourses() {
        return hot_videos;
    }

    public List<LiveCourse> getLiveCourses() {
        return live_list;
    }

    public List<Course> getSuggestCourses() {
        return editor_suggest;
    }

    public void setNewCourses(List<Course> newCourses){
        this.new_videos = newCourses;
    }

    public void setHotCourses(List<Course> hotClasses){
        this.hot_videos = hotClasses;
    }

    public void setLiveCourses(List<LiveCourse> liveCourses){
        this.live_list = liveCourses;
    }

    public void setSuggestCourses(List<Course> suggestCourses){
        this.editor_suggest = suggestCourses;
    }

	public int getCurrentSize() {
		return videos == null ? 0 : videos.size();
	}

    public int getHotCourseSize(){
        return hot_videos == null? 0 : hot_videos.size();
    }

    public int getNewCourseSize(){
        return new_videos == null? 0 : new_videos.size();
    }

    public int getSuggestCourseSize() {
        return editor_suggest == null? 0 : editor_suggest.size();
    }

    public int getLiveCourseSize(){
        return live_list == null? 0 : live_list.size();
    }

	/**
	 * Empties videos in place and keeps the list object; a null list stays null.
	 */
	public void clear() {
		if(videos != null) {
			videos.clear();
		}
	}
	
	public long getTime() {
		return this.time;
	}
	
	public int getTotalCount() {
		return this.total;
	}
	
	public void setTime(long time) {
		this.time = time;
	}
	
	/**
	 * Returns the smallest video_id among non-null courses, or 0 when there are none; for ids 5,
	 * 3, 8 the first sets 5, then 3 replaces it and 8 does not, giving 3.
	 */
	public int getMinVideoId() {
		int minVideoId = 0;
		if(videos != null) {
			for(Course course : videos) {
				if(course != null) {
					if(minVideoId == 0) {
						minVideoId = course.video_id;
					} else if(course.video_id < minVideoId) {
						minVideoId = course.video_id;
					}
				}
			}
		}
		return minVideoId;
	}
	
	/**
	 * Starts from 0, so it returns 0 when no non-null course has a positive id; for ids 5, 3, 8
	 * the result is 8.
	 */
	public int getMaxVideoId() {
		int maxVideoId = 0;
		if(videos != null) {
			for(Course course : videos) {
				if(course != null) {
					if(course.video_id > maxVideoId) {
						maxVideoId = course.video_id;
					}
				}
			}
		}
		return maxVideoId;
	}
	
	/**
	 * Sets the count on the first course with a matching id and stops; it returns false for a null
	 * list or when nothing matches.
	 */
	private boolean updateWatchCountSub(List<Course> courses, int videoId, int watcherCount) {
		if(courses != null) {
			for(Course course : courses) {
				if(course.video_id == videoId) {
					course.watcher_count = watcherCount;
					return true;
				}
			}
		}
		return false;
	}
	
	public boolean updateWatchCount(int videoId, int watcherCount) {
		return updateWatchCountSub(videos, videoId, watcherCount);
	}

    /**
     * update home courses
     */
    public boolean updateHomeWatchCount(int videoId, int watcherCount){
        boolean notifyDatasetChanged = false;
        notifyDatasetChanged = updateWatchCountSub(hot_videos, videoId, watcherCount);
        // Each update call sits before the ||, so all three lists get updated even after an
        // earlier hit. The result is true if any list changed. The videos and live lists are not
        // touched.
        notifyDatasetChanged = updateWatchCountSub(new_videos, videoId, watcherCount) || notifyDatasetChanged;
        notifyDatasetChanged = updateWatchCountSub(editor_suggest, videoId, watcherCount) || notifyDatasetChanged;
        return notifyDatasetChanged;
    }
}
