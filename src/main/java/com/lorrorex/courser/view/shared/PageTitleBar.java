/*
 * A title bar that inflates its own layout, reads title padding and margin from XML attributes,
 * and builds one row per title when setTitles is called. Each row's TitleItem holds its views and
 * is stored as the row's tag, so the click, selection and icon methods find it by child index. A
 * click on an unselected title moves the selection unless lock was called, and it always tells the
 * OnTitleClickListener. getCurrentSelectedTitle and setSelectedIndex read titles directly, so
 * setTitles must be called before them.
 */
package com.lorrorex.courser.view.shared;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrorex.xshchkt.R;

/**
 * 
 * 页面的头部标题栏
 *
 */
public class PageTitleBar extends RelativeLayout {

    public interface OnTitleClickListener {

        /**
         * Receives the clicked index whenever it differs from the selected one, even while locked.
         */
        void onTitleSelected(int newIndex);
    }

    private String[] titles;

    /**
     * Stored unchecked by setTitles, so it can point past the titles, in which case no row is
     * marked selected.
     */
    private int selectedIndex;

    private TitleItem selectedItem;

    private LinearLayout titleContainer;

    /**
     * Once set, clicks no longer change the selection and only notify the listener.
     */
    private boolean locked;

    /** 标题的padding */
    private float titlePadding = 0;

    private float titleMargin = 0;

    /**
     * Views of one row plus its position; it is kept as the row view's tag.
     */
    class TitleItem {
        LinearLayout row;

        TextView titleView;

        ImageView selectedIndicator;

        ImageView iconView;

        int index;
    }

    private OnTitleClickListener onTitleClickListener;

    private View contentView;

    public PageTitleBar(Context context) {
        super(context);
        init(context, null);
    }

    public PageTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public PageTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        View.inflate(getContext(), R.layout.view_shared_pagetitlebar, this);
        this.titleContainer = (LinearLayout) this.findViewById(R.id.page_title_bar_container);
        this.contentView = this.findViewById(R.id.rl_content);

