/*
 * Shows one day cell of a check-in strip: a day label plus a sign-in icon whose image and text
 * colour depend on that day's state. Children are bound in onFinishInflate, and setData applies a
 * CheckInData to them, skipping null.
 */
package com.lorrorex.courser.view.mylexue;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrorex.courser.model.contact.CheckInData;
import com.lorrorex.xshchkt.R;

/**
 * Description: 签到单个日期
 */
public class CheckInItemView extends LinearLayout {

    private ImageView signImage;
    private TextView dayText;

    public CheckInItemView(Context context) {
        super(context);
    }

    public CheckInItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckInItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void initViews() {
        signImage = (ImageView) findViewById(R.id.signinitemview_sign_img);
        dayText = (TextView) findViewById(R.id.signinitemview_sign_txt);
    }

    /**
     * 更新签到和文字的状态
     */
    private void updateState(CheckInData checkInData) {
        // The day label is set before the state switch, so it updates for every state code.
        dayText.setText(checkInData.getDay());
        // getLineSign is an integer state code. 0 and 1 have their own icon, and only 1 uses the
        // checked-in text colour.
        switch (checkInData.getLineSign()) {
            case 0:
                //未签到
                signImage.setImageResource(R.drawable.studycenter_not_sign_in);
                dayText.setTextColor(getResources().getColor(R.color.study_center_text_uncheck_in));
                break;
            case 1:
                //今天，签到
                signImage.setImageResource(R.drawable.studycenter_sign_today_icon);
                dayText.setTextColor(getResources().getColor(R.color.study_center_text_check_in));
                break;
            // Code 2 and any unknown code render the same way, with the after-time icon and the
            // unchecked colour.
            case 2:
                signImage.setImageResource(R.drawable.studycenter_sign_in_aftertime);
                dayText.setTextColor(getResources().getColor(R.color.study_center_text_uncheck_in));
                break;
            default:
                signImage.setImageResource(R.drawable.studycenter_sign_in_aftertime);
                dayText.setTextColor(getResources().getColor(R.color.study_center_text_uncheck_in));
                break;
        }
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    public void setData(CheckInData info) {
        // Null data leaves the cell as it was.
        if (info != null) {
            updateState(info);
        }
    }
}
