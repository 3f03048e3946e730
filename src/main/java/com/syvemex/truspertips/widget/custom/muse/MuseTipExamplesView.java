/*
 * Shows a title, an optional subtitle and a horizontally scrolling row of tip cells. setData
 * rebuilds the row as TipItemView cells and hides the whole view when none result; setTitle and
 * setMusesDataType only store text or the type value.
 */
package com.syvemex.truspertips.widget.custom.muse;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.widget.custom.TipItemView;

import java.util.List;

/**
 * A titled row of example tips (e.g. trending tips for new creators). setMusesDataType tells
 * which examples the row holds.
 */
public class MuseTipExamplesView extends LinearLayout {
    private final TextView titleView;
    private final TextView subtitleView;
    private final LinearLayout row;
    private int musesDataType;

    public MuseTipExamplesView(Context context) {
        this(context, null);
    }

    public MuseTipExamplesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        titleView = new TextView(context);
        titleView.setTextSize(16);
        subtitleView = new TextView(context);
        subtitleView.setVisibility(GONE);
        // The row sits in a HorizontalScrollView so cells wider in total than the screen can be
        // scrolled sideways.
        HorizontalScrollView scroll = new HorizontalScrollView(context);
        row = new LinearLayout(context);
        scroll.addView(row);
        addView(titleView);
        addView(subtitleView);
        addView(scroll);
    }

    public void setTitle(String title, String subtitle) {
        titleView.setText(title);
        subtitleView.setText(subtitle);
        // A null or empty subtitle hides its line.
        subtitleView.setVisibility(subtitle == null || subtitle.isEmpty() ? GONE : VISIBLE);
    }

    public void setMusesDataType(int type) {
        this.musesDataType = type;
    }

    public void setData(List<?> items) {
        // Old cells are cleared first; a null list then returns without changing visibility.
        row.removeAllViews();
        if (items == null) {
            return;
        }
        // Each cell is 150 dp wide, e.g. 450 px at density 3.
        int width = (int) (150 * getResources().getDisplayMetrics().density);
        for (Object item : items) {
            // Items of any other type are skipped, so a list of three tips and two other objects
            // gives three cells.
            if (item instanceof MessageData) {
                TipItemView tip = new TipItemView(getContext());
                tip.setData((MessageData) item);
                row.addView(tip, new LayoutParams(width, LayoutParams.WRAP_CONTENT));
            }
        }
        // Hidden when no cell was added, e.g. an empty list or one holding no MessageData.
        setVisibility(row.getChildCount() > 0 ? View.VISIBLE : View.GONE);
    }
}
