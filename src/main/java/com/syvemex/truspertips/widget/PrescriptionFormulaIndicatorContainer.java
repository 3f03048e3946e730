/*
 * Draws a progress line behind its children. Each child whose tag is a FormulaViewHolder
 * contributes the center of its indicator rectangle. The first child gives the start point, and
 * the last future-state child and the last other child give two end points. onDraw runs before the
 * children are drawn, so the line sits under them, with the colorUnfinished segment drawn before
 * the colorFinished one.
 */
package com.syvemex.truspertips.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.syvemex.truspertips.fragment.enurse.PrescriptionV3Fragment;

/**
 * A container that draws a line indicator behind its formula items.
 */
public class PrescriptionFormulaIndicatorContainer extends LinearLayout implements View.OnLayoutChangeListener {
    protected static final String TAG = PrescriptionFormulaIndicatorContainer.class.getSimpleName();

    /**
     * Scratch coordinates and loop counter that onDraw overwrites on every pass, so they carry
     * nothing between draws.
     */
    protected int x, y;
    protected int index;
    protected int lineWidth = 20;
    protected Paint paint = new Paint();
    /**
     * When false, onDraw skips the line entirely; setShowIndicator toggles it and redraws.
     */
    protected boolean showIndicator = true;

    protected final int colorUnfinished = 0xFFDDD6D7;
    protected final int colorFinished = 0xFFFCEBEF;

    protected Point startPoint = new Point();
    protected Point unFinishedPoint = new Point();
    protected Point finishedPoint = new Point();

    public PrescriptionFormulaIndicatorContainer(Context context) {
        this(context, null);
    }

    public PrescriptionFormulaIndicatorContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Stroke width is 20 px, which drawLine uses as the line thickness.
     */
    protected void initView() {
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(lineWidth);
        paint.setColor(colorUnfinished);
        setWillNotDraw(false); // Because viewgroup will not call onDraw automatically.
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!showIndicator || getChildCount() <= 1) {
            // We can't draw line with only one point.
            return;
        }

        // The points are fields reused across draws, so they are reset here. A point left at (0,
        // 0) is not drawn while the start's y is 0 or more.
        startPoint.set(0, 0);
        unFinishedPoint.set(0, 0);
        finishedPoint.set(0, 0);

        for (index = 0; index < getChildCount(); index++) {
            x = y = 0;
            View child = getChildAt(index);
            if (child.getTag() instanceof PrescriptionV3Fragment.FormulasSectionViewHolder.FormulaViewHolder) {
                PrescriptionV3Fragment.FormulasSectionViewHolder.FormulaViewHolder holder =
                        (PrescriptionV3Fragment.FormulasSectionViewHolder.FormulaViewHolder) child.getTag();
                Rect position = holder.getIndicatorPosition();

                if (position != null) {
                    // The rectangle is in the child's own coordinates, so the child's offset is
                    // added: a rectangle from (10, 20) to (30, 40) in a child at left 5, top 100
                    // gives (25, 130).
                    x = (position.left + position.right) / 2 + child.getLeft();
                    y = (position.top + position.bottom) / 2 + child.getTop();

                    // Only the child at index 0 can be the start; if it has no holder or no
                    // position, the start stays at (0, 0).
                    if (index == 0) {
                        // the first recorded point.
                        startPoint.set(x, y);
                    } else {
                        // Later children overwrite earlier ones, so each end point comes from the
                        // last matching child.
                        if (holder.isFutureState()) {
                            unFinishedPoint.set(x, y);
                        } else {
                            finishedPoint.set(x, y);
                        }
                    }
                }
            }
        }

        // A segment is drawn only toward a point below the start, since y grows downward.
        if (unFinishedPoint.y > startPoint.y) {
            paint.setColor(colorUnfinished);
            canvas.drawLine(startPoint.x, startPoint.y, unFinishedPoint.x, unFinishedPoint.y, paint);
        }

        if (finishedPoint.y > startPoint.y) {
            paint.setColor(colorFinished);
            canvas.drawLine(startPoint.x, startPoint.y, finishedPoint.x, finishedPoint.y, paint);
        }
    }

    /**
     * @param showIndicator There are some cases you may want to hide the indicator.
     */
    public void setShowIndicator(boolean showIndicator) {
        this.showIndicator = showIndicator;
        invalidate();
    }
}
