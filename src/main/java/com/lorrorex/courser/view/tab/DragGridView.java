/*
 * Lets the user reorder GridView items by long-press and drag. Each intercepted touch-down
 * installs a long-click listener that holds that down event. On a long press, that listener copies
 * the item's drawing into a bitmap, shows the bitmap as a translucent floating window added
 * through WindowManager, hides the item and vibrates. While that window exists, each move
 * repositions it, and, when no animation is running, handleDragMove slides the items between the
 * committed slot and the finger. The end of the target item's animation calls moveItem on a
 * SubjectDragAdapter or TeacherSubjectDragAdapter and commits the new position. On up or cancel,
 * the window is removed and beginDragMode updates the adapter flag. Positions in invalidPositions
 * can neither start a drag nor be a drop target.
 */
package com.lorrorex.courser.view.tab;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.lorrorex.courser.adapter.shared.SubjectDragAdapter;
import com.lorrorex.courser.adapter.shared.TeacherSubjectDragAdapter;
import com.lorrorex.courser.util.DeviceUtils;
import com.lorrorex.xshchkt.R;

import java.util.List;

/**
 * 可拖动 GridView
 *
 */
public class DragGridView extends GridView {
    /**
     * Set only in createDragView; removeDragView reaches it only after a drag view exists, so it
     * is never used while null.
     */
    private WindowManager windowManager = null;
    /**
     * the layout params for the drag view
     */
    private WindowManager.LayoutParams windowLayoutParams = null;
    /**
     * Adapter positions excluded from dragging and dropping; null means none are excluded.
     */
    private List<Integer> invalidPositions;

    /**
     * the position of the touch down event
     */
    public int downX, downY;
    public int downRawX, downRawY;
    /**
     * Slot the dragged item currently occupies; while it equals INVALID_POSITION, onTouchEvent
     * does no drag handling.
     */
    public int dragPosition;
    private int targetPosition;
    /**
     * Slot last committed to the adapter; handleDragMove measures each move from here.
     */
    private int startPosition;

    /*
     * various offsets to calculate the dragged view's position during the drag
     * operation
     */
    private int touchOffsetY;
    private int touchOffsetX;
    int dragOffsetX, dragOffsetY;

    /**
     * item height
     */
    private int itemHeight;
    /**
     * item width
     */
    private int itemWidth;

    private int animPosition;

    private int itemCount;
    private int rowCount;
    private int columnCount;

    private int lastRowItemCount;
    private Vibrator vibrator;
    /**
     * the drag view, an image snapshot of the children view from the drag
     * start
     */
    private View dragView = null;
    /**
     * currently dragging elements view
     */
    private ViewGroup dragItem = null;
    /**
     * Set true by an item animation starting and cleared when the target's animation ends; while
     * true, moves only reposition the floating view.
     */
    private boolean isAnimating = false;
    /**
     * toString of the target item's animation, used to tell which animation end should commit the
     * move.
     */
    private String lastAnimationTag;
    /**
     * The floating view is drawn at this scale, e.g. a 100x80 snapshot becomes a 120x96 window.
     */
    private double dragScale = 1.2;

    /**
     * 横向间距 px
     */
    private int horizontalGapPx = 15;

    /**
     * 纵向间距 px
     */
    private int verticalGapPx = 15;


    public interface OnChangeTipListener {
        void onChangeTip();
    }

    /**
     * Called directly when a drag starts, with no null check, so it must be set before any item is
     * long-pressed.
     */
    protected OnChangeTipListener changeTipListener;

    public void setChangeTipListener(OnChangeTipListener changeTipListener) {
        this.changeTipListener = changeTipListener;
    }

    /**
     * The list is kept by reference, so later changes to it apply to the next drag checks.
     */
    public void setInvalidePosition(List<Integer> poss) {
        invalidPositions = poss;
    }

    public DragGridView(Context context) {
        super(context);
        // Every constructor fixes three columns; the row and column arithmetic in the long-click
        // listener and handleDragMove relies on it.
        columnCount = 3;
        initView(context);
    }


