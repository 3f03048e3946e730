/*
 * Tracks one drag at a time in dragPosition and dragView. The long-press listener starts a drag,
 * and onTouchEvent ends it when the finger lifts or the gesture is cancelled. While a drag is
 * active, moves are swallowed so the grid does not scroll. isFixed guards both the dragged item
 * and the drop target.
 */
package com.syvemex.truspertips.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

/**
 * GridView whose items can be reordered: long-press an item, then lift the finger over another
 * item, and OnChanageListener.onChange(from, to) is called (the caller moves its data). Items at
 * fixed positions (setFixedPosition; negative counts from the end) neither move nor take a
 * drop.
 */
public class DragGridView extends GridView {

    public interface OnChanageListener {
        void onChange(int from, int to);
    }

    private OnChanageListener onChanageListener;
    /**
     * An empty array means no item is fixed.
     */
    private int[] fixedPositions = new int[0];
    private int dragPosition = AdapterView.INVALID_POSITION;
    private View dragView;

    public DragGridView(Context context) {
        super(context);
        init();
    }

    public DragGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOnItemLongClickListener((parent, view, position, id) -> {
            // Returning false leaves the long press unhandled, so a fixed item never starts a
            // drag.
            if (isFixed(position)) {
                return false;
            }
            dragPosition = position;
            dragView = view;
            // Half opacity marks the dragged item until the gesture ends.
            view.setAlpha(0.5f);
            return true;
        });
    }

    public void setOnChangeListener(OnChanageListener listener) {
        this.onChanageListener = listener;
    }

    public void setFixedPosition(int[] positions) {
        this.fixedPositions = positions == null ? new int[0] : positions;
    }

    protected boolean isFixed(int position) {
        // Example: with 10 items, -1 fixes position 9 and -2 fixes position 8, while 2 fixes
        // position 2. Without an adapter the count is 0, so only non-negative entries can match.
        int count = getAdapter() == null ? 0 : getAdapter().getCount();
        for (int p : fixedPositions) {
            if (p == position || (p < 0 && count + p == position)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragPosition != AdapterView.INVALID_POSITION) {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_MOVE) {
                return true;
            }
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                // The item under the lift point; gaps between items and points outside them give
                // INVALID_POSITION.
                int target = pointToPosition((int) ev.getX(), (int) ev.getY());
                int from = dragPosition;
                // The drag ends before the listener runs, whatever the outcome.
                dragPosition = AdapterView.INVALID_POSITION;
                if (dragView != null) {
                    dragView.setAlpha(1f);
                    dragView = null;
                }
                // Only a lift over a different, movable item is reported. A cancel, or a drop on
                // the starting item, on a fixed item or off the items, reports nothing.
                if (action == MotionEvent.ACTION_UP && target != AdapterView.INVALID_POSITION
                        && target != from && !isFixed(target) && onChanageListener != null) {
                    onChanageListener.onChange(from, target);
                }
                // The ending event is consumed here and not passed to GridView.
                return true;
            }
        }
        return super.onTouchEvent(ev);
    }
}
