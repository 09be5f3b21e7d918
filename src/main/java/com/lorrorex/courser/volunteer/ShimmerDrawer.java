package com.lorrorex.courser.volunteer;

import android.content.res.TypedArray;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.lorrorex.xshchkt.R;

public class ShimmerDrawer {

    // The view owning this drawer.
    private View view;
    // The animation setup callback.
    private AnimationSetupCallback setupCallback;
    // The Paint used to style the text.
    private Paint paint;

    // The shader used to draw the shimmering effect.
    private LinearGradient gradient;
    // The matrix used by the shader.
    private Matrix matrix;

    // The animation running state.
    private boolean started;

    // The animation gradient translation.
    private float gradientX;

    // The primary text color.
    private int primaryColor;
    // The shimmered text color.
    private int reflectionColor;
    // The no color flag.
    private static final int NO_COLOR = -1;
    // The shimmering flag.
    private boolean shimmering;

    public ShimmerDrawer(View view, Paint paint, AttributeSet attributeSet) {
        this.view = view;
        this.paint = paint;
        loadAttributes(attributeSet);
    }

    private void loadAttributes(AttributeSet attrs) {
        // Without attributes, or when the attribute is absent, the reflection color stays
        // NO_COLOR.
        reflectionColor = NO_COLOR;
        if (attrs != null) {
            TypedArray typedArray = view.getContext().obtainStyledAttributes(attrs, R.styleable.ShimmerView, 0, 0);

            try {
                if (typedArray != null) {
                    reflectionColor = typedArray.getColor(R.styleable.ShimmerView_reflectionColor, NO_COLOR);
                }
            } catch (Exception e) {
                Log.e("ShimmerTextView", "Error while creating the view:", e);
            } finally {
                if (typedArray != null) {
                    // Recycled in finally so the TypedArray is released even if reading the color
                    // throws.
                    typedArray.recycle();
                }
            }

        }

        // Created even without attributes, because updateShader always uses it.
        matrix = new Matrix();
    }

    private void createGradient() {
        // The band runs from -width to 0, so it starts just left of the view. CLAMP fills
        // everything beyond it with primaryColor. The width is read at call time.
        gradient = new LinearGradient(-view.getWidth(), 0, 0, 0,
                new int[]{primaryColor, reflectionColor, primaryColor},
                new float[]{0, 0.5f, 1}, Shader.TileMode.CLAMP);
        paint.setShader(gradient);
    }

    /**
     * 获取渐变的X轴偏移
     */
    public float getGradientX() {
        return gradientX;
    }

    public void setGradientX(float gradientX) {
        this.gradientX = gradientX;
        // Invalidate so the view redraws with the new offset.
        view.invalidate();
    }

    /**
     * Set the view primary color.
     */
    public void setPrimaryColor(int primaryColor) {
        this.primaryColor = primaryColor;
        // Before the animation starts there is no gradient yet; startAnimation builds it with the
        // latest colors.
        if (started) {
            createGradient();
        }
    }

    /**
     * Set the callback called on animation setup.
     *
     * @param callback the callback.
     */
    public void setAnimationSetupCallback(AnimationSetupCallback callback) {
        this.setupCallback = callback;
    }

    /**
     * Set the shimmering state (in progress or not).
     *
     * @param isShimmering the shimmering state.
     */
    public void setShimmering(boolean isShimmering) {
        this.shimmering = isShimmering;
    }

    /**
     * Set the natural shimmered text color.
     */
    public void setReflectionColor(int reflectionColor) {
        this.reflectionColor = reflectionColor;
        if (started) {
            createGradient();
        }
    }

    /**
     * Whether the view is shimmering.
     *
     * @return true if the view is shimmering, false otherwise.
     */
    public boolean isShimmering() {
        return shimmering;
    }

    /**
     * Whether the animation started.
     *
     * @return true if the animation started, false otherwise.
     */
    public boolean isStarted() {
        return started;
    }

    public int getPrimaryColor() {
        return primaryColor;
    }


    public int getReflectionColor() {
        return reflectionColor;
    }

    /**
     * Create the gradient and mark the animation as started, notifying the callback the first time.
     */
    protected void startAnimation() {
        // The gradient is rebuilt on every call, but the setup callback fires only on the first
        // one.
        createGradient();

        if (!started) {
            started = true;
            if (setupCallback != null) {
                setupCallback.onAnimationSetup(view);
            }
        }
    }

    /**
     * Update the shader if the view is shimmering.
     */
    public void updateShader() {
        // Expects startAnimation to have built the gradient before shimmering is set true.
        if (shimmering) {
            // The shader is cleared whenever shimmering is off, so it is re-attached when
            // shimmering resumes.
            if (paint.getShader() == null) {
                paint.setShader(gradient);
            }
            // The offset is doubled. With a width of 200, a gradientX of 100 shifts the band by
            // 200, moving the reflection peak from -100 to 100.
            matrix.setTranslate(2 * gradientX, 0);
            // Update the gradient with the matrix.
            gradient.setLocalMatrix(matrix);

        } else {
            paint.setShader(null);
        }
    }

    /**
     * A callback to be invoked when the animation setup occurs.
     */
    public interface AnimationSetupCallback {
        /**
         * Notifies that the animation setup occurred.
         *
         * @param view The view on which the animation setup occurred.
         */
        void onAnimationSetup(View view);

    }
}
