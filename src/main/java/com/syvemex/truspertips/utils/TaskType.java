/*
 * String keys that name the kinds of upload work. One of them is passed as the "taskName" extra of
 * the upload service. They are plain string constants, so a changed value must still match the
 * text wherever the task name is compared.
 */
package com.syvemex.truspertips.utils;

/**
 * Names of the upload tasks, passed as the "taskName" extra of the upload service.
 */
public class TaskType {
    public static final String ADD_TIP_TYPE = "add_tip";
    public static final String EDIT_TIP_TYPE = "edit_tip";
    public static final String ADD_HELPOUT = "add_helpout";
    public static final String EDIT_HELPOUT = "edit_helpout";
    public static final String HELPOUT_COMMONT = "helpout_comment";
    public static final String TIP_COMMONT = "tip_comment";
    public static final String CHALLENGE_COMMENT = "challenge_comment";
    public static final String SHARE_TIP_IMPLICITLY_TYPE = "share_tip_implicitly";
    public static final String UPLOAD_PREVIEW_VIDEO_FOR_VTIP = "upload_preview_video_for_vtip";
}
