/*
 * Adapts the shared fans list to sit under a banner, giving it an empty banner-height Space as
 * header and shifting each row's offset by the banner and title bar heights. The shared
 * FansAdapter is named in full because this package declares its own FansAdapter.
 */
package com.lorrorex.courser.adapter.teacher;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Space;

import com.lorrorex.xshchkt.R;

public class FansBannerAdapter extends com.lorrorex.courser.adapter.shared.FansAdapter {
    public FansBannerAdapter(Context context) {
        super(context);
    }

    @Override
    protected View getHeaderView(View convertView) {
        Space space;
        if (convertView == null || !(convertView instanceof Space)) {
            space = new Space(context);
            space.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    context.getResources().getDimensionPixelSize(R.dimen.teacher_main_banner_height)));
        } else {
            space = (Space) convertView;
        }
        return space;
    }

    public int getFansItemOffset(int position) {
        // With a 200 px banner, 50 px title bar and 60 px rows, position 2 lies at 370 px.
        return getViewCount() + getTitleBarHeight()+
                position * context.getResources().getDimensionPixelSize(R.dimen.fans_item_view_height);
    }

    @Override
    public int getViewCount() {
        return context.getResources().getDimensionPixelSize(R.dimen.teacher_main_banner_height);
    }
}
