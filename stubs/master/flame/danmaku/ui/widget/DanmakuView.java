// Stand-in for DanmakuFlameMaster's DanmakuView (danmaku, i.e. scrolling comments, over a video): a plain view
// that keeps the items added to it and, while shown, draws each one as text crossing from right to left,
// starting at the item's time on the view's clock. The clock runs from start() and stops while paused.
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public class DanmakuView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private DanmakuContext config;
    private IDanmakus danmakus;
    private boolean prepared, running, shown = true;
    private long clockBase, resumedAt;

    public DanmakuView(Context context) {
        super(context);
    }

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Ignored in this stub; the library's view draws a frame-rate readout when this is on.
     */
    public void showFPS(boolean show) {
    }

    /**
     * Ignored here; items are always drawn straight onto the canvas.
     */
    public void enableDanmakuDrawingCache(boolean enable) {
    }

    /**
     * Unlike DanmakuFlameMaster, which prepares on a worker thread and reports through a callback,
     * this stub takes the parser's items and counts as prepared at once.
     */
    public void prepare(BaseDanmakuParser parser, DanmakuContext context) {
        config = context;
        danmakus = parser.getDanmakus();
        prepared = true;
    }

    public boolean isPrepared() {
        return prepared;
    }

    public void addDanmaku(BaseDanmaku item) {
        if (danmakus != null) {
            danmakus.addItem(item);
            invalidate();
        }
    }

    public long getCurrentTime() {
        return clockBase + (running ? SystemClock.uptimeMillis() - resumedAt : 0);
    }

    public void start() {
        clockBase = 0;
        running = false;
        resume();
    }

    public void pause() {
        clockBase = getCurrentTime();
        running = false;
    }

    public boolean isPaused() {
        return !running;
    }

    public void resume() {
        if (!running) {
            resumedAt = SystemClock.uptimeMillis();
            running = true;
            invalidate();
        }
    }

    public void show() {
        shown = true;
        invalidate();
    }

    public void hide() {
        shown = false;
        invalidate();
    }

    public void release() {
        pause();
        prepared = false;
        danmakus = null;
        config = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!shown || danmakus == null) {
            return;
        }
        long now = getCurrentTime();
        long duration = (long) (3800 * config.scrollSpeedFactor);
        boolean moving = false;
        int slot = 0;
        for (BaseDanmaku item : danmakus.getCollection()) {
            if (item.time > now || item.time + duration <= now) {
                continue;
            }
            String text = item.lines != null ? TextUtils.join(" ", item.lines) : String.valueOf(item.text);
            paint.setTextSize((item.textSize > 0 ? item.textSize : 25) * config.scaleTextSize);
            paint.setColor(item.textColor);
            paint.setShadowLayer(2, 1, 1, item.textShadowColor);
            float lineHeight = paint.getFontSpacing() + 2 * item.padding;
            int rows = Math.max(1, (int) (getHeight() / lineHeight));
            if (config.maximumLines > 0) {
                rows = Math.min(rows, config.maximumLines);
            }
            float width = paint.measureText(text);
            float x = getWidth() - (getWidth() + width) * (now - item.time) / duration;
            canvas.drawText(text, x, item.padding + lineHeight * (slot++ % rows) - paint.ascent(), paint);
            moving = true;
        }
        if (moving && running) {
            postInvalidateOnAnimation();
        }
    }
}
