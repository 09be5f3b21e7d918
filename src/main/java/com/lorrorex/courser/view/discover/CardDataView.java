/*
 * Shows a discover card: an icon loaded from a URL with a local fallback drawable, the card name
 * and description, and a badge with a new-post count. Children are bound in onFinishInflate, so
 * setData, updateIndicator and setShowLongDivider need inflation to be done first. The badge
 * depends on the flag set by setIsPublicCafeHouse. While that flag is false, the badge stays
 * invisible whatever count arrives.
 */
package com.lorrorex.courser.view.discover;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrorex.courser.model.contact.CardData;
import com.lorrorex.courser.util.ImageLoaderHelper;
import com.lorrorex.xshchkt.R;

public class CardDataView extends RelativeLayout {


    private TextView titleView, contentView;

    private ImageView icon;

    private CardData data;

    private View longDivider, shortDivider;

    /**
     * new post message indicator
     */
    private View indicatorContainer;

    private TextView indicatorNum;

    /**
     * the new post message indicator is only shown when this is true
     */
    private boolean isPublicCafeHouse;

    public CardDataView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CardDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CardDataView(Context context) {
        super(context);
    }

    private void initViews() {
        icon = (ImageView) findViewById(R.id.carddataview_discover_icon);
        titleView = (TextView) findViewById(R.id.carddataview_discover_title);
        contentView = (TextView) findViewById(R.id.carddataview_discover_content);
        longDivider = findViewById(R.id.long_divider);
        shortDivider = findViewById(R.id.short_divider);

        indicatorContainer = findViewById(R.id.new_post_message_indicator_container);
        indicatorNum = (TextView) findViewById(R.id.new_post_message_indicator_num);
    }

    private void updateViews() {
        // A null card leaves the previous icon and texts in place rather than clearing them.
        if (data != null) {
            // A card without an icon object passes a null URL, with the coffee drawable as the
            // fallback resource.
            ImageLoaderHelper.getInstance()
                    .displayImage(icon,
                                   data.getCardIcon() != null ? data.getCardIcon().url : null,
                                   R.drawable.discovery_coffee_icon);
            titleView.setText(data.getCardName());
            contentView.setText(data.getCardDescription());

        }
    }

    /**
     * Shows the badge only for a public cafe house, with enabled true and a positive count. Every
     * other case makes it INVISIBLE, so it still keeps its space in the layout.
     */
    public void updateIndicator(boolean enabled, int num) {
        if (isPublicCafeHouse) {
            if (enabled && num > 0) {
                indicatorContainer.setVisibility(VISIBLE);
                // Counts above 99 are capped in the text, so 150 shows "99+".
                if (num > 99) {
                    indicatorNum.setText("99+");
                } else {
                    indicatorNum.setText("" + num);
                }

                int oneDigitWidth = getResources().getDimensionPixelSize(
                        R.dimen.view_shared_tabbar_indicator_one_digit_width);
                int twoDigitWidth = getResources().getDimensionPixelSize(
                        R.dimen.view_shared_tabbar_indicator_two_digit_width);
                int threeDigitWidth = getResources().getDimensionPixelSize(
                        R.dimen.view_shared_tabbar_indicator_three_digit_width);
                int height = getResources().getDimensionPixelSize(
                        R.dimen.view_shared_tabbar_indicator_height);

                int finalWidth;
                // Width follows the digit count: 7 gets the one-digit width, 42 the two-digit
                // width, and 150 (shown as 99+) the three-digit width. num is already positive
                // here, so the num >= 0 test always holds.
                if (num >= 10) {
                    if (num >= 0 && num <= 99) {
                        finalWidth = twoDigitWidth;
                    } else {
                        finalWidth = threeDigitWidth;
                    }
                } else {
                    finalWidth = oneDigitWidth;
                }

                // The container must already have layout params from its parent. Width and height
                // are overwritten and set again so the new size is applied.
                ViewGroup.LayoutParams params = indicatorContainer.getLayoutParams();
                params.width = finalWidth;
                params.height = height;
                indicatorContainer.setLayoutParams(params);

            } else {
                indicatorContainer.setVisibility(INVISIBLE);
            }
        } else {
            indicatorContainer.setVisibility(INVISIBLE);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    public void setData(CardData data) {
        this.data = data;
        updateViews();
    }

    public void setIsPublicCafeHouse(boolean isPublicCafeHouse) {
        this.isPublicCafeHouse = isPublicCafeHouse;
        // Before inflation only the flag is stored. Turning the flag on does not show the badge;
        // updateIndicator must still be called.
        if (indicatorContainer != null) {
            if (!this.isPublicCafeHouse) {
                indicatorContainer.setVisibility(INVISIBLE);
            }
        }
    }

    /**
     * Exactly one of the two dividers is visible at a time.
     */
    public void setShowLongDivider(boolean show) {
        longDivider.setVisibility(show ? VISIBLE : GONE);
        shortDivider.setVisibility(show ? GONE : VISIBLE);
    }
}
