/*
 * Shows the first of yesterday's winning tips under a fixed title. setData reads
 * DailyCheckInData.yesterdayWinningMessage and binds only element 0 into tipView. The title stays
 * visible even when there is no winner.
 */
package com.syvemex.truspertips.widget.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvemex.truspertips.api.netbean.profile.DailyCheckInData;
import com.syvemex.truspertips.api.netbean.tip.MessageData;

import java.util.List;

/**
 * Yesterday's winning tip of the daily check-in: a title and the tip (tipView).
 */
public class CheckinYesterdayWinnerLayout extends LinearLayout {
    /**
     * Public so that callers can reach the tip view directly, for example to set listeners on it.
     */
    public TipItemView tipView;
    private final TextView titleView;

    public CheckinYesterdayWinnerLayout(Context context) {
        this(context, null);
    }

    public CheckinYesterdayWinnerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        titleView = new TextView(context);
        titleView.setText("Yesterday's winning tip");
        titleView.setTextSize(16);
        tipView = new TipItemView(context);
        addView(titleView);
        addView(tipView);
    }

    public void setData(DailyCheckInData data) {
        // A null data object and a null list are treated alike.
        List<MessageData> winners = data == null ? null : data.yesterdayWinningMessage;
        if (winners == null || winners.isEmpty()) {
            // With no winners only the tip is hidden and the title stays on screen.
            tipView.setVisibility(GONE);
            return;
        }
        // Visibility is set back explicitly because an earlier call may have hidden the tip.
        tipView.setVisibility(VISIBLE);
        tipView.setData(winners.get(0));
    }
}
