/*
 * Shows how many gifts a teacher has received and a grid of those gifts, sized to fit its rows.
 * The constructors inflate the layout, read the globally selected teacher and attach an adapter to
 * a gift list that is created once and refilled in place. Gifts arrive through setData, which
 * copies teacher.gifts and uses teacher.gift_num, or through setGifts, which takes a list and a
 * count. Both notify the adapter, resize the grid and format the count the same way.
 */
package com.lorrorex.courser.view.teacher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.lorrorex.courser.adapter.teacher.ReceivedGiftAdapter;
import com.lorrorex.courser.model.GlobalData;
import com.lorrorex.courser.model.contact.GiftData;
import com.lorrorex.courser.model.contact.Teacher;
import com.lorrorex.courser.util.CourserUtils;
import com.lorrorex.xshchkt.R;

import java.util.ArrayList;
import java.util.List;

public class TeacherSummaryInfoGiftView extends LinearLayout {
	private Teacher teacher;

	private ReceivedGiftAdapter giftAdapter;
	private List<GiftData> gifts;

	private GridView giftGridView;
	private TextView giftCountView;
	private View containerView;
	private TextView pageTitleView;
    public TeacherSummaryInfoGiftView(Context context) {
        super(context);
        initViews();
    }

    public TeacherSummaryInfoGiftView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public TeacherSummaryInfoGiftView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }


	private void refreshGiftCount() {
        setGridViewHeightBasedOnChildren(giftGridView);
		// A count above 9999 goes through CourserUtils.roundToScale with a scale of 1 and gets the
		// suffix 万, which means ten thousand. 9999 prints as is, and 10000 takes this branch.
		// teacher is read directly, so it must be non-null here.
		if (teacher.gift_num > 9999) {
			giftCountView.setText(CourserUtils.roundToScale(teacher.gift_num, 1) + "万");
		} else {
			giftCountView.setText("" + teacher.gift_num);
		}
	}

	private void initViews() {
		GlobalData globalData = GlobalData.getInstance();
		teacher = globalData.getSelectedTeacher();
		gifts = new ArrayList<GiftData>();
		giftAdapter = new ReceivedGiftAdapter(getContext());
		giftAdapter.setGifts(gifts);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.view_teacher_summaryinfo_gift_view, this);
        giftCountView = (TextView) view.findViewById(R.id.teacher_received_gift_num);
        containerView= view.findViewById(R.id.teacher_gift_content_container);
        pageTitleView = (TextView) view.findViewById(R.id.teacher_page_info_title);
        giftGridView = (GridView) view.findViewById(R.id.gridview_gift);
        giftGridView.setFocusable(false);
        giftGridView.setFocusableInTouchMode(false);
        giftGridView.setAdapter(giftAdapter);
    }


	public void setGifts(List<GiftData> gifts , int giftNum) {
		// Clearing and refilling keeps the list instance given to the adapter in initViews. A null
		// argument leaves the grid empty.
		this.gifts.clear();
		if (gifts != null) {
			this.gifts.addAll(gifts);
		}
		giftAdapter.notifyDataSetChanged();
		setGridViewHeightBasedOnChildren(giftGridView);
        // The count shown here comes only from giftNum; the teacher field is not consulted or
        // changed.
        if (giftNum > 9999) {
            giftCountView.setText(CourserUtils.roundToScale(giftNum, 1) + "万");
        } else {
            giftCountView.setText("" + giftNum);
        }
	}

    @Override
    protected void onFinishInflate() {
        // Nothing is refreshed here. The count text is first written by setData or setGifts.
        super.onFinishInflate();
    }

	/**
	 * Set data.
	 *
	 * @param teacher The teacher to set.
	 */
	public void setData(Teacher teacher) {
		this.teacher = teacher;
		gifts.clear();

		// this.teacher is read without a null check. Only the loop condition guards against a null
		// gifts list, which copies nothing.
		List<GiftData> giftsTemp = this.teacher.gifts;

		for (int i = 0; giftsTemp != null && i < giftsTemp.size(); i++) {
			GiftData gift = giftsTemp.get(i);
			gifts.add(gift);
		}

		giftAdapter.notifyDataSetChanged();

		// refreshGiftCount resizes the grid and reads the count from the teacher just stored.
		refreshGiftCount();
	}

    public void setGridViewHeightBasedOnChildren(GridView gridView) {
        // 获取GridView对应的Adapter
        ListAdapter listAdapter = gridView.getAdapter();

        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;

        // listAdapter.getCount()返回数据项的数目
        for (int i = 0; i < listAdapter.getCount(); i+=3) {
            // 计算子项View 的宽高
            View listItem = listAdapter.getView(i, null, gridView);
            listItem.measure(0, 0);
            // 统计所有子项的总高度
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        // Uses the same row sum as the course view: only every third gift is measured, so 4 gifts
        // count as two rows and 0 gifts give height 0.
        params.height = totalHeight;

        // 设置GridView布局参数
        gridView.setLayoutParams(params);
    }

    public void setPageInfoTitle(String pageTitle) {
        if (pageTitleView != null) {
            pageTitleView.setText(pageTitle);
        }
    }


}
