/*
 * LinearLayout holding a text view and a toggle view, found by id once inflated. It limits long
 * text to mMaxLines and animates its own height between the limited and full size. setText sets
 * mNeedsMeasure, and the next onMeasure measures the full text. Only when that text has more than
 * mMaxLines lines does onMeasure record the full and limited heights and show the toggle. A click
 * on either child flips mExpanded, stores it under the row position in a shared
 * SparseBooleanArray, and runs ExpandAnimation.
 */
package com.lorrorex.courser.view.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrorex.courser.CourserApplication;
import com.lorrorex.xshchkt.R;

/**
 * A view that contains a TextView with animations to transition the maxLines
 * property between two states. If there is a large amount of text displayed,
 * this can be used to only show the beginning section of that content; clicking
 * toggles between the collapsed and the expanded state.
 */
public class ExpandableTextView extends LinearLayout implements View.OnClickListener {
    /**
     * The Animation that expands the contents of this View
     */
    protected class ExpandAnimation extends Animation {
        private final View mTargetView;
        private final int mStartHeight;
        private final int mEndHeight;

        public ExpandAnimation(View targetView, int startHeight, int endHeight) {
            mTargetView = targetView;
            mStartHeight = startHeight;
            mEndHeight = endHeight;

            setDuration(ExpandableTextView.this.mAnimationDuration);
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation transformation) {
            // Linear blend: start 200 and end 500 at time 0.5 give 350. The text's max height is
            // the container height less mHeightOffset, so the text area follows the container.
            final int newHeight = (int) (mStartHeight + (mEndHeight - mStartHeight) * interpolatedTime);
            mContentView.setMaxHeight(newHeight - mHeightOffset);

            // Fades from mAlpha up to 1 over the run: with 0.7 at time 0.5 the alpha is 0.85.
            // Skipped when mAlpha is exactly 1.
            if (Float.compare(mAlpha, 1.0f) != 0) {
                applyAlpha(mContentView, mAlpha + interpolatedTime * (1.0f - mAlpha));
            }

            // Writes a fixed height into the layout params. setText later puts WRAP_CONTENT back.
            mTargetView.getLayoutParams().height = newHeight;
            mTargetView.requestLayout();
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
        }

        @Override
        public boolean willChangeBounds() {
            return true;
        }
    }

    private final static int DEFAULT_MAX_LINES = 8;

    private final static int DEFAULT_ANIM_DURATION = 300;

    // at what alpha should the text rest at
    private final static float DEFAULT_ALPHA = 0.7f;

    /**
     * While true, onMeasure keeps the text at mMaxLines lines; while false, every line shows.
     * onClick flips it.
     */
    private boolean mExpanded = true;

    /**
     * Line count above which the toggle appears. Read from XML, default 8.
     */
    private int mMaxLines;

    private int mAnimationDuration;

    private float mAlpha;

    /**
     * True from a click until its animation ends. onInterceptTouchEvent returns it, so children
     * get no touches during the run.
     */
    private boolean mAnimating;

    private int mPosition;

    /**
     * Shared with other rows and keyed by mPosition, so a reused view restores each row's own
     * state.
     */
    private SparseBooleanArray mExpandState;

    /**
     * Measured height with the line limit in place. An animation into the limited state ends here.
     */
    private int mCollapsedHeight;

    /**
     * Container height minus text view height, read after layout. The animation subtracts it when
     * setting the text view's max height.
     */
    private int mHeightOffset;

    /**
     * Full height of all text lines plus the text view's top and bottom compound padding. The
     * growing animation uses it.
     */
    private int mTextHeight;

    /**
     * setText sets this so the next onMeasure works out the limited and full heights again.
     */
    private boolean mNeedsMeasure = false;

    protected TextView mContentView;

    protected TextView mToggleView;

    private boolean mAnimateAlpha = false;

    private Drawable mExapnd, mUnexpand;

