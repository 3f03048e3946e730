/*
 * Turns a JSON object into a count, a score, a list of OrderItemComment entries and one separate
 * myReview comment, all exposed through getters only. Each part is parsed independently, so a
 * failure in one part leaves the others filled.
 */
package com.syvemex.truspertips.model.marketplace;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Comments implements Serializable {
    private int count;
    private List<OrderItemComment> data;
    private OrderItemComment myReview;
    private double score;

    public Comments() {
    }

    public Comments(JSONObject json) {
        if (json == null) {
            return;
        }
        // The current field value is passed as the fallback, so a missing or non-numeric count
        // stays 0.
        this.count = json.optInt("count", this.count);
        try {
            JSONArray dataArray = json.optJSONArray("data");
            if (dataArray != null) {
                // data stays null when the key is absent but becomes an empty list for an empty
                // array; non-object entries are skipped, so the list can be shorter than the
                // array.
                this.data = new ArrayList<>();
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject item = dataArray.optJSONObject(i);
                    if (item != null) {
                        this.data.add(new OrderItemComment(item));
                    }
                }
            }
        } catch (JSONException e) {
            // Entries added before the exception stay in data, so a failing element yields a
            // partial list rather than null.
            e.printStackTrace();
        }
        // This has its own try block so a failure while parsing data does not stop myReview and
        // score from being read.
        try {
            if (json.optJSONObject("myReview") != null) {
                this.myReview = new OrderItemComment(json.optJSONObject("myReview"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Falls back to 0.0 when score is absent or not a number.
        this.score = json.optDouble("score", this.score);
    }

    public int getCount() {
        return count;
    }

    public List<OrderItemComment> getData() {
        return data;
    }

    public OrderItemComment getMyReview() {
        return myReview;
    }

    public double getScore() {
        return score;
    }
}
