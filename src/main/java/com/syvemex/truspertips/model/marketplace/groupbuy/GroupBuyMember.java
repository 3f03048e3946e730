/*
 * Reads one group-buy participant from JSON: an optional SKU and an optional user, each parsed by
 * its own JSON constructor, and a flag for the current user.
 */
package com.syvemex.truspertips.model.marketplace.groupbuy;

import com.syvemex.truspertips.model.marketplace.Sku;
import java.io.Serializable;
import org.json.JSONObject;

public class GroupBuyMember implements Serializable {
    private Sku sku;
    private GroupBuyUser user;
    private boolean currentUser;

    public GroupBuyMember() {
    }

    public GroupBuyMember(JSONObject json) {
        if (json == null) {
            return;
        }
        // sku and user stay null unless their values are JSON objects, so both getters can return
        // null.
        if (json.optJSONObject("sku") != null) {
            this.sku = new Sku(json.optJSONObject("sku"));
        }
        if (json.optJSONObject("user") != null) {
            this.user = new GroupBuyUser(json.optJSONObject("user"));
        }
        // A missing key gives false.
        this.currentUser = json.optBoolean("currentUser", this.currentUser);
    }

    public Sku getSku() {
        return sku;
    }

    public GroupBuyUser getUser() {
        return user;
    }

    public boolean isCurrentUser() {
        return currentUser;
    }
}
