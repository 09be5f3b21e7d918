/*
 * Shows course chapters as CourseChapterCard rows. setChapters stores the list, then stamps each
 * chapter with the video id and a duration derived from anchor times, and only after that notifies
 * the view. Cards therefore always bind the derived values. getView reuses recycled cards and
 * passes first-row and last-row flags so the card can draw its dividers.
 */
package com.lorrorex.courser.adapter.course;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lorrorex.courser.model.contact.CourseChapter;
import com.lorrorex.courser.view.course.CourseChapterCard;
import com.lorrorex.xshchkt.R;

import java.util.List;

public class CourseChapterAdapter extends BaseAdapter {
	
	private Context context;
	private List<CourseChapter> chapters;

	public CourseChapterAdapter(Context context) {
		this.context = context;
	}
	
	/**
	 * This modifies the given chapter objects in place. It walks backwards, so each chapter's
	 * duration is the next chapter's anchor_time minus its own. For example, anchors 0, 120 and
	 * 300 give 120 and 180, and the chapter at 300 is marked isLastChapter with no duration. Null
	 * entries are skipped without updating lastTime, so a chapter before a null measures up to the
	 * next non-null chapter.
	 */
	private void setVideoIdAndDurations(List<CourseChapter> chapters , int video_id )
	{
		if(chapters == null || chapters.size() == 0)
			return;
		
		int lastTime = 0 ;
		int size = chapters.size();
		CourseChapter courseChapter;
		for (int i = size -1; i >= 0; i--) {
			courseChapter = chapters.get(i);
			if(courseChapter == null)
				continue ;
			courseChapter.video_id = video_id;
			
			if(i == size-1)
				courseChapter.isLastChapter = true;
			else 
				courseChapter.duration = lastTime - courseChapter.anchor_time;
			lastTime = courseChapter.anchor_time;
		}
	}
	
	public CourseChapter getChapter(int position) {
		return chapters == null ? null : chapters.get(position);
	}

	public void setChapters(List<CourseChapter> chapters , int video_id) {
		this.chapters = chapters;
		setVideoIdAndDurations(this.chapters, video_id);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return chapters == null ? 0 : chapters.size();
	}

	@Override
	public Object getItem(int position) {
		return getChapter(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        final CourseChapterCard view;
        if (convertView != null) view = (CourseChapterCard)convertView;
        else view = (CourseChapterCard)View.inflate(context, R.layout.view_course_coursechaptercard, null);
        view.setData(getChapter(position));
        // The first and last flags let the card choose its divider style at the ends of the list.
        view.setDividerMode(position == 0, position == getCount()-1);
        return view;
	}
}
