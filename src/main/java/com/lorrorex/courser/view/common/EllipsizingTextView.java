/*
 * Truncates the text to maxLines at a word boundary and appends "...", doing the work in onDraw,
 * when the width is known. Text changes and setMaxLines only mark the view dirty. The next draw
 * rebuilds the display from the untruncated originalText, and the settingText flag keeps the
 * view's own setText from replacing that copy. Listeners hear only when the truncated state flips.
 */
package com.lorrorex.courser.view.common;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class EllipsizingTextView extends TextView {

    private static final String ELLIPSIS = "...";

    public interface EllipsizeListener {
        void onEllipsizeChanged(
                boolean ellipsized);
    }
    private boolean isEllipsized;
    /**
     * Set by text or max-lines changes and cleared at the end of ellipsize.
     */
    private boolean needsEllipsize;
    private String originalText;
    private final List<EllipsizeListener> listeners = new ArrayList<>();
    /**
     * -1 means no limit, so ellipsize leaves the text whole.
     */
    private int maxLines;
    private float spacingMultiplier;
    private float spacingAdd;
    private boolean maxLinesSet;
    private boolean lineSpacingSet;
    private boolean settingText;

    public EllipsizingTextView(Context context) {
        super(context);
        initDefaults();
    }

    public EllipsizingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDefaults();
    }

    public EllipsizingTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initDefaults();
    }

    /**
     * TextView's constructor can call the overridden setMaxLines and setLineSpacing while it reads
     * attributes. These fields have no initializers, so values stored then survive, and the flags
     * stop the defaults from overwriting them.
     */
    private void initDefaults() {
        if (!maxLinesSet) {
            maxLines = -1;
        }
        if (!lineSpacingSet) {
            spacingMultiplier = 1.0f;
            spacingAdd = 0.0f;
        }
    }

    public void addEllipsizeListener(EllipsizeListener listener) {
        if (listener == null) {
            throw new NullPointerException();
        }
        listeners.add(listener);
    }

    public boolean isEllipsized() {
        return isEllipsized;
    }

    public void removeEllipsizeListener(EllipsizeListener listener) {
        listeners.remove(listener);
    }

    @Override
    public int getMaxLines() {
        return maxLines;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Built-in ellipsizing is cleared through super, so only this class's truncation is
        // applied.
        if (needsEllipsize) {
            super.setEllipsize(null);
            ellipsize();
        }
        super.onDraw(canvas);
    }

    /**
     * Callers' requests are dropped, so built-in ellipsizing cannot be switched back on from
     * outside.
     */
    @Override
    public void setEllipsize(TextUtils.TruncateAt where) {
    }

    @Override
    public void setLineSpacing(float add, float mult) {
        this.spacingAdd = add;
        this.spacingMultiplier = mult;
        lineSpacingSet = true;
        super.setLineSpacing(add, mult);
    }

    @Override
    public void setMaxLines(int maxLines) {
        super.setMaxLines(maxLines);
        this.maxLines = maxLines;
        maxLinesSet = true;
        needsEllipsize = true;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Skipped while ellipsize sets the truncated text, which must not become the new original.
        if (!settingText) {
            originalText = text.toString();
            needsEllipsize = true;
        }
    }

    /**
     * Measures with the view's width minus padding, so line counts match the drawn text only after
     * layout has set that width.
     */
    private Layout buildLayout(String text) {
        return new StaticLayout(text, getPaint(), getWidth() - getPaddingLeft() - getPaddingRight(), Layout.Alignment.ALIGN_NORMAL,
                spacingMultiplier, spacingAdd, false);
    }

    /**
     * Example: with maxLines 2 and text wrapping to four lines, the text is cut at getLineEnd(1),
     * the end of the second line. Whole trailing words are then dropped until the text plus "..."
     * fits in two lines. If no space is left, the loop stops and the ellipsis is appended anyway.
     */
    private void ellipsize() {
        final int maxLines = getMaxLines();
        String tempText = originalText;
        boolean isEllipsized = false;
        if (maxLines != -1) {
            Layout layout = buildLayout(tempText);
            if (layout.getLineCount() > maxLines) {
                tempText = originalText.substring(0, layout.getLineEnd(maxLines - 1)).trim();
                while (buildLayout(tempText + ELLIPSIS).getLineCount() > maxLines) {
                    int lastSpace = tempText.lastIndexOf(' ');
                    if (lastSpace == -1) {
                        break;
                    }
                    tempText = tempText.substring(0, lastSpace);
                }
                tempText = tempText + ELLIPSIS;
                isEllipsized = true;
            }
        }
        // settingText is reset in finally, so a failing setText cannot leave later text changes
        // ignored.
        if (!tempText.equals(getText())) {
            settingText = true;
            try {
                setText(tempText);
            } finally {
                settingText = false;
            }
        }
        needsEllipsize = false;
        if (isEllipsized != this.isEllipsized) {
            this.isEllipsized = isEllipsized;
            for (EllipsizeListener listener : listeners) {
                listener.onEllipsizeChanged(isEllipsized);
            }
        }
    }
}
