/*
 * Holds a caption's text and its "start,duration" reference. The reference is parsed into
 * millisecond floats whenever it is set. The caption also holds the View that shows it; that View
 * is transient and is not kept across Java serialization.
 */
package com.syvemex.truspertips.api.netbean;

import android.view.View;

import java.io.Serializable;

/**
 * A caption shown over a video: its text ("t") and its time reference ("tr"), "start,duration" in
 * seconds, e.g. "12,3" or "30.0,3.0". Start time and duration are kept in milliseconds; setting
 * the reference updates them, setting them leaves the reference to the caller.
 */
public class TaVideoAnnotation implements Serializable {
    private float startTime;
    private float duration;
    private String text;
    private String timeReference;
    private transient View view;

    public TaVideoAnnotation() {
    }

    /**
     * Goes through setTimeReference so that both times are derived from the reference when the
     * object is built.
     */
    public TaVideoAnnotation(String text, String timeReference) {
        this.text = text;
        setTimeReference(timeReference);
    }

    /** Start time in ms. */
    public float getStartTime() {
        return startTime;
    }

    public void setStartTime(float startTime) {
        this.startTime = startTime;
    }

    /** Duration in ms. */
    public float getDuration() {
        return duration;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTimeReference() {
        return timeReference;
    }

    /** Sets "start,duration" in seconds; parts that are no numbers read as 0. */
    public void setTimeReference(String timeReference) {
        this.timeReference = timeReference;
        // Both times are reset first, so a null reference or a missing duration leaves 0 instead
        // of the previous values.
        startTime = 0;
        duration = 0;
        if (timeReference == null) {
            return;
        }
        // For example, "12,3" gives 12000 and 3000, and "30.0" gives 30000 and 0. "1,2,9" ignores
        // the third part. "" splits into one empty part, which parses to 0.
        String[] parts = timeReference.split(",");
        startTime = parseSeconds(parts[0]) * 1000f;
        if (parts.length > 1) {
            duration = parseSeconds(parts[1]) * 1000f;
        }
    }

    private static float parseSeconds(String value) {
        try {
            return Float.parseFloat(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }
}
