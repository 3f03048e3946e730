// Stand-in for MPAndroidChart's PieChart: draws the slices of the data set (a ring when the hole is on),
// selects a slice by tap or by highlightValue, and reports the selected entry to the listener.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

/**
 * Angles are in degrees clockwise from 3 o'clock; the first slice starts at the rotation angle.
 */
public class PieChart extends View {
    private PieData data;
    private final Legend legend = new Legend();
    private final Description description = new Description();
    private OnChartValueSelectedListener selectedListener;
    private boolean logEnabled;
    private float holeRadiusPercent = 50f;
    private int holeColor = Color.WHITE;
    private boolean drawHole = true;
    private float transparentCircleRadiusPercent = 55f;
    private boolean drawCenterText = true;
    private boolean drawEntryLabels = true;
    private boolean usePercentValues;
    private String noDataText = "No chart data available.";
    private float rotationAngle = 270f;
    private int highlightedIndex = -1;

    private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint holePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final float selectionShift;

    public PieChart(Context context) {
        this(context, null);
    }

    public PieChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        selectionShift = dp(5);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(dp(12));
        textPaint.setColor(Color.DKGRAY);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * Only stores the flag; nothing in this stub ever logs, while the library chart writes its log
     * output when this is on.
     */
    public void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    /**
     * This stub never draws the legend, even when it is enabled; the library chart draws it by
     * default.
     */
    public Legend getLegend() {
        return legend;
    }

    public Description getDescription() {
        return description;
    }

    /**
     * Hole radius in percent of the pie radius.
     */
    public void setHoleRadius(float percent) {
        holeRadiusPercent = percent;
        invalidate();
    }

    public void setHoleColor(int color) {
        holeColor = color;
        invalidate();
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
        invalidate();
    }

    /**
     * Only stored and redrawn; no translucent circle is ever drawn around the hole here, unlike
     * the library chart.
     */
    public void setTransparentCircleRadius(float percent) {
        transparentCircleRadiusPercent = percent;
        invalidate();
    }

    /**
     * Only stored; this stub draws no center text at all.
     */
    public void setDrawCenterText(boolean enabled) {
        drawCenterText = enabled;
    }