    public DragGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        columnCount = 3;
        initView(context);
    }

    public DragGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        columnCount = 3;
        initView(context);
    }

    private void removeDragView() {
        if (dragView != null) {
            // Clearing the field after removal makes repeated calls do nothing and ends drag
            // handling in onTouchEvent.
            windowManager.removeView(dragView);
            dragView = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing the floating window before detaching keeps it from staying on screen after the
        // grid is gone.
        removeDragView();
        super.onDetachedFromWindow();
    }

    private void initView(Context context) {
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // The horizontal gap is converted once here with DeviceUtils.dpToPx.
        horizontalGapPx = DeviceUtils.dpToPx(context, horizontalGapPx);
    }

    /**
     * 更新拖动视图的位置。
     *
     * @param eventX       Touch x
     * @param eventY       Touch y
     * @param eventRawX    屏幕上的 x 坐标
     * @param eventRawY    屏幕上的 y 坐标
     */
    private void updateDragViewPosition(int eventX, int eventY, int eventRawX, int eventRawY) {
        if (dragView != null) {
            // Places the window so the finger keeps the same offset inside it as at touch-down.
            windowLayoutParams.alpha = 0.6f;
            windowLayoutParams.x = eventRawX - touchOffsetX;
            windowLayoutParams.y = eventRawY - touchOffsetY;
            windowManager.updateViewLayout(dragView, windowLayoutParams);
        }
    }

    private void clearAdapterDragging() {
        // Called at drag start; sets the adapter's drag lock, or its placeholder suppression, to
        // false.
        if (getAdapter() instanceof SubjectDragAdapter) {
            ((SubjectDragAdapter) getAdapter()).setDragLocked(false);
        } else if (getAdapter() instanceof TeacherSubjectDragAdapter) {
            ((TeacherSubjectDragAdapter) getAdapter()).setSuppressPlaceholder(false);
        }
    }

    /**
     * 拖动模式
     *
     * @param x Touch x
     * @param y Touch Y
     */
    private void beginDragMode(int x, int y) {
        // Runs on release: records the position under the finger, sets the adapter flag to true,
        // and refreshes the adapter so its views are rebuilt.
        targetPosition = pointToPosition(x, y);
        if (getAdapter() instanceof SubjectDragAdapter) {
            ((SubjectDragAdapter) getAdapter()).setDragLocked(true);
            ((SubjectDragAdapter) getAdapter()).notifyDataSetChanged();
        } else if (getAdapter() instanceof TeacherSubjectDragAdapter) {
            ((TeacherSubjectDragAdapter) getAdapter()).setSuppressPlaceholder(true);
            ((TeacherSubjectDragAdapter) getAdapter()).notifyDataSetChanged();
        }
    }

    /**
     * Reinstalled on every intercepted down, so the long-click handler always uses the latest down
     * event's coordinates.
     */
    private void setOnItemClickListener(final MotionEvent event) {
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent,
                                           View view, int position, long id) {
                int x = (int) event.getX();
                int y = (int) event.getY();
                startPosition = position;
                dragPosition = position;

                if (invalidPositions != null && invalidPositions.contains(dragPosition)) {
                    // Returning false leaves the long press unconsumed, and no drag starts.
                    return false;
                }

                // getChildAt takes an index among visible children, hence the subtraction of the
                // first visible position.
                ViewGroup item = (ViewGroup) getChildAt(dragPosition
                        - getFirstVisiblePosition());
                TextView dragTextView = (TextView) item
                        .findViewById(R.id.text_item);
                itemHeight = item.getHeight();
                itemWidth = item.getWidth();
                itemCount = getCount();

                // Ceiling division, e.g. 7 items in 3 columns gives 2 full rows plus a remainder
                // of 1, so rowCount becomes 3.
                rowCount = itemCount / columnCount;
                lastRowItemCount = itemCount % columnCount;
                if (lastRowItemCount != 0)
                    rowCount += 1;
                if (dragPosition != AdapterView.INVALID_POSITION) {
                    // Offset of the down point inside the item, e.g. down x 130 on an item whose
                    // left edge is at 100 gives 30.
                    touchOffsetX = downRawX - item.getLeft();
                    touchOffsetY = downRawY - item.getTop();

                    dragOffsetX = (int) (event.getRawX() - x);
                    dragOffsetY = (int) (event.getRawY() - y);

                    dragItem = item;
                    // Destroying and then re-enabling the cache makes the snapshot reflect the
                    // item's current drawing.
                    dragItem.destroyDrawingCache();
                    dragItem.setDrawingCacheEnabled(true);

                    // The snapshot is taken before the item is hidden, so the floating window
                    // shows its content.
                    Bitmap bm = Bitmap.createBitmap(item.getDrawingCache());
                    vibrator.vibrate(50);
                    createDragView(bm, (int) event.getRawX(),
                            (int) event.getRawY());

                    clearAdapterDragging();
                    // The real item is hidden so that only the floating copy is seen, leaving a
                    // gap in the grid.
                    item.setVisibility(View.INVISIBLE);
                    isAnimating = false;
                    // 拖动时阻止父视图拦截触摸事件
                    requestDisallowInterceptTouchEvent(true);
                    changeTipListener.onChangeTip();
                    // Returning true consumes the long press, so no item click follows it.
                    return true;
                }
                return false;
            }

        });
    }

    /**
     * Translations are fractions of the view's own size; setFillAfter keeps the view at its end
     * point for the 300 ms move, e.g. toXValue -1.2 shifts it left by 1.2 widths.
     */
    public Animation createMoveAnimation(float toXValue, float toYValue) {
        TranslateAnimation translate = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, toXValue,
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, toYValue);
        translate.setFillAfter(true);
        translate.setDuration(300);
        return translate;
    }

    /**
     * This method is called in onTouchEvent when user is moving the selected
     * element. It animates the items between the drag position and the
     * position under the finger and moves the item in the adapter.
     *
     * @param x - x coordinate of user's finger.
     * @param y - y coordinate of user's finger.
     */
    public void handleDragMove(int x, int y) {
        int tempPosition = pointToPosition(x, y);
        if (invalidPositions != null && invalidPositions.contains(tempPosition)) {
            return;
        }
        // Moves off every item or still over the dragged slot change nothing.
        if (tempPosition == AdapterView.INVALID_POSITION
                || tempPosition == dragPosition) {
            return;
        }

        targetPosition = tempPosition;
        if (dragPosition != startPosition) {
            // Offsets are always measured from the last committed slot.
            dragPosition = startPosition;
        }
        int offset = targetPosition - dragPosition;
        if (dragPosition == startPosition) {

        } else {
            if (targetPosition == dragPosition) {
                offset = 0;
            }
        }
        // A zero offset means there is nothing to animate.
        if (offset == 0) {
            return;
        }

        float moveXValue = 0;
        float moveYValue = 0;
        int absOffset = Math.abs(offset);

        if (tempPosition != dragPosition) {
            ViewGroup dragGroup = (ViewGroup) getChildAt(dragPosition);
            dragGroup.setVisibility(View.INVISIBLE);
        }

        // One column step in item widths, including the gap, e.g. a 30px gap on 150px-wide items
        // gives 0.2 + 1 = 1.2.
        float horizontalMoveXValue = (float) horizontalGapPx / itemWidth + 1;
        float verticalMoveYValue = (float) verticalGapPx / itemHeight + 1;


        // Forward example with 3 columns, dragging from slot 1 to slot 4: slot 2 moves one step
        // left in its row; slot 3 starts a row, so it moves up and right by two steps to the end
        // of the row above; slot 4 moves one step left.
        for (int i = 0; i < absOffset; i++) {
            if (offset > 0) {
                animPosition = dragPosition + 1 + i;
                if (dragPosition / columnCount == (animPosition)
                        / columnCount) {
                    moveXValue = -horizontalMoveXValue;
                    moveYValue = 0;
                } else {
                    if ((animPosition) % columnCount == 0) {
                        // An item that wraps rows moves to the last column of the row above.
                        moveXValue = horizontalMoveXValue * (columnCount - 1);
                        moveYValue = -verticalMoveYValue;
                    } else {
                        moveXValue = -horizontalMoveXValue;
                        moveYValue = 0;
                    }
                }
            } else {
                // Backward example, dragging from slot 4 to slot 2: slot 3 shares row 1 with slot
                // 4 and moves one step right; slot 2 ends row 0, so it moves down and left by two
                // steps to the start of the next row.
                animPosition = dragPosition - 1 - i;
                if (dragPosition / columnCount == (animPosition)
                        / columnCount) {
                    moveXValue = horizontalMoveXValue;
                    moveYValue = 0;
                } else {
                    if ((animPosition + 1) % columnCount == 0) {
                        moveXValue = -horizontalMoveXValue * (columnCount - 1);
                        moveYValue = verticalMoveYValue;
                    } else {
                        moveXValue = horizontalMoveXValue;
                        moveYValue = 0;
                    }
                }
            }

            ViewGroup moveView = (ViewGroup) getChildAt(animPosition);
            Animation animation = createMoveAnimation(moveXValue,moveYValue);
            moveView.startAnimation(animation);
            if (animPosition == targetPosition) {
                // Only the target item's animation is tagged, so exactly one animation end per
                // move commits to the adapter.
                lastAnimationTag = animation.toString();
            }
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    isAnimating = true;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The committing animation moves the data from startPosition to
                    // targetPosition, then makes the target the new start and drag slot and allows
                    // further moves.
                    if (animation.toString().equalsIgnoreCase(lastAnimationTag)) {
                        if (getAdapter() instanceof SubjectDragAdapter) {
                            ((SubjectDragAdapter) getAdapter()).moveItem(startPosition, targetPosition);
                        } else if (getAdapter() instanceof TeacherSubjectDragAdapter) {
                            ((TeacherSubjectDragAdapter) getAdapter()).moveItem(startPosition, targetPosition);
                        }
                        startPosition = targetPosition;
                        dragPosition = targetPosition;
                        isAnimating = false;
                    }
                }
            });
        }
    }


    /**
     * 用被拖动视图的截图创建一个浮动窗口，通过WindowManager添加到当前层次之上，使其能跟随触摸移动。
     *
     * @param viewBitmap 被拖动视图的 drawing cache 位图
     * @param x          在窗口中x的初始位置。
     * @param y          窗口y初始位置
     */
    public void createDragView(Bitmap viewBitmap, int x, int y) {
        // Any previous floating window is removed first, so at most one exists.
        removeDragView();
        windowLayoutParams = new WindowManager.LayoutParams();
        windowLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        windowLayoutParams.x = x - touchOffsetX;
        windowLayoutParams.y = y - touchOffsetY;
        windowLayoutParams.width = (int) (dragScale * viewBitmap.getWidth());
        windowLayoutParams.height = (int) (dragScale * viewBitmap.getHeight());
        // Not focusable and not touchable, so touches keep reaching the grid;
        // FLAG_LAYOUT_IN_SCREEN lets x and y be used as screen coordinates.
        windowLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        windowLayoutParams.format = PixelFormat.TRANSLUCENT;
        windowLayoutParams.windowAnimations = 0;

        ImageView imageView = new ImageView(getContext());
        imageView.setImageBitmap(viewBitmap);
        // The window manager is first obtained here; removeDragView relies on it being set once a
        // drag view exists.
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(imageView, windowLayoutParams);
        dragView = imageView;
    }

    @Override
    public ListAdapter getAdapter() {
        return super.getAdapter();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = (int) ev.getX();
            downY = (int) ev.getY();
            downRawX = (int) ev.getX();
            downRawY = (int) ev.getY();
            // A new long-click listener is installed for each down, holding this event.
            setOnItemClickListener(ev);
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MeasureSpec keeps the mode in the top two bits, so the size is shifted right by 2 to
        // fit. AT_MOST with this huge bound lets the grid take the full height of all its rows.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Drag handling runs only while a floating view exists and the dragged slot is valid.
        if (dragView != null) {
            if (dragPosition != AdapterView.INVALID_POSITION) {
                super.onTouchEvent(ev);
                int x = (int) ev.getX();
                int y = (int) ev.getY();
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = (int) ev.getX();
                        downRawX = (int) ev.getX();
                        downY = (int) ev.getY();
                        downRawY = (int) ev.getY();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        // Release or cancel removes the floating view before the adapter flag is
                        // changed.
                        removeDragView();
                        beginDragMode(x, y);
                        // 拖动结束，恢复父视图拦截触摸事件
                        requestDisallowInterceptTouchEvent(false);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        updateDragViewPosition(x, y, (int) ev.getRawX(), (int) ev.getRawY());
                        // While an item animation runs, the floating view still follows the finger
                        // but no new reorder starts.
                        if (!isAnimating) {
                            handleDragMove(x, y);
                        }
                        int tempPosition = pointToPosition(x, y);
                        if (tempPosition != AdapterView.INVALID_POSITION) {
                        }
                        break;
                    default:
                        break;
                }
            }
        }

        return super.onTouchEvent(ev);
    }
}
