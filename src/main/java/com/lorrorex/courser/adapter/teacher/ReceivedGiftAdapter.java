/*
 * Shows a list of GiftData as ReceivedGiftItemViews, built directly on BaseAdapter rather than the
 * app's DataAdapter.
 */
package com.lorrorex.courser.adapter.teacher;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lorrorex.courser.model.contact.GiftData;
import com.lorrorex.courser.view.teacher.ReceivedGiftItemView;

import java.util.List;

public class ReceivedGiftAdapter extends BaseAdapter {
    private List<GiftData> gifts;
    private Context context;

    public ReceivedGiftAdapter(Context context) {
        this.context = context;
    }

    public GiftData getGift(int position) {
        return gifts == null ? null : gifts.get(position);
    }

    /**
     * Only stores the list; the caller must call notifyDataSetChanged for the list to redraw with
     * it.
     */
    public void setGifts(List<GiftData> gifts) {
        this.gifts = gifts;
    }

    @Override
    public int getCount() {
        // A null list reads as empty, so no rows show before setGifts.
        return gifts == null ? 0 : gifts.size();
    }

    @Override
    public Object getItem(int position) {
        return getGift(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ReceivedGiftItemView giftView;
        GiftData data = getGift(position);

        if (convertView != null) {
            giftView = (ReceivedGiftItemView) convertView;
        } else {
            // New rows are built in code, not inflated from a layout, and every row is rebound
            // with setData whether recycled or new.
            giftView = new ReceivedGiftItemView(context);
        }

        giftView.setData(data);
        return giftView;
    }
}
