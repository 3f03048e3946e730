package com.syvemex.truspertips.activity.mp;

import com.syvemex.truspertips.activity.SimplePageActivity;

/**
 * Product Details Text page. Shows what its starter passed ("details" "title").
 */
public class ProductDetailsTextActivity extends SimplePageActivity {
}
