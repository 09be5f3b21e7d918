/*
 * ImageView base class that clips its drawable to a mask bitmap supplied by a subclass through
 * createMask. onDraw draws the drawable into an offscreen layer, then draws the mask over it with
 * DST_IN, so only image pixels under opaque parts of the mask remain. The mask is created on the
 * first draw and reused until setType clears it or it is recycled.
 */
package com.lorrorex.courser.view.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public abstract class MaskedImage extends ImageView
{
    /**
     * DST_IN keeps the image already in the layer and multiplies it by the mask's alpha, so
     * transparent parts of the mask cut the image away.
     */
    private static final Xfermode MASK_XFERMODE = new PorterDuffXfermode(
            PorterDuff.Mode.DST_IN);
    

    private Bitmap maskBitmap;
    private Paint maskPaint;
    
    /**
     * Read through getType; setType also throws away the cached mask so the next draw builds a new
     * one.
     */
    private int type = TYPE_SECOND;
    
    /**
     * 第一种
     */
    public static final int TYPE_FIRST = 0;
    /**
     * 第二种
     */
    public static final int TYPE_SECOND = 1;
    /**
     * 第三种
     */
    public static final int TYPE_THIRD = 2;
    
    
    public MaskedImage(Context context)
    {
        super(context);
    }

    public MaskedImage(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public MaskedImage(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /**
     * Called lazily from onDraw; the result is drawn at the view's origin without scaling, so only
     * its part within the view's width and height has an effect.
     */
    public abstract Bitmap createMask();

    int getType()
    {
        return type;
    }

    public void setType(int type)
    {
        this.type = type;
        maskBitmap = null;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        Drawable drawable = getDrawable();
        
        if (drawable != null) {
            try {
                if (maskPaint == null) {
                    maskPaint = new Paint();
                    maskPaint.setFilterBitmap(false);
                    maskPaint.setXfermode(MASK_XFERMODE);
                }
    
                // The offscreen layer limits DST_IN to this view's own pixels; without it the mask
                // would also cut into whatever was drawn underneath.
                int saveCount = canvas.saveLayer(0, 0, getWidth(), getHeight(),
                        null, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG
                                | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
                                | Canvas.FULL_COLOR_LAYER_SAVE_FLAG
                                | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
    
                int width = getWidth();
                int height = getHeight();
    
                // The image matrix is applied only between this save and its restore, so the mask
                // below is drawn in unscaled view coordinates.
                int drawableSaveCount = canvas.save();
                if (getImageMatrix() != null) {
                    canvas.concat(getImageMatrix());
                } else {
                    drawable.setBounds(0, 0, width, height);
                }
                drawable.draw(canvas);
                canvas.restoreToCount(drawableSaveCount);
    
                if (maskBitmap == null || maskBitmap.isRecycled()) {
                    maskBitmap = createMask();
                }
    
                canvas.drawBitmap(maskBitmap, 0.f, 0.f, maskPaint);
                canvas.restoreToCount(saveCount);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }
}
