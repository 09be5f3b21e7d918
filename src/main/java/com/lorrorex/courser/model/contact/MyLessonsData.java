/*
 * Backs the course screens with three lists. suggest_videos and my_lessons form one combined list
 * with the suggestions first, while videos is paged on its own with total as its server count.
 * addMore merges only my_lessons and videos, skipping objects already contained, and
 * removeMyLessons drops a course from all three lists by video_id.
 */
package com.lorrorex.courser.model.contact;

import java.util.List;

/**
 * 用户课程信息序列化接口
 * 
 * 
 */
public class MyLessonsData extends ContractBase {
	public List<MyLessons> my_lessons;

	public List<MyLessons> videos;

	public List<MyLessons> suggest_videos;

	public boolean can_finish_video;

	public int total;

	public int my_videos_count;

	public void addMore(MyLessonsData mData) {
		if (mData != null) {
			if (mData.my_lessons != null && mData.my_lessons.size() > 0) {
				if (my_lessons == null || my_lessons.size() == 0) {
					my_lessons = mData.my_lessons;
				} else {
					for (MyLessons item : mData.my_lessons) {
						if (!my_lessons.contains(item)) {
							my_lessons.add(item);
						}
					}
				}
			}
			if (mData.videos != null && mData.videos.size() > 0) {
				if (videos == null || videos.size() == 0) {
					videos = mData.videos;
				} else {
					for (MyLessons item : mData.videos) {
						if (!videos.contains(item)) {
							videos.add(item);
						}
					}
				}
			}
		}
	}

	/**
	 * 获取课程数量
	 * 
	 * @return
	 */
	public int getSuggestSize() {
		if (suggest_videos == null)
			return 0;
		else
			return suggest_videos.size();
	}

	public int getTotalCount() {
		// Adds the server count my_videos_count, not the loaded size, to the suggestion count, so
		// the result can exceed getCurrentSize while pages remain to load.
		return my_videos_count + getSuggestSize();
	}

	public int getMyLessonsSize() {
		if (my_lessons == null) {
			return 0;
		} else {
			return my_lessons.size();
		}
	}

	public int getCurrentSize() {
		return getSuggestSize() + getMyLessonsSize();
	}

	public MyLessons getLesson(int position) {
		int suggestCount = getSuggestSize();
		// Positions map into the combined list: with 2 suggestions, positions 0 and 1 read
		// suggest_videos and position 3 reads my_lessons index 1.
		if (suggestCount > position) {
			return suggest_videos.get(position);
		} else {
			return my_lessons.get(position - suggestCount);
		}
	}

	/**
	 * 当前position处是否为推荐课程
	 * 
	 * @param position
	 * @return
	 */
	public boolean isSuggest(int position) {
		// True exactly for positions inside the leading suggestion block, matching the branch
		// getLesson takes for the same position.
		return getSuggestSize() > 0 && getSuggestSize() > position;
	}

	public void clear() {
		// videos is left as it is; only the two lists of the combined view are emptied.
		if (suggest_videos != null) {
			suggest_videos.clear();
		}

		if (my_lessons != null) {
			my_lessons.clear();
		}
	}

	public void removeMyLessons(MyLessons lessons) {
		if (lessons != null) {
			if (suggest_videos != null) {
				int position = getPosition(lessons, suggest_videos);
				if (position != -1) {
					suggest_videos.remove(position);
				}
			}
			if (my_lessons != null) {
				int position = getPosition(lessons, my_lessons);
				if (position != -1) {
					my_lessons.remove(position);
				}
			}
			if (videos != null) {
				int position = getPosition(lessons, videos);
				if (position != -1) {
					videos.remove(position);
				}
			}
		}
	}
	
	public int getVideosTotalCount(){
		return total;
	}

	public int getVideosCurrentSize(){
		return videos == null ? 0 : videos.size();
	}
	
	public MyLessons getVideo(int position){
		if(videos == null)
			return null;
		else 
			return videos.get(position);
	}

	/**
	 * Returns the first index whose video_id equals that of lessons, or -1 when either argument is
	 * null or nothing matches.
	 */
	public int getPosition(MyLessons lessons, List<MyLessons> list) {
		if (list != null && lessons != null) {
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).video_id == lessons.video_id) {
					return i;
				}
			}
		}
		return -1;
	}
}
