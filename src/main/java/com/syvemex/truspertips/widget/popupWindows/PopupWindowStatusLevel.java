/*
 * Status-level popup built on SimpleMessagePopup that keeps the level name, points and days in
 * fields and rebuilds the title and description from all three whenever any setter runs, so the
 * setters can be called in any order. Only the first button is kept, labelled OK, and showDialog
 * simply shows the popup at the given parent.
 */
package com.syvemex.truspertips.widget.popupWindows;

import android.content.Context;
import android.view.View;

/**
 * How to reach the next status level: the level's name, the points still needed and the days
 * left.
 */
public class PopupWindowStatusLevel extends SimpleMessagePopup {
    private long nextLevelDays;
    private String statusLevel;
    private String statusPoints;

    public PopupWindowStatusLevel(Context context) {
        super(context);
        setButtonText("OK");
        setButton2Text(null);
        setButton3Text(null);
    }

    public void setNextLevelDay(long days) {
        this.nextLevelDays = days;
        refreshText();
    }

    public void setStatusLevel(String level) {
        this.statusLevel = level;
        refreshText();
    }

    public void setStatusPoints(String points) {
        this.statusPoints = points;
        refreshText();
    }

    /**
     * Missing values fall back to generic words. For example, points "120", 5 days and level
     * "Gold" give "Earn 120 more points in the next 5 days to reach Gold." Days stay 0 until
     * setNextLevelDay is called.
     */
    private void refreshText() {
        setTitle(statusLevel == null ? "Next level" : "Next level: " + statusLevel);
        setDescription(String.format("Earn %s more points in the next %d days to reach %s.",
                statusPoints == null ? "a few" : statusPoints, nextLevelDays,
                statusLevel == null ? "the next level" : statusLevel));
    }

    public void showDialog(View parent) {
        show(parent);
    }
}
