/*
 * Reads and edits the wish list on the teashop server, with every call going through
 * ServiceRequest.shop on a worker thread and URLs built by teashop(). Reads parse the envelope's
 * data into a UserWishList. Writes pass a null class, so the handler gets the data as it is. The
 * single-item move and delete also send a JSON body, built by body and toArray, with the count,
 * item ids and sku ids left afterwards.
 */
package com.syvemex.truspertips.business;

import com.syvemex.truspertips.api.HttpResponseHandler;
import com.syvemex.truspertips.business.manager.ServiceRequest;
import com.syvemex.truspertips.model.marketplace.UserWishList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * The wish list on the shop server.
 */
public class WishlistService {

    /**
     * Created lazily by getInstance. The class keeps no other state, so one instance serves every
     * caller.
     */
    private static WishlistService instance;

    public static WishlistService getInstance() {
        synchronized (WishlistService.class) {
            if (instance == null) {
                instance = new WishlistService();
            }
        }
        return instance;
    }

    /**
     * @param params page and size
     * @param handler receives the UserWishList (a page of items and the total count)
     */
    public void getWishlist(Map<String, String> params, HttpResponseHandler handler) {
        // The teashop address is joined to "wishlist" with exactly one slash, then the query built
        // from params is added after "?".
        String url = ServiceRequest.query(ServiceRequest.teashop("wishlist"), ServiceUtils.toQuery(params));
        // list is false, so the whole data object becomes one UserWishList.
        ServiceRequest.shop("GET", url, null, UserWishList.class, false, handler);
    }

    public void addToWishlist(Object skuId, String promoterId, HttpResponseHandler handler) {
        JSONObject body = new JSONObject();
        try {
            // The sku id is sent as text whatever its type, e.g. 1234L becomes "1234".
            body.put("skuId", String.valueOf(skuId));
            // A missing promoter is sent as an empty string rather than left out of the body.
            body.put("promoterId", promoterId == null ? "" : promoterId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ServiceRequest.shop("POST", ServiceRequest.teashop("wishlist"), body.toString(), null, false, handler);
    }

    /**
     * Moves one item to the cart.
     *
     * @param count   the number of items left in the wish list afterwards
     * @param itemIds the ids left in the wish list afterwards
     * @param skuIds  the sku ids left in the wish list afterwards
     */
    public void moveToCart(Object itemId, int count, String[] itemIds, String[] skuIds, HttpResponseHandler handler) {
        // The item id goes into the path, e.g. 7 gives "wishlist/7/moveToCart".
        ServiceRequest.shop("POST", ServiceRequest.teashop("wishlist/" + itemId + "/moveToCart"),
                body(count, itemIds, skuIds), null, false, handler);
    }

    public void moveAllToCart(HttpResponseHandler handler) {
        // Sends no body and parses nothing; the handler gets the envelope data unchanged.
        ServiceRequest.shop("POST", ServiceRequest.teashop("wishlist/moveAllToCart"), null, null, false, handler);
    }

    /**
     * Removes one item; the other arguments as in moveToCart.
     */
    public void deleteFromWishList(Object itemId, int count, String[] itemIds, String[] skuIds, HttpResponseHandler handler) {
        // DELETE with a JSON body, the same one moveToCart sends.
        ServiceRequest.shop("DELETE", ServiceRequest.teashop("wishlist/" + itemId),
                body(count, itemIds, skuIds), null, false, handler);
    }

    /**
     * Builds {"count":n,"itemIds":[...],"skuIds":[...]}. Null arrays become empty arrays, so all
     * three keys are always present.
     */
    private static String body(int count, String[] itemIds, String[] skuIds) {
        JSONObject body = new JSONObject();
        try {
            body.put("count", count);
            body.put("itemIds", toArray(itemIds));
            body.put("skuIds", toArray(skuIds));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body.toString();
    }

    private static JSONArray toArray(String[] values) {
        JSONArray array = new JSONArray();
        // A null input gives [] instead of a missing key.
        if (values != null) {
            for (String value : values) {
                array.put(value);
            }
        }
        return array;
    }
}
