/*
 * Draws an inline image vertically centered in its line of text. getSize returns the drawable's
 * right bound as the advance width and rewrites the line's font metrics so the line is tall enough
 * for the image. draw then translates the canvas so the drawable sits midway between the line's
 * top and bottom, raised by a further 4 dp whenever the line's bottom differs from the canvas
 * height.
 */
package com.lorrorex.courser.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import com.lorrorex.courser.CourserApplication;
import com.lorrorex.courser.util.DensityUtil;

public class CenteredImageSpan extends ImageSpan {

	public CenteredImageSpan(Context context, int resourceId) {
		super(context, resourceId);
	}

	public CenteredImageSpan(Context context, int resourceId, int verticalAlignment) {
		super(context, resourceId, verticalAlignment);
	}

	public CenteredImageSpan(Drawable drawable) {
		super(drawable);
	}

	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {

		int offsetY = 0;
		int height = canvas.getHeight();
		if (height != bottom) {
			offsetY = DensityUtil.dpToPx(CourserApplication.getAppContext(), 4);
		}

		Drawable drawable = getDrawable();
		canvas.save();
		// Example: top 0, bottom 60 and drawable bottom 40 give (60 - 40) / 2 = 10, so the image
		// spans 10 to 50; an 8 px offset gives 6 instead.
		int result = (bottom - top - drawable.getBounds().bottom - offsetY) / 2 + top;
		
		canvas.translate(x, result);
		drawable.draw(canvas);
		canvas.restore();
	}

	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
		Drawable drawable = getDrawable();
		Rect rect = drawable.getBounds();
		if (fm != null) {
			Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
			int fontHeight = fmPaint.bottom - fmPaint.top;
			int drHeight = rect.bottom - rect.top;
			// The ascent-to-descent span equals the drawable height, shifted up by a quarter of
			// the font height. Example: font 40 and drawable 60 give ascent -40 and descent 20.
			fm.ascent = -((fontHeight / 4) + (drHeight / 2));
			fm.top = fm.ascent;
			fm.bottom = (drHeight / 2) - (fontHeight / 4);
			fm.descent = fm.bottom;
		}
		return rect.right;
	}
}
