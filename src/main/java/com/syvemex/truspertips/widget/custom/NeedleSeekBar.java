/*
 * Horizontal LinearLayout that draws a draggable needle over its children: a filled triangle and a
 * vertical line at a position proportional to mProgress/mMax, plus a gray baseline along the
 * bottom edge. A press near the needle is intercepted, turned into progress through
 * trackTouchEvent and setProgress, and reported to OnProgressChangeListener; other touches reach
 * the children. Every added child also gets click, long-click and drag listeners. A long press
 * starts a platform drag, and dropping it on another child moves it to that child's index and
 * notifies OnDragChangedListener.
 */
package com.syvemex.truspertips.widget.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.utils.TrusperUtils;

public class NeedleSeekBar extends LinearLayout {
    private int color = Color.BLACK;

    /**
     * Needle head size in pixels: the triangle is triangleWidth wide along the top edge and points
     * down triangleHeight pixels. Both sizes also set the touch target in isTouchNeedle.
     */
    private float triangleWidth = 45;
    private float triangleHeight = 30;

    /**
     * Never zero or negative, because setMax replaces such values with 100; this keeps the
     * division in getPointerPosition defined.
     */
    private int mMax = 100;
    private int mProgress;

    /**
     * True from onStartTrackingTouch to onStopTrackingTouch. While it is set, move events drive
     * progress and onInterceptTouchEvent keeps events away from the children.
     */
    private boolean mIsDragging;

    /**
     * Cached needle outline. refresh sets it to null so drawNeedle rebuilds it with the current
     * triangle size.
     */
    private Path path;
    private Paint paint;

    protected OnProgressChangeListener progressChangeListener;
    protected View.OnClickListener itemClickListener;
    protected OnDragChangedListener itemDragChangedListener;

    public NeedleSeekBar(Context context) {
        this(context, null);
    }

