/*
 * Draws the adapter's items in a vertical column centred on the current item and scrolls them by
 * touch. Touch goes through a GestureDetector: drags feed doScroll directly, flings start the
 * Scroller, and lifting without a fling calls justify. A Runnable posted on the main thread every
 * 16 ms feeds Scroller steps into doScroll and, when a fling ends, calls justify, which runs a
 * short second animation that brings scrollingOffset back to 0. doScroll is the only place where
 * offset turns into item changes, and it goes through setCurrentItem so listeners hear of every
 * step.
 */
package com.lanvevex.xiangzhao.view.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择控件：竖直显示适配器的条目，中间一项为当前项。
 * 拖动、快速滑动或 setCurrentItem 都可以改变当前项，改变时通知监听器。
 */
public class WheelView extends View {

    // 松手后对齐到整项的动画时长，毫秒
    private static final int JUSTIFY_DURATION = 300;
    // 动画每帧间隔，毫秒
    private static final int FRAME_DELAY = 16;

    private ArrayWheelAdapter<?> adapter;
    /**
     * Index of the centred item, kept within the adapter's range.
     */
    private int currentItem = 0;
    /**
     * Also sets the preferred height, visibleItems x itemHeight.
     */
    private int visibleItems = 5;
    private boolean cyclic = false;
    /**
     * Called in the order added, with no duplicate check.
     */
    private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

    private Paint itemPaint;
    private Paint currentPaint;
    private Paint linePaint;
    private float textSize;
    /**
     * Twice the text size: 18 sp at a scale of 2 gives 36 px text and 72 px rows.
     */
    private int itemHeight;
    private int horizontalPadding;

    // 当前项相对中间位置的偏移，像素，正数表示内容向下移
    private int scrollingOffset;
    private GestureDetector gestureDetector;
    /**
     * One Scroller drives both fling and snap; isJustifying tells which one is running.
     */
    private Scroller scroller;
    /**
     * Scroller y at the previous frame; each frame scrolls by the difference, so it is reset to 0
     * whenever a scroll starts at 0.
     */
    private int lastScrollY;
    private boolean isJustifying;
    /**
     * Set by doScroll when a non-cyclic wheel hits its first or last item, so a fling can stop
     * early.
     */
    private boolean edgeReached;
    /**
     * Main-looper handler, so animation frames and their doScroll calls run on the UI thread.
     */
    private Handler animationHandler = new Handler(Looper.getMainLooper());

    public WheelView(Context context) {
        super(context);
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                context.getResources().getDisplayMetrics());
        float density = context.getResources().getDisplayMetrics().density;
        itemHeight = (int) (textSize * 2);
        horizontalPadding = (int) (16 * density);

        itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        itemPaint.setTextSize(textSize);
        itemPaint.setTextAlign(Paint.Align.CENTER);
        itemPaint.setColor(0xff999999);

        currentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        currentPaint.setTextSize(textSize);
        currentPaint.setTextAlign(Paint.Align.CENTER);
        currentPaint.setColor(0xff333333);

        linePaint = new Paint();
        linePaint.setColor(0xffdddddd);
        // At least 1 px, so the lines still show on low-density screens.
        linePaint.setStrokeWidth(Math.max(1, density));

