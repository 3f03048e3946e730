/*
 * A ViewPager that can be locked against swiping, turns some touch-handling exceptions into "not
 * handled", and can size its height to its content. onMeasure fixes the width at pageWidth, which
 * it captures from the first measure with a positive width. When autoFitHeight is on, it takes the
 * height either from the view passed to measureCurrentView (if autoMeasure is on) or from the
 * tallest child, then adds extraHeight. Only setPageWidth and measureCurrentView request a new
 * layout; the other setters take effect at the next measure. Visibility changes are forwarded to
 * an optional listener.
 */
package com.syvemex.truspertips.widget.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.syvemex.truspertips.utils.LogUtils;

public class HackyViewPager extends ViewPager {

    /**
     * The view whose measured height sets the pager's height when autoFitHeight and autoMeasure
     * are both true.
     */
    protected View mCurrentView;
    protected boolean autoFitHeight;
    protected boolean autoMeasure;
    /**
     * Zero or less means "not yet known"; onMeasure then fills it from the first measure with a
     * positive width.
     */
    protected int pageWidth;
    protected int fixedPageWidth;
    /**
     * Applied only in the tallest-child path; setMaxHeight ignores values of zero or less, so this
     * stays positive.
     */
    protected int maxHeight = Integer.MAX_VALUE;
    protected int extraHeight;
    /**
     * While true, both touch handlers return false, so no swipe can start or continue.
     */
    protected boolean isLocked;

    private final String TAG = HackyViewPager.class.getName();


    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if(!isLocked)
            try {
                return super.onInterceptTouchEvent(ev);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                return false;
            }
        else
            return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isLocked) {
            try {
                return super.onTouchEvent(ev);
            } catch (IllegalArgumentException e) {
                return false;
            }
        } else
            return false;
    }


    public void toggleLock() {
        isLocked = isLocked ? false : true;
    }

    public void setLocked(boolean isLocked) {
        this.isLocked = isLocked;
    }

    public boolean isLocked() {
        return isLocked;
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Exceptions thrown while dispatching are reported as an unhandled event instead of
        // propagating.
        try {
            return super.dispatchTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        } catch (ArrayIndexOutOfBoundsException e) {
            return false;
        }
    }

    public boolean isAutoFitHeight() {
        return autoFitHeight;
    }

    public void setAutoFitHeight(boolean autoFitHeight) {
        this.autoFitHeight = autoFitHeight;
    }

    public boolean isAutoMeasure() {
        return autoMeasure;
    }

    public void setAutoMeasure(boolean autoMeasure) {
        this.autoMeasure = autoMeasure;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        try {

            int widthMeasuredSpec = widthMeasureSpec;
            int heightMeasuredSpec = heightMeasureSpec;

            // For example, if the parent allows 1080 px, pageWidth becomes 1080, and every later
            // pass uses EXACTLY 1080 as the width spec for the children.
            if (pageWidth <= 0) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                if(getMeasuredWidth() > 0)
                    pageWidth = getMeasuredWidth();
            }

            if (pageWidth > 0) {
                widthMeasuredSpec = MeasureSpec.makeMeasureSpec(pageWidth, MeasureSpec.EXACTLY);
            }

            if (autoFitHeight) {
                if (mCurrentView != null && autoMeasure) {
                    // A positive fixedPageWidth overrides the width. Otherwise the view's last
                    // measured width is reused, or the pager's width spec if the view has not been
                    // measured yet.
                    if (fixedPageWidth > 0) {

                        mCurrentView.measure(MeasureSpec.makeMeasureSpec(fixedPageWidth, MeasureSpec.EXACTLY),
                                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                    } else {
                        mCurrentView.measure(mCurrentView.getMeasuredWidth() > 0
                                ? MeasureSpec.makeMeasureSpec(mCurrentView.getMeasuredWidth(), MeasureSpec.EXACTLY)
                                : widthMeasuredSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                    }
                    int h = mCurrentView.getMeasuredHeight();

                    LogUtils.d(TAG, String.format("Page Auto Measured: width=%d, height=%d",
                            mCurrentView.getMeasuredWidth(), mCurrentView.getMeasuredHeight()));

                    // A height of 0 leaves the parent's height spec in place. For example, h = 400
                    // and extraHeight = 20 give EXACTLY 420.
                    if (h > 0) {
                        heightMeasuredSpec = MeasureSpec.makeMeasureSpec(h + extraHeight, MeasureSpec.EXACTLY);
                    }
                } else {

                    // An EXACTLY height from the parent is kept as given; only open-ended specs
                    // are replaced by the content height.
                    int mode = MeasureSpec.getMode(heightMeasureSpec);

                    if (mode == MeasureSpec.UNSPECIFIED || mode == MeasureSpec.AT_MOST) {

                        // The normal measure runs first, before each child is re-measured with an
                        // unbounded height.
                        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

                        int height = 0;
                        // Find the tallest child and use its height
                        for (int i = 0; i < getChildCount(); i++) {
                            View child = getChildAt(i);
                            child.measure(widthMeasuredSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                            int h = child.getMeasuredHeight();
                            if (h > height)
                                height = h;

                            LogUtils.d(TAG, String.format("Page %d Measured: width=%d, height=%d",
                                    i, child.getMeasuredWidth(), child.getMeasuredHeight()));
                        }
                        // For example, a tallest child of 300 with extraHeight 50 gives 350, and
                        // maxHeight 320 then caps it at 320.
                        if (extraHeight > 0) {
                            height += extraHeight;
                        }
                        // Cap the height at maxHeight
                        if (maxHeight > 0) {
                            height = Math.min(height, maxHeight);
                        }

                        heightMeasuredSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
                    }
                }
            }


            // Final pass with the parent's width spec and the chosen height spec.
            super.onMeasure(widthMeasureSpec, heightMeasuredSpec);

            LogUtils.d(TAG, String.format("Last Measured page: width=%d, height=%d",
                    getMeasuredWidth(), getMeasuredHeight()));

        }catch (IllegalStateException ex) {
            ex.printStackTrace();
        }



    }

    /**
     * Each call replaces the measured view and requests a layout, so the pager resizes to it.
     */
    public void measureCurrentView(View currentView) {
        this.mCurrentView = currentView;
        requestLayout();
    }

    /**
     * Does not request a layout; the new value applies at the next measure.
     */
    public void setExtraHeight(int extraHeight) {
        this.extraHeight = extraHeight;
    }


    public void setPageWidth(int pageWidth) {
        this.pageWidth = pageWidth;
        requestLayout();
    }

    public void setFixedPageWidth(int fixedPageWidth) {
        this.fixedPageWidth = fixedPageWidth;
    }

    public void setMaxHeight(int maxHeight) {
        if(maxHeight > 0)
            this.maxHeight = maxHeight;
    }


    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // The listener is optional and is called after the superclass handles the change.
        if (visibilityChangedListener != null)
            visibilityChangedListener.onVisibilityChanged(changedView, visibility);
    }

    public void setVisibilityChangedListener(VisibilityChangedListener visibilityChangedListener) {
        this.visibilityChangedListener = visibilityChangedListener;
    }

    protected VisibilityChangedListener visibilityChangedListener;

    public interface VisibilityChangedListener {

        void onVisibilityChanged(@NonNull View changedView, int visibility);
    }
}
