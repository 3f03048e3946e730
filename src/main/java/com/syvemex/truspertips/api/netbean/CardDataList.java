/*
 * Turns a reply's "cardList" array into a list of CardData, with one entry for each element that
 * is a JSON object, and exposes that list through a getter.
 */
package com.syvemex.truspertips.api.netbean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

public class CardDataList implements Serializable {
    private List<CardData> cardList;

    public CardDataList() {
    }

    public CardDataList(JSONObject json) {
        if (json == null) {
            return;
        }
        // optJSONArray gives null when the key is missing or does not hold an array, and cardList
        // then stays null; an empty array gives an empty list instead.
        JSONArray cardListArray = json.optJSONArray("cardList");
        if (cardListArray != null) {
            this.cardList = new ArrayList<>();
            for (int i = 0; i < cardListArray.length(); i++) {
                JSONObject item = cardListArray.optJSONObject(i);
                if (item != null) {
                    this.cardList.add(new CardData(item));
                }
            }
        }
    }

    public List<CardData> getCardList() {
        return cardList;
    }
}
