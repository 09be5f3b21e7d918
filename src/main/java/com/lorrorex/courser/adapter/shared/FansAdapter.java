/*
 * Lists user profiles below the header row and title row of PageTitleAdapter, so list position p
 * shows data element p - 2. Subclasses supply only the header view.
 */
package com.lorrorex.courser.adapter.shared;

import android.content.Context;
import android.view.View;

import com.lorrorex.courser.model.contact.UserProfile;
import com.lorrorex.courser.view.teacher.FansItemView;
import com.lorrorex.xshchkt.R;

import java.util.List;

public abstract class FansAdapter extends PageTitleAdapter<List<UserProfile>> {

	public FansAdapter(Context context) {
		super(context);
	}

	@Override
	protected View getItemView(int position, View view) {
		FansItemView itemView = null;
		if (view != null) {
			itemView = (FansItemView) view;
		} else {
			itemView = (FansItemView) View.inflate(context, R.layout.view_teacher_fansitemview, null);
		}
		// The first flag marks the first user, at position 2. The second marks the last user: with
		// 5 users, 5 - 1 + 2 = 6, the final list position.
		itemView.setData(getUser(position), position == 2, position == getDataCount() - 1 + 2, false, false);
		return itemView;
	}

	@Override
	protected abstract View getHeaderView(View view);

	@Override
	public Object getItem(int position) {
		return getUser(position);
	}
	
	public UserProfile getUser(int position) {
		// Positions 0 and 1 are the header and title rows and map to null.
		return data != null && position >= 2 ? data.get(position - 2) : null;
	}
	
	@Override
	protected int getDataCount() {
		return data == null ? 0 : data.size();
	}

}
