/*
 * A ViewGroup that lays out adapter-made views as a grid of fixed-size cells in one block aligned
 * by gravity. setAdapter or refresh recreates every child from the adapter and splits the children
 * into rows. onMeasure sizes each cell and records row heights and the content size, and onLayout
 * reads these to place the rows from an aligned origin. Because the rows, row heights and content
 * size are shared state, onLayout depends on a measure pass having run first. A single child gets
 * a larger cell of its own.
 */
package com.lorrorex.courser.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lorrorex.xshchkt.R;

import java.util.ArrayList;
import java.util.List;

public class CustomAutoFitGridView extends ViewGroup
{

	protected int itemWidth = 0;

	protected int itemHeight = 0;

	protected int horizontalSpacing = 0;

	protected int verticalSpacing = 0;

	protected int contentWidth = 0;

	protected int contentHeight = 0;

	protected int paddingLeft = 0;

	protected int paddingRight = 0;

	protected int paddingTop = 0;

	protected int paddingBottom = 0;

	protected int gravity = Gravity.LEFT;

	protected BaseAdapter adapter;

	/**
	 * The children of each row, rebuilt by groupChildrenIntoRows.
	 */
	private List<List<View>> rows = new ArrayList<List<View>>();

	/**
	 * The height of each row from the last onMeasure, indexed like rows.
	 */
	private List<Integer> rowHeights = new ArrayList<Integer>();

	public CustomAutoFitGridView(Context context)
	{

		super(context);
		readAttributes(context, null);

	}

