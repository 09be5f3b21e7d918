/*
 * Keeps one child view's drawing state: its bounds, a normal and a pressed path, bottom and
 * colour, plus pressed and selected flags. The getCurrent methods return the pressed variant
 * whenever the item is pressed or selected, and the normal one otherwise. The pressed and selected
 * setters also push the flag onto the wrapped view when it is not null.
 */
package com.lorrorex.courser.volunteer;

import android.graphics.Path;
import android.graphics.PointF;
import android.view.View;

/**
 * 绘制【Path】的子视图状态.
 */
public class ViewPathState {
    private View view;
    private boolean selected;
    private boolean pressed;
    private int position;
    private int itemIndex;

    private int left;
    private int top;
    private int right;
    private int normalBottom;
    private int pressedBottom;
    /**
     * Stays null until setTouchPoint is called, so callers of getTouchPoint must allow for null.
     */
    private PointF touchPoint = null;
    private Path normalPath;
    private Path pressedPath;
    private int normalColor;
    private int pressedColor;

    private String tag;

    /**
     * The view may be null, in which case the pressed and selected setters only change the flags
     * here. Position is fixed at construction.
     */
    public ViewPathState(View view, int position) {
        this.view = view;
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    public void setNormalColor(int normalColor) {
        this.normalColor = normalColor;
    }

    /**
     * bottom becomes the normal bottom; pressedBottom and pressedPath are returned while the item
     * is pressed or selected.
     */
    public void setBounds(int left, int top, int right, int bottom, Path normalPath,
                          int pressedBottom, Path pressedPath) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.normalBottom = bottom;
        this.normalPath = normalPath;

        this.pressedPath = pressedPath;
        this.pressedBottom = pressedBottom;
    }

    /**
     * Replaces only top and the normal path; the pressed path and both bottoms keep their earlier
     * values.
     */
    public void setTopAndPath(int top, Path path) {
        this.top = top;
        this.normalPath = path;
    }

    public void setTouchPoint(PointF touchPoint) {
        this.touchPoint = touchPoint;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setPressed(boolean pressed) {
        this.pressed = pressed;


        if (view != null) {
            view.setPressed(pressed);
        }

    }

    public void setItemIndex(int itemIndex) {
        this.itemIndex = itemIndex;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
        if (view != null) {
            view.setSelected(this.selected);
        }
    }

    public boolean isPressed() {
        return pressed;
    }

    public void setPressedColor(int pressedColor) {
        this.pressedColor = pressedColor;
    }

    public boolean isSelected() {
        return selected;
    }

    public String getTag() {
        return tag;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public int getItemIndex() {
        return itemIndex;
    }

    public int getNormalColor() {
        return normalColor;
    }

    /**
     * Selected alone is enough: a selected item that is not pressed still returns pressedColor, as
     * getCurrentBottom and getCurrentPath do for their fields.
     */
    public int getCurrentColor() {
        if (isPressed() || isSelected()) {
            return pressedColor;
        }
        return normalColor;
    }

    public PointF getTouchPoint() {
        return touchPoint;
    }

    public int getLeft() {
        return left;
    }

    public int getTop() {
        return top;
    }

    public int getRight() {
        return right;
    }

    public int getCurrentBottom() {
        if (isPressed() || isSelected()) {
            return pressedBottom;
        }
        return normalBottom;
    }

    public View getView() {
        return view;
    }

    public Path getCurrentPath() {
        if (isPressed() || isSelected()) {
            return pressedPath;
        }
        return normalPath;
    }

}