        gestureDetector = new GestureDetector(context, gestureListener);
        // Long press off, because after a long press GestureDetector stops reporting scrolls.
        gestureDetector.setIsLongpressEnabled(false);
        scroller = new Scroller(context);
    }

    /**
     * 可见的条目数
     */
    public void setVisibleItems(int count) {
        visibleItems = count;
        // requestLayout because the measured height depends on this count.
        requestLayout();
        invalidate();
    }

    /**
     * 是否循环滚动
     */
    public void setCyclic(boolean isCyclic) {
        cyclic = isCyclic;
        invalidate();
    }

    public void setAdapter(ArrayWheelAdapter<?> adapter) {
        this.adapter = adapter;
        // A current item past the new adapter's end falls back to 0 without notifying listeners.
        if (adapter == null || currentItem >= adapter.getItemsCount()) {
            currentItem = 0;
        }
        // Drops any partial scroll left from the old data.
        scrollingOffset = 0;
        requestLayout();
        invalidate();
    }

    /**
     * 设置当前项，当前项变化时通知监听器。越界时循环滚轮取模，不循环的忽略
     */
    public void setCurrentItem(int index) {
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        int itemsCount = adapter.getItemsCount();
        // A cyclic wheel wraps: with 10 items, -1 becomes 9 and 12 becomes 2.
        if (index < 0 || index >= itemsCount) {
            if (cyclic) {
                index = wrapIndex(index, itemsCount);
            } else {
                return;
            }
        }
        // Same index does nothing: the offset stays and no listener is called.
        if (index != currentItem) {
            // Resets the offset; doScroll saves it before this call and restores the remainder
            // after.
            scrollingOffset = 0;
            int old = currentItem;
            currentItem = index;
            notifyChangingListeners(old, currentItem);
            invalidate();
        }
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    private void notifyChangingListeners(int oldValue, int newValue) {
        for (OnWheelChangedListener listener : changingListeners) {
            listener.onChanged(this, oldValue, newValue);
        }
    }

    private static int wrapIndex(int index, int itemsCount) {
        // Java % keeps the sign of the dividend, so adding itemsCount and taking % again maps
        // negatives into range: -1 % 10 is -1, then 9.
        return ((index % itemsCount) + itemsCount) % itemsCount;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        float maxTextWidth = 0;
        if (adapter != null) {
            for (int i = 0; i < adapter.getItemsCount(); i++) {
                // Width fits the widest text as measured with currentPaint; both paints share one
                // text size.
                maxTextWidth = Math.max(maxTextWidth, currentPaint.measureText(adapter.getItem(i)));
            }
        }
        // Text width plus horizontal padding on each side plus the view's own padding.
        int width = (int) Math.ceil(maxTextWidth) + 2 * horizontalPadding + getPaddingLeft() + getPaddingRight();
        // EXACTLY takes the given size, AT_MOST caps the wanted size, and UNSPECIFIED keeps it.
        if (widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            width = Math.min(width, widthSize);
        }

        int height = itemHeight * visibleItems + getPaddingTop() + getPaddingBottom();
        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            height = Math.min(height, heightSize);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        int itemsCount = adapter.getItemsCount();
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        // One extra row past each half of the visible count, so rows sliding in at the edges are
        // drawn: 5 visible gives rows -3 to 3.
        int half = visibleItems / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            if (cyclic) {
                index = wrapIndex(index, itemsCount);
            } else if (index < 0 || index >= itemsCount) {
                continue;
            }
            // Row i sits i rows from the centre, shifted by the drag offset; the 0.35 x textSize
            // added when drawing lowers the baseline so the text sits near y.
            float y = centerY + i * itemHeight + scrollingOffset;
            // 文字竖直居中于条目
            canvas.drawText(adapter.getItem(index), centerX, y + textSize * 0.35f, i == 0 ? currentPaint : itemPaint);
        }
        // 中间当前项的上下分隔线
        float top = centerY - itemHeight / 2f;
        // The two lines frame the centre row, one itemHeight tall.
        float bottom = centerY + itemHeight / 2f;
        canvas.drawLine(0, top, getWidth(), top, linePaint);
        canvas.drawLine(0, bottom, getWidth(), bottom, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are still consumed when disabled or empty, so they do not pass to views below.
        if (!isEnabled() || adapter == null || adapter.getItemsCount() == 0) {
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN && getParent() != null) {
            // Stops a scrolling parent from taking over the drag.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // 手势没有处理抬起（不是快速滑动）时，对齐到最近的一项
        if (!gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {
            justify();
        }
        // Always true, so the view keeps receiving the rest of the gesture.
        return true;
    }

    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            // A new touch halts any fling or snap so the finger takes over at once.
            stopAnimation();
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // distanceY is last position minus current, so its negative is the finger's downward
            // move, which moves the content down.
            doScroll((int) -distanceY);
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            stopAnimation();
            // The fling starts at y 0, so each frame's getCurrY minus lastScrollY is the step to
            // scroll.
            lastScrollY = 0;
            // Only y moves; the wide symmetric bounds mean friction, not a limit, ends the fling.
            scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
            startAnimation();
            return true;
        }
    };

    /**
     * 按像素滚动，越过整项时改变当前项。不循环时在两端停住
     */
    private void doScroll(int delta) {
        int itemsCount = adapter.getItemsCount();
        scrollingOffset += delta;
        // Integer division truncates toward zero, so only whole rows count: with itemHeight 72,
        // offset 150 gives 2 and offset -100 gives -1.
        int count = scrollingOffset / itemHeight;
        // A positive offset moves content down and brings earlier items to the centre, hence the
        // minus.
        int pos = currentItem - count;
        edgeReached = false;
        if (cyclic) {
            pos = wrapIndex(pos, itemsCount);
        } else if (pos < 0) {
            // Clamps at the first item, with count cut to the steps available: currentItem 1 with
            // count 3 moves just 1.
            count = currentItem;
            pos = 0;
            edgeReached = true;
        } else if (pos >= itemsCount) {
            // Clamps at the last item: currentItem 7 of 10 with count -5 becomes count -2 and
            // lands on 9.
            count = currentItem - itemsCount + 1;
            pos = itemsCount - 1;
            edgeReached = true;
        }
        // Saved because setCurrentItem resets scrollingOffset to 0.
        int offset = scrollingOffset;
        if (pos != currentItem) {
            setCurrentItem(pos);
        }
        // Keeps only the part inside a row: 150 - 2 x 72 leaves 6.
        scrollingOffset = offset - count * itemHeight;
        // A non-cyclic wheel cannot be pulled past its first or last item; the leftover is dropped
        // and the edge is flagged.
        if (!cyclic && ((currentItem == 0 && scrollingOffset > 0)
                || (currentItem == itemsCount - 1 && scrollingOffset < 0))) {
            scrollingOffset = 0;
            edgeReached = true;
        }
        invalidate();
    }

    /**
     * 把偏移对齐到最近的整项
     */
    private void justify() {
        int half = itemHeight / 2;
        int delta;
        // More than half a row down snaps on to a full row, which doScroll turns into the previous
        // item: offset 50 with itemHeight 72 gives delta 22.
        if (scrollingOffset > half) {
            delta = itemHeight - scrollingOffset;
        } else if (scrollingOffset < -half) {
            delta = -itemHeight - scrollingOffset;
        } else {
            // Within half a row either way it eases back to 0: offset -30 gives delta 30.
            delta = -scrollingOffset;
        }
        // Already aligned, so there is nothing to animate and the flag is cleared.
        if (delta == 0) {
            isJustifying = false;
            return;
        }
        isJustifying = true;
        lastScrollY = 0;
        // Starts at 0 for the same frame-difference scheme the fling uses.
        scroller.startScroll(0, 0, 0, delta, JUSTIFY_DURATION);
        startAnimation();
    }

    private void startAnimation() {
        // Removing first keeps at most one frame callback queued.
        animationHandler.removeCallbacks(animationRunnable);
        animationHandler.post(animationRunnable);
    }

    private void stopAnimation() {
        animationHandler.removeCallbacks(animationRunnable);
        // Cancels the queued frame and halts the Scroller where it is.
        scroller.forceFinished(true);
        isJustifying = false;
    }

    private Runnable animationRunnable = new Runnable() {
        @Override
        public void run() {
            // Moves the Scroller to the current time; isFinished below decides whether to keep
            // going.
            scroller.computeScrollOffset();
            int currY = scroller.getCurrY();
            int delta = currY - lastScrollY;
            lastScrollY = currY;
            if (delta != 0) {
                doScroll(delta);
                // A fling that reached a non-cyclic end is cut short, while during a snap the edge
                // flag is ignored.
                if (edgeReached && !isJustifying) {
                    scroller.forceFinished(true);
                }
            }
            if (!scroller.isFinished()) {
                // Next frame in about 16 ms while the Scroller runs.
                animationHandler.postDelayed(this, FRAME_DELAY);
            } else if (!isJustifying) {
                // A finished fling, or one cut short at an edge, is followed by a snap to the
                // nearest row.
                justify();
            } else {
                isJustifying = false;
                // End of a snap: any offset still left is cleared so the current row sits exactly
                // centred.
                if (scrollingOffset != 0) {
                    scrollingOffset = 0;
                    invalidate();
                }
            }
        }
    };
}
