/*
 * Turns a horizontal swipe that starts below the search bar into opening or closing the drawer, on
 * top of the drawer's own edge dragging. ACTION_DOWN records the start point, and later moves
 * measure the offset from it. Once a swipe passes the threshold, the gesture is intercepted and
 * gestureLocked is set, so onTouchEvent swallows the rest of it until the finger lifts. Open and
 * close are reported to an optional MenuOpenStatusListener, both from the swipe code and from the
 * drawer listener set up at construction.
 */
package com.lorrorex.courser.view.shared;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.lorrorex.xshchkt.R;

public class CustomDrawerLayout extends DrawerLayout {
    private static final String TAG = "CustomDrawerLayout";
    /**
     * The drawer panel, taken as the second child once inflation ends; every menu check and open
     * or close call targets it, so they need inflation to have finished.
     */
    private View drawerView;
    private int screenHeight;
    /**
     * Minimum horizontal travel in pixels, read from resources, that a swipe needs before it opens
     * or closes the drawer.
     */
    private int mSlidingWidthToOpenMenu;
    /**
     * Vertical cutoff in pixels: swipes that begin at or above this y get only the standard drawer
     * handling.
     */
    private int searchBarMarginTop;
    private PointF touchStartPoint;
    private MenuOpenStatusListener listener;
    private boolean gestureLocked; // 手势已在拦截时处理，直到手指抬起前不再交给父类

    public CustomDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    public CustomDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public CustomDrawerLayout(Context context) {
        super(context);
        initialize();
    }

    private void initialize() {
        screenHeight = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getHeight();

        setDrawerListener(new DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                if (listener != null) {
                    listener.onMenuOpened();
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                if (listener != null) {
                    listener.onMenuClosed();
                }
            }
        });
    }

    public boolean isMenuOpen() {
        return isDrawerOpen(drawerView);
    }

    @Override
    protected void onFinishInflate() {
        // As in any DrawerLayout, the first child is the content and the second is the drawer.
        drawerView = getChildAt(1);
        // 手指在屏幕上滑动多少个像素时触发动作
        mSlidingWidthToOpenMenu = getResources().getDimensionPixelSize(
                R.dimen.sliding_width_to_open_menu);
        searchBarMarginTop = getResources().getDimensionPixelSize(
                R.dimen.searchbar_margin_top);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // 获取手指在屏幕上的位置坐标
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStartPoint = new PointF(ev.getX(), ev.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                // 起始点在搜索栏以下时才处理滑动
                if (touchStartPoint.y > searchBarMarginTop) {
                    // Example: with a 40 px threshold, deltaX 60 and deltaY -20 open the drawer,
                    // since 60 exceeds both 20 and 40; deltaX 30 does not.
                    float deltaX = ev.getX() - touchStartPoint.x;
                    float deltaY = ev.getY() - touchStartPoint.y;

                    // 打开菜单
                    if (deltaX > Math.abs(deltaY)
                            && deltaX > mSlidingWidthToOpenMenu) {
                        openDrawer(drawerView);
                        gestureLocked = true;
                        if (listener != null) {
                            listener.onMenuOpened();
                        }
                        return true;
                    }

                    // A leftward swipe only closes an open drawer, and the mirrored test needs
                    // -deltaX to beat both the vertical travel and the threshold.
                    if (isDrawerOpen(drawerView)) {
                        // 关闭菜单
                        if (deltaX < 0 && (0 - deltaX) > Math.abs(deltaY)
                                && (0 - deltaX) > mSlidingWidthToOpenMenu) {
                            closeDrawer(drawerView);
                            gestureLocked = true;
                            if (listener != null) {
                                listener.onMenuClosed();
                            }
                            return true;
                        }
                    }
                }
                break;
        }
        // Taps, vertical moves and short swipes fall through, so the drawer keeps its normal edge
        // dragging.
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();

        // While a swiped gesture is locked, its events are consumed until ACTION_UP clears the
        // lock; with the drawer closed and no lock, events go to the normal drawer handling.
        if (gestureLocked || !isDrawerOpen(drawerView)) {
            if (action == MotionEvent.ACTION_UP) {
                gestureLocked = false;
            }
            if (!gestureLocked) {
                return super.onTouchEvent(event);
            } else {
                return true;
            }
        }

        // With the drawer open and no lock, every event is consumed, and lifting the finger closes
        // the drawer.
        if (action == MotionEvent.ACTION_UP) {
            closeDrawer(drawerView);
        }

        return true;
    }

    public void setMenuOpenStatusListener(MenuOpenStatusListener listener) {
        this.listener = listener;
    }

    public interface MenuOpenStatusListener {
        public void onMenuOpened();

        public void onMenuClosed();
    }
}
