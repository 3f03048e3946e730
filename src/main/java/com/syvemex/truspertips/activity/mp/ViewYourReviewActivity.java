package com.syvemex.truspertips.activity.mp;

import com.syvemex.truspertips.activity.SimplePageActivity;

/**
 * View Your Review page. Shows what its starter passed ("isProductReview" "myReview" Constants.INTENT_PRODUCT Constants.INTENT_SHOP Constants.INTENT_TITLE_TEXT).
 */
public class ViewYourReviewActivity extends SimplePageActivity {
}
