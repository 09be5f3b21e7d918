/*
 * Draws one selectable filter option: an optional icon, the option name, a check mark, and top,
 * bottom and spacer lines. Which spacer shows depends on whether the element has a non-empty icon
 * URL: the with-image spacer when it does, the plain one when it does not. Children are bound in
 * onFinishInflate, so setData and setLineVisibility must come after inflation. setLineVisibility
 * reads the current data, so calling it after setData keeps the spacers matched to the icon.
 */
package com.lorrorex.courser.view.filter;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrorex.courser.model.contact.FilterElement;
import com.lorrorex.courser.util.ImageLoaderHelper;
import com.lorrorex.xshchkt.R;

public class FilterElementView extends RelativeLayout {

    private View iconContainer;

    private ImageView icon;

    private TextView titleView;

    private ImageView checkedIcon;

    private View topLine, bottomLine, bottomSpaceLine, bottomSpaceLineWithImage;

    private FilterElement data;

    public FilterElementView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FilterElementView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FilterElementView(Context context) {
        super(context);
    }

    // every element currently falls back to the same placeholder icon
    private int resolveIconRes(String regionName) {
        int iconRes = R.drawable.screen_default_icon;
        return iconRes;
    }

    private void initViews() {
        iconContainer = findViewById(R.id.view_filter_element_icon_container);
        icon = (ImageView) findViewById(R.id.view_filter_element_icon);
        titleView = (TextView) findViewById(R.id.view_filter_element_title);
        checkedIcon = (ImageView) findViewById(R.id.view_filter_element_checked);
        topLine = findViewById(R.id.view_filter_top_line);
        bottomLine = findViewById(R.id.view_filter_bottom_line);
        bottomSpaceLine = findViewById(R.id.view_filter_bottom_space_line);
        bottomSpaceLineWithImage = findViewById(R.id.view_filter_bottom_space_line_with_image);

    }

    private void updateViews() {
        if (data != null) {
            // The icon shows only when the element has an icon object with a non-empty URL.
            // Otherwise the whole icon container is hidden and the plain spacer is used.
            if (data.getElementIcon() != null && !TextUtils.isEmpty(data.getElementIcon().url)) {
                iconContainer.setVisibility(View.VISIBLE);
                ImageLoaderHelper.getInstance().displayImage(icon,
                        data.getElementIcon() == null ? null : data.getElementIcon().url,
                        resolveIconRes(data.getElementName()));
                bottomSpaceLine.setVisibility(View.GONE);
                bottomSpaceLineWithImage.setVisibility(View.VISIBLE);
            } else {
                iconContainer.setVisibility(View.GONE);
                bottomSpaceLine.setVisibility(View.VISIBLE);
                bottomSpaceLineWithImage.setVisibility(View.GONE);
            }

            titleView.setText(data.getElementName());
            // Selection drives both the title's selected state and the check mark. When nothing is
            // selected the mark is INVISIBLE, so its space is kept.
            titleView.setSelected(data.isSelected);
            checkedIcon.setVisibility(data.isSelected ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * The top and bottom lines follow the two flags directly.
     */
    public void setLineVisibility(boolean topLineVisible, boolean bottomLineVisible) {
        topLine.setVisibility(topLineVisible ? VISIBLE : GONE);
        bottomLine.setVisibility(bottomLineVisible ? VISIBLE : GONE);

        // With data set, the spacer choice repeats the icon rule from updateViews and ignores
        // bottomLineVisible. Without data, the plain spacer shows only when the bottom line is
        // hidden, and the with-image spacer is left as it was.
        if (data != null) {
            if (data.getElementIcon() != null && !TextUtils.isEmpty(data.getElementIcon().url)) {
                bottomSpaceLine.setVisibility(View.GONE);
                bottomSpaceLineWithImage.setVisibility(View.VISIBLE);
            } else {
                bottomSpaceLine.setVisibility(View.VISIBLE);
                bottomSpaceLineWithImage.setVisibility(View.GONE);
            }
        } else {
            bottomSpaceLine.setVisibility(bottomLineVisible ? GONE : VISIBLE);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    public void setData(FilterElement data) {
        this.data = data;
        updateViews();
    }
}