        // The title padding defaults to 0 and the margin to the shared dimension.
        TypedArray defaultAttr = context.obtainStyledAttributes(attrs, R.styleable.PageTitleBar);
        this.titlePadding = defaultAttr.getDimension(R.styleable.PageTitleBar_ptbTitlePadding, 0);
        this.titleMargin = defaultAttr.getDimension(R.styleable.PageTitleBar_ptbTitleMargin, context.getResources()
                .getDimensionPixelSize(R.dimen.view_shared_pagetitlebar_margin));
        defaultAttr.recycle();
    }

    /**
     * A click on the selected title is ignored entirely, including the listener.
     */
    private void onTitleItemClick(View view) {
        TitleItem item = (TitleItem) view.getTag();
        if (this.selectedIndex != item.index) {
            if (!locked) {
                // populateTitles sets selectedItem only when the selectedIndex passed to
                // setTitles is within titles.
                if (this.selectedItem != null
                        && this.selectedItem.selectedIndicator.getVisibility() == View.VISIBLE) {
                    this.selectedItem.selectedIndicator.setVisibility(View.INVISIBLE);
                }
                this.selectTitle(item.index);
            }
            if (onTitleClickListener != null) {
                onTitleClickListener.onTitleSelected(item.index);
            }
        }
    }

    /**
     * A null item is ignored; text colors come from color resources.
     */
    private void updateItemState(TitleItem item, boolean isSelected) {
        if (item != null) {
            if (isSelected) {
                item.titleView.setTextColor(this.getContext().getResources().getColor(R.color.page_title_bar_selected_text_color));
                item.selectedIndicator.setVisibility(View.VISIBLE);

            } else {
                item.titleView.setTextColor(this.getContext().getResources().getColor(R.color.page_title_bar_normal_text_color));
                item.selectedIndicator.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * A null or empty titles array leaves the bar with no rows.
     */
    private void populateTitles() {
        this.titleContainer.removeAllViews();

        if (this.titles == null || this.titles.length == 0) {
            return;
        }

        int index = 0;
        TitleItem item;

        for (String title : titles) {
            item = new TitleItem();

            View titleView = View.inflate(this.getContext(), R.layout.view_shared_pagetitlebarrow, null);
            item.row = (LinearLayout) titleView.findViewById(R.id.title_layout);
            item.titleView = (TextView) titleView.findViewById(R.id.title_textview);
            item.iconView = (ImageView) titleView.findViewById(R.id.indicator_title_icon);
            item.selectedIndicator = (ImageView) titleView.findViewById(R.id.indicator_selected_imageview);
            item.titleView.setText(title);

            this.updateItemState(item, index == this.selectedIndex);

            if (index == this.selectedIndex) {
                item.selectedIndicator.setVisibility(View.VISIBLE);
            }

            item.index = index;

            titleView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    onTitleItemClick(v);
                }
            });
            titleView.setTag(item);

            if (index == this.selectedIndex) {
                this.selectedItem = item;
            }

            LinearLayout.LayoutParams titleParams = null;
            // Positive padding or a margin of zero or less gives equal weighted rows. Otherwise
            // rows wrap their content, with the margin before every row except the first; for
            // example, a padding of 0 and a margin of 16 put 16px between rows.
            if (this.titlePadding > 0 || this.titleMargin <= 0) {
                titleParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
            } else {
                titleParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                if (index != 0) {
                    titleParams.leftMargin = (int) this.titleMargin;
                }
            }
            this.titleContainer.addView(titleView, index, titleParams);
            // Padding becomes the left margin of the first row and the right margin of the last; a
            // single title gets only the left margin.
            if (this.titlePadding > 0) {
                if (index == 0) {
                    ((LinearLayout.LayoutParams) titleView.getLayoutParams()).leftMargin = (int) this.titlePadding;
                } else {
                    if (index == this.titles.length - 1 && index > 0) {
                        ((LinearLayout.LayoutParams) titleView.getLayoutParams()).rightMargin = (int) this.titlePadding;
                    }
                }
            }

            index++;
        }
    }

    public void lock() {
        this.locked = true;
    }

    /**
     * An index at or beyond the row count is ignored; the icon is hidden while keeping its space.
     */
    public void hideIndicator(int index) {
        if (this.titleContainer != null && this.titleContainer.getChildCount() > index) {
            View child = this.titleContainer.getChildAt(index);
            if (child != null) {
                TitleItem item = (TitleItem) child.getTag();
                item.iconView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * imgId is a drawable resource id, shown in the row's icon slot.
     */
    public void showIndicator(int index, int imgId) {
        if (this.titleContainer != null && this.titleContainer.getChildCount() > index) {
            View child = this.titleContainer.getChildAt(index);
            if (child != null) {
                TitleItem item = (TitleItem) child.getTag();
                item.iconView.setVisibility(View.VISIBLE);
                item.iconView.setImageResource(imgId);
            }
        }
    }

    /**
     * 设置所有的标题
     * 
     * @param titles
     * @param selectedIndex
     */
    public void setTitles(String[] titles, int selectedIndex) {
        // Rows are rebuilt at once, and title padding or margin changes take effect only here.
        this.titles = titles;
        this.selectedIndex = selectedIndex;
        this.populateTitles();
    }

    public void selectTitle(int titleIndex) {
        if (this.titles == null || this.titles.length == 0) {
            // No title from start.
            return;
        }

        if (titleIndex < 0 || titleIndex >= this.titles.length) {
            // Out of index.
            return;
        }

        if (titleIndex == this.selectedIndex) {
            // Same index.
            return;
        }

        // The old row is unselected before the new one is looked up by its tag. If titleIndex has
        // no row yet, selectedIndex is kept and the old item is marked selected again.
        if (this.selectedItem != null && this.selectedItem.selectedIndicator != null
                && this.selectedItem.selectedIndicator.getVisibility() == View.VISIBLE) {
            this.selectedItem.selectedIndicator.setVisibility(View.INVISIBLE);
        }
        this.updateItemState(this.selectedItem, false);
        if (this.titleContainer != null && titleIndex < this.titleContainer.getChildCount()) {
            this.selectedItem = (TitleItem) titleContainer.getChildAt(titleIndex).getTag();
            this.selectedIndex = titleIndex;
        }
        this.updateItemState(this.selectedItem, true);
    }

    public int getCurrentSelectedTitle() {
        // An out-of-range stored index is reported as 0.
        if (this.selectedIndex < 0 || this.selectedIndex >= this.titles.length) {
            return 0;
        }
        return this.selectedIndex;
    }

    public void setContentBackgroundColor(int colorId) {
        // colorId is a resource id handed to setBackgroundResource, not a color value.
        this.contentView.setBackgroundResource(colorId);
    }

    public void setOnTitleClickListener(OnTitleClickListener onTitleClickListener) {
        this.onTitleClickListener = onTitleClickListener;
    }

    public void setSelectedIndex(int index) {
        // Indices outside the titles are ignored; selectTitle checks the range again.
        if (index >= 0 && index < this.titles.length) {
            selectTitle(index);
        }
    }

    /**
     * 设置显示之间的padding距离 
     */
    public void setTitlePadding(float titlePadding) {
        // Not applied to existing rows; it only matters on the next setTitles.
        this.titlePadding = titlePadding;
    }
}
