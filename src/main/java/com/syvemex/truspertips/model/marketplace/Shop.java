/*
 * Builds a read-mostly view of a shop from one JSON object, copying strings, counts, flags and two
 * nested objects into private fields that getters hand out. Each string is set only when its key
 * holds a non-null value, so an absent or JSON-null key leaves the field null rather than empty
 * text. Nested objects are built only when their key holds a JSON object. After construction only
 * the follower count and the followed flag can change, through their setters.
 */
package com.syvemex.truspertips.model.marketplace;

import java.io.Serializable;
import org.json.JSONException;
import org.json.JSONObject;

public class Shop implements Serializable {
    private String bannerUrl;
    private String brandSupportNumber;
    private int countAllAvailableProduct;
    private CustomerSupportDetails customerSupportDetails;
    private String description;
    private int followerCount;
    private String id;
    private String img;
    private String imgUrl;
    private OrderItemComment myReview;
    private String name;
    private String ownerExtUserId;
    private String ownerId;
    private int shopCommentCount;
    private int shopCommentScore;
    private boolean brand;
    private boolean followed;
    private boolean promoter;
    private boolean reviewable;
    private boolean visible;

    public Shop() {
    }

    /**
     * A null argument gives a shop with every field at its default: null strings and objects, 0
     * counts and false flags.
     */
    public Shop(JSONObject json) throws JSONException {
        if (json == null) {
            return;
        }
        if (!json.isNull("bannerUrl")) {
            this.bannerUrl = json.optString("bannerUrl");
        }
        if (!json.isNull("brandSupportNumber")) {
            this.brandSupportNumber = json.optString("brandSupportNumber");
        }
        // The isNull guard plus a plain optInt ends the same way as optInt with a default: an
        // absent, null or non-numeric value all leave 0.
        if (!json.isNull("countAllAvailableProduct")) {
            this.countAllAvailableProduct = json.optInt("countAllAvailableProduct");
        }
        // optJSONObject returns null for a missing key or for a value that is not an object, such
        // as a string, so customerSupportDetails stays null in both cases.
        if (json.optJSONObject("customerSupportDetails") != null) {
            this.customerSupportDetails = new CustomerSupportDetails(json.optJSONObject("customerSupportDetails"));
        }
        if (!json.isNull("description")) {
            this.description = json.optString("description");
        }
        // Passing the field as the default keeps 0 when the key is absent or not a number; a
        // fractional number such as 12.7 is cut to 12.
        this.followerCount = json.optInt("followerCount", this.followerCount);
        if (!json.isNull("id")) {
            this.id = json.optString("id");
        }
        if (!json.isNull("img")) {
            this.img = json.optString("img");
        }
        if (!json.isNull("imgUrl")) {
            this.imgUrl = json.optString("imgUrl");
        }
        if (json.optJSONObject("myReview") != null) {
            this.myReview = new OrderItemComment(json.optJSONObject("myReview"));
        }
        if (!json.isNull("name")) {
            this.name = json.optString("name");
        }
        if (!json.isNull("ownerExtUserId")) {
            this.ownerExtUserId = json.optString("ownerExtUserId");
        }
        if (!json.isNull("ownerId")) {
            this.ownerId = json.optString("ownerId");
        }
        // Count and score are both taken straight from the JSON; neither is worked out from the
        // other here.
        this.shopCommentCount = json.optInt("shopCommentCount", this.shopCommentCount);
        this.shopCommentScore = json.optInt("shopCommentScore", this.shopCommentScore);
        // Each flag stays false unless its key holds a boolean value; an absent key gives false.
        this.brand = json.optBoolean("brand", this.brand);
        this.followed = json.optBoolean("followed", this.followed);
        this.promoter = json.optBoolean("promoter", this.promoter);
        this.reviewable = json.optBoolean("reviewable", this.reviewable);
        this.visible = json.optBoolean("visible", this.visible);
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public String getBrandSupportNumber() {
        return brandSupportNumber;
    }

    public int getCountAllAvailableProduct() {
        return countAllAvailableProduct;
    }

    public CustomerSupportDetails getCustomerSupportDetails() {
        return customerSupportDetails;
    }

    public String getDescription() {
        return description;
    }

    public int getFollowerCount() {
        return followerCount;
    }

    /**
     * Lets the follower count change on an existing object without rebuilding it from JSON.
     */
    public void setFollowerCount(int followerCount) {
        this.followerCount = followerCount;
    }

    public String getId() {
        return id;
    }

    public String getImg() {
        return img;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public OrderItemComment getMyReview() {
        return myReview;
    }

    public String getName() {
        return name;
    }

    public String getOwnerExtUserId() {
        return ownerExtUserId;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public int getShopCommentCount() {
        return shopCommentCount;
    }

    public int getShopCommentScore() {
        return shopCommentScore;
    }

    public boolean isBrand() {
        return brand;
    }

    public boolean isFollowed() {
        return followed;
    }

    /**
     * Together with setFollowerCount, the only way this object changes after construction; nothing
     * here keeps the count and the flag in step.
     */
    public void setFollowed(boolean followed) {
        this.followed = followed;
    }

    public boolean isPromoter() {
        return promoter;
    }

    public boolean isReviewable() {
        return reviewable;
    }

    public boolean isVisible() {
        return visible;
    }
}
