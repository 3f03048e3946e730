/*
 * Maps one group-buy JSON object onto a read-only model: prices, rate, counts and flags, plus
 * nested members, product and viewer order, each built by its own JSON constructor. The
 * constructor does all the work in a single pass. The getters return the stored values and lists
 * themselves, so a change made to a returned list is seen by later callers. A missing key leaves
 * its field at the Java default, so callers must expect null objects and lists as well as zero
 * numbers.
 */
package com.syvemex.truspertips.model.marketplace.groupbuy;

import com.syvemex.truspertips.model.marketplace.OrderVO;
import com.syvemex.truspertips.model.marketplace.Product;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

public class GroupBuy implements Serializable {
    private List<GroupBuyMember> boughts;
    private String creatorName;
    private double discountRate;
    private long expireDate;
    private int friendsCount;
    private String id;
    private GroupBuyMember invitor;
    private double originalPrice;
    private double price;
    private Product product;
    private List<GroupBuyMember> prospects;
    private String status;
    private String statusStr;
    private OrderVO viewerOrder;
    private boolean accepted;
    private boolean onGoing;

    public GroupBuy() {
    }

    public GroupBuy(JSONObject json) {
        if (json == null) {
            return;
        }
        // The list exists only when "boughts" is an array: a missing key leaves it null, while an
        // empty array gives an empty list, so callers must handle both.
        JSONArray boughtsArray = json.optJSONArray("boughts");
        if (boughtsArray != null) {
            this.boughts = new ArrayList<>();
            for (int i = 0; i < boughtsArray.length(); i++) {
                JSONObject item = boughtsArray.optJSONObject(i);
                // Entries that are not JSON objects are skipped, so the list can be shorter than
                // the array; for example, an array of two objects and one number gives two
                // members.
                if (item != null) {
                    this.boughts.add(new GroupBuyMember(item));
                }
            }
        }
        if (!json.isNull("creatorName")) {
            this.creatorName = json.optString("creatorName");
        }
        // Each numeric fallback is the field's current value, which is still 0 here, so a missing
        // or unparseable "discountRate", "expireDate" or "friendsCount" reads as 0.
        this.discountRate = json.optDouble("discountRate", this.discountRate);
        this.expireDate = json.optLong("expireDate", this.expireDate);
        this.friendsCount = json.optInt("friendsCount", this.friendsCount);
        if (!json.isNull("id")) {
            this.id = json.optString("id");
        }
        // A nested object is built only when the value is a JSON object; any other value leaves
        // the field null.
        if (json.optJSONObject("invitor") != null) {
            this.invitor = new GroupBuyMember(json.optJSONObject("invitor"));
        }
        this.originalPrice = json.optDouble("originalPrice", this.originalPrice);
        this.price = json.optDouble("price", this.price);
        if (json.optJSONObject("product") != null) {
            this.product = new Product(json.optJSONObject("product"));
        }
        JSONArray prospectsArray = json.optJSONArray("prospects");
        if (prospectsArray != null) {
            this.prospects = new ArrayList<>();
            for (int i = 0; i < prospectsArray.length(); i++) {
                JSONObject item = prospectsArray.optJSONObject(i);
                if (item != null) {
                    this.prospects.add(new GroupBuyMember(item));
                }
            }
        }
        if (!json.isNull("status")) {
            this.status = json.optString("status");
        }
        if (!json.isNull("statusStr")) {
            this.statusStr = json.optString("statusStr");
        }
        if (json.optJSONObject("viewerOrder") != null) {
            this.viewerOrder = new OrderVO(json.optJSONObject("viewerOrder"));
        }
        // Both flags fall back to false when their keys are missing or not boolean-like.
        this.accepted = json.optBoolean("accepted", this.accepted);
        this.onGoing = json.optBoolean("onGoing", this.onGoing);
    }

    public List<GroupBuyMember> getBoughts() {
        return boughts;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public double getDiscountRate() {
        return discountRate;
    }

    public long getExpireDate() {
        return expireDate;
    }

    public int getFriendsCount() {
        return friendsCount;
    }

    public String getId() {
        return id;
    }

    public GroupBuyMember getInvitor() {
        return invitor;
    }

    public double getOriginalPrice() {
        return originalPrice;
    }

    public double getPrice() {
        return price;
    }

    public Product getProduct() {
        return product;
    }

    public List<GroupBuyMember> getProspects() {
        return prospects;
    }

    public String getStatus() {
        return status;
    }

    public String getStatusStr() {
        return statusStr;
    }

    public OrderVO getViewerOrder() {
        return viewerOrder;
    }

    public boolean isAccepted() {
        return accepted;
    }

    public boolean isOnGoing() {
        return onGoing;
    }
}
