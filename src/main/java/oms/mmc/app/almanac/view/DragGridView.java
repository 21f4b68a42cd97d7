/*
 * Lets a grid item be picked up by holding on it and then dragged to another cell.
 * dispatchTouchEvent records each press, snapshots the touched cell into a bitmap and posts
 * longPressRunnable. If the finger stays inside that cell for dragResponseMs, the runnable hides
 * the cell and floats a translucent copy above the window. During the drag, onTouchEvent moves the
 * copy through onDrag, updateDragPosition reports each cell change to the OnItemMoveListener, and
 * scrollRunnable scrolls the grid while the finger is in the top or bottom quarter. UP or CANCEL
 * shows the cell again and removes the copy.
 */
package oms.mmc.app.almanac.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import java.lang.reflect.Field;

/**
 * 可拖拽的GridView
 */
@SuppressLint("NewApi")
public class DragGridView extends GridView {

    /**
     * Hold time in milliseconds before a press becomes a drag. It is read when each DOWN posts
     * longPressRunnable, so setDragResponseMS only affects later presses.
     */
    private long dragResponseMs = 1000;

    /**
     * Set by longPressRunnable and cleared on UP or CANCEL in onTouchEvent. While it is false,
     * onTouchEvent passes every event to GridView.
     */
    private boolean isDragging = false;

    private int moveX; // 滑动时的x坐标
    private int moveY; // 滑动时的y坐标
    private int downX; // 按下的x坐标
    private int downY; // 按下的y坐标
    private int touchOffsetX; // touch事件在dragView中的x坐标
    private int touchOffsetY; // touch事件在dragView中的y坐标
    /**
     * rawOffsetX and rawOffsetY hold raw minus local coordinates at DOWN, which is the grid's own
     * offset on screen. They turn grid coordinates into window coordinates for the floating copy.
     */
    private int rawOffsetX; // item在屏幕中的x坐标
    private int rawOffsetY; // item在屏幕中的y坐标
    private int statusBarHeight; // 状态栏高度
    /**
     * Set on every DOWN to a quarter and three quarters of the grid height, e.g. 200 and 600 for
     * an 800 px grid. A finger above the first or below the second starts auto-scroll.
     */
    private int topScrollBound;
    private int bottomScrollBound;

    // 正在拖拽的position
    private int dragPosition;
    // 刚开始拖拽的item对应的View
    private View dragItemView = null;

    private Vibrator vibrator;
    private WindowManager windowManager;
    private WindowManager.LayoutParams dragLayoutParams; // item镜像的布局参数
    private Bitmap dragBitmap; // item镜像
    private ImageView dragImageView; // item镜像的ImageView
    private OnItemMoveListener moveListener;
    private Handler handler = new Handler();

    private boolean editMode;

    public interface OnItemMoveListener {
        void onItemMove(int from, int to);
    }

