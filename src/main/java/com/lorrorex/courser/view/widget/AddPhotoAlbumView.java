/*
 * Lays out its children in a fixed grid of equal square cells separated by a density-scaled gap,
 * and keeps the add cell as the last child after every rebuild. setAdapter stores the adapter and
 * rebuilds at once. refresh asks the adapter for each cell's view, passing back the view it gave
 * for the same position last time, then re-adds the add cell. onMeasure and onLayout both derive
 * the cell side from the width through cellSize, so their layouts agree.
 */
package com.lorrorex.courser.view.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of square photo cells, four to a row, built from an adapter and followed by an "add" cell.
 * The grid is rebuilt from the adapter on refresh(); a tap on the add cell goes to the listener.
 */
public class AddPhotoAlbumView extends ViewGroup {
    /**
     * Drives the cell size, the row count and each child's column and row.
     */
    private static final int COLUMNS = 4;

    private ListAdapter adapter;
    private OnItemActionListener listener;
    /**
     * Adapter views from the last refresh, indexed by position, to be handed back as convert
     * views; the add cell is not in this list.
     */
    private final List<View> itemViews = new ArrayList<View>();
    private final TextView addCell;
    private final int spacing;

    public interface OnItemActionListener {
        void onAddClick();
    }

    public AddPhotoAlbumView(Context context) {
        this(context, null);
    }

    public AddPhotoAlbumView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AddPhotoAlbumView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 8 dp in pixels, e.g. 16 at density 2; used only between cells, not around the edges.
        spacing = (int) (8 * getResources().getDisplayMetrics().density);
        addCell = new TextView(context);
        addCell.setText("+");
        addCell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
        addCell.setTextColor(0xFF888888);
        addCell.setGravity(Gravity.CENTER);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xFFEEEEEE);
        background.setStroke((int) getResources().getDisplayMetrics().density, 0xFFCCCCCC);
        addCell.setBackgroundDrawable(background);
        addCell.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAddClick();
                }
            }
        });
        // Added here so the grid shows the add cell even before any adapter is set.
        addView(addCell);
    }

    public void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
        refresh();
    }

    public void setOnItemActionListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    /**
     * Rebuilds the cells from the adapter, reusing the previous cell views as convert views.
     */
    public void refresh() {
        // This also removes the add cell, which is re-added at the end so it always stays the last
        // child.
        removeAllViews();
        // A null adapter gives no photo cells, leaving only the add cell.
        int count = adapter == null ? 0 : adapter.getCount();
        List<View> views = new ArrayList<View>(count);
        for (int i = 0; i < count; i++) {
            // Positions beyond the previous count pass null, so the adapter creates a new view for
            // them.
            View convertView = i < itemViews.size() ? itemViews.get(i) : null;
            View view = adapter.getView(i, convertView, this);
            views.add(view);
            addView(view);
        }
        // The old list is replaced only after the loop, because the loop reads convert views from
        // it.
        itemViews.clear();
        itemViews.addAll(views);
        addView(addCell);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int cell = cellSize(width);
        int cellSpec = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY);
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            getChildAt(i).measure(cellSpec, cellSpec);
        }
        // Rounds up: four photos plus the add cell make 5 children, and (5 + 3) / 4 = 2 rows.
        int rows = (count + COLUMNS - 1) / COLUMNS;
        // E.g. 2 rows of 108 px cells with a 16 px gap give 232 px plus padding; Math.max keeps
        // the gap term at 0 when there are no rows.
        int height = getPaddingTop() + getPaddingBottom() + rows * cell + Math.max(0, rows - 1) * spacing;
        // The width is taken from the spec size in any mode, while resolveSize lets an exact or
        // at-most parent height limit the content height.
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cell = cellSize(r - l);
        for (int i = 0, count = getChildCount(); i < count; i++) {
            // Child i goes to column i % 4 and row i / 4, so child 5 sits in column 1 of row 1.
            int left = getPaddingLeft() + (i % COLUMNS) * (cell + spacing);
            int top = getPaddingTop() + (i / COLUMNS) * (cell + spacing);
            getChildAt(i).layout(left, top, left + cell, top + cell);
        }
    }

    private int cellSize(int width) {
        // E.g. width 480, no padding, spacing 16: inner = 480 - 48 = 432, so cells are 108 px;
        // integer division leaves any remainder unused at the right.
        int inner = width - getPaddingLeft() - getPaddingRight() - (COLUMNS - 1) * spacing;
        return Math.max(0, inner / COLUMNS);
    }
}
