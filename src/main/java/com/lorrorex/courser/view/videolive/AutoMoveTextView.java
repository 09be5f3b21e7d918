/*
 * TextView that jumps at a fixed interval to a random spot on one edge of a rectangle given in its
 * parent's coordinates, and draws its text with an outline. scheduleMove starts a java.util.Timer
 * task that posts moveToRandomPlace to the UI thread. That method writes the left and top margins
 * of RelativeLayout or FrameLayout parameters and then posts a relayout. setMotionRange must
 * supply positive maxX and maxY before any move has effect. stopMoving, which also runs on detach,
 * ends the timer; a later scheduleMove creates a new one.
 */
package com.lorrorex.courser.view.videolive;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrorex.courser.util.LogUtils;

import java.lang.reflect.Field;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * ☆定时移动到随机位置的TextView控件
 */
public class AutoMoveTextView extends TextView {

    public static final String TAG = AutoMoveTextView.class.getSimpleName();

    /**
     * Background timer whose thread runs MoveTask. stopMoving cancels and nulls it, so
     * scheduleMove recreates it when it is null.
     */
    private Timer timer;
    private TimerTask moveTask;
    /**
     * Delay before the first move. scheduleMove may overwrite it with the time left in the current
     * interval, and that value then stays for later calls.
     */
    private long firstDelay = 1000;
    private long interval = 1000;

    //移动控件的范围
    private int minX;
    private int minY;
    private int maxX;
    private int maxY;

    /**
     * 控件最后一次移动的时间
     */
    private long lastMoveTime;

    //☆-----------画描边相关------------☆
    /**
     * 是否启用描边
     */
    private boolean strokeEnabled = true;
    /**
     * 画笔
     */
    private TextPaint paint = null;
    /**
     * 描边颜色
     */
    private int strokeColor = Color.WHITE;
    /**
     * 描边宽度
     */
    private int strokeWidth = 1;


