/*
 * Holds a teacher's profile with lists of courses, gifts, fans, top contributing fans and
 * assistants, and keeps the people lists current one entry at a time. Each position method scans
 * its list with equals and returns an index or -1; the update, add and remove methods act on that
 * index, while addFansMore and addCourseMore merge whole pages. Here teacher_id is a String, and
 * resetTeacher does not copy it.
 */
package com.lorrorex.courser.model.contact;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.TextUtils;

public class TeacherRole extends ContractBase {

	public String teacher_id;
	public String teacher_description;
	public String teacher_name;
	public int video_play_times;
	public int teacher_subject;
	public String teacher_subject_name;
	public String teacher_area;
	public int video_count;
	public int fans_count;
	public int display_fans_count;
	public int photo_total;
	public int popularity;
	public int gift_num;
	public int message_count;
	public int online_users_in_chat;

	public int teacher_sex;
	public String horoscope;
	public String sign;

	public List<Course> videos;
	public List<GiftData> gifts;

	public List<UserProfile> fans;
	public List<UserProfile> top_fans;
	public List<UserProfile> assistants;

	public List<UserProfile> getAssistants() {
		return assistants;
	}

	public int getAssistantsSize() {
		return assistants == null ? 0 : assistants.size();
	}

	/**
	 * Replaces an equal entry at its existing index so the order holds; an absent profile, or a
	 * null top_fans list, leaves the list unchanged. Example: [A, B, C] updated with B' equal to B
	 * becomes [A, B', C].
	 */
	public void updateTopContributionFans(UserProfile fans) {

		if (this.top_fans != null) {

			int position = getTopContributionFansPosition(fans);
			if (position >= 0) {
				top_fans.remove(position);
				top_fans.add(position, fans);
			}
		}
	}

	/**
	 * Linear scan calling equals on each stored entry with the argument; returns the first
	 * matching index, or -1 when none matches or the list is null.
	 */
	public int getTopContributionFansPosition(UserProfile fans) {
		if (this.top_fans != null) {
			for (int i = 0, size = top_fans.size(); i < size; i++) {
				UserProfile temp = top_fans.get(i);
				if (temp.equals(fans)) {
					return i;
				}
			}
		}
		return -1;
	}
	/**
	 * Creates the list on first use. An equal entry is replaced in place; a new profile is
	 * inserted at index 0 rather than appended.
	 */
	public void updateAssistantFans(UserProfile userProfile) {
		if (this.assistants == null) {
			assistants = new ArrayList<UserProfile>();
			assistants.add(userProfile);
		} else {
			int position = getAssistantFansPosition(userProfile);
			if (position >= 0) {
				assistants.remove(position);
				assistants.add(position, userProfile);
			} else {
				assistants.add(0, userProfile);
			}
		}
	}

	public int getAssistantFansPosition(UserProfile userProfile) {
		if (this.assistants != null) {
			for (int i = 0, size = assistants.size(); i < size; i++) {
				UserProfile temp = assistants.get(i);
				if (temp.equals(userProfile)) {
					return i;
				}
			}
		}
		return -1;
	}
	
	/**
	 * Unlike updateAssistantFans, appends a new profile at the end and leaves an existing equal
	 * entry untouched.
	 */
	public void addAssistantFans(UserProfile userProfile) {
		if (this.assistants == null) {
			assistants = new ArrayList<UserProfile>();
			assistants.add(userProfile);
		} else {
			int position = getAssistantFansPosition(userProfile);
			if (position<0) {
				assistants.add(userProfile);
			} 
		}
		
	}
	
	/**
	 * Removes only the first equal entry; does nothing when the list is null or no match is found.
	 */
	public void removeAssistantFans(UserProfile userProfile) {
		if (this.assistants != null) {
			int position = getAssistantFansPosition(userProfile);
			if (position>=0) {
				assistants.remove(position);
			} 
		}
		
	}

	public List<UserProfile> getTeacherFans() {
		return fans;
	}

	public int getCurrentFansSize() {
		return fans == null ? 0 : fans.size();
	}

	public int getFansPosition(UserProfile fans) {
		if (this.fans != null) {
			for (int i = 0, size = this.fans.size(); i < size; i++) {
				UserProfile temp = this.fans.get(i);
				if (temp.equals(fans)) {
					return i;
				}
			}
		}
		return -1;
	}
	/**
	 * Same placement rules as updateAssistantFans: replace in place if present, else insert at the
	 * front.
	 */
	public void updateFans(UserProfile fans) {
		if (this.fans == null) {
			this.fans = new ArrayList<UserProfile>();
			this.fans.add(fans);
		} else {
			int position = getFansPosition(fans);
			if (position >= 0) {
				this.fans.remove(position);
				this.fans.add(position, fans);
			} else {
				this.fans.add(0, fans);
			}
		}
	}
	
	/**
	 * Appends only when no equal fan is found, so repeated calls with one profile add it once.
	 */
	public void addFans(UserProfile fans) {
		if (this.fans == null) {
			this.fans = new ArrayList<UserProfile>();
			this.fans.add(fans);
		} else {
			int position = getFansPosition(fans);
			if (position<0) {
				this.fans.add(fans);
			} 
		}
	}
	
	public void removeFans(UserProfile fans) {
		if (this.fans != null) {
			int position = getFansPosition(fans);
			if (position>=0) {
				this.fans.remove(position);
			} 
		}
	}

	/**
	 * When no fans are loaded, the passed list is taken by reference; otherwise users not already
	 * contained are appended in order.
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
	
	public int getTotalFansSize() {
		return fans_count;
	}

	/**
	 * True only when fans_count is positive and exceeds the loaded count, e.g. 40 against 25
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
	 * Copies counts, lists and profile fields from the given role, sharing lists by reference;
	 * teacher_id is not copied, and teacher_description keeps its current text unless that is null
	 * or empty. A null argument does nothing.
	 */
	public void resetTeacher(TeacherRole teacher) {

		if (teacher == null) {
			return;
		}

		this.video_play_times = teacher.video_play_times;
		this.video_count = teacher.video_count;
		this.fans_count = teacher.fans_count;
		this.display_fans_count = teacher.display_fans_count;
		this.online_users_in_chat = teacher.online_users_in_chat;
		this.message_count = teacher.message_count;
		this.videos = teacher.videos;
		this.fans = teacher.fans;
		this.photo_total = teacher.photo_total;
		this.teacher_description = TextUtils.isEmpty(teacher_description) ? teacher.teacher_description : this.teacher_description;
		this.teacher_name = teacher.teacher_name;
		this.teacher_subject = teacher.teacher_subject;
		this.teacher_subject_name = teacher.teacher_subject_name;
		this.teacher_area = teacher.teacher_area;
		this.teacher_sex = teacher.teacher_sex;
		this.horoscope = teacher.horoscope;
		this.sign = teacher.sign;
		this.popularity = teacher.popularity;
		this.gift_num = teacher.gift_num;
		this.gifts = teacher.gifts;
		this.top_fans = teacher.top_fans;
		this.assistants = teacher.assistants;
	}

	public List<UserProfile> getTopContributionFans() {
		return this.top_fans;
	}

	public int getTotalTopContributionFansSize() {
		return top_fans == null ? 0 : top_fans.size();
	}

}
