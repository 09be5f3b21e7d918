/*
 * Lets the user pick a gift from one list of GiftData, shown either as a grid or as a horizontal
 * row. Both grids share one GiftAdapter, so they also share the items and the selected position. A
 * selection is reported to a Handler given by the caller, as a MSG_SELECT_GIFT message with the
 * GiftData in obj. setTeacher matches recent free-gift sends for that teacher against the current
 * gift list and passes animation data to the adapter. Call setHandler before setGifts so the first
 * gift's selection is reported, and setGifts before setTeacher so animations have gifts to match.
 */
package com.lorrorex.courser.view.teacher;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.lorrorex.courser.adapter.chatlist.GiftAdapter;
import com.lorrorex.courser.model.GlobalData;
import com.lorrorex.courser.model.contact.GiftAnimationData;
import com.lorrorex.courser.model.contact.GiftData;
import com.lorrorex.courser.model.contact.SendFreeGiftInfo;
import com.lorrorex.courser.model.contact.Teacher;
import com.lorrorex.xshchkt.R;

import java.util.ArrayList;
import java.util.List;

public class GiftView extends RelativeLayout implements AdapterView.OnItemClickListener {


    /**
     * Selection messages use this what value, and obj carries the chosen GiftData.
     */
    public static final int MSG_SELECT_GIFT = 1;



    private GridView gridGift;
    private GridView horizontalGrid;
    private List<GiftData> giftList;
    private GiftAdapter adapter;
    private Handler handler;
    private List<GiftData> currentGifts;
    private Teacher teacher;
    private boolean isGridMode;
    private List<GiftAnimationData> animations;
    /**
     * The window for free-gift animations is 60000 ms, or one minute, measured back from the
     * moment setTeacher runs.
     */
    private long animationWindowMs = 60000L;
    private int elapsedTime;

    public GiftView(Context context) {
        super(context);
        initViews();
    }

    public GiftView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public GiftView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }



    /**
     * Unlike the sibling views, this one inflates its layout in every constructor, so its children
     * exist right after construction.
     */
    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_teacher_giftview, this);
        gridGift = (GridView) findViewById(R.id.gridview_gift);
        horizontalGrid = (GridView) findViewById(R.id.giftview_horizontal_gridview_gift);


        adapter = new GiftAdapter(getContext());
        gridGift.setAdapter(adapter);
        gridGift.setOnItemClickListener(this);

        horizontalGrid.setAdapter(adapter);
        horizontalGrid.setOnItemClickListener(this);

        animations = new ArrayList<GiftAnimationData>();

    }

    /**
     * A non-empty list immediately reports its first gift as selected, but this path leaves the
     * adapter's selected position unchanged.
     */
    public void setGifts(List<GiftData> list, boolean isGridMode) {
        this.isGridMode = isGridMode;
        currentGifts = list;
        gridGift.setVisibility(isGridMode ? VISIBLE : GONE);
        horizontalGrid.setVisibility(isGridMode ? GONE : VISIBLE);
        giftList = list;
        /*notify selected*/
        if (handler != null) {
            if (giftList != null && giftList.size() > 0) {
                Message msg = handler.obtainMessage();
                msg.what = MSG_SELECT_GIFT;
                msg.obj = giftList.get(0);
                handler.sendMessage(msg);
            }
        }

        adapter.setGifts(list);
    }

    /**
     * getChildAt works on the grid's current child views, so this returns null before the visible
     * grid has laid out any items.
     */
    public View getFirstItemView() {
        return isGridMode ? gridGift.getChildAt(0) : horizontalGrid.getChildAt(0);
    }

    /**
     * Relies on setHandler having been called. Two messages are sent in order: first the selection
     * with the GiftData at position, then a message whose what is 2 and whose obj is the clicked
     * item view. The adapter's selected position is updated between the two.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Message msg = handler.obtainMessage();
        msg.what = MSG_SELECT_GIFT;
        msg.obj = giftList.get(position);
        handler.sendMessage(msg);

        adapter.setSelectedPosition(position);

        Message gestureMessage = handler.obtainMessage();
        gestureMessage.what = 2;
        gestureMessage.obj = view;

        handler.sendMessage(gestureMessage);


    }

    /**
     * Reports the first gift as selected and marks position 0 in the adapter. Nothing happens when
     * no handler is set or the list is empty.
     */
    public void setFirstClick(int firstClick) {
        /*notify selected*/
        if (handler != null) {
            if (giftList != null && giftList.size() > 0) {
                Message msg = handler.obtainMessage();
                msg.what = MSG_SELECT_GIFT;
                msg.obj = giftList.get(0);
                handler.sendMessage(msg);
                adapter.setSelectedPosition(0);

            }
        }

    }

    /**
     * Only the horizontal grid's column count changes; the grid keeps its own.
     */
    public void setGridViewNumColumns(int numColumns) {
        if (horizontalGrid != null) {
            horizontalGrid.setNumColumns(numColumns);
        }
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Each call discards earlier animations. A null teacher only puts the adapter in refreshing
     * mode. Otherwise each free-gift send for this teacher made within the last minute adds one
     * animation entry for every gift in giftList with the same product_id.
     */
    public void setTeacher(Teacher teacher) {
        long currentTimeMillis = System.currentTimeMillis();
        this.teacher = teacher;
        animations.clear();
        if (teacher == null) {
            adapter.setRefreshing(true);
        }
        if (teacher != null) {
            List<SendFreeGiftInfo> freeGiftInfos = GlobalData.getInstance().getSendFreeGiftInfo();
            if (freeGiftInfos != null && freeGiftInfos.size() > 0) {
                for (SendFreeGiftInfo freeGiftInfo : freeGiftInfos) {
                    if (freeGiftInfo.getTeacherId() == teacher.teacher_id) {
                        /*Animation Time Interval Check*/
                        elapsedTime = (int) (currentTimeMillis - freeGiftInfo.getSendFreeGiftTime());
                        // Example: a send at 100000 ms with now at 115000 gives an elapsedTime of
                        // 15000, which is inside 60000, so it animates. A send at 40000 gives
                        // 75000 and is skipped, and so is a send time at or after now.
                        if ((currentTimeMillis > freeGiftInfo.getSendFreeGiftTime()) && ((currentTimeMillis - freeGiftInfo.getSendFreeGiftTime()) < animationWindowMs)) {
                            if (giftList != null && giftList.size() > 0) {
                                for (GiftData giftData : giftList) {
                                    if (giftData.product_id == freeGiftInfo.getProductId()) {
                                        GiftAnimationData animation = new GiftAnimationData();
                                        animation.productId = freeGiftInfo.getProductId();
                                        animation.animationTime = elapsedTime;
                                        // The same growing list is passed to setAnimations after
                                        // each match, so the adapter always holds every match
                                        // found so far.
                                        animations.add(animation);
                                        /*refresh*/
                                        adapter.setRefreshing(true);
                                        /*set animation*/
                                        adapter.setAnimations(true, animations);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
