/*
 * Builds the tag for each kind of change from a fixed prefix and an id, and returns that tag's
 * Boolean LiveData. Pages that build the same tag reach the same flag.
 */
package com.syvemex.truspertips.vm;

import androidx.lifecycle.MutableLiveData;

/**
 * App-wide "something changed" flags, one Boolean LiveData per tag (for example "eNurseChange"
 * or "cancel_" + a journey id); the monitor methods name the tags used in several places.
 */
public class UpdateListViewModel extends ShareListViewModel<Boolean> {

    /**
     * A TeaDoctor prescription (by its ext id) changed.
     */
    public MutableLiveData<Boolean> monitorTeaDocLiveData(String extId) {
        // The prefixes keep the kinds apart: ext id "A1" gives "teadoc_A1" here but
        // "cancel_prescription_A1" below, and a null id becomes "teadoc_null".
        return getLiveData("teadoc_" + extId);
    }

    /**
     * A prescription (by its ext id) was cancelled.
     */
    public MutableLiveData<Boolean> monitorCancelPrescriptionLiveData(String extId) {
        return getLiveData("cancel_prescription_" + extId);
    }

    /**
     * The visit shown at the top of the eNurse page needs a reload.
     */
    public MutableLiveData<Boolean> monitorTopContinueVisit() {
        return getLiveData("top_continue_visit");
    }

    /**
     * A post and a group with the same number still get different tags, for example
     * "refresh_post_42" and "refresh_group_42".
     */
    public MutableLiveData<Boolean> monitorRefreshPostLiveData(long postId) {
        return getLiveData("refresh_post_" + postId);
    }

    public MutableLiveData<Boolean> monitorRefreshGroupLiveData(long groupId) {
        return getLiveData("refresh_group_" + groupId);
    }
}
