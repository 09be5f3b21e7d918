/*
 * Lists check-in records from a list set with setCheckIns, which replaces the list and refreshes
 * the view; with no list the count is 0. Each row is a CheckInItemView, inflated from a layout or
 * recycled, then given its CheckInData.
 */
package com.lorrorex.courser.adapter.mylexue;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lorrorex.courser.model.contact.CheckInData;
import com.lorrorex.courser.view.mylexue.CheckInItemView;
import com.lorrorex.xshchkt.R;

import java.util.List;

/**
 * 签到列表(A)
 * <p/>
 */
public class CheckInAdapter extends BaseAdapter {
    private Context context;
    private List<CheckInData> checkIns;

    public CheckInAdapter(Context context) {
        this.context = context;
    }

    public CheckInData getCheckIn(int position) {
        // Null only when no list is set; a position past the end throws.
        return checkIns == null ? null : checkIns.get(position);
    }


    public void setCheckIns(List<CheckInData> checkins) {
        this.checkIns = checkins;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return checkIns == null ? 0 : checkIns.size();
    }

    @Override
    public Object getItem(int position) {
        return getCheckIn(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        CheckInItemView view;
        if (convertView != null) {
            view = (CheckInItemView) convertView;
        } else {
            view = (CheckInItemView) View.inflate(context, R.layout.view_check_in_item_view, null);
        }
        // Every bind sets the data, so a recycled row's old content is replaced.
        view.setData(getCheckIn(position));
        return view;
    }

}
