/*
 * Lists the challenge kinds that ChallengeData matches by exact name.
 */
package com.syvemex.truspertips.api.netbean.challenge;

/**
 * Kind of challenge; the server sends the constant's name.
 */
public enum ChallengeType {
    DAILY_EXERCISE, TIP_OF_THE_DAY, WEEKLY_EXERCISE;

    /** True when otherName is this constant's name, ignoring case. */
    public boolean equalsName(String otherName) {
        // Null gives false instead of throwing; "weekly_exercise" matches WEEKLY_EXERCISE.
        return otherName != null && name().equalsIgnoreCase(otherName);
    }
}
