/*
 * Shows course comments as CourseCommentCard rows, drawn from a list the adapter creates and owns.
 * setComments clears that list and adds every entry from the argument, so later changes to the
 * caller's list do not reach the adapter. The argument must not be null, because ArrayList.addAll
 * throws on null.
 */
package com.lorrorex.courser.adapter.course;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.lorrorex.courser.adapter.shared.DataAdapter;
import com.lorrorex.courser.model.contact.CommentData;
import com.lorrorex.courser.view.course.CourseCommentCard;
import com.lorrorex.xshchkt.R;

import java.util.ArrayList;
import java.util.List;

public class CourseCommentAdapter extends DataAdapter<CommentData> {

	private List<CommentData> comments;
	private Context context;

	public CourseCommentAdapter(Context context) {
		super(context);
		this.context = context;
		comments = new ArrayList<CommentData>();
	}

	public CommentData getComment(int position) {
		// Positions at or beyond the size return null instead of throwing.
		return comments != null && comments.size() > position ? comments.get(position) : null;
	}
	
	public void setComments(List<CommentData> comment) {
		comments.clear();
		comments.addAll(comment);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return comments == null ? 0 : comments.size();
	}

	@Override
	public Object getItem(int position) {
		return getComment(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final CourseCommentCard card;
		if (convertView != null) {
			card = (CourseCommentCard) convertView;
		} else {
			// The layout's root must be a CourseCommentCard for this cast to succeed.
			card = (CourseCommentCard) View.inflate(context,R.layout.view_course_comment_card_view, null);
		}
		card.setData(getComment(position));
		return card;
	}

}