    /**
     * No attributes are read here, so mMaxLines, mAnimationDuration and mAlpha stay 0.
     */
    public ExpandableTextView(Context context) {
        super(context);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        readAttributes(attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public ExpandableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        readAttributes(attrs);
    }

    /**
     * The top of the line after the last one equals the laid-out height of all lines. Needs the
     * text view to have a layout, so onMeasure calls it only after a measure pass.
     */
    private static int getTextHeight(TextView textView) {
        return textView.getLayout().getLineTop(textView.getLineCount()) + (textView.getCompoundPaddingTop() + textView.getCompoundPaddingBottom());
    }

    /**
     * Reads XML attributes specified in the declaration of the View
     *
     * @param attrs AttributeSet for reading defined attributes
     */
    private void readAttributes(AttributeSet attrs) {
        TypedArray attributeArray = getContext().obtainStyledAttributes(attrs, R.styleable.ExpandableTextView);

        mMaxLines = attributeArray.getInt(R.styleable.ExpandableTextView_etvMaxCollapsedLines, DEFAULT_MAX_LINES);
        mAnimationDuration = attributeArray.getInt(R.styleable.ExpandableTextView_etvAnimDuration, DEFAULT_ANIM_DURATION);
        mAlpha = attributeArray.getFloat(R.styleable.ExpandableTextView_etvAnimAlphaStart, DEFAULT_ALPHA);
        // Either drawable is null when its attribute is absent, and then the toggle shows no icon
        // for that state.
        mExapnd = attributeArray.getDrawable(R.styleable.ExpandableTextView_etvExpandDrawable);
        mUnexpand = attributeArray.getDrawable(R.styleable.ExpandableTextView_etvCollapseDrawable);

        attributeArray.recycle();
    }

    /**
     * Has an effect only while mAnimateAlpha is true. On API 11 and above it uses setAlpha; older
     * versions hold the value with a zero-length AlphaAnimation kept by fillAfter.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void applyAlpha(View view, float alpha) {
        if (this.mAnimateAlpha) {
            if (supportsAlpha()) {
                view.setAlpha(alpha);
            } else {
                final AlphaAnimation animation = new AlphaAnimation(alpha, alpha);
                animation.setDuration(0);
                animation.setFillAfter(true);
                view.startAnimation(animation);
            }
        }
    }

    /**
     * Picks the label and right-hand icon for the given state, with labels taken from expand_all
     * and unexpand_all.
     */
    private void updateToggle(boolean expanded) {
        mToggleView.setText(expanded ? getResources().getString(R.string.expand_all) : getResources().getString(R.string.unexpand_all));
        mToggleView.setCompoundDrawablesWithIntrinsicBounds(null, null, expanded ? mExapnd : mUnexpand, null);
    }

    private static boolean supportsAlpha() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /**
     * onFinishInflate calls this, so both ids must be children in the inflated XML. setText and
     * updateToggle rely on both views having been found.
     */
    private void bindViews() {
        mContentView = (TextView) findViewById(R.id.expandable_text);
        mContentView.setOnClickListener(this);
        mToggleView = (TextView) findViewById(R.id.expand_collapse);
        updateToggle(mExpanded);
        mToggleView.setOnClickListener(this);
    }

    /**
     * 设置显示的文字
     *
     * @param text   所显示的文字
     * @param states 每个位置的TextView的展开状态
     * @param pos    当前TextView在整个ListView中的位置
     */
    public void setTextWithState(CharSequence text, SparseBooleanArray states, int pos) {
        mExpandState = states;
        mPosition = pos;
        // Rows never stored default to true, which is the limited state.
        boolean expanded = states.get(pos, true);
        // Stops any height animation still running from the row this view showed before.
        clearAnimation();
        mExpanded = expanded;
        updateToggle(mExpanded);
        setText(text);
        getLayoutParams().height = LayoutParams.WRAP_CONTENT;
        requestLayout();
    }

    public CharSequence getText() {
        if (mContentView == null)
            return "";
        return mContentView.getText();
    }

    @Override
    public void onClick(View view) {
        // Clicks do nothing when the text fits, since the toggle then stays GONE.
        if (mToggleView.getVisibility() != View.VISIBLE)
            return;

        mExpanded = !mExpanded;
        updateToggle(mExpanded);
        if (mExpandState != null) {
            mExpandState.put(mPosition, mExpanded);
        }
        mAnimating = true;

        Animation expandAnimation = null;
        if (mExpanded) {
            // Shrinks from the current height to the recorded limited height.
            expandAnimation = new ExpandAnimation(this, getHeight(), mCollapsedHeight);
        } else {
            // Grows by the hidden part of the text: height 300, text view 240 and mTextHeight 600
            // give a target of 660.
            expandAnimation = new ExpandAnimation(this, getHeight(), getHeight() + mTextHeight - mContentView.getHeight());
        }

        expandAnimation.setFillAfter(true);
        expandAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                applyAlpha(mContentView, mAlpha);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                clearAnimation();
                mAnimating = false;
            }
        });

        // Drops any running animation before starting the new one.
        clearAnimation();
        startAnimation(expandAnimation);
        // 上报
        CourserApplication.getAppDelegate().onEvent("TeacherData");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onFinishInflate() {
        bindViews();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returns true while an animation runs, which keeps touches from the children; otherwise
        // touches pass through.
        return mAnimating;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures normally unless setText asked for a remeasure. A GONE view, such as one with
        // empty text, also measures normally and keeps the flag set for later.
        if (!mNeedsMeasure || getVisibility() == View.GONE) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        mNeedsMeasure = false;
        // First measures with no line limit and no toggle, to learn the real line count.
        mToggleView.setVisibility(View.GONE);
        mContentView.setMaxLines(Integer.MAX_VALUE);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Text that fits leaves the toggle GONE and the text unlimited.
        if (mContentView.getLineCount() <= mMaxLines) {
            return;
        }

        mTextHeight = getTextHeight(mContentView);

        mContentView.setMaxLines(mMaxLines);

        mToggleView.setVisibility(View.VISIBLE);

        // Re-measure with new setup
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // getHeight is only valid after layout, so the offset is read in a task posted after this
        // pass.
        mContentView.post(new Runnable() {
            @Override
            public void run() {
                mHeightOffset = getHeight() - mContentView.getHeight();
            }
        });
        // Height with the line limit and toggle in place, saved before the unlimited remeasure
        // below.
        mCollapsedHeight = getMeasuredHeight();

        // When mExpanded is false the text shows in full, so the final measure drops the limit
        // while the toggle stays visible.
        if (!mExpanded) {
            mContentView.setMaxLines(Integer.MAX_VALUE);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Set the TextView's text content and trigger a new measurement of the collapsed/expanded state
     *
     * @param text Text to set
     */
    public void setText(CharSequence text) {
        // Forces onMeasure to recompute heights for the new text. Needs bindViews to have run and
        // the layout params to exist.
        mNeedsMeasure = true;
        mContentView.setText(text);
        clearAnimation();
        updateToggle(mExpanded);
        // Empty text hides the whole view.
        setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        getLayoutParams().height = LayoutParams.WRAP_CONTENT;
        requestLayout();
    }
}
