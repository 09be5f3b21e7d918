/*
 * Renders one share-grid cell as an icon above a title, and setData styles it from a
 * SharedPlatInfo. The enable flag picks the drawable and sets half or full opacity on both icon
 * and text, while the current orientation picks white text in landscape and gray in portrait.
 */
package com.lorrorex.courser.view.shared;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrorex.courser.bean.SharedPlatInfo;
import com.lorrorex.xshchkt.R;

public class SharedItemView extends RelativeLayout {
    private ImageView iconView;
    private TextView titleView;

    public SharedItemView(Context context) {
        super(context);
        initViews();
    }

    public SharedItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public SharedItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_shared_item_view, this);
        iconView = (ImageView) findViewById(R.id.shared_item_icon_imageview);
        titleView = (TextView) findViewById(R.id.shared_item_title_text);
    }

    public void setData(SharedPlatInfo info) {
        // An enabled entry shows sharedImage; a disabled one shows disenableImage.
        iconView.setImageResource(info.enable ? info.sharedImage : info.disenableImage);
        titleView.setText(info.sharedTitle);

        // setImageAlpha exists from API 16 on; older devices fall back to setAlpha(int), both
        // taking 0 to 255, so 127 is about half opacity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            iconView.setImageAlpha(info.enable ? 255 : 127);
        } else {
            iconView.setAlpha(info.enable ? 255 : 127);
        }

        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            // A 7f alpha prefix dims disabled text to about half while keeping the same base color
            // as the enabled text.
            titleView.setTextColor(info.enable ? Color.parseColor("#ffffff") : Color.parseColor("#7fffffff"));
        }else {
            titleView.setTextColor(info.enable ? Color.parseColor("#6a6a6a") : Color.parseColor("#7f6a6a6a"));
        }
    }
}
