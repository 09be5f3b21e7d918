/*
 * Lists a user's courses, drawing each IeaguerCourse as either a live-course row or a learning
 * card, and builds a new view on every getView call. toMyLessons and toLiveCourse copy course
 * fields into the models those views take. Rows before headCount form a head section: its first
 * row shows a top part and its last row shows a bottom part. Later rows use plainer list views.
 * setCourseList keeps the caller's list, and removeById edits that list in place.
 */
package com.lorrorex.courser.adapter.mylexue;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.lorrorex.courser.adapter.shared.DataAdapter;
import com.lorrorex.courser.model.contact.IeaguerCourse;
import com.lorrorex.courser.model.contact.LiveCourse;
import com.lorrorex.courser.model.contact.MyLessons;
import com.lorrorex.courser.view.course.CourseLearningCard;
import com.lorrorex.courser.view.mylexue.StudyPlanLiveItemView;
import com.lorrorex.courser.view.videolive.LiveCourseListItemView;

import java.util.Iterator;
import java.util.List;

public class StudyCourseAdapter extends DataAdapter<IeaguerCourse> {
	
	
	private Context context;
	private List<IeaguerCourse> courseList;
	private List<IeaguerCourse> filteredList;
	private boolean selectable;
	private CourseLearningCard.CardListener cardListener;
	private List<IeaguerCourse> backupList;
    /**
     * Number of leading rows drawn as the head section; 1 by default.
     */
    private int headCount = 1;
	
