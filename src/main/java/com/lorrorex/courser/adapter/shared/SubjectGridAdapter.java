/*
 * Shows subjects in a grid, each cell showing an icon from the subject's image resource and the
 * subject's name. Cells reuse convertView when one is given.
 */
package com.lorrorex.courser.adapter.shared;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrorex.courser.model.contact.Subject;
import com.lorrorex.xshchkt.R;

import java.util.List;

public class SubjectGridAdapter extends BaseAdapter {

	private Context context;

	private List<Subject> subjects;

	/**
	 * Together with titleView, holds only the views of the most recently bound cell; each getView
	 * overwrites both.
	 */
	private ImageView iconView;

	private TextView titleView;

	public SubjectGridAdapter(Context context) {
		this.context = context;
	}

	public SubjectGridAdapter(Context context, List<Subject> subjects) {
		this.context = context;
		this.subjects = subjects;
	}

	public Subject getSubject(int position) {
		// Only the upper bound is checked.
		return subjects != null && subjects.size() > position ? subjects
				.get(position) : null;
	}

	@Override
	public int getCount() {
		return subjects == null ? 0 : subjects.size();
	}

	@Override
	public Object getItem(int position) {
		return getSubject(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Subject subject = getSubject(position);
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.view_subject_grid_item_view, null);
		}
		// look up the child views of the view being bound, which may be a recycled one
		iconView = (ImageView) convertView.findViewById(R.id.subject_item_image);
		titleView = (TextView) convertView.findViewById(R.id.subject_item_text);
		
		// Expects a non-null subject; getSubject returns null only past the end, and the grid asks
		// only for positions below getCount. The image value is used as a drawable resource id for
		// the background.
		iconView.setBackgroundResource(subject.video_subject_image);
		titleView.setText(subject.video_subject_name);
		return convertView;
	}

}