	public CustomAutoFitGridView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		readAttributes(context, attrs);

	}

	public CustomAutoFitGridView(Context context, AttributeSet attrs, int defStyle)
	{

		super(context, attrs, defStyle);
		readAttributes(context, attrs);

	}

	/**
	 * The adapter must be set before this runs. Each view is created fresh with no convertView,
	 * and all earlier children are discarded.
	 */
	private void rebuild()
	{
		removeAllViews();
		int n = adapter.getCount();



		for (int i = 0; i < n; ++i)
			addView(adapter.getView(i, null, this));

		groupChildrenIntoRows();
		requestLayout();
		invalidate();

	}

	protected void requestLayoutIfNeeded()
	{
		if (getChildCount() > 0)
		{
			requestLayout();
			invalidate();
		}
	}

	protected void readAttributes(Context context, AttributeSet attrs)
	{
 

		// Gravity is read by matching the raw attribute name and value text: "left" and "right"
		// set those sides, and any other value sets CENTER.
		if (attrs != null)
		{
			int n = attrs.getAttributeCount();
			for (int i = 0; i < n; i++)
			{
				String key = attrs.getAttributeName(i);
				String value = attrs.getAttributeValue(i);

				if (key.equalsIgnoreCase("gravity"))
				{
					if (value.equalsIgnoreCase("left"))
					{
						gravity = Gravity.LEFT;
					}
					else if (value.equalsIgnoreCase("right"))
					{
						gravity = Gravity.RIGHT;
					}
					else
					{
						gravity = Gravity.CENTER;
					}
				}

			}

			// Item width, item height, horizontal spacing and vertical spacing default to 50, 50, 5
			// and 5 px. Without attrs they all stay 0.
			TypedArray styledAtts = context.obtainStyledAttributes(attrs, R.styleable.CustomAutoFitGridView);

			itemWidth = styledAtts.getDimensionPixelOffset(R.styleable.CustomAutoFitGridView_autofitItemWidth, 50);
			itemHeight = styledAtts.getDimensionPixelOffset(R.styleable.CustomAutoFitGridView_autofitItemHeight, 50);
			verticalSpacing = styledAtts.getDimensionPixelOffset(R.styleable.CustomAutoFitGridView_autofitVerticalSpacing, 5);
			horizontalSpacing = styledAtts.getDimensionPixelOffset(R.styleable.CustomAutoFitGridView_autofitHorizontalSpacing, 5);

			styledAtts.recycle();

		}

	}

	public void refresh()
	{
		rebuild();
	}

	/**
	 * The column count depends on the total number of children. Up to 3 gives one row of up to 3,
	 * 4 gives 2x2, and 5 or 6 gives two rows of 3. Seven or more gives rows of 3 with a short last
	 * row; for 7 that is 7/3 + 1 = 3 rows holding 3, 3 and 1. With no children the only row is
	 * empty and is dropped, which leaves rows empty.
	 */
	protected void groupChildrenIntoRows()
	{
		int rowNum = 1;
		int cols = 2;
		rows.clear();

		int size = getChildCount();

		if (size <= 3)
		{
			rowNum = 1;
			cols = 3;
		}
		else if (size == 4)
		{
			rowNum = 2;
			cols = 2;
		}
		else if (size >= 5 && size <= 6)
		{
			rowNum = 2;
			cols = 3;
		}
		else
		{
			cols = 3;
			rowNum = (size / cols) + ((size % cols == 0) ? 0 : 1);
		}

		for (int i = 0; i < rowNum; i++)
		{
			List<View> row = new ArrayList<View>();

			for (int j = 0; j < cols; j++)
			{
				int viewId = i * cols + j;
				if (viewId < size)
				{
					row.add(getChildAt(viewId));
				}
				else
				{
					break;
				}
			}
			if (row.size() > 0)
				rows.add(row);
		}

	}

	@Override
	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs)
	{
		return new MarginLayoutParams(getContext(), attrs);
	}

	public BaseAdapter getAdapter()
	{
		return adapter;
	}

	public int getGravity()
	{
		return gravity;
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();

		groupChildrenIntoRows();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		/* Update the partition of children among the rows */
		groupChildrenIntoRows();
		int thespacing = itemHeight;
		/* Update the content's x/y */
		int availableWidth = getWidth() - paddingLeft - paddingRight - contentWidth;
		int x = availableWidth / 2;
		int y = (getHeight() - contentHeight) / 2;

		if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.LEFT)
		{
			x = paddingLeft;
		}

		else if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT)
		{
			x = getWidth() - paddingRight - contentWidth;
		}

		int rowStartX = x;

		if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.TOP)
		{
			y = paddingTop;
		}
		else if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM)
		{
			y = getHeight() - paddingBottom - contentHeight;
		}

		/* Layout the views */
		int nRows = rows.size();
		for (int i = 0; i < nRows; ++i)
		{
			List<View> currentRow = rows.get(i);

			int nColumns = currentRow.size();
			// rowHeights must have an entry for every row, which holds only if onMeasure ran on
			// the same set of children.
			int rowHeight = rowHeights.get(i);

			for (int k = 0; k < nColumns; ++k)
			{
				View v = currentRow.get(k);
				// Gone children are not placed and take no width, so later views in the row shift
				// left.
				if (v.getVisibility() == View.GONE)
					continue;

				int width = v.getMeasuredWidth();
				int height = v.getMeasuredHeight();
				v.layout(x, y, x + width, y + height);
				x += width + horizontalSpacing;
			}

			x = rowStartX;

			y += rowHeight + verticalSpacing;
		}
		
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int w = View.MeasureSpec.getSize(widthMeasureSpec);
		int h = View.MeasureSpec.getSize(heightMeasureSpec);
		int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
		int hightMode = View.MeasureSpec.getMode(heightMeasureSpec);

		int maxWidth = 0;
		int maxHeight = 0;
		contentHeight = 0;
		contentWidth = 0;
		paddingLeft = getPaddingLeft();
		paddingRight = getPaddingRight();
		paddingTop = getPaddingTop();
		paddingBottom = getPaddingBottom();

		rowHeights.clear();

		int childNum = getChildCount();
		// With more than one child, every child is measured at exactly itemWidth by itemHeight,
		// and spacing is added only between columns and between rows. For example, 3 items 50 px
		// wide with 5 px spacing give a row width of 50+5+50+5+50 = 160.
		if (childNum > 1)
		{

			int nRows = rows.size();
			 

			for (int i = 0; i < nRows; ++i)
			{
				List<View> row = rows.get(i);
				int rowWidth = 0;
				int rowHeight = 0;

				int columns = row.size();
				for (int j = 0; j < columns; ++j)
				{
					View child = row.get(j);
					child.measure(View.MeasureSpec.makeMeasureSpec(itemWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(itemHeight, View.MeasureSpec.EXACTLY));
				 
					int childW = child.getMeasuredWidth();
					int childH = child.getMeasuredHeight();

					rowWidth = (j == columns - 1) ? (rowWidth + childW) : (rowWidth + childW + horizontalSpacing);

					rowHeight = Math.max(rowHeight, childH);

				}

				rowHeights.add(rowHeight);

				maxHeight = (i == nRows - 1) ? (maxHeight + rowHeight) : (maxHeight + rowHeight + verticalSpacing);

				maxWidth = Math.max(rowWidth, maxWidth);
			}
		}
		else if (childNum == 1)
		{
			// A lone child gets a cell twice as wide and 1.5 times as tall, 100 by 75 with the
			// default sizes. It is read from row 0, where groupChildrenIntoRows puts a single
			// child.
			List<View> row = rows.get(0);
			View child = row.get(0);
			int widthSpec = View.MeasureSpec.makeMeasureSpec(itemWidth * 2, View.MeasureSpec.EXACTLY);
			int heightSpec = View.MeasureSpec.makeMeasureSpec((int) (itemHeight * 1.5f), View.MeasureSpec.EXACTLY);
			child.measure(widthSpec, heightSpec);
			maxWidth = child.getMeasuredWidth();
			maxHeight = child.getMeasuredHeight();
			rowHeights.add(maxHeight);
		}

		contentWidth = maxWidth;
		contentHeight = maxHeight;

		maxWidth += paddingLeft + paddingRight;
		maxHeight += paddingTop + paddingBottom;

		// Exact specs are kept as given; other modes use content plus padding, so with no children
		// the wrap size is just the padding.
		w = widthMode == View.MeasureSpec.EXACTLY ? w : maxWidth;
		h = hightMode == View.MeasureSpec.EXACTLY ? h : maxHeight;

		setMeasuredDimension(w, h);
	}

	public void setAdapter(BaseAdapter adapter)
	{
		this.adapter = adapter;
		rebuild();
	}

	public void setGravity(int gravity)
	{
		// Layout is requested again only when the value changes and there are children.
		if (this.gravity != gravity)
		{
			this.gravity = gravity;
			requestLayoutIfNeeded();
		}
	}

}
