/*
 * A row view showing a title, a right-hand message and an arrow, filled from XML attributes. The
 * constructors that take attributes read the title, message, message background and arrow flag and
 * store them through the setters. They then inflate two_text_with_arrow into this layout and copy
 * the stored values onto its child views. Every touch is intercepted from the children and
 * consumed here, and each ACTION_UP is passed to the registered OnViewClickListener with this
 * view. An Intent can be attached for callers to read back; this class only stores it.
 */
package com.lorrorex.courser.view.widget;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrorex.xshchkt.R;

/**
 * <p>
 * 可自定义标题、右侧内容、内容背景与箭头显示的通用View
 * </p>
 */
public class TwoTextViewWithArrowUseAttrs extends RelativeLayout {
    private LayoutInflater inflater;
    /**
     * Holds the arrow flag: it is set by the overridden setClickable and read by isArrowShown.
     */
    private boolean clickable = false;
    private CharSequence title;
    private CharSequence message;
    private Drawable messageBg;

    private TextView titleView;
    private TextView contentView;
    private ImageView arrowView;
    /**
     * Held only for callers: it is set and returned, never read here.
     */
    private Intent intent;
    private OnViewClickListener listener;
    private Context context;

    public TwoTextViewWithArrowUseAttrs(Context context) {
        super(context);
    }

    public TwoTextViewWithArrowUseAttrs(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The arrow flag defaults to true. The setters run before inflation, so refreshViews
        // applies the values afterwards.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TwoTextViewUserWithArrow);
        this.setTitle(typedArray.getString(R.styleable.TwoTextViewUserWithArrow_twoTextTitle));
        this.setMessage(typedArray.getString(R.styleable.TwoTextViewUserWithArrow_twoTextMessage));
        this.setMessageBg(typedArray.getDrawable(R.styleable.TwoTextViewUserWithArrow_twoTextMessageBg));
        this.setClickable(typedArray.getBoolean(R.styleable.TwoTextViewUserWithArrow_twoTextClickable, true));
        typedArray.recycle();
        initView(context);
    }

    public TwoTextViewWithArrowUseAttrs(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Reads the same attributes as the two-argument constructor; defStyle goes only to the
        // superclass.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TwoTextViewUserWithArrow);
        this.setTitle(typedArray.getString(R.styleable.TwoTextViewUserWithArrow_twoTextTitle));
        this.setMessage(typedArray.getString(R.styleable.TwoTextViewUserWithArrow_twoTextMessage));
        this.setMessageBg(typedArray.getDrawable(R.styleable.TwoTextViewUserWithArrow_twoTextMessageBg));
        this.setClickable(typedArray.getBoolean(R.styleable.TwoTextViewUserWithArrow_twoTextClickable, true));
        typedArray.recycle();
        initView(context);
    }

    /**
     * 初始化View
     *
     * @param context 上下文
     */
    private void initView(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // attachToRoot true adds the inflated children directly under this RelativeLayout, so the
        // findViewById calls below find them.
        inflater.inflate(R.layout.two_text_with_arrow, this, true);
        titleView = (TextView) findViewById(R.id.title);
        contentView = (TextView) findViewById(R.id.content);
        arrowView = (ImageView) findViewById(R.id.arrow);
        refreshViews();
    }

    /**
     * 更新View的显示
     */

    private void refreshViews() {
        // An empty or null title or message leaves the layout's own text in place.
        if (titleView != null && !TextUtils.isEmpty(getmTitle())) {
            titleView.setText(getmTitle());
        }

        if (contentView != null && !TextUtils.isEmpty(getmContent())) {
            contentView.setText(getmContent());
        }

        // A background from XML replaces the message view's background; setBackgroundDrawable is
        // the older form of setBackground.
        if (messageBg != null) {
            contentView.setBackgroundDrawable(messageBg);
        }

        // The arrow is only ever made VISIBLE; when the flag is false, its visibility stays as the
        // layout declares it.
        if (isArrowShown()) {
            arrowView.setVisibility(isArrowShown() ? View.VISIBLE : View.INVISIBLE);
        }
    }

    private OnViewClickListener getListener() {
        return listener;
    }

    public boolean isArrowShown() {
        return clickable;
    }

    public int getArrowId() {
        return arrowView.getId();
    }

    public TextView getContentView() {
        return contentView;
    }

    public Intent getIntent() {
        return intent;
    }

    public int getTitleId() {
        return titleView.getId();
    }

    public TextView getTitleView() {
        return titleView;
    }

    public CharSequence getmContent() {
        return message;
    }

    public CharSequence getmTitle() {
        return this.title;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        // Returning true for every event keeps touches from reaching the title, content and arrow
        // children and routes them to onTouchEvent.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Any ACTION_UP counts as a click, and every event is consumed by returning true.
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_UP:
                if (listener != null) {
                    listener.onClick(TwoTextViewWithArrowUseAttrs.this);
                }
                break;
        }
        return true;
    }

    /**
     * Overrides View.setClickable without calling super, so only the arrow flag changes here.
     */
    @Override
    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    /**
     * 设置putExtral的Intent
     *
     * @param intent 要putExtral的Intent
     */
    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    /**
     * Stores the listener for onTouchEvent and also installs it as a standard OnClickListener; it
     * is final so the anonymous class can capture it.
     */
    public void setListener(final OnViewClickListener listener) {
        this.listener = listener;
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClick(view);
            }
        });
    }

    /**
     * Stores the message and shows it once the content view exists; an empty value is stored but
     * leaves the displayed text unchanged.
     */
    public void setMessage(CharSequence message) {
        this.message = message;
        if (contentView != null && !TextUtils.isEmpty(message)) {
            contentView.setText(message);
        }
    }

    public void setMessageBg(Drawable messageBg) {
        this.messageBg = messageBg;
    }

    /**
     * Follows the same rule as setMessage: before inflation only the field is set, and
     * refreshViews shows the title later.
     */
    public void setTitle(CharSequence title) {
        this.title = title;
        if (titleView != null && !TextUtils.isEmpty(this.title))
            titleView.setText(this.title);
    }

}