    public NeedleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.NeedleSeekBar, 0, 0);
            // index 0: max, index 1: progress
            setMax(typedArray.getInt(0, mMax));
            // setProgress clamps against the max just read, so max has to be applied first. Both
            // calls run before init while paint is still null; setProgress only invalidates, and
            // with no children yet getCurrentChildIndex returns -1 early.
            setProgress(typedArray.getInt(1, mProgress));
            typedArray.recycle();
        }

        init();
    }

    private void init() {
        setOrientation(LinearLayout.HORIZONTAL);
        setWillNotDraw(false);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        // Sets the thickness of the needle line and the baseline, since drawLine ignores the FILL
        // style.
        paint.setStrokeWidth(4);
        paint.setColor(color);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        bindChildView(child);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first so the needle and baseline appear on top of them.
        super.dispatchDraw(canvas);

        canvas.save();
        // The path stays built at the origin; only this x offset changes with progress.
        canvas.translate(getPointerPosition(), 0);
        drawNeedle(canvas);
        canvas.restore();

        // Overwrites the needle color, which drawNeedle sets back before every needle draw. The
        // baseline runs between the paddings at y = getHeight(), the bottom edge.
        paint.setColor(Color.GRAY);
        canvas.drawLine(getPaddingLeft(), getHeight(), getWidth() - getPaddingRight(), getHeight(), paint);
    }

    /**
     * Triangle from (0,0) to (triangleWidth,0) with its apex at (triangleWidth/2, triangleHeight).
     * With the defaults 45 and 30 it spans x 0..45 and tips at (22.5, 30); the line then runs from
     * the top at x 22.5 down the full height.
     */
    private void drawNeedle(Canvas canvas) {
        if (path == null) {
            path = new Path();
            path.moveTo(0, 0);
            path.lineTo(triangleWidth, 0);
            path.lineTo(triangleWidth / 2, triangleHeight);
            path.close();
        }

        paint.setColor(color);
        canvas.drawPath(path, paint);
        canvas.drawLine(triangleWidth / 2, 0, triangleWidth / 2, getHeight(), paint);
    }

    //------------------------------------------------------------------------------------------------------------------
    // Touch Mode
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only a press inside the needle's hit box starts a drag. Otherwise mIsDragging
                // stays false and the following MOVE and UP events are not tracked.
                if (isTouchNeedle(event)) {
                    startDrag(event);
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mIsDragging) {
                    trackTouchEvent(event);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mIsDragging) {
                    // UP applies its own position before tracking stops, so the last finger
                    // position is kept.
                    trackTouchEvent(event);
                    onStopTrackingTouch();
                    setPressed(false);
                    invalidate();
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (mIsDragging) {
                    // A cancel keeps the progress reached so far and does not read the cancelled
                    // event's coordinates.
                    onStopTrackingTouch();
                    setPressed(false);
                    invalidate();
                    return true;
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Maps x linearly onto the padded width and clamps anything outside it. For example, with
     * width 1000, no padding and max 100: x = 250 gives scale 0.25 and progress 25, x = -10 gives
     * 0, and x = 1200 gives 100.
     */
    private void trackTouchEvent(MotionEvent event) {
        final int x = Math.round(event.getX());
        final int y = Math.round(event.getY());

        final int width = getWidth();

        int progress;
        final float scale;
        float progressFloat;

        if (x < getPaddingLeft()) {
            scale = 0.0f;
        } else if (x > width - getPaddingRight()) {
            scale = 1.0f;
        } else {
            scale = (float) (x - getPaddingLeft()) / (float) (width - getPaddingLeft() - getPaddingRight());
        }

        progress = 0;
        progressFloat = progress + (scale * getMax());
        progress = Math.round(progressFloat);
        setProgress(progress);
    }

    private void startDrag(MotionEvent event) {
        setPressed(true);
        // Tracking starts before the first trackTouchEvent, so the first onProgressChanged of a
        // drag already reports isDragging true.
        onStartTrackingTouch();
        trackTouchEvent(event);
        attemptClaimDrag();
    }

    private void attemptClaimDrag() {
        if (getParent() != null) {
            // Stops ancestors, such as scrolling containers, from intercepting the rest of this
            // gesture.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    void onStartTrackingTouch() {
        mIsDragging = true;
        if (progressChangeListener != null) {
            progressChangeListener.onTrackingStart();
        }
    }

    void onStopTrackingTouch() {
        mIsDragging = false;
        if (progressChangeListener != null) {
            progressChangeListener.onTrackingStop();
        }
    }

    protected int getAvailableWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight() - TrusperUtils.dip2px(getContext(), 20);
    }

    public float getPointerPosition() {
        final int available = getAvailableWidth();
        // Multiplies before dividing so small progress values are not truncated to zero. For
        // example, available 600, progress 25, max 100 gives 600*25/100 = 150 px plus paddingLeft,
        // the left edge of the needle triangle.
        final int px = available * getProgress() / getMax();
        return getPaddingLeft() + px;
    }

    /**
     * Returns the last child whose left edge is at or left of the needle. It returns -1 when there
     * are no children or the needle lies left of the first child; with lefts 0, 200, 400 and
     * pointer 250, the loop stops at index 2 and returns 1.
     */
    public int getCurrentChildIndex() {
        if (getChildCount() == 0) {
            return -1;
        }

        int index;
        final float pointerPosition = getPointerPosition();
        final int count = getChildCount();

        for (index = 0; index < count; index++) {
            if (getChildAt(index).getLeft() > pointerPosition) {
                break;
            }
        }
        return index - 1;
    }

    protected boolean isTouchNeedle(MotionEvent event) {
        float pointerPosition = getPointerPosition();
        // The hit box spans one triangle width on each side of the pointer over the full height.
        // It is wider than the drawn head, which covers only pointer to pointer+triangleWidth.
        RectF rectF = new RectF(pointerPosition - triangleWidth, 0, pointerPosition + triangleWidth, getHeight());
        return rectF.contains(event.getX(), event.getY());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Taking the event here sends it to onTouchEvent instead of a child, so a press on the
        // needle never becomes a child click.
        if (mIsDragging) {
            return true;
        }

        if (isTouchNeedle(ev)) {
            return true;
        }
        return false;
    }

    /**
     * Child index under the needle as of the last progress change.
     */
    private int lastChildIndex = -1;

    /**
     * Clamps to 0..mMax. An unchanged value does nothing, so listeners hear only real changes,
     * with isDragging telling touch-driven changes apart from calls made in code.
     */
    public synchronized void setProgress(int progress) {
        if (progress < 0) {
            progress = 0;
        } else if (progress > mMax) {
            progress = mMax;
        }

        if (mProgress != progress) {
            mProgress = progress;
            refresh();
            int index = getCurrentChildIndex();
            if (lastChildIndex != index) {
                lastChildIndex = index;
            }
            if (progressChangeListener != null) {
                progressChangeListener.onProgressChanged(this, mProgress, mIsDragging);
            }
        }
    }

    public boolean isDragging() {
        return mIsDragging;
    }

    public void setProgressByPosition(float x) {
        final int paddingLeft = getPaddingLeft();
        final int paddingRight = getPaddingRight();
        // Inside the paddings, x is divided by getAvailableWidth without subtracting paddingLeft,
        // and setProgress clamps results above max. For example, available width 800, max 100, x =
        // 400 gives 0.5 and progress 50.
        x = x < paddingLeft ? 0 : x > getWidth() - paddingRight ? 1 : (x / getAvailableWidth());
        int progress = Math.round((getMax() * x));
        setProgress(progress);
    }

    public int getProgress() {
        return mProgress;
    }

    public int getMax() {
        return mMax;
    }

    public void setMax(int max) {
        // Lowering max clamps mProgress directly, without calling onProgressChanged.
        if (max <= 0) {
            max = 100;
        }
        if (mMax != max) {
            mMax = max;
            if (mProgress > mMax) {
                mProgress = mMax;
            }
            refresh();
        }
    }

    public void setColor(int color) {
        this.color = color;
        refresh();
    }

    public void setTriangleHeight(float triangleHeight) {
        // Non-positive sizes are ignored and the previous size stays.
        if (triangleHeight > 0) {
            this.triangleHeight = triangleHeight;
            refresh();
        }
    }

    public void setTriangleWidth(float triangleWidth) {
        if (triangleWidth > 0) {
            this.triangleWidth = triangleWidth;
            refresh();
        }
    }

    private void refresh() {
        // Dropping the path makes the next drawNeedle rebuild it with the current triangle sizes.
        path = null;
        invalidate();
    }


//------------------------------------------------------------------------------------------------------------------------
//    子view默认的click事件和拖动事件的监听器

    protected OnClickListener defaultItemClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // A child click is passed on unchanged; with no item listener set it is dropped.
            if (itemClickListener != null)
                itemClickListener.onClick(v);
        }
    };

    protected OnLongClickListener defaultItemLongClickListener = new OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // The DragState local state marks the drag as started inside this bar and records the
            // dragged child. The shadow is drawn from the child itself.
            v.startDrag(null, new DragShadowBuilder(v), new DragState(v), 0);
            return true;
        }
    };

    protected OnDragListener defaultItemDragListener = new OnDragListener() {
        @Override
        public boolean onDrag(View v, DragEvent event) {
            // A drag from outside this bar carries other local state and is ignored here.
            if (!(event.getLocalState() instanceof DragState)) {
                return false;
            }
            ViewGroup owner = (ViewGroup) v.getParent();
            View beDraggedView = ((DragState) event.getLocalState()).view;
            switch (event.getAction()) {
                case DragEvent.ACTION_DRAG_STARTED:
                    if (v == beDraggedView) {
                        // The dragged child is hidden while its shadow moves, leaving a gap at its
                        // old slot.
                        v.setVisibility(INVISIBLE);
                    }
                    break;
                case DragEvent.ACTION_DROP:
                    if (v != beDraggedView) {
                        // Dropped on another child, the dragged child moves to that child's index.
                        swapViewGroupChildren(beDraggedView, owner.indexOfChild(v));
                    }
                    break;
                case DragEvent.ACTION_DRAG_ENDED:
                    if (v == beDraggedView) {
                        v.setVisibility(VISIBLE);
                    }
                    break;
            }
            // Returning true for every action keeps this child receiving the rest of the drag's
            // events, including the drop.
            return true;
        }
    };

    /**
     * Moves one child rather than swapping two: with A, B, C and A dropped on C (index 2), the
     * result is B, C, A. The guard ignores children not in this bar, a drop on the same index and
     * out-of-range targets.
     */
    private void swapViewGroupChildren(View view, int newIndex) {
        int curIndex = indexOfChild(view);

        if (curIndex == -1 || newIndex == -1 || curIndex == newIndex || newIndex >= getChildCount()) {
            return;
        }

        removeView(view);
        // Re-adding goes through the addView override, so the child's listeners are bound again.
        addView(view, newIndex);
        view.setVisibility(VISIBLE);

        if (itemDragChangedListener != null) {
            itemDragChangedListener.onDragChanged(view, curIndex, newIndex);
        }
    }

