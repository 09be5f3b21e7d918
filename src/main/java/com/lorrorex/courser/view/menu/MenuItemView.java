/*
 * Draws one side-menu entry made of an icon, a title, a new-item marker and a selection indicator.
 * The icon and title come from the menuIcon and menuTitle XML attributes, which init reads before
 * inflating the layout. Callers toggle the marker and indicator later.
 */
package com.lorrorex.courser.view.menu;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrorex.xshchkt.R;

/**
 * Description: 单个菜单项条目
 */
public class MenuItemView extends RelativeLayout {

    private View selectedStatusView;
    private Button iconButton;
    private TextView titleText;
    private int iconResId;
    private String titleString;
    private ImageView newTipView;

    public MenuItemView(Context context) {
        super(context);
        // Built without attributes, the entry has no icon and a null title.
        init(context, null);
    }

    public MenuItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public MenuItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MenuItemView);
            // Defaults to 0 when the attribute is missing, which init treats as no icon.
            iconResId = a.getResourceId(R.styleable.MenuItemView_menuIcon, 0);
            titleString = a.getString(R.styleable.MenuItemView_menuTitle);
            a.recycle();
        }
        // attachToRoot true makes this view the parent, so the children can be found right after.
        LayoutInflater.from(context).inflate(R.layout.view_menu_menuitemview, this, true);
        selectedStatusView = findViewById(R.id.view_menu_menuitemview_selected_status);
        iconButton = (Button) findViewById(R.id.view_menu_menuitemview_icon);
        titleText = (TextView) findViewById(R.id.view_menu_menuitemview_title);
        newTipView = (ImageView) findViewById(R.id.view_menu_menuitemview_new_tip);

        // Only a positive resource id replaces the button background; 0 leaves the layout's own.
        if(iconResId > 0)
            iconButton.setBackgroundResource(iconResId);
        titleText.setText(titleString);
    }

    public void showNewTip() {
        newTipView.setVisibility(VISIBLE);
    }

    public void hideNewTip() {
        // INVISIBLE keeps the tip's space in the layout, unlike the GONE used for the selection
        // indicator.
        newTipView.setVisibility(INVISIBLE);
    }

    @Override
    public void setSelected(boolean selected) {
        // Shows the indicator strip when selected and removes it from layout otherwise.
        selectedStatusView.setVisibility(selected ? VISIBLE: GONE);
    }
}
