/*
 * Keeps shared Integer values under text tags; the contest's votes-left count is read and updated
 * through the LiveData that its tag returns.
 */
package com.syvemex.truspertips.vm;

import androidx.lifecycle.MutableLiveData;

/**
 * Shared Integer values, one LiveData per tag.
 */
public class IntegerListViewModel extends ShareListViewModel<Integer> {

    private static final String TAG_MUSELY_WORKS_VOTE_LEFT = "musely_works_vote_left";

    /**
     * The number of contest votes the user has left.
     */
    public MutableLiveData<Integer> getMuselyWorksVoteLeftData() {
        return getLiveData(TAG_MUSELY_WORKS_VOTE_LEFT);
    }
}