//------------------------------------------------------------------------------------------------------------------------

    protected static class DragState {
        public View view;
        public int index;

        /**
         * The index comes from the child's parent at long-press time, so the child must be
         * attached.
         */
        public DragState(View view) {
            this.view = view;
            ViewGroup owner = (ViewGroup) view.getParent();
            index = owner.indexOfChild(view);
        }
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnItemDragChangedListener(OnDragChangedListener listener) {
        this.itemDragChangedListener = listener;
    }

    public void setOnProgressChangeListener(OnProgressChangeListener listener) {
        this.progressChangeListener = listener;
    }

    /**
     * Replaces any click, long-click or drag listeners the child already had.
     */
    protected void bindChildView(View child) {
        child.setOnClickListener(defaultItemClickListener);
        child.setOnLongClickListener(defaultItemLongClickListener);
        child.setOnDragListener(defaultItemDragListener);
    }

    public interface OnDragChangedListener {
        /**
         * Positions are the child's index before and after the move.
         */
        void onDragChanged(View view, int oldPosition, int newPosition);
    }

    //------------------------------------------------------------------------------------------------------------------------

    public interface OnProgressChangeListener {
        /**
         * Called when a needle drag begins, before any progress change of that drag.
         */
        void onTrackingStart();

        void onProgressChanged(NeedleSeekBar seekBar, int progress, boolean isDragging);

        /**
         * Called after the final position of an UP is applied, or on CANCEL.
         */
        void onTrackingStop();
    }

}
