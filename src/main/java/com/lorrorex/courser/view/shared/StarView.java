/*
 * Shows a row of five stars for a score kept as a float. setScore clamps negative values to zero
 * and redraws; tapping a star sets a whole score from 1 to 5 and redraws. Star n is filled when
 * the score is at least n, so a score of 3.5 fills three stars. The drawables can be replaced with
 * setStarResources, which takes effect at the next redraw.
 */
package com.lorrorex.courser.view.shared;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorrorex.xshchkt.R;

/**
 * 显示星星的view。
 * <p>
 * 星星数量5颗，外部可根据当前分数显示不同的资源，设定星星点击等
 */
public class StarView extends LinearLayout {

    /**
     * Thresholds for updateStars: star n is filled once the score reaches its constant.
     */
    public static final int STAR_ONE = 1;
    public static final int STAR_TWO = 2;
    public static final int STAR_THREE = 3;
    public static final int STAR_FOUR = 4;
    public static final float STAR_FIVE = 5.0f;
    /**
     * Lower bound used by setScore when clamping.
     */
    private static final int ZERO = 0;

    /**
     * 分数显示栏
     */
    private ImageView firstStar;
    private ImageView secondStar;
    private ImageView thirdStar;
    private ImageView fourthStar;
    private ImageView fifthStar;

    private float score; // 当前分数

    /**
     * Field initializers run before the constructor body calls initViews, so this is already true
     * there and every star gets the listener on construction.
     */
    private boolean clickable = true; // 是否可点击选择，默认可点击状态

    private int filledStarRes = R.drawable.toolbar_collection_btn_default; // 亮起的资源
    private int emptyStarRes = R.drawable.toolbar_collection_btn_normal; // 空的资源

    public StarView(Context context) {
        super(context);
        initViews(context);
    }

    public StarView(Context context, AttributeSet attr) {
        super(context, attr);
        initViews(context);
    }


    /**
     * 初始化操作
     *
     * @param context
     */
    private void initViews(Context context) {
        // Inflates the star layout directly into this LinearLayout so the star ids can be looked
        // up below.
        View.inflate(context, R.layout.view_shared_star_view, this);

        firstStar = (ImageView) findViewById(R.id.starview_icon_first);
        secondStar = (ImageView) findViewById(R.id.starview_icon_second);
        thirdStar = (ImageView) findViewById(R.id.starview_icon_third);
        fourthStar = (ImageView) findViewById(R.id.starview_icon_fourth);
        fifthStar = (ImageView) findViewById(R.id.starview_icon_fifth);

        if (clickable) {
            firstStar.setOnClickListener(starClickListener);
            secondStar.setOnClickListener(starClickListener);
            thirdStar.setOnClickListener(starClickListener);
            fourthStar.setOnClickListener(starClickListener);
            fifthStar.setOnClickListener(starClickListener);
        }
    }

    /**
     * 设置亮起和熄灭时的资源
     * @param filledStarRes
     * @param emptyStarRes
     */
    public void setStarResources(int filledStarRes, int emptyStarRes) {
        // Stars are not redrawn here; new resources appear after the next setScore call or star
        // tap.
        this.filledStarRes = filledStarRes;
        this.emptyStarRes = emptyStarRes;
    }

    /**
     * Holds either the clamped value from setScore or the whole number set by the last tap.
     */
    public float getScore() {
        return score;
    }

    /**
     * 设定是否能点击
     *
     * @param clickable true显示可点击
     */
    @Override
    public void setClickable(boolean clickable) {
        // Passing true attaches the shared listener to all five stars, and false removes it.
        this.clickable = clickable;
        OnClickListener listener = this.clickable ? starClickListener : null;
        firstStar.setOnClickListener(listener);
        secondStar.setOnClickListener(listener);
        thirdStar.setOnClickListener(listener);
        fourthStar.setOnClickListener(listener);
        fifthStar.setOnClickListener(listener);
    }

    public void setScore(float score) {
        // A score of -2 becomes 0 and every star is drawn empty; 4.7 fills four stars, since 4.7
        // is less than 5.
        this.score = score <= ZERO ? ZERO : score;
        updateStars();
    }

    public void setStartMargin(int margin) {
        // Only the first four stars get the right margin, so gaps fall between stars and none
        // trails the fifth.
        LayoutParams firstLayoutParams = (LayoutParams)firstStar.getLayoutParams();
        firstLayoutParams.rightMargin = margin;
        firstStar.setLayoutParams(firstLayoutParams);

        LayoutParams secondLayoutParams = (LayoutParams)secondStar.getLayoutParams();
        secondLayoutParams.rightMargin = margin;
        secondStar.setLayoutParams(secondLayoutParams);

        LayoutParams thirdLayoutParams = (LayoutParams)thirdStar.getLayoutParams();
        thirdLayoutParams.rightMargin = margin;
        thirdStar.setLayoutParams(thirdLayoutParams);

        LayoutParams fourthLayoutParams = (LayoutParams)fourthStar.getLayoutParams();
        fourthLayoutParams.rightMargin = margin;
        fourthStar.setLayoutParams(fourthLayoutParams);
    }

    /**
     * 更新星星状态。
     * 在{@link #getScore()}的基础上更新
     */
    private void updateStars() {
        // Each star is compared on its own against score, e.g. 2.0 fills the first two and leaves
        // three empty.
        firstStar.setImageResource(score >= STAR_ONE ? filledStarRes : emptyStarRes);
        secondStar.setImageResource(score >= STAR_TWO ? filledStarRes : emptyStarRes);
        thirdStar.setImageResource(score >= STAR_THREE ? filledStarRes : emptyStarRes);
        fourthStar.setImageResource(score >= STAR_FOUR ? filledStarRes : emptyStarRes);
        fifthStar.setImageResource(score >= STAR_FIVE ? filledStarRes : emptyStarRes);
    }

    private OnClickListener starClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // A tap overwrites any fractional score with the tapped star's whole number; an
            // unmatched id leaves score unchanged but still redraws.
            switch (v.getId()) {
                case R.id.starview_icon_first:
                    score = 1;
                    break;
                case R.id.starview_icon_second:
                    score = 2;
                    break;
                case R.id.starview_icon_third:
                    score = 3;
                    break;
                case R.id.starview_icon_fourth:
                    score = 4;
                    break;
                case R.id.starview_icon_fifth:
                    score = 5;
                    break;
                default:
                    break;
            }
            updateStars();
        }
    };
}
