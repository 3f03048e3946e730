/*
 * Names the two kinds of survey question and gives each a readable label.
 */
package com.syvemex.truspertips.api.netbean.survey;

/**
 * Kind of survey question; the server sends the constant's name.
 */
public enum SurveyQuestionType {
    percent, singleChoice;

    /** A readable label for debug screens. */
    public static String toHuman(SurveyQuestionType type) {
        if (type == null) {
            return "unknown";
        }
        switch (type) {
            case percent:
                return "Percent";
            case singleChoice:
                return "Single choice";
            default:
                // Reached only by a constant that has no case above; it then shows its raw name.
                return type.name();
        }
    }
}
