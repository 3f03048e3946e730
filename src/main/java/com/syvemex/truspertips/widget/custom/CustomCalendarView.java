/*
 * Builds the check-up calendar as a vertical stack of a month title, a CheckUpMonthView and one
 * note TextView. setData turns a journey period summary into the day-of-month numbers of the
 * current month and passes them to the month view. One note view serves both the "buy before
 * check-up" message and the guide. updateBuyNote, showGuidePopup and dismissAllPopup each
 * overwrite its text and visibility, so the last call wins.
 */
package com.syvemex.truspertips.widget.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.api.netbean.journey.JourneyDayDetailsData;
import com.syvemex.truspertips.api.netbean.journey.JourneyDaySummaryData;
import com.syvemex.truspertips.api.netbean.journey.JourneyPeriodSummaryData;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Locale;

/**
 * The eNurse check-up calendar: the current month with its check-up days, and a note when a
 * treatment must be bought before checking up.
 */
public class CustomCalendarView extends LinearLayout {
    private final TextView monthTitle;
    private final CheckUpMonthView monthView;
    private final TextView noteView;
    private boolean mustBuyBeforeCheckUp;
    private List<String> boughtRxTypes;
    private JourneyPeriodSummaryData data;

    public CustomCalendarView(Context context) {
        this(context, null);
    }

    public CustomCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        monthTitle = new TextView(context);
        monthTitle.setTextSize(16);
        monthView = new CheckUpMonthView(context);
        noteView = new TextView(context);
        noteView.setVisibility(GONE);
        addView(monthTitle);
        addView(monthView);
        addView(noteView);
        // The title is formatted once, at construction, with Locale.US, so it shows the current
        // month in English and does not follow later data.
        monthTitle.setText(new SimpleDateFormat("MMMM yyyy", Locale.US).format(Calendar.getInstance().getTime()));
    }

    public void setMustBuyBeforeCheckUp(boolean must) {
        this.mustBuyBeforeCheckUp = must;
        updateBuyNote();
    }

    /** The note shows only while check-ups wait for a bought treatment and none is bought. */
    private void updateBuyNote() {
        noteView.setText(R.string.enurse_buy_before_check_up);
        // For example, with mustBuyBeforeCheckUp true and boughtRxTypes null or empty, the note
        // shows. A single bought type hides it.
        noteView.setVisibility(mustBuyBeforeCheckUp && (boughtRxTypes == null || boughtRxTypes.isEmpty()) ? VISIBLE : GONE);
    }

    public boolean isMustBuyBeforeCheckUp() {
        return mustBuyBeforeCheckUp;
    }

    public void setBoughtRxTypes(List<String> boughtRxTypes) {
        this.boughtRxTypes = boughtRxTypes;
        updateBuyNote();
    }

    /** Marks this month's check-up days of the summary. */
    public void setData(JourneyPeriodSummaryData data) {
        this.data = data;
        Set<Integer> days = new HashSet<>();
        // Every summary is compared with today's month, so days from other months or years are
        // dropped even when the summary covers them.
        Calendar now = Calendar.getInstance();
        Calendar day = Calendar.getInstance();
        if (data != null && data.getDsl() != null) {
            for (JourneyDaySummaryData summary : data.getDsl()) {
                JourneyDayDetailsData details = summary.getFirstJourneyDayDetails();
                // Summaries with no details or a start time of zero or less are skipped.
                if (details == null || details.getStartTime() <= 0) {
                    continue;
                }
                day.setTimeInMillis(details.getStartTime());
                // Both year and month must match. A start time in the same month of last year is
                // not marked.
                if (day.get(Calendar.YEAR) == now.get(Calendar.YEAR) && day.get(Calendar.MONTH) == now.get(Calendar.MONTH)) {
                    days.add(day.get(Calendar.DAY_OF_MONTH));
                }
            }
        }
        // The month view receives a new set on every call, so days from an earlier summary do not
        // remain marked.
        monthView.setCheckUpDays(days);
    }

    private boolean firstTime = true;

    /** On the first showing after a reload the guide may be shown again. */
    public void setFirstTime(boolean firstTime) {
        this.firstTime = firstTime;
    }

    /** Closes the guide and any other note shown over the calendar. */
    public void dismissAllPopup() {
        // While mustBuyBeforeCheckUp is true the note is left as it is, even if it is currently
        // showing the guide text.
        if (!mustBuyBeforeCheckUp) {
            noteView.setVisibility(GONE);
        }
    }

    /** The guide that explains check-ups; false hides it. */
    public void showGuidePopup(boolean show) {
        if (!show) {
            return;
        }
        // The guide text replaces the buy note in the same view. A later updateBuyNote call sets
        // the buy text back.
        noteView.setText(R.string.enurse_check_up_guide);
        noteView.setVisibility(VISIBLE);
    }
}
