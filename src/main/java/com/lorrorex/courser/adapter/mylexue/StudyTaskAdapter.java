/*
 * Shows business missions as rows of inflated task item views, reusing convertView when one is
 * given. setMissions keeps the caller's list and redraws. removeMission edits that list in place,
 * and getView hides the bottom title when there is at most one mission.
 */
package com.lorrorex.courser.adapter.mylexue;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lorrorex.courser.model.contact.BusinessMissionData;
import com.lorrorex.courser.view.mylexue.StudyCenterTaskItemView;
import com.lorrorex.xshchkt.R;

import java.util.ArrayList;
import java.util.List;

public class StudyTaskAdapter extends BaseAdapter{
	
	private Context context;
	private List<BusinessMissionData> missions;

	public StudyTaskAdapter(Context context){
		this.context = context;
	}
	
	/**
	 * A null list gives null; an out-of-range index is left to the list's get.
	 */
	public BusinessMissionData getMission(int position) {		
		return missions == null ? null : missions.get(position);
	}
	
	/**
	 * Removes only the first mission whose business_id matches. Null entries fail the instanceof
	 * test and are skipped. A null list is first replaced with an empty one, and the view is
	 * redrawn even when nothing matched.
	 */
	public void removeMission(BusinessMissionData mission){
		if (missions == null) {
			missions = new ArrayList<BusinessMissionData>();
		}
		int idx = -1;
		for (int i = 0; i < missions.size(); i++) {
			if (missions.get(i) instanceof BusinessMissionData) {
				if (missions.get(i).business_id == mission.business_id) {
					idx = i;
					break;
				}
			}
		}
		if (idx >= 0) {
			missions.remove(idx);
		}
		this.notifyDataSetChanged();
	}

	public void setMissions(List<BusinessMissionData> list) {
		missions = list;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return missions == null ? 0 : missions.size();
	}

	@Override
	public Object getItem(int position) {
		return getMission(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		StudyCenterTaskItemView itemView = null;

		if (convertView == null) {
			itemView = (StudyCenterTaskItemView) View.inflate(context,
					R.layout.view_study_center_task_itemview, null);
		} else {
			itemView = (StudyCenterTaskItemView) convertView;
		}
		BusinessMissionData mission = getMission(position);	
		// With one mission or none, the bottom title is hidden; with two or more, every row shows
		// it.
		if (missions !=null && missions.size() <= 1) {
			itemView.setShowBottomTitle(false);
		}else {
			itemView.setShowBottomTitle(true);
		}


		itemView.setData(mission);
		return itemView;
	}

}
