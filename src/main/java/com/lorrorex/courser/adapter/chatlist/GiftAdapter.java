/*
 * Supplies GiftItemView cells for a grid of gifts, marks the selected position and can start an
 * animation for each gift. Callers push state through setGifts, setRefreshing, setAnimations and
 * setSelectedPosition. Each of these calls notifyDataSetChanged, so getView rebinds the visible
 * cells with the new state. setGifts switches animation off, and setSelectedPosition clears the
 * refreshing flag. Start and stop animation requests are posted to the application's main handler
 * rather than run inside getView.
 */
package com.lorrorex.courser.adapter.chatlist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lorrorex.courser.CourserApplication;
import com.lorrorex.courser.model.contact.GiftAnimationData;
import com.lorrorex.courser.model.contact.GiftData;
import com.lorrorex.courser.view.chat.GiftItemView;
import com.lorrorex.xshchkt.R;

import java.util.List;

public class GiftAdapter extends BaseAdapter {

    private Context context;
    private List<GiftData> gifts;
    private List<GiftAnimationData> animations;
    private boolean refreshing;
    private boolean animationEnabled;
    private GiftData selectedGift;
    private int selectedPosition = 0;
    
    /**
     * The animation window opens at the first bind made while animation is enabled; nothing in
     * this class resets these two fields afterwards.
     */
    private boolean firstAnimation = true;
    private long lastAnimationTime = -1;

    public GiftAdapter(Context context) {
        this.context = context;
    }
    
    public GiftData getGift(int position) {
        return gifts == null ? null : gifts.get(position);
    }

    public void setGifts(List<GiftData> gifts) {
        this.gifts = gifts;
        this.animationEnabled = false;
        notifyDataSetChanged();
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        notifyDataSetChanged();
    }

    public void setAnimations(boolean animationEnabled, List<GiftAnimationData> animations) {
        this.animationEnabled = animationEnabled;
        this.animations = animations;
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        this.refreshing = false;
        notifyDataSetChanged();
    }
    
    @Override
    public int getCount() {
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
        // This field holds the gift of the position being bound, not the user's selection, which
        // is tracked by selectedPosition.
        selectedGift = getGift(position);
        final GiftItemView itemView;
        if (convertView != null) itemView = (GiftItemView)convertView;
        else itemView = (GiftItemView)View.inflate(context, R.layout.view_chat_giftgridview, null);
        if (position == selectedPosition) itemView.setSelectSign(View.VISIBLE);
        else itemView.setSelectSign(View.INVISIBLE);
        // While refreshing, every cell that is bound gets a posted stopAnimation.
        if (refreshing) CourserApplication.getMainHandler().post(new Runnable() { public void run() { itemView.stopAnimation(); } });
        if (animationEnabled) {
            if (animations != null && animations.size() > 0) {
                for (int i = 0; i < animations.size(); i++) {
                	// Animations start only while the time since the window opened is below the
                	// animationTime of the last entry in the list. On the very first bind,
                	// lastAnimationTime is still -1, so the elapsed value exceeds any int duration
                	// and nothing starts until the time is stamped below. For example, if the last
                	// entry is 3000, cells bound within 3 s after that stamp animate.
                	if (System.currentTimeMillis() - lastAnimationTime < animations.get(animations.size()-1).animationTime) {
                		// The animation length comes from the entry whose productId matches this
                		// gift.
                		if (selectedGift.product_id == animations.get(i).productId) {
                			final int duration = animations.get(i).animationTime;
                			CourserApplication.getMainHandler().post(new Runnable() { public void run() { itemView.startAnimation(duration); } });
                		}
                	}
                }
            }
            if (firstAnimation) {
            	lastAnimationTime = System.currentTimeMillis();
            	firstAnimation = false;
            }
        }
        // Data is set after the selection mark and animation requests, on every bind.
        itemView.setData(selectedGift);
        return itemView;
    }
}
