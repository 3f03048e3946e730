// Stand-in for the antistatic spinnerwheel library (wheel pickers): a vertical wheel that shows the adapter's
// items, scrolls and flings by touch, settles on one item and reports the chosen index.
package antistatic.spinnerwheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.VelocityTracker;
import android.widget.OverScroller;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import antistatic.spinnerwheel.adapters.AbstractWheelTextAdapter;
import antistatic.spinnerwheel.adapters.WheelViewAdapter;

/**
 * The wheel draws the item texts itself, one row each, with the current item in the middle row
 * between two lines. Scrolling is kept as a pixel offset: item i sits at i * itemHeight.
 */
public class AbstractWheel extends View {
    private static final int DEFAULT_VISIBLE_ITEMS = 5;
    private static final int SNAP_DURATION_MS = 200;

    private WheelViewAdapter viewAdapter;
    private int visibleItems = DEFAULT_VISIBLE_ITEMS;
    /**
     * Nothing in this class sets cyclic, so it stays false and the wrap branches never run; the
     * library's wheel can be made cyclic through setCyclic.
     */
    private boolean cyclic;
    private int currentItem;
    /** Scroll offset in pixels; the item under the centre line is round(offset / itemHeight). */
    private float offset;
    private boolean scrolling;
    private float lastY;
    private float downY;
    private boolean dragged;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final OverScroller scroller;
    private VelocityTracker velocityTracker;
    private final int touchSlop;

    /**
     * No method here adds to these lists, so they stay empty and no listener is ever told of
     * changes or scrolling; the library registers listeners through addChangingListener and
     * addScrollingListener.
     */
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            int count = getItemsCount();
            if (count > 0 && currentItem >= count) {
                setCurrentItem(count - 1);
            }
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public AbstractWheel(Context context) {
        this(context, null);
    }

