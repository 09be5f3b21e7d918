/*
 * Custom-drawn button with three states, chosen by its label text: the default download label, the
 * in-progress label with a progress overlay, and the browse label. startProgress switches to the
 * progress state, setProgress then moves the overlay, and once progress equals max the next draw
 * switches to browse. All drawing happens in onDraw from the colour fields. Touches dim those
 * colours, and a release calls the click listener.
 */
package com.lorrorex.courser.view.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lorrorex.courser.util.ConvertUtils;

@SuppressLint("DrawAllocation")
public class ProgressButton extends View {

    public final String defaultLabel = "免费下载讲义";
    public final String progressLabel = "正在下载";
    public final String browseLabel = "浏览讲义";

    private int backgroundColor;
    private int foregroundColor;

    //进度默认值
    private int progress = 0;
    /**
     * Current label; onDraw compares it with the label strings to pick the state.
     */
    private String text;
    //文字默认颜色
    private int textColor = 0xffffffff;
    //文字默认大小
    private float textSize = 20;
    //最大值
    private int max = 100;
    //圆角弧度
    private int cornerRadius = 8;

    private Paint fillPaint;
    private ProgressClickListener clickListener;
    private Paint.FontMetrics fontMetrics;
    private Paint strokePaint;

    public ProgressButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public ProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * textSize is replaced here with 13sp converted to pixels, overriding the field's initial 20.
     */
    private void init(Context context, AttributeSet attrs) {
        backgroundColor = Color.parseColor("#FF0099FF");
        foregroundColor = Color.parseColor("#FF0099FF");
        textColor = 0xffffffff;
        max = 100;
        progress = 0;
        text = defaultLabel;
        textSize = ConvertUtils.spToPx(13);
    }

    /**
     * Only the label and colours change, and progress keeps its value, so setProgress is what
     * moves the overlay afterwards.
     */
    public void startProgress() {
        backgroundColor = Color.parseColor("#FF0099FF");
        foregroundColor = Color.parseColor("#FF0099FF");
        text = progressLabel;
        this.postInvalidate();
    }

    /**
     * A white foreground with blue text inverts the default look.
     */
    public void setBrowseState() {
        backgroundColor = Color.parseColor("#FF0099FF");
        foregroundColor = 0xffffffff;
        textColor = Color.parseColor("#FF0099FF");
        text = browseLabel;
        this.postInvalidate();
    }

    public int getMax() {
        return max;
    }

    public int getProgress() {
        return progress;
    }

    public String getText() {
        return text;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true); //抗锯齿
        fillPaint.setStrokeWidth(5);

        RectF fullRect = new RectF(0, 0, getWidth(), getHeight());

        fillPaint.setColor(backgroundColor);
        canvas.drawRoundRect(fullRect, cornerRadius, cornerRadius, fillPaint);

        fillPaint.setColor(foregroundColor);

        // The literal matches progressLabel, so text set through setText to any other string skips
        // both overlays.
        if ("正在下载".equals(text)) {

            // Because text changes here, the browse branch below also runs in this pass, painting
            // with the foreground colour read before the switch. The posted invalidate then
            // redraws with the new colours.
            if (progress == max) {
                setBrowseState();
            }

            Paint mPaint = new Paint();
            mPaint.setAntiAlias(true); //抗锯齿
            mPaint.setStrokeWidth(5);
            mPaint.setColor(0xAAFFFFFF);
            // Uses integer math: a width of 300 with progress 40 and max 100 gives a left edge of
            // 120. The translucent white covers 120 to 300, and the solid colour shows as the
            // filled part.
            RectF remainingRect = new RectF(getWidth() * progress / max, 0, getWidth(), getHeight());
            canvas.drawRect(remainingRect, mPaint);
        }

        if ("浏览讲义".equals(text)) {

            // Inset by 1px on each side; at progress equal to max, the bar spans the whole button.
            RectF barRect = new RectF(1, 1, getWidth() * progress / max - 1, getHeight() - 1);
            canvas.drawRoundRect(barRect, cornerRadius, cornerRadius, fillPaint);
        }

        if (!"".equals(text) && text != null) {
            fillPaint.setTextSize(textSize); //字体大小
            fontMetrics = fillPaint.getFontMetrics();// 得到系统默认字体属性
            fillPaint.setColor(textColor);
            // Places the baseline so the middle of the ascent-descent box sits at half the height:
            // h/2 - descent + (descent - ascent)/2 equals h/2 - (ascent + descent)/2, with ascent
            // negative.
            float baseline = getHeight() / 2 - fontMetrics.descent + (fontMetrics.descent - fontMetrics.ascent) / 2;
            canvas.drawText(text, (getMeasuredWidth() - fillPaint.measureText(text)) / 2.0f, baseline, fillPaint);
        }
    }

    //触摸效果
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Subtracting 0x33000000 lowers only the alpha byte, so 0xFF0099FF becomes
                // 0xCC0099FF; UP and CANCEL add it back.
                backgroundColor -= 0x33000000;
                foregroundColor -= 0x33000000;
                this.postInvalidate();//记得刷新页面
                break;
            case MotionEvent.ACTION_UP:
                backgroundColor += 0x33000000;
                foregroundColor += 0x33000000;
                this.postInvalidate();//记得刷新页面
                // The listener fires on every release, wherever the finger lifted.
                if (clickListener != null) {
                    clickListener.onProgressClick();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                backgroundColor += 0x33000000;
                foregroundColor += 0x33000000;
                this.postInvalidate();//记得刷新页面
                break;
        }
        return true; //自己处理,的事件，不传递
    }

    @Override
    public void setBackgroundColor(int _backgroundColor) {
        backgroundColor = _backgroundColor;
    }

    public void setForeground(int _foregroundColor) {
        foregroundColor = _foregroundColor;
    }

    public void setMax(int _max) {
        max = _max;
    }

    public void setOnProgressButtonClickListener(ProgressClickListener onTouchEvent) {
        clickListener = onTouchEvent;
    }

    //设置进度
    public void setProgress(int _progress) {
        // 通知界面刷新进度
        if (_progress <= max) {
            // Values above max are ignored, so 120 with max 100 leaves progress unchanged.
            progress = _progress;
            this.postInvalidate();
        }
    }

    public void setText(String s) {
        text = s;
        this.postInvalidate();
    }

    public void setTextColor(int _textColor) {
        textColor = _textColor;
        this.postInvalidate();
    }

    /**
     * The value is used directly as the paint's text size in pixels.
     */
    public void setTextSize(int dp) {
        textSize = dp;
    }

    public interface ProgressClickListener {
        void onProgressClick();
    }

}