	public StudyCourseAdapter(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * Copies only the fields the learning card reads; other MyLessons fields keep their defaults.
	 */
	public MyLessons toMyLessons(IeaguerCourse ieaguerCourse) {
		MyLessons lessons = new MyLessons();
		
		lessons.video_id = ieaguerCourse.video_id;
		lessons.video_price = ieaguerCourse.video_price;
		lessons.video_title = ieaguerCourse.video_title;
		lessons.video_cover = ieaguerCourse.video_cover;
		lessons.learn_progress = ieaguerCourse.learn_progress;
		lessons.beyond_users_rate = ieaguerCourse.beyond_users_rate;
		lessons.learned_users = ieaguerCourse.learned_users;
		lessons.bought = ieaguerCourse.bought;
		lessons.diamond_price = ieaguerCourse.diamond_price;
		lessons.orig_price = ieaguerCourse.orig_price;
		lessons.real_diamond_price = ieaguerCourse.real_diamond_price;

		return lessons;
	}

	/**
	 * The iterator's remove lets every course with this id be dropped during the loop without a
	 * ConcurrentModificationException. Nothing is redrawn when no list has been set.
	 */
	public void removeById(int videoId){
		if (courseList != null){
			for (Iterator<IeaguerCourse> it = courseList.iterator(); it.hasNext();){
				if (it.next().video_id == videoId){
					it.remove();
				}
			}
			notifyDataSetChanged();
		}
	}
	public void setCardListener(CourseLearningCard.CardListener l) {
		cardListener = l;
	}
	
	/**
	 * Stores the list without calling notifyDataSetChanged.
	 */
	public void setFilteredList(List<IeaguerCourse> list) {
		filteredList = list;
	}
	
	public void setSelectable(boolean value) {
		selectable = value;
		this.notifyDataSetChanged();	
	}
	
	/**
	 * live_id and video_id both take the course's video_id. real_price comes from
	 * real_diamond_price, and has_bought comes from bought.
	 */
	public LiveCourse toLiveCourse(IeaguerCourse ieaguerCourse){
		LiveCourse liveCourse = new LiveCourse();
        liveCourse.live_id = ieaguerCourse.video_id;
        liveCourse.live_name = ieaguerCourse.video_title;
        liveCourse.live_cover = ieaguerCourse.video_cover;
        liveCourse.live_status = ieaguerCourse.live_status;
        liveCourse.has_bought = ieaguerCourse.bought;
        liveCourse.orig_price = ieaguerCourse.orig_price;
        liveCourse.real_price = ieaguerCourse.real_diamond_price;
        liveCourse.live_date = ieaguerCourse.live_date;
        liveCourse.live_start = ieaguerCourse.live_start;
        liveCourse.live_end = ieaguerCourse.live_end;
        liveCourse.left_head =ieaguerCourse.left_head;
        liveCourse.total_head = ieaguerCourse.total_head;
        liveCourse.video_id = ieaguerCourse.video_id;
        return liveCourse;
	}

    /**
     * Does not redraw; the value applies on the next getView. Set it before setCourseList, or
     * notify afterwards.
     */
    public void setHeadCount(int headCount){
        this.headCount = headCount;
    }

	public void setCourseList(List<IeaguerCourse> list) {
		courseList = list;
		this.notifyDataSetChanged();
	}

	/**
	 * Returns null past the end of the list; a negative position is not checked.
	 */
	public IeaguerCourse getCourse(int position) {
		return (courseList == null || courseList.size() <= position) ? null
				: courseList.get(position);
	}

	@Override
	public int getCount() {
		return courseList == null ? 0 : courseList.size();
	}

	@Override
	public Object getItem(int position) {
		return getCourse(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
    private static final int VIEW_TYPE_COURSE = 0;
    private static final int VIEW_TYPE_LIVE = 1;

	/**
	 * Returns VIEW_TYPE_LIVE for every position, so in getView the row kind depends only on
	 * whether the position reaches headCount.
	 */
	@Override
	public int getItemViewType(int position) {
		if (courseList != null && courseList.size() > 0) {
		} 
		return VIEW_TYPE_LIVE;
	}

	/**
	 * convertView is not reused: each call constructs a new item view.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View result = null;
		// Take headCount 3 and 5 courses: rows 3 and 4 take this branch, and on cards both the top
		// and bottom parts are hidden.
		if (getItemViewType(position) != VIEW_TYPE_COURSE && position >= headCount) {
            if (getCourse(position).is_live){
                LiveCourseListItemView liveItemView = new LiveCourseListItemView(context);
                liveItemView.setData(toLiveCourse(getCourse(position)));
                // Passes true only for the last row of the whole list.
                liveItemView.setDivider(position == getCount() -1 );
                result = liveItemView;
            }else{
                CourseLearningCard card = new CourseLearningCard(context);
                card.setPosition(position);

                MyLessons lessons = toMyLessons(getCourse(position));

                // A lesson_to_flag of 2 marks the lesson as filtered on the card.
                boolean isFiltered = getCourse(position).lesson_to_flag == 2 ? true
                        : false;

                if (lessons.learn_progress < 100) {
                    card.bindLessons(lessons, isFiltered, false, selectable);
                } else {
                    card.bindLessons(lessons, isFiltered, false, selectable);
                }
                card.setCardListener(cardListener);
                card.setTopVisible(false);
                card.setBottomVisible(false);
                result = card;
            }
		} else {
			if (getCourse(position).is_live){
                StudyPlanLiveItemView liveItemView = new StudyPlanLiveItemView(context);
                liveItemView.setData(toLiveCourse(getCourse(position)));
                liveItemView.setDivider(position == getCount() -1 );
                // In the head section only row 0 shows the head. Only the last head row
                // (headCount-1) shows the previous-courses part, and not when the list holds a
                // single course. With headCount 3 and several courses, row 0 shows the head with
                // previous hidden, row 1 hides both, and row 2 hides the head and shows previous.
                if(headCount>0){
                    if(position == 0){
                        liveItemView.setHeadVisible(true);
                    }else{
                        liveItemView.setHeadVisible(false);
                    }
                    if(getCount() ==1){
                        liveItemView.setPreviousCoursesVisible(false);
                    }else if(position<headCount-1){
                        liveItemView.setPreviousCoursesVisible(false);
                    }else if(position == headCount-1){
                        liveItemView.setPreviousCoursesVisible(true);
                    }
                }else{
                    liveItemView.setHeadVisible(true);
                    liveItemView.setPreviousCoursesVisible(true);
                }
				result = liveItemView;
			}else{
                CourseLearningCard card = new CourseLearningCard(context);
                card.setPosition(position);

                MyLessons lessons = toMyLessons(getCourse(position));
                boolean isFiltered = getCourse(position).lesson_to_flag == 2 ? true
                        : false;
                if (lessons.learn_progress < 100) {
                    card.bindLessons(lessons, isFiltered, false, selectable);
                } else {
                    card.bindLessons(lessons, isFiltered, false, selectable);
                }
                card.setCardListener(cardListener);
                // Cards follow the same head-section rule as live rows. The top part shows only on
                // row 0. The bottom part shows only on row headCount-1, and never when there is
                // just one course.
                if(headCount>0){
                    if(position == 0){
                        card.setTopVisible(true);
                    }else{
                        card.setTopVisible(false);
                    }
                    if(getCount() ==1){
                        card.setBottomVisible(false);
                    }else if(position<headCount-1){
                        card.setBottomVisible(false);
                    }else if(position == headCount-1){
                        card.setBottomVisible(true);
                    }
                }else{
                    card.setTopVisible(true);
                    card.setBottomVisible(true);
                }
                result = card;
			}
		}
		return result;
	}

}
