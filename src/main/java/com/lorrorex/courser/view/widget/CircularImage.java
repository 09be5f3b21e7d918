/*
 * An image view whose mask bitmap, built by createMask, is an oval, a rectangle or a diamond
 * filling the view, chosen by getType(). While touch feedback is on and the view is pressed,
 * onDraw lays a translucent black circle over the image. onTouchEvent redraws on press and
 * release, so the overlay appears and goes away.
 */
package com.lorrorex.courser.view.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CircularImage extends MaskedImage
{

	private static final String TAG = "CircularImage";

	private boolean enableTouch = true;

	public CircularImage(Context context)
	{
		super(context);
		init();
	}

	public CircularImage(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// Only this constructor clears the will-not-draw flag.
		setWillNotDraw(false);
		init();
	}

	public CircularImage(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init()
	{
	}

	@Override
	public Bitmap createMask()
	{
		// createBitmap rejects a zero or negative size, so this needs the view to be laid out
		// first. The mask is opaque black inside the shape and transparent elsewhere.
		Bitmap circle = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(circle);
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setColor(0xFF000000);

		float w = getWidth();
		float h = getHeight();
		if (getType() == 1)
		{

			 c.drawOval(new RectF(0, 0, w, h), p);
		}
		else if (getType() == 0)
		{
			new Canvas(circle).drawRect(new RectF(0, 0, w, h), p);
		}
		else
		{
			Canvas canvas = new Canvas(circle);
			p.setStrokeWidth(3f);

			// diamond through the midpoints of the edges
			Path path = new Path();
			path.moveTo(w / 2, 0);
			path.lineTo(w, h / 2);
			path.lineTo(w / 2, h);
			path.lineTo(0, h / 2);
			path.close();
			canvas.drawPath(path, p);
		}
		return circle;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		if (enableTouch && isPressed())
		{
			Paint paint = new Paint();
			paint.setStyle(Paint.Style.FILL);
			paint.setAntiAlias(true);
			// Alpha 100 of 255 is about 39% black; the radius is half the width, so the circle
			// fills a square view.
			paint.setARGB(100, 0, 0, 0);

			canvas.drawCircle(getWidth() / 2.0f, getHeight() / 2.0f, getWidth() / 2, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{

		if (enableTouch)
		{
			// Down, up and cancel each force a redraw so onDraw picks up the changed pressed
			// state; the event is still passed on to the parent's handling.
			switch (event.getAction())
			{
			case MotionEvent.ACTION_DOWN:
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				invalidate();

				break;
			default:
				break;
			}
		}

		return super.onTouchEvent(event);
	}

	public void setEnableTouch(boolean enableTouch)
	{
		this.enableTouch = enableTouch;
	}
}
