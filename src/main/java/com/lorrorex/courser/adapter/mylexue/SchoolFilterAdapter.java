/*
 * Feeds a list of school names to SimpleListAdapter. When the current select type is 3, the entry
 * "其它学校" is appended and dividers are turned off.
 */
package com.lorrorex.courser.adapter.mylexue;

import android.content.Context;

import com.lorrorex.courser.adapter.shared.SimpleListAdapter;
import com.lorrorex.courser.model.GlobalData;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 选择授课学校(A)
 * 
 * 
 */
public class SchoolFilterAdapter extends SimpleListAdapter {

	public SchoolFilterAdapter(Context context) {
		super(context);
	}

	public void setSchoolList(List<String> slist) {
		this.data = slist;

		// select type 3 offers an extra "其它学校" entry
		if(GlobalData.getInstance().getCurrentSelectType()== 3)
		{
			// A null list becomes a new list so the extra entry can still be shown.
			if(this.data==null)
			{
				this.data= new ArrayList<String>();
			}
			// The list is stored by reference, so the entry goes into the caller's list; this
			// check keeps repeated calls from adding it twice.
			if(!this.data.contains("其它学校"))
			{
				this.data.add("其它学校");
			}
		}
		
		notifyDataSetChanged();
	}

	@Override
	protected boolean isDividerEnabled() {
		if (GlobalData.getInstance().getCurrentSelectType() == 3) {
			return false;
		}
		return true;
	}

}
