/*
 * Models a treatment reminder set by time of day, weekday mask and type, and works out the next
 * moment it should fire. getNextValidTimeInMillis matches the weekday mask in interval against
 * Calendar weekdays; setEveryDay fills the mask, while the once flag or an empty mask lets any day
 * through. Types come from convertRxTypeToReminderType, and the is*Type checks compare them
 * ignoring case.
 */
package com.syvemex.truspertips.model.marketplace;

import com.syvemex.truspertips.utils.MuselyHelper;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Locale;
import java.util.UUID;

/**
 * A treatment reminder: the cream type it is for ("Day", "Night", "Spot", "Neck", "Peel",
 * "Private", ...), the hour it rings at, the weekdays it repeats on (bit n = weekdays[n]) or once.
 */
public class Reminder implements Serializable {
    /** Weekday labels, Sunday first; bit n of interval stands for weekdays[n]. */
    public static final String[] weekdays = {"Every Sunday", "Every Monday", "Every Tuesday",
            "Every Wednesday", "Every Thursday", "Every Friday", "Every Saturday"};
    /**
     * Sets bits 0 to 6, one for each entry of weekdays, so every day matches.
     */
    private static final int EVERY_DAY = 0x7F;

    /**
     * A fresh random id is made for every new instance and kept through serialization.
     */
    public String uuid = UUID.randomUUID().toString();
    private String type;
    private int hour;
    private int minute;
    private int interval;
    private boolean once;
    private boolean enabled = true;

    public Reminder() {
    }

    /** The reminder type for an Rx type: the cream it reminds of. */
    public static String convertRxTypeToReminderType(String rxType) {
        // The first check that accepts rxType decides, so moving a check changes the result for a
        // type that more than one check accepts; anything unmatched becomes "Night".
        if (MuselyHelper.isSpotPeelType(rxType)) {
            return "Peel";
        }
        if (MuselyHelper.isSpotRxType(rxType)) {
            return "Spot";
        }
        if (MuselyHelper.isNeckRxType(rxType)) {
            return "Neck";
        }
        if (MuselyHelper.isPrivateCreamType(rxType)) {
            return "Private";
        }
        if (MuselyHelper.isRosaceaPillType(rxType)) {
            return "rosaceapill";
        }
        if (MuselyHelper.isRosaceaType(rxType)) {
            return "rosacea";
        }
        if (MuselyHelper.isHairPillType(rxType)) {
            return "hairpill";
        }
        if (MuselyHelper.isHairLossType(rxType)) {
            return "hair";
        }
        if (MuselyHelper.isBodyCreamType(rxType)) {
            return "body";
        }
        return "Night";
    }

    public void setEveryDay() {
        interval = EVERY_DAY;
        once = false;
    }

    public int getInterval() {
        return interval;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    /** The time it rings, e.g. "8:00 AM". */
    public String getTimeStr() {
        // Converts 24-hour time to 12-hour form: hour 0 gives 12 AM, 12 gives 12 PM, and 13 with
        // minute 5 gives "1:05 PM".
        int h = hour % 12 == 0 ? 12 : hour % 12;
        return String.format(Locale.US, "%d:%02d %s", h, minute, hour < 12 ? "AM" : "PM");
    }

    /** The next time (ms) it rings from now: today or a later allowed weekday at hour:minute. */
    public long getNextValidTimeInMillis() {
        Calendar now = Calendar.getInstance();
        Calendar next = Calendar.getInstance();
        next.set(Calendar.HOUR_OF_DAY, hour);
        next.set(Calendar.MINUTE, minute);
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        // Eight tries cover today plus seven more days, so a Monday-only reminder checked on
        // Monday after its time still finds next Monday at i = 7.
        for (int i = 0; i < 8; i++) {
            // DAY_OF_WEEK is 1 for Sunday, so subtracting Calendar.SUNDAY maps Sunday to bit 0 and
            // Saturday to bit 6, matching weekdays; a once reminder or a zero mask accepts any
            // day.
            boolean dayAllowed = once || interval == 0
                    || (interval & (1 << (next.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY))) != 0;
            // after(now) skips a time already passed today, e.g. an 8:00 reminder checked at 9:00
            // moves on to tomorrow.
            if (dayAllowed && next.after(now)) {
                return next.getTimeInMillis();
            }
            next.add(Calendar.DAY_OF_YEAR, 1);
        }
        // Reached only when none of the eight tried days matched; it returns hour:minute eight
        // days ahead.
        return next.getTimeInMillis();
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isOnce() {
        return once;
    }

    public boolean isDayType() {
        return "Day".equalsIgnoreCase(type);
    }

    public boolean isNightType() {
        return "Night".equalsIgnoreCase(type);
    }

    public boolean isSpotType() {
        return "Spot".equalsIgnoreCase(type);
    }

    public boolean isNeckType() {
        return "Neck".equalsIgnoreCase(type);
    }

    public boolean isPeelType() {
        return "Peel".equalsIgnoreCase(type);
    }

    public boolean isPrivateType() {
        return "Private".equalsIgnoreCase(type);
    }

    @Override
    public String toString() {
        return "Reminder{type=" + type + ", time=" + getTimeStr() + ", interval=" + interval + ", enabled=" + enabled + "}";
    }
}
