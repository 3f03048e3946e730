/*
 * Gives each card's details the key "detail_" plus the card id, so the card list and the detail
 * page reach one entry by asking with the same id. The id is turned to text by concatenation, so 7
 * gives "detail_7".
 */
package com.syvemex.truspertips.vm;

import androidx.lifecycle.MutableLiveData;

import com.syvemex.truspertips.api.netbean.CardData;

/**
 * Card details shared between the card list and its detail page, one LiveData per card id.
 */
public class CardDataListViewModel extends ShareListViewModel<CardData> {

    public MutableLiveData<CardData> getDetailLiveData(Object cardId) {
        return getLiveData("detail_" + cardId);
    }
}
