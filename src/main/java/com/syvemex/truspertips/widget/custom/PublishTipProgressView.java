/*
 * One status row that pairs a horizontal progress bar with a text label. setData updates both from
 * a 0–100 value, and the constructor starts the row at 0.
 */
package com.syvemex.truspertips.widget.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * One row of the "publishing your tip" strip: a progress bar and its percentage; at 100 it says
 * the tip is published.
 */
public class PublishTipProgressView extends LinearLayout {
    private final ProgressBar progressBar;
    private final TextView textView;

    public PublishTipProgressView(Context context) {
        this(context, null);
    }

    public PublishTipProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        setPadding(pad * 2, pad, pad * 2, pad);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // A max of 100 makes the progress value a percentage, matching the label.
        progressBar.setMax(100);
        textView = new TextView(context);
        textView.setPadding(pad, 0, 0, 0);
        textView.setTextSize(12);
        addView(progressBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(textView);
        // Starts the label at "Publishing… 0%" rather than empty.
        setData(0);
    }

    public void setData(int progress) {
        progressBar.setProgress(progress);
        // 42 reads "Publishing… 42%", while 100 or more reads "Published!". The bar stays full
        // above 100 because ProgressBar clamps to its max.
        textView.setText(progress >= 100 ? "Published!" : "Publishing… " + progress + "%");
    }
}