    public AutoMoveTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTimer();
    }

    /**
     * 初始化计时器
     */
    private void initTimer() {
        timer = new Timer();
    }


    /**
     * 移动到随机位置
     */
    private void moveToRandomPlace() {
        // Without a range there is nothing to pick from. The check also keeps nextInt from
        // receiving a zero or negative bound, which it rejects with an exception.
        if (maxY <= 0 || maxX <= 0) {
            LogUtils.error(TAG, "please set motion ranges , maxX and maxY cannot <= 0");
            return;
        }

        // The edge is chosen first, then a position along it; the other coordinate is pinned to
        // that edge.
        int rank = 4;//分4个方向

        Random random = new Random();
        int place = random.nextInt(rank);
        int left = 0;
        int top = 0;
        switch (place) {
            //左边
            case 0:
                left = minX;
                // nextInt(maxY) yields 0..maxY-1, and the modulo keeps the value within the
                // range's width. With minY 100 and maxY 500, the value is 0..400 after mod 401, so
                // top lies in 100..500.
                top = (random.nextInt(maxY) % (maxY - minY + 1)) + minY;
                break;

            //上边
            case 1:
                left = (random.nextInt(maxX) % (maxX - minX + 1)) + minX;
                top = minY;
                break;

            //右边
            case 2:
                left = maxX;
                top = (random.nextInt(maxY) % (maxY - minY + 1)) + minY;
                break;

            //下边
            case 3:
                left = (random.nextInt(maxX) % (maxX - minX + 1)) + minX;
                top = maxY;
                break;
        }
        LogUtils.debug(TAG, String.format(Locale.getDefault(), "new place left:%d,top:%d", left, top));

        // Only these two parameter types are moved. Under any other parent the view stays in place
        // and lastMoveTime is unchanged. The right and bottom margins are kept as they are.
        if (getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
            params.setMargins(left, top, params.rightMargin, params.bottomMargin);

        } else if (getLayoutParams() instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
            params.setMargins(left, top, params.rightMargin, params.bottomMargin);
        } else {
            return;
        }
        // Recorded so that a later scheduleMove can keep the rhythm of the interval.
        this.lastMoveTime = System.currentTimeMillis();
        //在主线程中请求重新布局
        removeCallbacks(relayoutTask);
        // Any relayout still queued is removed just before this post, so several quick moves cause
        // a single requestLayout.
        post(relayoutTask);
    }

    private Runnable relayoutTask = new Runnable() {
        @Override
        public void run() {
            requestLayout();
        }
    };

    /**
     * 使用反射设置文字颜色
     *
     * @param color
     */
    private void setTextColorUseReflection(int color) {
        // Writes TextView's private current-colour field directly instead of calling setTextColor,
        // which would replace the colour list. This way getTextColors still returns the original
        // list for the restore in onDraw. The paint is updated as well, so paint must already be
        // set, as onDraw does before calling this.
        Field textColorField;
        try {
            textColorField = TextView.class.getDeclaredField("mCurTextColor");
            textColorField.setAccessible(true);
            textColorField.set(this, color);
            textColorField.setAccessible(false);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        paint.setColor(color);
        invalidate();
    }

    /**
     * 开始移动
     */
    public void scheduleMove() {

        // The old task is cancelled first, so repeated calls never run two moves per interval.
        if (moveTask != null) {
            moveTask.cancel();
            moveTask = null;
        }

        moveTask = new MoveTask();

        // With interval 1000 and the last move 300 ms ago, firstDelay becomes 700.
        if (lastMoveTime > 0) {
            long lastShouldDelay = System.currentTimeMillis() - lastMoveTime;
            long realDelay = interval - lastShouldDelay;
            // Only a remaining time between 0 and interval is used. If more than a full interval
            // has passed, the previous firstDelay is kept.
            if (realDelay <= interval && realDelay >= 0) {
                firstDelay = realDelay;
            }
        }

        if (timer == null) {
            initTimer();
        }
        timer.schedule(moveTask, firstDelay, interval);
    }

    /**
     * 设定移动的范围
     *
     * @param minX
     * @param minY
     * @param maxX
     * @param maxY
     */
    public void setMotionRange(int minX, int minY, int maxX, int maxY) {
        this.minX = minX;
        this.minY = minY;
        this.maxX = maxX;
        this.maxY = maxY;
    }

    /**
     * Stops the current move task but keeps the timer, so scheduleMove can reuse it.
     */
    public void cancelMoveTask() {
        if (moveTask != null) {
            moveTask.cancel();
            moveTask = null;
        }
    }

    /**
     * 停止移动
     */
    public void stopMoving() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (moveTask != null) {
            moveTask.cancel();
            moveTask = null;
        }
    }

    /**
     * 立即移动
     */
    public void moveNow() {
        moveToRandomPlace();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        //在控件销毁时取消移动
        stopMoving();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Two passes. First the text is drawn bold in the stroke colour with the stroke width,
        // forming an outline. Then the paint is reset to the colour for the current state (white
        // if the list has none) and the text is drawn again on top.
        if (strokeEnabled) {
            paint = getPaint();
            setTextColorUseReflection(strokeColor);
            paint.setStrokeWidth(strokeWidth); // 描边宽度
            paint.setStyle(Paint.Style.FILL_AND_STROKE); //描边种类
            paint.setFakeBoldText(true); // 外层text采用粗体
            super.onDraw(canvas);

            setTextColorUseReflection(getTextColors().getColorForState(getDrawableState(), Color.WHITE));
            paint.setStrokeWidth(0);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setFakeBoldText(false);
        }
        // Draws the fill pass, or the only pass when outlining is off.
        super.onDraw(canvas);
    }

    /*****************************************
     * Setter
     ******************************************/
    public void setFirstDelay(long firstDelay) {
        this.firstDelay = firstDelay;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    /*****************************************
     * 内部类
     ******************************************/
    private class MoveTask extends TimerTask {
        @Override
        public void run() {
            // A TimerTask runs on the timer's own thread, so the move is posted to the view's UI
            // thread, where layout parameters may be changed.
            post(new Runnable() {
                @Override
                public void run() {
                    moveToRandomPlace();
                }
            });
        }
    }
}