    /**
     * Runs on the main handler after the hold time unless it was removed first by a MOVE outside
     * the pressed cell, a DOWN on no item, or UP/CANCEL. It relies on dragItemView and dragBitmap
     * captured by the same DOWN.
     */
    private Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            isDragging = true;
            vibrator.vibrate(50);
            dragItemView.setVisibility(INVISIBLE);
            createDragView(dragBitmap, downX, downY);
        }
    };

    /**
     * 处理拖动过程中即将平滑滚动条目时的消息
     */
    private Runnable scrollRunnable = new Runnable() {

        @Override
        public void run() {
            int scroll;
            // Near the bottom, the dragged cell is scrolled 80 px above its current top, so
            // content moves up, and the runnable reposts itself every 25 ms. Near the top it goes
            // 80 px lower. In the middle band it stops repeating. Example: child top 300 and
            // finger at y 700 in an 800 px grid gives smoothScrollToPositionFromTop(pos, 220).
            if (moveY > bottomScrollBound) {
                scroll = -80;
                handler.postDelayed(scrollRunnable, 25);
            } else if (moveY < topScrollBound) {
                scroll = 80;
                handler.postDelayed(scrollRunnable, 25);
            } else {
                scroll = 0;
                handler.removeCallbacks(scrollRunnable);
            }

            updateDragPosition(moveX, moveY);
            View child = getChildAt(dragPosition - getFirstVisiblePosition());
            smoothScrollToPositionFromTop(dragPosition, scroll + child.getTop());
        }
    };

    public DragGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Looks up the vibrator, the window manager and the status bar height once. getStatusBarHeight
     * casts the context to Activity, so the view must be inflated with an Activity context.
     */
    public DragGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
        windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        statusBarHeight = getStatusBarHeight(context);
    }

    /**
     * 获取状态栏高度
     */
    private static int getStatusBarHeight(Context context) {
        // The top of the visible display frame is taken as the status bar height. It can read 0,
        // for example before the window is laid out, and that case is handled below.
        Rect frame = new Rect();
        ((Activity)context).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;
        if (statusBarHeight == 0) {
            Class<?> dimenClass = null;
            Object dimens = null;
            Field field = null;
            int resId = 0;
            try {
                // Reads the resource id of the platform's internal status_bar_height dimension by
                // reflection. Any failure is printed and 0 is returned.
                dimenClass = Class.forName("com.android.internal.R$dimen");
                dimens = dimenClass.newInstance();
                field = dimenClass.getField("status_bar_height");
                resId = Integer.parseInt(field.get(dimens).toString());
                statusBarHeight = context.getResources().getDimensionPixelSize(resId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return statusBarHeight;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Posted before the position check so the hold can be cancelled right away when
                // the press misses every item.
                handler.postDelayed(longPressRunnable, dragResponseMs);
                downX = (int)ev.getX();
                downY = (int)ev.getY();
                dragPosition = pointToPosition(downX, downY);
                if (dragPosition == AdapterView.INVALID_POSITION) {
                    // 没有按在item上，不触发拖拽
                    handler.removeCallbacks(longPressRunnable);
                    return super.dispatchTouchEvent(ev);
                }
                // The child index is the adapter position minus the first visible position,
                // because getChildAt only counts views on screen.
                dragItemView = getChildAt(dragPosition - getFirstVisiblePosition());
                touchOffsetX = downX - dragItemView.getLeft();
                touchOffsetY = downY - dragItemView.getTop();
                rawOffsetX = (int)(ev.getRawX() - downX);
                rawOffsetY = (int)(ev.getRawY() - downY);
                topScrollBound = getHeight() / 4;
                bottomScrollBound = getHeight() * 3 / 4;
                // The drawing cache is copied into a new bitmap before it is destroyed, so the
                // image shown later stays valid.
                dragItemView.setDrawingCacheEnabled(true);
                dragBitmap = Bitmap.createBitmap(dragItemView.getDrawingCache());
                dragItemView.destroyDrawingCache();
                break;
            case MotionEvent.ACTION_MOVE:
                // These locals shadow the fields and only decide whether the hold is cancelled.
                // The fields are set in onTouchEvent.
                int moveX = (int)ev.getX();
                int moveY = (int)ev.getY();
                // Leaving the pressed cell before the hold time ends cancels the drag, so an
                // ordinary scroll never starts one.
                if (dragItemView != null && !isTouchInView(dragItemView, moveX, moveY)) {
                    handler.removeCallbacks(longPressRunnable);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // UP or CANCEL cancels the hold and the auto-scroll; the floating copy is removed in
                // onTouchEvent.
                handler.removeCallbacks(longPressRunnable);
                handler.removeCallbacks(scrollRunnable);
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 移除拖动的view
     */
    private void removeDragView() {
        if (dragImageView != null) {
            windowManager.removeView(dragImageView);
            dragImageView = null;
        }
    }

    /**
     * Bounds are inclusive on all four edges and use the grid's coordinates, the same space as
     * ev.getX and getY.
     */
    private boolean isTouchInView(View view, int x, int y) {
        int left = view.getLeft();
        int top = view.getTop();
        if (x >= left && x <= left + view.getWidth() && y >= top && y <= top + view.getHeight()) {
            return true;
        }
        return false;
    }

    /**
     * 创建拖动过程中的动画view
     *
     * @param bitmap :刚开始拖动的View的图片
     * @param x
     * @param y
     */
    private void createDragView(Bitmap bitmap, int x, int y) {
        // The copy is added as its own window with top-left gravity, so x and y are absolute
        // positions.
        dragLayoutParams = new WindowManager.LayoutParams();
        dragLayoutParams.format = PixelFormat.TRANSLUCENT;
        dragLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        // 将镜像放在正确的位置
        dragLayoutParams.x = x - touchOffsetX + rawOffsetX;
        // Example for x: a cell with left 40 touched at x 100 gives touchOffsetX 60, so x = 100 -
        // 60 + rawOffsetX = 40 + rawOffsetX, which is exactly over the cell.
        dragLayoutParams.y = y - touchOffsetY + rawOffsetY - statusBarHeight;
        dragLayoutParams.alpha = .55f;
        dragLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        dragLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Not focusable and not touchable, so touch events keep reaching this grid while the copy
        // floats above it.
        dragLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;

        dragImageView = new ImageView(getContext());
        dragImageView.setImageBitmap(bitmap);
        windowManager.addView(dragImageView, dragLayoutParams);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Events are handled here only once a drag has started and the copy exists. All of them
        // are then consumed by returning true.
        if (isDragging && dragImageView != null) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    moveX = (int)ev.getX();
                    moveY = (int)ev.getY();
                    // 拖动item
                    onDrag(moveX, moveY);
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // 停止拖动
                    stopDrag();
                    isDragging = false;
                    break;
            }
        } else {
            return super.onTouchEvent(ev);
        }
        return true;
    }

    private void stopDrag() {
        // Shows the cell at the current dragPosition, which is the last cell the copy passed over.
        getChildAt(dragPosition - getFirstVisiblePosition()).setVisibility(VISIBLE);
        removeDragView();
    }

    private void onDrag(int x, int y) {
        // Uses the same placement as createDragView, so the copy keeps its offset under the
        // finger.
        dragLayoutParams.x = x - touchOffsetX + rawOffsetX;
        dragLayoutParams.y = y - touchOffsetY + rawOffsetY - statusBarHeight;
        windowManager.updateViewLayout(dragImageView, dragLayoutParams);

        // 更新位置
        updateDragPosition(x, y);
        // Removing the runnable before posting keeps at most one scrollRunnable queued, however
        // many MOVE events arrive.
        handler.removeCallbacks(scrollRunnable);
        handler.post(scrollRunnable);
    }

    private void updateDragPosition(int x, int y) {
        int tempPosition = pointToPosition(x, y);
        // A change is reported only when the finger is over a different cell; gaps give
        // INVALID_POSITION and are ignored. The new cell is hidden and the old one shown, so the
        // hidden slot follows the finger. Example: moving from 2 over 5 calls onItemMove(2, 5),
        // then dragPosition becomes 5.
        if (tempPosition != dragPosition && tempPosition != INVALID_POSITION) {
            getChildAt(tempPosition - getFirstVisiblePosition()).setVisibility(INVISIBLE);
            getChildAt(dragPosition - getFirstVisiblePosition()).setVisibility(VISIBLE);
            if (moveListener != null) {
                moveListener.onItemMove(dragPosition, tempPosition);
            }
            // 交换Item
            dragPosition = tempPosition;
        }
    }

    public void setDragResponseMS(long dragResponseMs) {
        this.dragResponseMs = dragResponseMs;
    }

    public void setIsEidt(boolean isEdit) {
        editMode = isEdit;
    }

    public void setOnChangeListener(OnItemMoveListener moveListener) {
        this.moveListener = moveListener;
    }

}
