/*
 * Builds a month calendar as a 7-column grid of TextView cells. The grid is rebuilt from scratch
 * whenever the month or the set of check-up days changes. setMonth and setCheckUpDays share the
 * month and checkUpDays state, and both end in render, so either can be called first.
 */
package com.syvemex.truspertips.widget.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

/**
 * One month of the check-up calendar: the days of the month in a 7-column grid, with a dot under
 * the days that have a check-up. oneDotOnly (a debug switch) shows at most one dot per day.
 */
public class CheckUpMonthView extends GridLayout {
    public static boolean oneDotOnly = false;
    /**
     * A copy of the caller's set, so later changes to that set do not show until setCheckUpDays is
     * called again.
     */
    private final Set<Integer> checkUpDays = new HashSet<>();
    /**
     * The field initializer runs after super() returns, so month is ready when the constructor
     * body calls setMonth with today's year and month.
     */
    private final Calendar month = Calendar.getInstance();

    public CheckUpMonthView(Context context) {
        this(context, null);
    }

    public CheckUpMonthView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColumnCount(7);
        setMonth(month.get(Calendar.YEAR), month.get(Calendar.MONTH));
    }

    /** Shows the month (0-based month). */
    public void setMonth(int year, int monthOfYear) {
        // clear() drops the time-of-day fields, so the calendar holds exactly midnight of day 1.
        month.clear();
        month.set(year, monthOfYear, 1);
        render();
    }

    public void setCheckUpDays(Set<Integer> days) {
        checkUpDays.clear();
        if (days != null) {
            checkUpDays.addAll(days);
        }
        render();
    }

    private void render() {
        removeAllViews();
        // Sunday gives 0 leading blank cells and Saturday gives 6. For example, a month starting
        // on Wednesday (DAY_OF_WEEK 4) gets 3 blanks and, with 31 days, 34 cells.
        int firstWeekday = month.get(Calendar.DAY_OF_WEEK) - 1;
        int days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int i = 0; i < firstWeekday + days; i++) {
            TextView cell = new TextView(getContext());
            cell.setGravity(android.view.Gravity.CENTER);
            // Cells before day 1 get day values of 0 or less and stay empty.
            int day = i - firstWeekday + 1;
            if (day >= 1) {
                cell.setText(checkUpDays.contains(day) ? day + "\n•" : String.valueOf(day));
            }
            LayoutParams lp = new LayoutParams(spec(UNDEFINED, 1f), spec(UNDEFINED, 1f));
            // A zero width with a column weight of 1 spreads the 7 columns evenly across the
            // grid's width.
            lp.width = 0;
            addView(cell, lp);
        }
    }
}
