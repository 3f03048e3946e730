/*
 * Defines the short string codes for visit, asset, prescription, question and quest values, and
 * pairs each group with a @StringDef annotation. The annotations have SOURCE retention, so they
 * only guide lint checks where they are applied and leave nothing at runtime. Codes are unique
 * only within their own group: "s", "n" and "r" each appear in more than one group. A value must
 * therefore be compared against the constants of the group its field belongs to.
 */
package com.syvemex.truspertips.model.teadoc;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class TeaDocConstants {

    // Visit Status
    public static final String TEA_DOC_VISIT_STATUS_NEW = "n";
    public static final String TEA_DOC_VISIT_STATUS_READY = "r";
    public static final String TEA_DOC_VISIT_STATUS_CLOSED = "c";
    public static final String TEA_DOC_VISIT_STATUS_SIGNED = "s";
    public static final String TEA_DOC_VISIT_STATUS_EXPIRED = "exp";

    /**
     * Lists the allowed visit status values. Lint flags any other string literal used where this
     * annotation is declared.
     */
    @Retention(RetentionPolicy.SOURCE)
    @StringDef(value = {TEA_DOC_VISIT_STATUS_NEW, TEA_DOC_VISIT_STATUS_READY, TEA_DOC_VISIT_STATUS_CLOSED,
            TEA_DOC_VISIT_STATUS_SIGNED, TEA_DOC_VISIT_STATUS_EXPIRED})
    public @interface TeaDocVisitStatus {
    }

    // Asset Status
    public static final String TEA_DOC_ASSET_STATUS_SUBMITTED = "s";
    public static final String TEA_DOC_ASSET_STATUS_REJECTED = "r";

    /**
     * The asset status codes "s" and "r" are the same strings as the visit codes for signed and
     * ready, so values from these two groups cannot be told apart by their text alone.
     */
    @Retention(RetentionPolicy.SOURCE)
    @StringDef(value = {TEA_DOC_ASSET_STATUS_SUBMITTED, TEA_DOC_ASSET_STATUS_REJECTED})
    public @interface TeaDocAssetStatus {
    }

    // Asset Type
    public static final String TEA_DOC_ASSET_TYPE_FRONT_FACE_IMG = "ffi";
    public static final String TEA_DOC_ASSET_TYPE_LEFT_FACE_IMG = "lfi";
    public static final String TEA_DOC_ASSET_TYPE_RIGHT_FACE_IMG = "rfi";
    public static final String TEA_DOC_ASSET_TYPE_FRONT_HAIR_IMG = "fhi";
    public static final String TEA_DOC_ASSET_TYPE_LEFT_HAIR_IMG = "lhi";
    public static final String TEA_DOC_ASSET_TYPE_RIGHT_HAIR_IMG = "rhi";
    public static final String TEA_DOC_ASSET_TYPE_LEFT_NECK_IMG = "lni";
    public static final String TEA_DOC_ASSET_TYPE_RIGHT_NECK_IMG = "rni";
    public static final String TEA_DOC_ASSET_TYPE_DECOLLETE_IMG = "di"; // Note: Decolleté area (neck, cleavage, and upper chest)
    public static final String TEA_DOC_ASSET_TYPE_LIMB_IMG = "lmi";
    public static final String TEA_DOC_ASSET_TYPE_PRIVATE_IMG = "pai";

    // Deprecated
    @Deprecated
    public static final String TEA_DOC_ASSET_TYPE_ARM_IMG = "ai";
    @Deprecated
    public static final String TEA_DOC_ASSET_TYPE_HAND_IMG = "hi";
    @Deprecated
    public static final String TEA_DOC_ASSET_TYPE_LEG_IMG = "li";

    /**
     * Includes the deprecated arm, hand and leg codes alongside the current ones. Code that still
     * uses those constants therefore passes the lint check for this annotation.
     */
    @Retention(RetentionPolicy.SOURCE)
    @StringDef(value = {TEA_DOC_ASSET_TYPE_FRONT_FACE_IMG, TEA_DOC_ASSET_TYPE_LEFT_FACE_IMG,
            TEA_DOC_ASSET_TYPE_RIGHT_FACE_IMG, TEA_DOC_ASSET_TYPE_FRONT_HAIR_IMG, TEA_DOC_ASSET_TYPE_LEFT_HAIR_IMG,
            TEA_DOC_ASSET_TYPE_RIGHT_HAIR_IMG, TEA_DOC_ASSET_TYPE_LEFT_NECK_IMG, TEA_DOC_ASSET_TYPE_RIGHT_NECK_IMG,
            TEA_DOC_ASSET_TYPE_DECOLLETE_IMG, TEA_DOC_ASSET_TYPE_LIMB_IMG, TEA_DOC_ASSET_TYPE_PRIVATE_IMG
            , TEA_DOC_ASSET_TYPE_ARM_IMG, TEA_DOC_ASSET_TYPE_HAND_IMG, TEA_DOC_ASSET_TYPE_LEG_IMG})
    public @interface TeaDocAssetType {
    }

    // Prescription Status
    public static final String TEA_DOC_PRESCRIPTION_STATUS_NEW = "n";
    /**
     * This group reuses "n" and "s" from the visit status group with a different meaning.
     */
    public static final String TEA_DOC_PRESCRIPTION_STATUS_SENT = "s";
    public static final String TEA_DOC_PRESCRIPTION_STATUS_FAIL_TO_SEND = "f";

    /**
     * TeaDocPrescriptionData reads its "s" field as a plain String, and that field does not carry
     * this annotation.
     */
    @Retention(RetentionPolicy.SOURCE)
    @StringDef(value = {TEA_DOC_PRESCRIPTION_STATUS_NEW, TEA_DOC_PRESCRIPTION_STATUS_SENT, TEA_DOC_PRESCRIPTION_STATUS_FAIL_TO_SEND})
    public @interface TeaDocPrescriptionStatus {
    }

    // Questionnaire Question Type
    public static final String TEA_DOC_QUESTION_TYPE_TEXT = "t"; // text
    public static final String TEA_DOC_QUESTION_TYPE_TEXTAREA = "ta"; // textarea
    public static final String TEA_DOC_QUESTION_TYPE_CHECKBOX = "cb"; // (multiple) checkboxes
    public static final String TEA_DOC_QUESTION_TYPE_RADIO = "rd"; // radio buttons

    @Retention(RetentionPolicy.SOURCE)
    @StringDef(value = {TEA_DOC_QUESTION_TYPE_TEXT, TEA_DOC_QUESTION_TYPE_TEXTAREA, TEA_DOC_QUESTION_TYPE_CHECKBOX,
            TEA_DOC_QUESTION_TYPE_RADIO})
    public @interface TeaDocQuestionType {
    }

    // Quest Type
    public static final String TEA_DOC_QUEST_TYPE_ADDRESS = "ad";
    public static final String TEA_DOC_QUEST_TYPE_CONSENT = "co";
    public static final String TEA_DOC_QUEST_TYPE_BASIC_QUESTIONNAIRE = "bq";
    public static final String TEA_DOC_QUEST_TYPE_QUESTIONNAIRE = "qn";
    public static final String TEA_DOC_QUEST_TYPE_ASSET = "as";
    public static final String TEA_DOC_QUEST_TYPE_PM = "pm";

    /**
     * Only the first five of these codes take part in TeaDocQuestData.getTypePriority, which
     * returns -1 for "pm".
     */
    @Retention(RetentionPolicy.SOURCE)
    @StringDef(value = {TEA_DOC_QUEST_TYPE_ADDRESS, TEA_DOC_QUEST_TYPE_CONSENT, TEA_DOC_QUEST_TYPE_BASIC_QUESTIONNAIRE,
            TEA_DOC_QUEST_TYPE_QUESTIONNAIRE, TEA_DOC_QUEST_TYPE_ASSET, TEA_DOC_QUEST_TYPE_PM})
    public @interface TeaDocQuestType {
    }
}