    public AbstractWheel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbstractWheel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scroller = new OverScroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        linePaint.setColor(0xFFCCCCCC);
        linePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                getResources().getDisplayMetrics()));
        textPaint.setTextAlign(Paint.Align.CENTER);
        setClickable(true);
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        if (viewAdapter != null) {
            viewAdapter.unregisterDataSetObserver(dataObserver);
        }
        viewAdapter = adapter;
        if (viewAdapter != null) {
            viewAdapter.registerDataSetObserver(dataObserver);
        }
        int count = getItemsCount();
        if (currentItem >= count) {
            currentItem = Math.max(0, count - 1);
        }
        offset = currentItem * getItemHeight();
        requestLayout();
        invalidate();
    }

    public void setVisibleItems(int count) {
        visibleItems = Math.max(1, count);
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /**
     * Moves to the item at index (wrapped when cyclic, else clamped); animated scrolls there.
     */
    public void setCurrentItem(int index, boolean animated) {
        // A non-cyclic index out of range is clamped to the first or last item here, whereas the
        // library leaves the current item unchanged for such an index.
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        if (cyclic) {
            index = ((index % count) + count) % count;
        } else {
            index = Math.max(0, Math.min(count - 1, index));
        }
        scroller.forceFinished(true);
        if (animated) {
            int target = Math.round(index * getItemHeight());
            scroller.startScroll(0, Math.round(offset), 0, target - Math.round(offset), SNAP_DURATION_MS);
            startScrolling();
            postInvalidateOnAnimation();
        } else {
            offset = index * getItemHeight();
            updateCurrentItem(index);
            invalidate();
        }
    }

    protected int getItemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    /**
     * The text of the item at index, read from a text adapter or from the item view's TextView.
     */
    protected CharSequence getItemText(int index) {
        // Unlike the library, which shows the adapter's item views themselves, this class shows
        // only text; an item view that is not itself a TextView leaves its row blank.
        if (viewAdapter instanceof AbstractWheelTextAdapter) {
            return ((AbstractWheelTextAdapter) viewAdapter).getItemTextAt(index);
        }
        if (viewAdapter != null) {
            View view = viewAdapter.getItem(index, null, null);
            if (view instanceof TextView) {
                return ((TextView) view).getText();
            }
        }
        return null;
    }

    private float getTextSizePx() {
        int sp = AbstractWheelTextAdapter.DEFAULT_TEXT_SIZE;
        if (viewAdapter instanceof AbstractWheelTextAdapter) {
            sp = ((AbstractWheelTextAdapter) viewAdapter).getTextSize();
        }
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
    }

    /**
     * The row height is fixed at 2.2 times the text size, whereas the library takes the item
     * height from the adapter's laid-out item views.
     */
    protected float getItemHeight() {
        return getTextSizePx() * 2.2f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int desiredHeight = Math.round(getItemHeight() * visibleItems) + getPaddingTop() + getPaddingBottom();
        int desiredWidth = Math.round(getTextSizePx() * 6) + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(desiredWidth, widthMeasureSpec), resolveSize(desiredHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getItemsCount();
        float itemHeight = getItemHeight();
        float centerY = (getHeight() + getPaddingTop() - getPaddingBottom()) / 2f;
        float centerX = (getWidth() + getPaddingLeft() - getPaddingRight()) / 2f;
        canvas.drawLine(getPaddingLeft(), centerY - itemHeight / 2, getWidth() - getPaddingRight(), centerY - itemHeight / 2, linePaint);
        canvas.drawLine(getPaddingLeft(), centerY + itemHeight / 2, getWidth() - getPaddingRight(), centerY + itemHeight / 2, linePaint);
        if (count == 0 || itemHeight <= 0) {
            return;
        }
        int textColor = AbstractWheelTextAdapter.DEFAULT_TEXT_COLOR;
        if (viewAdapter instanceof AbstractWheelTextAdapter) {
            textColor = ((AbstractWheelTextAdapter) viewAdapter).getTextColor();
        }
        textPaint.setTextSize(getTextSizePx());
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float baselineShift = -(fm.ascent + fm.descent) / 2f;
        int center = Math.round(offset / itemHeight);
        int rows = (int) Math.ceil(getHeight() / itemHeight / 2f) + 1;
        for (int i = center - rows; i <= center + rows; i++) {
            int index = i;
            if (cyclic) {
                index = ((i % count) + count) % count;
            } else if (i < 0 || i >= count) {
                continue;
            }
            CharSequence text = getItemText(index);
            if (text == null) {
                continue;
            }
            float y = centerY + i * itemHeight - offset;
            float distance = Math.abs(y - centerY) / itemHeight;
            int alpha = (int) (255 * Math.max(0.25f, 1f - distance * 0.3f));
            textPaint.setColor((textColor & 0x00FFFFFF) | (alpha << 24));
            canvas.drawText(text.toString(), centerX, y + baselineShift, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemsCount() == 0) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                scroller.forceFinished(true);
                lastY = downY = event.getY();
                dragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float y = event.getY();
                if (!dragged && Math.abs(y - downY) > touchSlop) {
                    dragged = true;
                    startScrolling();
                }
                if (dragged) {
                    scrollBy(lastY - y);
                }
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
                if (dragged) {
                    velocityTracker.computeCurrentVelocity(1000);
                    fling(-velocityTracker.getYVelocity());
                } else {
                    // A tap on a row above or below the centre scrolls that row to the centre.
                    int rowsFromCenter = Math.round((event.getY() - getHeight() / 2f) / getItemHeight());
                    if (rowsFromCenter != 0) {
                        setCurrentItem(currentItem + rowsFromCenter, true);
                    }
                    performClick();
                }
                recycleVelocityTracker();
                break;
            case MotionEvent.ACTION_CANCEL:
                snapToNearest();
                recycleVelocityTracker();
                break;
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private void scrollBy(float dy) {
        offset = clampOffset(offset + dy);
        updateCurrentItem(indexAtOffset(offset));
        invalidate();
    }

    private void fling(float velocityY) {
        int min = cyclic ? Integer.MIN_VALUE / 2 : 0;
        int max = cyclic ? Integer.MAX_VALUE / 2 : Math.round((getItemsCount() - 1) * getItemHeight());
        scroller.fling(0, Math.round(offset), 0, Math.round(velocityY), 0, 0, min, max);
        // Settle on a whole item: the fling ends at the nearest item boundary.
        float itemHeight = getItemHeight();
        int finalY = Math.round(Math.round(scroller.getFinalY() / itemHeight) * itemHeight);
        scroller.setFinalY(Math.max(min, Math.min(max, finalY)));
        postInvalidateOnAnimation();
    }

    private void snapToNearest() {
        float itemHeight = getItemHeight();
        int target = Math.round(Math.round(offset / itemHeight) * itemHeight);
        scroller.startScroll(0, Math.round(offset), 0, target - Math.round(offset), SNAP_DURATION_MS);
        postInvalidateOnAnimation();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            offset = clampOffset(scroller.getCurrY());
            updateCurrentItem(indexAtOffset(offset));
            postInvalidateOnAnimation();
        } else if (scrolling) {
            float itemHeight = getItemHeight();
            float snapped = Math.round(offset / itemHeight) * itemHeight;
            if (Math.abs(snapped - offset) > 0.5f) {
                snapToNearest();
                return;
            }
            offset = snapped;
            if (cyclic && getItemsCount() > 0) {
                // Keep the offset near zero so it never overflows after many turns.
                offset = currentItem * itemHeight;
            }
            scrolling = false;
            for (OnWheelScrollListener listener : new ArrayList<>(scrollingListeners)) {
                listener.onScrollingFinished(this);
            }
            invalidate();
        }
    }

    private void startScrolling() {
        if (!scrolling) {
            scrolling = true;
            for (OnWheelScrollListener listener : new ArrayList<>(scrollingListeners)) {
                listener.onScrollingStarted(this);
            }
        }
    }

    private float clampOffset(float value) {
        if (cyclic) {
            return value;
        }
        float max = Math.max(0, (getItemsCount() - 1) * getItemHeight());
        return Math.max(0, Math.min(max, value));
    }

    private int indexAtOffset(float value) {
        int count = getItemsCount();
        if (count == 0) {
            return 0;
        }
        int index = Math.round(value / getItemHeight());
        return cyclic ? ((index % count) + count) % count : Math.max(0, Math.min(count - 1, index));
    }

    private void updateCurrentItem(int index) {
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener listener : new ArrayList<>(changingListeners)) {
                listener.onChanged(this, old, index);
            }
        }
    }
}
