package com.lorrorex.courser.view.shared;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrorex.xshchkt.R;

/**
 * Title bar of a page: a left button, the title and a right text button. A layout sets them with
 * android:text (the title), headBarLeftButton and headBarRightText; the right button is hidden
 * while it has no text. Taps reach the HeadBarClickListener as the button they stand for.
 */
public class HeadBar extends RelativeLayout {

    public enum HeadBarButton {
        Back, Left, Right, Menu, Share, Cancel, Close
    }

    public interface HeadBarClickListener {
        void onHeadBarClick(HeadBarButton button);
    }

    /**
     * The left button for each left button type: 0 none, 1 back, 2 left, 3 menu, 4 close,
     * 5 cancel, with its label.
     */
    private static final HeadBarButton[] LEFT_BUTTONS = {null, HeadBarButton.Back, HeadBarButton.Left,
            HeadBarButton.Menu, HeadBarButton.Close, HeadBarButton.Cancel};
    private static final String[] LEFT_LABELS = {"", "返回", "返回", "菜单", "关闭", "取消"};

    private TextView leftButton;
    private TextView titleText;
    private View rightContainer;
    private TextView rightText;
    private HeadBarButton leftButtonKind;
    private HeadBarClickListener clickListener;

    public HeadBar(Context context) {
        this(context, null);
    }

    public HeadBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public HeadBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_shared_headbar, this, true);
        leftButton = (TextView) findViewById(R.id.headbar_left_button);
        titleText = (TextView) findViewById(R.id.headbar_title);
        rightContainer = findViewById(R.id.headbar_right_container);
        rightText = (TextView) findViewById(R.id.headbar_right_text);

        if (getBackground() == null) {
            setBackgroundColor(0xFF1E88E5);
        }
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HeadBar);
        titleText.setText(a.getString(R.styleable.HeadBar_android_text));
        setLeftButtonType(a.getInt(R.styleable.HeadBar_headBarLeftButton, 1));
        String right = a.getString(R.styleable.HeadBar_headBarRightText);
        a.recycle();
        rightText.setText(right);
        rightContainer.setVisibility(TextUtils.isEmpty(right) ? View.GONE : View.VISIBLE);

        leftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyClick(leftButtonKind);
            }
        });
        rightContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyClick(HeadBarButton.Right);
            }
        });
    }

    private void notifyClick(HeadBarButton button) {
        if (clickListener != null) {
            clickListener.onHeadBarClick(button);
        }
    }

    public void setOnHeadBarClickListener(HeadBarClickListener listener) {
        this.clickListener = listener;
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    /**
     * 0 hides the left button; 1 back, 2 left, 3 menu, 4 close and 5 cancel show it as that
     * button.
     */
    public void setLeftButtonType(int type) {
        leftButtonKind = LEFT_BUTTONS[type];
        leftButton.setText(LEFT_LABELS[type]);
        leftButton.setVisibility(type == 0 ? View.GONE : View.VISIBLE);
    }

    public TextView getTitleTextView() {
        return titleText;
    }

    public TextView getRightTextView() {
        return rightText;
    }

    public View getRightBtnContainer() {
        return rightContainer;
    }
}
