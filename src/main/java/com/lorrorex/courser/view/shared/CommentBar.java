/*
 * A four-button filter bar for total, good, middle and bad comments that highlights the chosen
 * button and reports it as a CommentType. Every constructor inflates its own layout and wires the
 * buttons. A click maps the button to a type and passes it to setSelectView, which resets all four
 * buttons and highlights one. The listener is told afterwards.
 */
package com.lorrorex.courser.view.shared;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.lorrorex.courser.bean.CommentType;
import com.lorrorex.xshchkt.R;

/**
 * 条目的选择条。
 * 总评 好评 中评 差评
 */
public class CommentBar extends LinearLayout implements View.OnClickListener {

    /**
     * 总评的按钮。
     */
    private Button totalButton;

    /**
     * 好评的按钮。
     */
    private Button goodButton;

    /**
     * 中评的按钮。
     */
    private Button middleButton;

    /**
     * 差评的按钮。
     */
    private Button badButton;

    /**
     * 选择的回调接口。
     */
    private CommentSelectedListener selectedListener;

    public CommentBar(Context context) {
        super(context);

        initViews();
    }

    public CommentBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    public CommentBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initViews();
    }

    /**
     * 初始化view对象。
     */
    private void initViews() {
        // The layout is attached as children of this bar, which the findViewById calls below
        // depend on.
        LayoutInflater.from(getContext()).inflate(R.layout.view_shared_commentbar, this);

        totalButton = (Button)findViewById(R.id.commentbar_total);
        goodButton = (Button)findViewById(R.id.commentbar_good);
        middleButton = (Button)findViewById(R.id.commentbar_middle);
        badButton = (Button)findViewById(R.id.commentbar_bad);

        totalButton.setOnClickListener(this);
        goodButton.setOnClickListener(this);
        middleButton.setOnClickListener(this);
        badButton.setOnClickListener(this);
    }

    /**
     * 重置按钮背景和文字颜色。
     */
    public void resetButtons() {
        // Every button goes back to the selector background and the normal text color.
        // setSelectView relies on this so that only one button stays highlighted.
        int normalStrColor = getResources().getColor(R.color.course_comment_commentbar_normal);

        totalButton.setBackgroundResource(R.drawable.btn_commentbar_selector);
        goodButton.setBackgroundResource(R.drawable.btn_commentbar_selector);
        middleButton.setBackgroundResource(R.drawable.btn_commentbar_selector);
        badButton.setBackgroundResource(R.drawable.btn_commentbar_selector);

        totalButton.setTextColor(normalStrColor);
        goodButton.setTextColor(normalStrColor);
        middleButton.setTextColor(normalStrColor);
        badButton.setTextColor(normalStrColor);
    }

    @Override
    public void onClick(View view) {
        // Without a listener, clicks change nothing, not even the highlight.
        if (selectedListener != null) {
            CommentType commentType;
            switch (view.getId()) {
                case R.id.commentbar_middle:    //中评
                    commentType = CommentType.Middle;
                    break;
                case R.id.commentbar_bad:   //差评
                    commentType = CommentType.Bad;
                    break;
                case R.id.commentbar_good:  //好评
                    commentType = CommentType.Good;
                    break;
                // Total and any unknown id both map to Total.
                case R.id.commentbar_total: //总评
                default:
                    commentType = CommentType.Total;
                    break;
            }

            // The highlight is applied before the listener runs, so the listener sees the bar
            // already updated.
            setSelectView(commentType);

            selectedListener.onCommentSelected(commentType);
        }
    }

    /**
     * 设置评论选择监听器。
     * @param listener
     */
    public void setCommentSelectedListener(CommentSelectedListener listener) {
        this.selectedListener = listener;
    }

    /**
     * 设置视图选择。（总评 好评 中评 差评）
     */
    public void setSelectView(CommentType commentType) {
        // Resetting first removes the previous highlight. For example, going from Good to Bad
        // leaves only Bad with the pressed background and color.
        resetButtons();

        int pressStrColor = getResources().getColor(R.color.course_comment_commentbar_press);
        switch (commentType) {
            case Total:
                totalButton.setBackgroundResource(R.drawable.view_commentbar_blue_bg);
                totalButton.setTextColor(pressStrColor);
                break;
            case Good:
                goodButton.setBackgroundResource(R.drawable.view_commentbar_blue_bg);
                goodButton.setTextColor(pressStrColor);
                break;
            case Middle:
                middleButton.setBackgroundResource(R.drawable.view_commentbar_blue_bg);
                middleButton.setTextColor(pressStrColor);
                break;
            case Bad:
                badButton.setBackgroundResource(R.drawable.view_commentbar_blue_bg);
                badButton.setTextColor(pressStrColor);
                break;
            // Any other CommentType value highlights Total.
            default:
                totalButton.setBackgroundResource(R.drawable.view_commentbar_blue_bg);
                totalButton.setTextColor(pressStrColor);
                break;
        }
    }

    /**
     * 状态选择监听器。
     */
    public static interface CommentSelectedListener {
        void onCommentSelected(CommentType commentType);
    }
}
