/*
 * Lists a course's sub-videos as CourseCard rows and highlights the one currently playing. The
 * rows come from the data and context inherited from DataAdapter. setSelectedIndex stores the
 * playing id and refreshes the rows. getItemOffset turns a position into a pixel offset, assuming
 * every row has the same height.
 */
package com.lorrorex.courser.adapter.course;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.lorrorex.courser.adapter.shared.DataAdapter;
import com.lorrorex.courser.model.contact.CourseSubVideo;
import com.lorrorex.courser.view.course.CourseCard;
import com.lorrorex.xshchkt.R;

import java.util.List;

public class CourseSubVideoAdapter extends DataAdapter<List<CourseSubVideo>> {

	/**
	 * This holds a sub_video_id, not a list position; getView compares it with each item's id.
	 */
	private int selectedIndex;

	public CourseSubVideoAdapter(Context context) {
		super(context);
	}

	public CourseSubVideo getSubVideo(int position) {
		return data != null && position < data.size() ? data.get(position) : null;
	}

	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
		notifyDataSetChanged();
	}

	/**
	 * The offset is the position times the row height resource; for example, position 3 with a 100
	 * px row gives 300.
	 */
	public int getItemOffset(int position) {
		return position * context.getResources().getDimensionPixelSize(R.dimen.course_item_view_height);
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return getSubVideo(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final CourseCard card;
		if (convertView != null)
			card = (CourseCard) convertView;
		else
			card = (CourseCard) View.inflate(context, R.layout.view_course_coursecard, null);
		// These display flags are set on every bind, so recycled cards are always reset.
		card.setNeedSpecialDislay(false);
		card.setDisplayBoutFlag(true);
		CourseSubVideo item = getSubVideo(position);
		// A null item skips binding, so the card keeps whatever it showed before.
		if (item != null) {
		    card.setData(item);
			card.setDivider(getCount() == position + 1);
			// Only the row whose sub_video_id equals selectedIndex is marked as playing.
			card.setCurrentPlaying(item.sub_video_id == selectedIndex);
		}
		return card;
	}
}
