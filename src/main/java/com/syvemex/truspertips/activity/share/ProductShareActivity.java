/*
 * Shares a product: its name is the share title, its picture the share image, and the name and
 * store are appended to the product share text.
 */
package com.syvemex.truspertips.activity.share;

import android.text.TextUtils;

import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.TrusperUtils;

/**
 * Shares a product: its name, store and picture ("productName", "shopName", "productImage") with the product share text and the app's share link.
 */
public class ProductShareActivity extends BasicShareActivity {

    @Override
    protected void initData() {
        shareTitle = getIntent().getStringExtra("productName");
        String shopName = getIntent().getStringExtra("shopName");
        shareImageLink = getIntent().getStringExtra("productImage");
        shareLink = TrusperUtils.getShareUrl(this);
        // Empty parts are skipped. Name "Lipstick" and store "Shop" give the share text, "
        // Lipstick" and " (Shop)"; with no store, just the text and " Lipstick".
        shareMesssage = AppConfigHelper.getProductShareText(this)
                + (TextUtils.isEmpty(shareTitle) ? "" : " " + shareTitle)
                + (TextUtils.isEmpty(shopName) ? "" : " (" + shopName + ")");
        shareMesssageWithLink = shareMesssage + " " + shareLink;
        super.initData();
    }
}
