/*
 * Overlays a grid of identical text marks across its whole area and passes all touches through to
 * views beneath. setGridSize sets the cell count and column count, setMarkSign and setColors set
 * the content, and refresh makes the adapter rebind every cell. In getView each cell's size comes
 * from the view's current width and height, and fitTextSize shrinks the font to fit that cell.
 * setMarkSign and setColors only store values, so callers follow them with refresh.
 */
package com.lorrorex.courser.view.videolive;

import android.content.Context;
import android.graphics.Color;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

/**
 * 水印层
 */
public class MarkGridView extends GridView {
	/**
	 * 水印颜色
	 */
	private static final String DEFAULT_COLORS[] = new String[] { "#FFFFFF", "#000000" };
	private static final float DEFAULT_ALPHA = 0.7f;
	private static final float DEFAULT_TEXT_SIZE = 22;
	private static final int DEFAULT_COUNT = 9;
	/**
	 * 文字显示适配参数
	 */
	private static final int TEXT_PADDING = 30;
	/**
	 * Number of cells the adapter reports; getView divides it by the column count to get the row
	 * count.
	 */
	private int itemCount = DEFAULT_COUNT;
	private String[] colors = DEFAULT_COLORS;
	private String markSign = "";
	/**
	 * Last fitted size in sp, shared by all cells; it is reused when a cell has no size yet.
	 */
	private float textSize = DEFAULT_TEXT_SIZE;
	private BaseAdapter adapter;

	public MarkGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The layer is drawn at 70% opacity, and the adapter is attached in each constructor.
		this.setAlpha(DEFAULT_ALPHA);
		adapter = new GridAdapter();
		this.setAdapter(adapter);
	}

	public MarkGridView(Context context) {
		super(context);
		adapter = new GridAdapter();
		this.setAdapter(adapter);
	}

	private class GridAdapter extends BaseAdapter {

		public Integer boxPosition(int position) {
			return position;
		}

		@Override
		public int getCount() {
			return itemCount;
		}

		@Override
		public Object getItem(int position) {
			return boxPosition(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView view;
			if (null == convertView) {
				view = new TextView(getContext());
				convertView = view;
			} else {
				view = (TextView) convertView;
			}
			view.setText(markSign);
			// Colours cycle by position, so with two colours even cells take colors[0] and odd
			// cells colors[1]; an unparsable string makes parseColor throw
			// IllegalArgumentException.
			int color = Color.parseColor(colors[position % colors.length]);
			view.setTextColor(color);
			// setGridSize keeps itemCount a multiple of the column count, so a 3x3 grid gives 3
			// rows and each cell is one third of the width by one third of the height.
			int rowCount = itemCount / getNumColumns();
			int realViewHeight = getHeight() / rowCount;
			int realViewWidth = getWidth() / getNumColumns();
			view.setLayoutParams(new AbsListView.LayoutParams(realViewWidth, realViewHeight));
			view.setGravity(Gravity.CENTER);
			TextPaint tx = view.getPaint();
			if (markSign.length() > 0) {
				// Before the first layout the width and height are 0, so fitting is skipped and
				// the previously fitted textSize is applied.
				if (realViewHeight > 0 && realViewWidth > 0) {
					textSize = fitTextSize(realViewHeight, realViewWidth, markSign);
				}
				view.setTextSize(textSize);
			}
			tx.setFakeBoldText(true);
			return convertView;
		}
	}

	/**
	 * 通过TextPaint获得适合宽度的字体大小
	 */
	private float fitTextSize(int realViewHeight, int realViewWidth, String text) {
		// Steps down from 80 by 5 until the pixel size is below the cell height and the text plus
		// 30 px fits the width, stopping at 5; the result is in sp, the unit setTextSize(float) takes.
		float validate = 80;
		while (true) {
			TextPaint textPaint = new TextPaint();
			float scaledDensity = getContext().getResources().getDisplayMetrics().scaledDensity;
			// scaledDensity converts sp to pixels, so at a scaledDensity of 2 the first try of 80
			// sp is measured as 160 px against the cell height.
			textPaint.setTextSize(validate * scaledDensity);
			float len = textPaint.measureText(text);
			if (((validate * scaledDensity) < realViewHeight) && (len + TEXT_PADDING <= realViewWidth)) {
				return validate;
			} else if (validate > 5) {
				validate -= 5;
			} else {
				return validate;
			}

		}

	}

	/**
	 * 刷新
	 */
	public void refresh() {
		// Rebinds every cell, which is when a new sign, new colours or a new view size take
		// effect.
		adapter.notifyDataSetChanged();
	}

	/**
	 * 设置水印尺寸，尺寸将会转成itemCount和numColumns
	 */
	public void setGridSize(int col, int row) {
		// Non-positive sizes are ignored and the previous grid stays; e.g. col 4, row 3 gives 12
		// cells in 4 columns.
		if (col > 0 && row > 0) {
			int itemCount = col * row;
			this.itemCount = itemCount;
			this.setNumColumns(col);
		}
	}

	/**
	 * 屏蔽触摸事件，使水印层不会捕抓事件
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// super is not called, so neither this view nor its cells get the event.
		return false;
	}

	public void setColors(String[] Colors) {
		this.colors = Colors;
	}

	/**
	 * 设置水印
	 */
	public void setMarkSign(String sign) {
		markSign = sign;
	}
}
