/*
 * Shows one search result as a single list: course rows first, then anchor rows, each drawn by a
 * SearchResultItem. setData stores the result and redraws. getView splits positions at the video
 * count and titles the first row of each section with the current keyword from
 * SearchResultListModel. It also sets dividers by each row's place in its section and in the whole
 * list.
 */
package com.lorrorex.courser.adapter.search;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.lorrorex.courser.adapter.shared.DataAdapter;
import com.lorrorex.courser.model.SearchResultListModel;
import com.lorrorex.courser.model.contact.Course;
import com.lorrorex.courser.model.contact.CourseChapter;
import com.lorrorex.courser.model.contact.SearchResultData;
import com.lorrorex.courser.view.course.search.SearchResultItem;
import com.lorrorex.xshchkt.R;

public class SearchResultAdapter extends DataAdapter<SearchResultData>{
	
	private SearchResultData searchResult;
	private Context context;

	public SearchResultAdapter(Context context) {
		super(context);
		this.context = context;
	}
	
	@Override
	public void setData(SearchResultData data){
		searchResult = data;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// getCurrentSize supplies the row count; an unset result gives no rows.
		return searchResult == null? 0:searchResult.getCurrentSize();
	}

	@Override
	public Object getItem(int position) {
		Object object = null;
		if ( (position - 1) < searchResult.getVideoSize() ) {
			object = searchResult.videos.get(position - 1);
		} else {
			int anchorPosition = (position - 1) - searchResult.getVideoSize();
			object = searchResult.anchors.get(anchorPosition);
		}	
		return object;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SearchResultItem itemView = null;
		if (convertView != null){
			itemView = (SearchResultItem) convertView;
		} else {
			itemView =  (SearchResultItem) View.inflate(context, R.layout.view_search_item, null);
		}
		// Positions below getVideoSize are courses, and the rest index into anchors. With 3 videos
		// and 2 anchors, rows 0-2 are courses, row 3 is anchor 0 and row 4 is anchor 1.
		if ( position < searchResult.getVideoSize() ) {
			Course course = searchResult.videos.get(position);
			// The last course row has no divider, and the same rule applies to the last anchor row
			// below.
			boolean hasDivider = (position == searchResult.getVideoSize() - 1)?false:true;
			if(position == 0){
				// The section title is formatted from a string resource with the keyword; later
				// rows pass null as the title.
				itemView.setData(String.format(context.getResources().getString(R.string.search_result_course_title),SearchResultListModel.getInstance().getKeyword()), course.video_title,hasDivider);
			}else{
				itemView.setData(null, course.video_title,hasDivider);
			}
		} else {
			int anchorPosition = position - searchResult.getVideoSize();
			boolean hasDivider = ( anchorPosition == (searchResult.getAnchorSize() - 1)) ?false:true;
			CourseChapter anchor = searchResult.anchors.get(anchorPosition);
			if(anchorPosition == 0){
				itemView.setData(String.format(context.getResources().getString(R.string.search_result_anchor_title),SearchResultListModel.getInstance().getKeyword()), anchor.anchor_title,hasDivider);
			}else{
				itemView.setData(null, anchor.anchor_title,hasDivider);
			}
		}	
		// Only the final row of the whole list shows the bottom divider, such as row 4 in the
		// example above.
		if (position == getCount() - 1) {
			itemView.setBottomDividerVisible(true);
		} else {
			itemView.setBottomDividerVisible(false);
		}
		// Row 0 gets no divider; other rows leave this setting alone here.
		if (position == 0) {
			itemView.setDividerVisible(false);
		}
		return itemView;
	}

}
