package com.syvemex.truspertips.activity.addtip;

import com.syvemex.truspertips.activity.SimplePageActivity;

/**
 * Products Search page. Shows what its starter passed (Constants.TAG_PRODUCT).
 */
public class ProductsSearchActivity extends SimplePageActivity {
}
