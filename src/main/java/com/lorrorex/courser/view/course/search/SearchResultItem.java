/*
 * Shows one search result row: an optional title with a divider, above a left-right description
 * row that has a trailing arrow image which can be hidden. Child views are looked up in
 * onFinishInflate, so setData and the divider setters work only after inflation. setData stores
 * its three values and then redraws the whole row from them.
 */
package com.lorrorex.courser.view.course.search;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrorex.courser.view.shared.LeftRightView;
import com.lorrorex.xshchkt.R;

public class SearchResultItem extends LinearLayout {

    private TextView titleView;

    private LeftRightView desView;

    private String title;

    private String subtitle;

    private View dividerView;

    private boolean arrowVisible;

    public SearchResultItem(Context context) {
        super(context);
    }

    public SearchResultItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchResultItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Finds children by id, so the layout must already be inflated into this view. The
     * description's left text is held to one line and ends in an ellipsis when it is too long.
     */
    private void initViews() {
        titleView = (TextView) findViewById(R.id.search_title_text);
        desView = (LeftRightView) findViewById(R.id.search_des_view);
        dividerView = findViewById(R.id.divider_view);
        desView.setImageRes(R.drawable.list_arrow);
        TextView text = (TextView) desView.getLeftView();
        text.setSingleLine(true);
        text.setEllipsize(TextUtils.TruncateAt.END);
    }

    private void updateViews() {
        // An empty or null title hides both the title and the divider, so the row shows only the
        // description.
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
            setDividerVisible(false);

        } else {
            titleView.setVisibility(View.VISIBLE);
            setDividerVisible(true);
            titleView.setText(title);
        }
        desView.setLeftText(subtitle);
        desView.setImageVisible(arrowVisible);
    }

    public void setData(String title, String subtitle, boolean arrowVisible) {
        this.title = title;
        this.subtitle = subtitle;
        this.arrowVisible = arrowVisible;
        updateViews();
    }

    /**
     * 设置整个cell下端的线性图形
     */
    public void setBottomDividerVisible(boolean visible) {
        // The view is looked up on each call rather than cached in initViews.
        findViewById(R.id.bottom_divider_view).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setDividerVisible(boolean visible) {
        dividerView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child lookup waits until inflation finishes, which is why the constructors do not do it.
        initViews();
    }
}
