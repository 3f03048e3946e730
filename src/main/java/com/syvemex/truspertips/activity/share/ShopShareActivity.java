/*
 * Builds the title, link and message texts for a store from the intent, then hands over to
 * BasicShareActivity's own initData.
 */
package com.syvemex.truspertips.activity.share;

import android.text.TextUtils;

import com.syvemex.truspertips.model.marketplace.Shop;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.TrusperUtils;

/**
 * Shares a store (Constants.INTENT_SHOP) with the store share text and the app's share link.
 */
public class ShopShareActivity extends BasicShareActivity {

    @Override
    protected void initData() {
        Object shop = getIntent().getSerializableExtra(Constants.INTENT_SHOP);
        // A missing or differently typed extra leaves the title null instead of throwing a
        // ClassCastException.
        shareTitle = shop instanceof Shop ? ((Shop) shop).getName() : null;
        shareLink = TrusperUtils.getShareUrl(this);
        // The title is appended only when it is non-empty; for example, share text "Visit" and
        // title "Bakery" give "Visit Bakery".
        shareMesssage = AppConfigHelper.getShopShareText(this) + (TextUtils.isEmpty(shareTitle) ? "" : " " + shareTitle);
        shareMesssageWithLink = shareMesssage + " " + shareLink;
        // All four fields are set before the base initData runs.
        super.initData();
    }
}
