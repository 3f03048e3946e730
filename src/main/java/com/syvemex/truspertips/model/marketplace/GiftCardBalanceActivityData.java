/*
 * A serializable holder with no fields; both constructors leave the object without state, and the
 * JSON one ignores its argument.
 */
package com.syvemex.truspertips.model.marketplace;

import java.io.Serializable;
import org.json.JSONObject;

/**
 * One page of gift card balance activity (teashop "giftcard/activity/list"); no caller reads its
 * fields yet.
 */
public class GiftCardBalanceActivityData implements Serializable {

    public GiftCardBalanceActivityData() {
    }

    public GiftCardBalanceActivityData(JSONObject json) {
    }
}
