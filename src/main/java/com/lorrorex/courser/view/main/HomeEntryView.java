/*
 * Shows up to four fixed home entry slots, each with an icon, a name and a new-badge, filled from
 * a list of EntryItem. onFinishInflate looks up the slots and wires one shared click listener.
 * bindEntries stores the list, falling back to EntryRouter.buildHomeEntries when it is null or
 * empty, and binds slot i to item i. A click reads the EntryItem stored as the slot's tag, opens
 * it through EntryRouter.openForward, then rebinds the stored list to refresh the slots.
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
import com.lorrorex.courser.util.EntryRouter;
import com.lorrorex.xshchkt.R;

import java.util.List;

import org.apache.http.util.TextUtils;

public class HomeEntryView extends LinearLayout {
    private View firstItem;
    private SimpleDraweeView firstIcon;
    private TextView firstName;
    private View firstNew;

    private View secondItem;
    private SimpleDraweeView secondIcon;
    private TextView secondName;
    private View secondNew;

    private View thirdItem;
    private SimpleDraweeView thirdIcon;
    private TextView thirdName;
    private View thirdNew;

    private View fourthItem;
    private SimpleDraweeView fourthIcon;
    private TextView fourthName;
    private View fourthNew;

    private List<EntryItem> entryItems;

    public HomeEntryView(Context context) {
        super(context);
    }

    public HomeEntryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Runs from onFinishInflate, so the slot ids must exist among the inflated children; a missing
     * id leaves a null field that fails at setOnClickListener. The final bind with null makes the
     * slots start from the EntryRouter default list.
     */
    private void initViews() {
        firstItem = findViewById(R.id.homefragment_enter_first_item);
        firstIcon = (SimpleDraweeView) findViewById(R.id.homefragment_enter_first_item_icon);
        firstName = (TextView) findViewById(R.id.homefragment_enter_first_item_name);
        firstNew = findViewById(R.id.homefragment_enter_first_item_new);

        secondItem = findViewById(R.id.homefragment_enter_second_item);
        secondIcon = (SimpleDraweeView) findViewById(R.id.homefragment_enter_second_item_icon);
        secondName = (TextView) findViewById(R.id.homefragment_enter_second_item_name);
        secondNew = findViewById(R.id.homefragment_enter_second_item_new);

        thirdItem = findViewById(R.id.homefragment_enter_third_item);
        thirdIcon = (SimpleDraweeView) findViewById(R.id.homefragment_enter_third_item_icon);
        thirdName = (TextView) findViewById(R.id.homefragment_enter_third_item_name);
        thirdNew = findViewById(R.id.homefragment_enter_third_item_new);

        fourthItem = findViewById(R.id.homefragment_enter_fourth_item);
        fourthIcon = (SimpleDraweeView) findViewById(R.id.homefragment_enter_fourth_item_icon);
        fourthName = (TextView) findViewById(R.id.homefragment_enter_fourth_item_name);
        fourthNew = findViewById(R.id.homefragment_enter_fourth_item_new);

        firstItem.setOnClickListener(clickListener);
        secondItem.setOnClickListener(clickListener);
        thirdItem.setOnClickListener(clickListener);
        fourthItem.setOnClickListener(clickListener);

        bindEntries((List<EntryItem>) null);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Maps the clicked id back to its slot field; each case passes the same view that was
            // clicked, so the switch only filters out unknown ids.
            switch (view.getId()) {
                case R.id.homefragment_enter_first_item:
                    onEntryClicked(firstItem);
                    break;
                case R.id.homefragment_enter_second_item:
                    onEntryClicked(secondItem);
                    break;
                case R.id.homefragment_enter_third_item:
                    onEntryClicked(thirdItem);
                    break;
                case R.id.homefragment_enter_fourth_item:
                    onEntryClicked(fourthItem);
                    break;
                default:
                    break;
            }
        }
    };

    private void onEntryClicked(View view) {
        // The tag is set only by bindEntry for a slot whose item has a name, so a slot that was
        // never bound does nothing.
        if (view != null && view.getTag() != null && (view.getTag() instanceof EntryItem)) {
            EntryItem entryItem = (EntryItem) view.getTag();
            EntryRouter.openForward(getContext(), entryItem);
            // 点击之后重新绑定入口数据
            bindEntries(entryItems);
        }
    }

    private void loadIcon(SimpleDraweeView view, ImageInfo imageInfo, String iconTag) {
        // iconTag is the item's forward value, so an entry without a forward target or without an
        // image URL keeps whatever image the view already shows.
        if (view != null && !TextUtils.isEmpty(iconTag) && imageInfo != null && !TextUtils.isEmpty(imageInfo.url)) {
            new FrescoImageLoader.Builder(getContext(), view, imageInfo.url).setScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                    .build();
        }
    }

    /**
     * Example: a list of two named items shows the first two slots and hides the third and fourth,
     * while a null or empty list is replaced by the EntryRouter default before binding.
     */
    private void bindEntries(List<EntryItem> entries) {
        entryItems = entries;
        if (entryItems == null || entryItems.size() == 0) {
            // The null or empty argument itself is passed to the builder, and the builder's result
            // becomes the stored list used for binding and for later rebinds after clicks.
            entryItems = EntryRouter.buildHomeEntries(entries, getContext());
        }
        bindEntry(entryItems, 0, firstItem, firstIcon, firstName, firstNew);
        bindEntry(entryItems, 1, secondItem, secondIcon, secondName, secondNew);
        bindEntry(entryItems, 2, thirdItem, thirdIcon, thirdName, thirdNew);
        bindEntry(entryItems, 3, fourthItem, fourthIcon, fourthName, fourthNew);
    }

    private void bindEntry(List<EntryItem> entries, int index, View itemView, SimpleDraweeView iconView,
                           TextView nameView, View newFlagView) {
        // A slot is shown only when the index is in range, the item is non-null and its name is
        // non-empty; otherwise the whole slot is hidden, and being GONE it can no longer be
        // clicked even though its old tag is not cleared.
        if (entries.size() > index && entries.get(index) != null &&
                !TextUtils.isEmpty(entries.get(index).getEntryName())) {
            newFlagView.setVisibility(entries.get(index).isHasNew() ? VISIBLE : GONE);
            itemView.setVisibility(VISIBLE);
            // The tag is what onEntryClicked reads to route the click.
            itemView.setTag(entries.get(index));
            nameView.setText(entries.get(index).getEntryName());
            loadIcon(iconView, entries.get(index).getEntryIcon(), entries.get(index).getForward());
        } else {
            itemView.setVisibility(GONE);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    /**
     * An empty list behaves like null here and shows the default entries.
     */
    public void setEntryItems(List<EntryItem> entries) {
        bindEntries(entries);
    }
}
