/*
 * Lists the journey action kinds that JourneyActionData matches by exact name, and gives each one
 * a lower-case label.
 */
package com.syvemex.truspertips.api.netbean.journey;

/**
 * What a journey step asks the user to do; the server sends the constant's name.
 */
public enum JourneyActionType {
    ClientAction, Picture, Survey, WebPage, Tip;

    /** A readable label for debug screens. */
    public String toNameString() {
        switch (this) {
            case ClientAction:
                return "client action";
            case Picture:
                return "photo";
            case Survey:
                return "survey";
            case WebPage:
                return "web page";
            case Tip:
                return "tip";
            default:
                // No current constant reaches this branch; a constant added without its own case
                // falls back to its declared name.
                return name();
        }
    }
}
