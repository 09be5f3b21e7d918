/*
 * Shows a mixed list of courses. Entries flagged is_live become LiveCourseListItemView rows, and
 * all other entries become CourseCard rows. Live entries are first converted into a LiveCourse by
 * copying fields. getView builds a fresh view on every call and does not use convertView. clear
 * and setCourses replace the list reference and notify the view.
 */
package com.lorrorex.courser.adapter.course;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.lorrorex.courser.adapter.shared.DataAdapter;
import com.lorrorex.courser.model.contact.Course;
import com.lorrorex.courser.model.contact.LiveCourse;
import com.lorrorex.courser.view.course.CourseCard;
import com.lorrorex.courser.view.videolive.LiveCourseListItemView;
import com.lorrorex.xshchkt.R;

import java.util.List;

public class CourseListAdapter extends DataAdapter<Course>{
	
	private Context context;
	private List<Course> courses;

	public CourseListAdapter(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * The copy maps video_id to both live_id and video_id, video_title to both the name and the
	 * subject name, and real_diamond_price to real_price.
	 */
	private LiveCourse toLiveCourse(Course course)
	{
		LiveCourse liveCourse = new LiveCourse();
		liveCourse.live_id = course.video_id;
		liveCourse.live_name = course.video_title;
		liveCourse.live_subject_name = course.video_title;
		liveCourse.live_cover = course.video_cover;
		liveCourse.live_status = course.live_status;
		liveCourse.orig_price = course.orig_price;
		liveCourse.real_price = course.real_diamond_price;
		liveCourse.live_date = course.live_date;
		liveCourse.live_start = course.live_start;
		liveCourse.live_end = course.live_end;
		// The subject string is parsed only when it is non-empty; "12", for instance, becomes a
		// live_subject_id of 12.
		if(!TextUtils.isEmpty(course.video_subject)) {
			try {
				liveCourse.live_subject_id = Integer.valueOf(course.video_subject);
			} catch (NumberFormatException e) {
				// a non-numeric subject leaves the subject id unset
			}
		}
		liveCourse.has_bought = course.bought;
		liveCourse.video_id = course.video_id;
		liveCourse.left_head = course.left_head;
		liveCourse.total_head = course.total_head;
		return liveCourse;
	}
	
	public Course getCourse(int position) {
		// Positions at or beyond the size return null.
		return courses != null && position < courses.size() ? courses.get(position) : null;
	}

	public void clear()
	{
		// Dropping the reference makes getCount return 0, which empties the list on the next
		// layout.
		courses = null;
		notifyDataSetChanged();
	}
	public void setCourses(List<Course> courses) {
		this.courses = courses;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return courses == null ? 0 : courses.size();
	}

	@Override
	public Object getItem(int position) {
		return getCourse(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public int getItemViewType(int position) {
		// A null or empty list falls back to TYPE_COURSE; otherwise the is_live flag of the course
		// at that position decides.
		return courses == null || courses.size() <=0?TYPE_COURSE:courses.get(position).is_live?TYPE_LIVE:TYPE_COURSE;
	}

	/**
	 * The two types are 0 and 1.
	 */
	private static final int TYPE_LIVE = 0;
	private static final int TYPE_COURSE = TYPE_LIVE+1;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		if(getItemViewType(position) == TYPE_LIVE){
			// A new view is created for each bind; a null course leaves it unbound.
			LiveCourseListItemView item = new LiveCourseListItemView(context);
			Course course = getCourse(position);
			if(course != null)
			{
				item.setData(toLiveCourse(course)) ;
				// Only the last row is told to draw its divider differently.
				item.setDivider(position == getCount()-1);
			}
				
			view = item;
		}else{			
	        final CourseCard card = (CourseCard)View.inflate(context, R.layout.view_course_coursecard, null);
	        // getCourse can return null here, and it is passed to the card unchanged.
	        card.setData(getCourse(position));
	        card.setDivider(position == getCount()-1);
			view = card;
		}
		
        return view;
	}
}
