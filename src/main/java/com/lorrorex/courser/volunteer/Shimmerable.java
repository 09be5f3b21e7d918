/*
 * Declares the shimmer state accessors a view exposes; they match ShimmerDrawer's public methods
 * except isAnimating, which ShimmerDrawer does not have.
 */
package com.lorrorex.courser.volunteer;

public interface Shimmerable {

    public boolean isShimmering();

    public void setReflectionColor(int reflectionColor);

    public void setShimmering(boolean isShimmering);

    public void setAnimationSetupCallback(ShimmerDrawer.AnimationSetupCallback callback);

    public boolean isAnimating();

    public float getGradientX();

    public void setGradientX(float gradientX);

    public void setPrimaryColor(int primaryColor);

    public int getPrimaryColor();

    public int getReflectionColor();

}
