package com.syvemex.truspertips.activity.mp;

import com.syvemex.truspertips.activity.SimplePageActivity;

/**
 * Product Description page. Shows what its starter passed ("details" "featureDetails" "howToUse" "keyBenefits" "title").
 */
public class ProductDescriptionActivity extends SimplePageActivity {
}
