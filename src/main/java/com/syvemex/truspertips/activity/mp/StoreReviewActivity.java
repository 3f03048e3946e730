package com.syvemex.truspertips.activity.mp;

import com.syvemex.truspertips.activity.SimplePageActivity;

/**
 * Store Review page. Shows what its starter passed ("commentId" "orderId" "orderItemId").
 */
public class StoreReviewActivity extends SimplePageActivity {
}