    public void setDrawEntryLabels(boolean enabled) {
        drawEntryLabels = enabled;
        invalidate();
    }

    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
        invalidate();
    }

    public void setNoDataText(String text) {
        noDataText = text;
        invalidate();
    }

    public void setRotationAngle(float angle) {
        rotationAngle = angle;
        invalidate();
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        selectedListener = listener;
    }

    public void setData(PieData data) {
        this.data = data;
        highlightedIndex = -1;
        invalidate();
    }

    public PieData getData() {
        return data;
    }

    /**
     * Drops the data and the selection; the chart then shows the no-data text.
     */
    public void clear() {
        data = null;
        highlightedIndex = -1;
        invalidate();
    }

    /**
     * Selects slice x of the data set and tells the listener; an index outside the slices clears the
     * selection.
     */
    public void highlightValue(float x, int dataSetIndex) {
        highlightValue(x, dataSetIndex, true);
    }

    public void highlightValue(float x, int dataSetIndex, boolean callListener) {
        PieDataSet set = data != null ? data.getDataSet() : null;
        int index = (int) x;
        if (set == null || dataSetIndex != 0 || index < 0 || index >= set.getEntryCount()) {
            highlightedIndex = -1;
            invalidate();
            if (callListener && selectedListener != null) {
                selectedListener.onNothingSelected();
            }
            return;
        }
        highlightedIndex = index;
        invalidate();
        if (callListener && selectedListener != null) {
            PieEntry entry = set.getEntryForIndex(index);
            selectedListener.onValueSelected(entry, new Highlight(index, entry.getValue(), dataSetIndex));
        }
    }

    private float radius() {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        return Math.max(0f, Math.min(width, height) / 2f - selectionShift);
    }

    private float centerX() {
        return getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
    }

    private float centerY() {
        return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        PieDataSet set = data != null ? data.getDataSet() : null;
        float total = set != null ? set.getYValueSum() : 0f;
        float cx = centerX();
        float cy = centerY();
        if (set == null || set.getEntryCount() == 0 || total <= 0f) {
            if (!TextUtils.isEmpty(noDataText)) {
                canvas.drawText(noDataText, cx, cy, textPaint);
            }
            return;
        }
        float radius = radius();
        float innerRadius = drawHole ? radius * holeRadiusPercent / 100f : 0f;
        float ringWidth = radius - innerRadius;
        slicePaint.setStyle(Paint.Style.STROKE);
        float angle = rotationAngle;
        for (int i = 0; i < set.getEntryCount(); i++) {
            PieEntry entry = set.getEntryForIndex(i);
            float sweep = Math.abs(entry.getValue()) / total * 360f;
            if (sweep > 0f) {
                float shift = i == highlightedIndex ? selectionShift : 0f;
                float width = ringWidth + shift;
                float middle = innerRadius + width / 2f;
                oval.set(cx - middle, cy - middle, cx + middle, cy + middle);
                slicePaint.setStrokeWidth(width);
                slicePaint.setColor(set.getColor(i));
                canvas.drawArc(oval, angle, sweep, false, slicePaint);
                if (drawEntryLabels && entry.getLabel() != null) {
                    double mid = Math.toRadians(angle + sweep / 2f);
                    float labelRadius = innerRadius + ringWidth / 2f;
                    canvas.drawText(entry.getLabel(), cx + (float) Math.cos(mid) * labelRadius,
                            cy + (float) Math.sin(mid) * labelRadius, textPaint);
                }
                if (data.isDrawValuesEnabled()) {
                    double mid = Math.toRadians(angle + sweep / 2f);
                    float valueRadius = innerRadius + ringWidth * 0.75f;
                    String value = usePercentValues
                            ? String.format(java.util.Locale.US, "%.1f %%", Math.abs(entry.getValue()) / total * 100f)
                            : String.valueOf(entry.getValue());
                    canvas.drawText(value, cx + (float) Math.cos(mid) * valueRadius,
                            cy + (float) Math.sin(mid) * valueRadius, textPaint);
                }
            }
            angle += sweep;
        }
        if (drawHole && Color.alpha(holeColor) != 0 && innerRadius > 0f) {
            holePaint.setColor(holeColor);
            canvas.drawCircle(cx, cy, innerRadius, holePaint);
        }
        if (description.isEnabled() && !TextUtils.isEmpty(description.getText())) {
            textPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description.getText(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom() - dp(4), textPaint);
            textPaint.setTextAlign(Paint.Align.CENTER);
        }
    }

    /**
     * The slice under the point, or -1 when the point is off the ring.
     */
    public int getIndexForPoint(float x, float y) {
        PieDataSet set = data != null ? data.getDataSet() : null;
        float total = set != null ? set.getYValueSum() : 0f;
        if (set == null || total <= 0f) {
            return -1;
        }
        float dx = x - centerX();
        float dy = y - centerY();
        float distance = (float) Math.sqrt(dx * dx + dy * dy);
        float radius = radius();
        float innerRadius = drawHole ? radius * holeRadiusPercent / 100f : 0f;
        if (distance > radius + selectionShift || distance < innerRadius) {
            return -1;
        }
        float angle = (float) Math.toDegrees(Math.atan2(dy, dx));
        float fromStart = ((angle - rotationAngle) % 360f + 360f) % 360f;
        float start = 0f;
        for (int i = 0; i < set.getEntryCount(); i++) {
            float sweep = Math.abs(set.getEntryForIndex(i).getValue()) / total * 360f;
            if (fromStart >= start && fromStart < start + sweep) {
                return i;
            }
            start += sweep;
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data == null || !isEnabled()) {
            return super.onTouchEvent(event);
        }
        // Only the lift of a touch counts here, so a drag never rotates the pie as it does in the
        // library chart, where rotation is on by default.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            int index = getIndexForPoint(event.getX(), event.getY());
            // A tap on the selected slice, or off the ring, clears the selection.
            if (index < 0 || index == highlightedIndex) {
                highlightValue(-1, 0);
            } else {
                highlightValue(index, 0);
            }
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
