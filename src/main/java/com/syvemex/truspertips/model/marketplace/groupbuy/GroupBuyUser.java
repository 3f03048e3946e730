/*
 * Reads a group-buy user's avatar, name and numeric id from a JSON object into read-only fields.
 */
package com.syvemex.truspertips.model.marketplace.groupbuy;

import java.io.Serializable;
import org.json.JSONObject;

public class GroupBuyUser implements Serializable {
    private String avatar;
    private long extUserId;
    private String name;

    public GroupBuyUser() {
    }

    public GroupBuyUser(JSONObject json) {
        if (json == null) {
            return;
        }
        if (!json.isNull("avatar")) {
            this.avatar = json.optString("avatar");
        }
        // A missing or non-numeric "extUserId" leaves 0, so an id of 0 cannot be told apart from
        // an absent one.
        this.extUserId = json.optLong("extUserId", this.extUserId);
        if (!json.isNull("name")) {
            this.name = json.optString("name");
        }
    }

    public String getAvatar() {
        return avatar;
    }

    public long getExtUserId() {
        return extUserId;
    }

    public String getName() {
        return name;
    }
}
