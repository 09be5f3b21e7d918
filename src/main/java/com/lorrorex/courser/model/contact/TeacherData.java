/*
 * Paged list of teachers plus a total and a time value, with addMore merging later pages and
 * updateWatchCount adjusting one teacher's play count in place.
 */
package com.lorrorex.courser.model.contact;

import java.util.List;

public class TeacherData extends ContractBase {

	public long time;
	public int teacher_total;
	public List<Teacher> teachers;

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public int getTotalCount() {
		return teacher_total;
	}

	public int getCurrentSize() {
		return teachers == null ? 0 : teachers.size();
	}

	public void clear() {
		if (teachers != null) {
			teachers.clear();
		}
	}

	/**
	 * Duplicates are dropped through Teacher.equals, which compares teacher_id, so a teacher
	 * already loaded keeps its old object even if the new page carries fresher fields.
	 */
	public void addMore(TeacherData teacherData) {
		if (teacherData == null) {
			return;
		}
		if (this.teachers == null || this.teachers.size() == 0) {
			this.teachers = teacherData.teachers;
		} else if (teacherData.teachers != null) {
			for (Teacher t : teacherData.teachers) {
				if (!this.teachers.contains(t)) {
					this.teachers.add(t);
				}
			}
		}
	}

	public List<Teacher> getTeachers() {
		return teachers;
	}
	
	// Sets the play count when positive, otherwise increments it; returns -1 if the teacher is not found
	public int updateWatchCount(int teacher_id,int count){
		if(teachers !=null){
			for(Teacher t : teachers){
				if(t.teacher_id==teacher_id){
					// Example: with video_play_times 5, a count of 9 sets and returns 9, while a
					// count of 0 or less makes it 6 and returns 6; only the first teacher with the
					// id is touched.
					if(count >0){
						t.video_play_times = count;
						return count;
					}else{
						t.video_play_times++;
						return t.video_play_times;
					}
				}
			}
		}
		return -1;
	}
}
