/*
 * Describes one journey as the dashboard shows it: its texts, image, timing values, flags and the
 * current step's progress, all read from one JSON object. String fields stay null when their key
 * is missing or is JSON null, numbers stay 0 and flags stay false. The three rx-type checks pass
 * rxType to MuselyHelper. needCheckup combines the flags with nextStartTime and the current clock.
 */
package com.syvemex.truspertips.api.netbean.journey;

import com.syvemex.truspertips.utils.MuselyHelper;

import java.io.Serializable;
import org.json.JSONObject;

public class JourneyDashboardItemData implements Serializable {
    /**
     * Parsed through JourneyStepProgressData's JSON constructor, and null when the key is not an
     * object.
     */
    private JourneyStepProgressData currentProgress;
    private String eNurseCode;
    private String enrollName;
    private int id;
    private String imageUrl;
    private long journeyNextStartDuration;
    private long journeyStartTime;
    private long latestPictureTime;
    private String longText;
    private long nextStartTime;
    private String rxType;
    private String s1;
    private String shortText;
    private boolean enrolled;
    private boolean journeyAllCompleted;
    private boolean skipCheckup;

    public JourneyDashboardItemData() {
    }

    public JourneyDashboardItemData(JSONObject json) {
        if (json == null) {
            return;
        }
        if (json.optJSONObject("currentProgress") != null) {
            this.currentProgress = new JourneyStepProgressData(json.optJSONObject("currentProgress"));
        }
        // isNull is true both for a missing key and for JSON null, so the field stays null in
        // either case. Any other value, a number included, is stored as its text.
        if (!json.isNull("eNurseCode")) {
            this.eNurseCode = json.optString("eNurseCode");
        }
        if (!json.isNull("enrollName")) {
            this.enrollName = json.optString("enrollName");
        }
        this.id = json.optInt("id", this.id);
        if (!json.isNull("imageUrl")) {
            this.imageUrl = json.optString("imageUrl");
        }
        this.journeyNextStartDuration = json.optLong("journeyNextStartDuration", this.journeyNextStartDuration);
        this.journeyStartTime = json.optLong("journeyStartTime", this.journeyStartTime);
        this.latestPictureTime = json.optLong("latestPictureTime", this.latestPictureTime);
        if (!json.isNull("longText")) {
            this.longText = json.optString("longText");
        }
        // needCheckup compares nextStartTime with System.currentTimeMillis(), so there it is read
        // as epoch milliseconds.
        this.nextStartTime = json.optLong("nextStartTime", this.nextStartTime);
        if (!json.isNull("rxType")) {
            this.rxType = json.optString("rxType");
        }
        if (!json.isNull("s1")) {
            this.s1 = json.optString("s1");
        }
        if (!json.isNull("shortText")) {
            this.shortText = json.optString("shortText");
        }
        // A missing enrolled flag leaves false, so needCheckup returns false for such an item
        // whatever its times.
        this.enrolled = json.optBoolean("enrolled", this.enrolled);
        this.journeyAllCompleted = json.optBoolean("journeyAllCompleted", this.journeyAllCompleted);
        this.skipCheckup = json.optBoolean("skipCheckup", this.skipCheckup);
    }

    public JourneyStepProgressData getCurrentProgress() {
        return currentProgress;
    }

    public String getENurseCode() {
        return eNurseCode;
    }

    public String getEnrollName() {
        return enrollName;
    }

    public int getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public long getJourneyNextStartDuration() {
        return journeyNextStartDuration;
    }

    public long getJourneyStartTime() {
        return journeyStartTime;
    }

    public long getLatestPictureTime() {
        return latestPictureTime;
    }

    public String getLongText() {
        return longText;
    }

    public long getNextStartTime() {
        return nextStartTime;
    }

    public String getRxType() {
        return rxType;
    }

    public String getS1() {
        return s1;
    }

    public String getShortText() {
        return shortText;
    }

    public boolean isEnrolled() {
        return enrolled;
    }

    public boolean isJourneyAllCompleted() {
        return journeyAllCompleted;
    }

    /**
     * These checks pass rxType as it is stored, which is null when the key was absent.
     */
    public boolean isNeckRxType() {
        return MuselyHelper.isNeckRxType(rxType);
    }

    public boolean isSkinRxType() {
        return MuselyHelper.isSkinRxType(rxType);
    }

    public boolean isSkipCheckup() {
        return skipCheckup;
    }

    public boolean isSpotRxType() {
        return MuselyHelper.isSpotRxType(rxType);
    }

    /** True when the user is enrolled and a check-up step is due now. */
    public boolean needCheckup() {
        // Any one of not enrolled, skipCheckup or journeyAllCompleted rules out a checkup before
        // the time is looked at.
        if (!enrolled || skipCheckup || journeyAllCompleted) {
            return false;
        }
        // A nextStartTime of 0 or less counts as no due time. Example: nextStartTime 1000 with the
        // clock at 2000 gives true, and with the clock at 999 it gives false. Equal values count
        // as due.
        return nextStartTime > 0 && nextStartTime <= System.currentTimeMillis();
    }
}
