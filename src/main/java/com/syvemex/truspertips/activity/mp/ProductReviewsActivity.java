/*
 * Hosts ProductReviewsFragment through CommonFragmentActivity and puts the intent's title text on
 * the title bar. The fragment calls onCreateReview so that the caller gets RESULT_OK.
 */
package com.syvemex.truspertips.activity.mp;

import android.os.Bundle;
import android.text.TextUtils;

import com.syvemex.truspertips.activity.CommonFragmentActivity;
import com.syvemex.truspertips.fragment.ProductReviewsFragment;
import com.syvemex.truspertips.utils.Constants;

/**
 * Reviews to write for an order: hosts ProductReviewsFragment (commentId, orderId, orderItemId).
 */
public class ProductReviewsActivity extends CommonFragmentActivity {

    /** A review was posted from the list: the caller's list is stale. */
    public void onCreateReview() {
        // The result reaches the caller only when this activity finishes; repeated calls keep the
        // same result.
        setResult(RESULT_OK);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, which reads it to pick the fragment to host.
        getIntent().putExtra("fragment", ProductReviewsFragment.class.getName());
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initData() {
        super.initData();
        String pageTitle = getIntent().getStringExtra(Constants.INTENT_TITLE_TEXT);
        if (!TextUtils.isEmpty(pageTitle) && titleBar != null && titleBar.title != null) {
            titleBar.title.setText(pageTitle);
        }
    }
}
