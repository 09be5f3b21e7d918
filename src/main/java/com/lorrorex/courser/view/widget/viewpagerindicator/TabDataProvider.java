/*
 * Lets a tab indicator query each tab's icon resource and its real count.
 */
package com.lorrorex.courser.view.widget.viewpagerindicator;

/**
 * 提供Tab的查询方法
 */
public interface TabDataProvider {
    public int getTabIconRes(int position);

    public int getRealCount();
}
