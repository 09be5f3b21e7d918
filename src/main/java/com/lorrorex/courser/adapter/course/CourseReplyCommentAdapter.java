/*
 * Shows teacher replies as CourseReplyCommentCard rows. setReplies keeps the caller's list
 * reference itself, so changes the caller makes to that list appear at the next
 * notifyDataSetChanged. getView reuses recycled cards and binds the reply at each position.
 */
package com.lorrorex.courser.adapter.course;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.lorrorex.courser.adapter.shared.DataAdapter;
import com.lorrorex.courser.model.contact.TeacherReplyCommentData;
import com.lorrorex.courser.view.course.CourseReplyCommentCard;
import com.lorrorex.xshchkt.R;

import java.util.List;

public class CourseReplyCommentAdapter extends DataAdapter<TeacherReplyCommentData> {
	
	private Context context;
	private List<TeacherReplyCommentData> replies;

	public CourseReplyCommentAdapter(Context context) {
		super(context);
		this.context = context;
	}

	public TeacherReplyCommentData getReply(int position) {
		// Positions at or beyond the size, and a null list, return null.
		return replies != null && replies.size() > position ? replies.get(position) : null;
	}
	
	public void setReplies(List<TeacherReplyCommentData> comment) {
		// null is accepted here and makes getCount return 0.
		replies = comment;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return replies == null ? 0 : replies.size();
	}

	@Override
	public Object getItem(int position) {
		return getReply(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final CourseReplyCommentCard card;
		if (convertView != null) {
			card = (CourseReplyCommentCard) convertView;
		} else {
			// The layout's root must be a CourseReplyCommentCard for this cast to succeed.
			card = (CourseReplyCommentCard)View.inflate(context , R.layout.view_course_reply_comment_card_view, null);
		}
		card.setData(getReply(position));
		return card;
	}
}
