/*
 * Renders one vote option as a row with text, a background color and a checkbox, and keeps the
 * bound PostOption's isChecked in step with that checkbox. The subviews are looked up in
 * onFinishInflate, so the view must come from layout inflation before setData is called. While the
 * row is enabled, a tap on the row toggles the checkbox by code and a tap on the checkbox toggles
 * it natively. Either way, the listener is then handed the checkbox itself.
 */
package com.lorrorex.courser.view.coffeehouse;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrorex.courser.model.contact.PostOption;
import com.lorrorex.xshchkt.R;

public class PostOptionItemView extends RelativeLayout implements View.OnClickListener {

    public interface OptionClickListener {
        void onOptionClicked(View view);
    }

    private PostOption option;
    private int backgroundColor;//设置选项背景色
    /**
     * When false, onClick returns at once, so neither a toggle nor the listener call happens;
     * setData overwrites this value on every bind.
     */
    private boolean enabled = true;
    private TextView contentText;
    private CheckBox checkBox;
    private View contentContainer;
    private OptionClickListener clickListener;

    public PostOptionItemView(Context context) {
        super(context);
    }

    public PostOptionItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void initViews() {
        contentText = (TextView) findViewById(R.id.post_option_content);
        checkBox = (CheckBox) findViewById(R.id.post_option_checkbox);
        contentContainer = findViewById(R.id.post_option_content_container);
        setOnClickListener(this);
        checkBox.setOnClickListener(this);
    }

    /**
     * Binds only when there is an option with non-empty content, so otherwise a reused row keeps
     * what it showed before. The change listener is attached before setChecked, so setting the
     * initial state writes that same value back into the option. The listener reads the option
     * field at call time, so it always updates the option that is bound now.
     */
    private void bindData() {
        if (option != null && !TextUtils.isEmpty(option.option_content)) {
            contentText.setText(option.option_content);
            contentContainer.setBackgroundColor(backgroundColor);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (option != null) {
                        option.isChecked = isChecked;
                    }
                }
            });
            checkBox.setEnabled(enabled);
            checkBox.setChecked(option.isChecked);
        }
    }

    public void setData(PostOption data, int backgroundColor, boolean enabled, OptionClickListener l) {
        option = data;
        this.backgroundColor = backgroundColor;
        this.clickListener = l;
        this.enabled = enabled;
        bindData();
    }

    public CheckBox getOptionCheckBox() {
        return checkBox;
    }

    public String getOptionKey() {
        return option == null ? null : String.valueOf(option.option_id);
    }

    @Override
    public void onClick(View v) {
        if (enabled) {
            switch (v.getId()) {
                // The CheckBox has already toggled itself on its own click, so only taps elsewhere
                // on the row need the manual toggle below.
                case R.id.post_option_checkbox:
                    break;
                default:
                    checkBox.setChecked(!checkBox.isChecked());
                    break;
            }
        } else {
            return;
        }

        if (clickListener != null) {
            clickListener.onOptionClicked(checkBox);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        clickListener = null;
        super.onDetachedFromWindow();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }
}
