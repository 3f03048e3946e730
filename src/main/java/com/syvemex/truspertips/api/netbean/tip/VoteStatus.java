/*
 * Maps vote states to and from their one-letter wire values, and any unreadable input falls back
 * to NO_VOTE.
 */
package com.syvemex.truspertips.api.netbean.tip;

import android.text.TextUtils;

/**
 * A user's vote on a tip; LIKES is sent as "l", NO_VOTE as "n".
 */
public enum VoteStatus {
    LIKES("l"), NO_VOTE("n");

    private final String value;

    VoteStatus(String value) {
        this.value = value;
    }

    /** The wire value, as sent with a vote request. */
    @Override
    public String toString() {
        return value;
    }

    /** The status for a wire value or a constant name; NO_VOTE when empty or unknown. */
    public static VoteStatus fromString(String text) {
        if (!TextUtils.isEmpty(text)) {
            String trimmed = text.trim();
            for (VoteStatus status : values()) {
                // Matches after trimming and ignoring case, on either form: " L " and "likes" both
                // give LIKES, while "x" gives NO_VOTE.
                if (status.value.equalsIgnoreCase(trimmed) || status.name().equalsIgnoreCase(trimmed)) {
                    return status;
                }
            }
        }
        return NO_VOTE;
    }
}
