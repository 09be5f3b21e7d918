/*
 * Shows one EntryItem as a cell with an icon, a name and a new-badge, whose child views are looked
 * up in onFinishInflate. setData stores the item and rebinds it. A null item leaves the cell as it
 * was, while an item without a name hides the cell. An icon load is skipped when the view's tag
 * already holds the same URL.
 */
package com.lorrorex.courser.view.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantemex.FrescoImageLoader;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lorrorex.courser.model.contact.EntryItem;
import com.lorrorex.courser.model.contact.ImageInfo;
import com.lorrorex.xshchkt.R;

import org.apache.http.util.TextUtils;

public class HomeGridItemView extends LinearLayout {
    private View entryView;
    private SimpleDraweeView icon;
    private TextView name;
    private View newBadge;
    
    private EntryItem entryItem;

    public HomeGridItemView(Context context) {
        super(context);
    }

    public HomeGridItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HomeGridItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Reuses the first-slot ids of the home entry layout, so this cell's layout must define them
     * or the later bind fails on null views.
     */
    private void initViews() {
        entryView = findViewById(R.id.homefragment_enter_first_item);
        icon = (SimpleDraweeView) findViewById(R.id.homefragment_enter_first_item_icon);
        name = (TextView) findViewById(R.id.homefragment_enter_first_item_name);
        newBadge = findViewById(R.id.homefragment_enter_first_item_new);
    }

    private void loadIcon(SimpleDraweeView iconView, ImageInfo imageInfo, String iconTag) {
        if (iconView != null && !TextUtils.isEmpty(iconTag) && imageInfo != null) {
            // The URL last loaded is kept under image_loader_tag_key; an absent or different tag
            // triggers a new load, so binding the same item twice loads its icon once. Unlike
            // HomeEntryView, an empty URL is not filtered out here.
            if(iconView.getTag(R.id.image_loader_tag_key) == null ||
                    !iconView.getTag(R.id.image_loader_tag_key).equals(imageInfo.url)){
                new FrescoImageLoader.Builder(getContext(), iconView, imageInfo.url).setScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                        .build();
                iconView.setTag(R.id.image_loader_tag_key, imageInfo.url);
            }
        }
    }

    private void bindEntry(EntryItem item, View itemView, SimpleDraweeView iconView,
                           TextView nameView, View newFlagView) {
        // Reached only through refresh, which filters null items, so in practice this branch
        // decides on the name alone: a nameless item hides the whole cell.
        if (item != null && 
                !TextUtils.isEmpty(item.getEntryName())) {
            newFlagView.setVisibility(item.isHasNew() ? VISIBLE : GONE);
            itemView.setVisibility(VISIBLE);
            nameView.setText(item.getEntryName());
            loadIcon(iconView, item.getEntryIcon(), item.getForward());
        } else {
            itemView.setVisibility(GONE);
        }
    }
    
    private void refresh(){
        // Does nothing for null, so setData(null) keeps the previous content visible.
        if(entryItem != null){
            bindEntry(entryItem, entryView, icon, name, newBadge);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    public void setData(EntryItem entryItem) {
        this.entryItem = entryItem;
        refresh();
    }
}
