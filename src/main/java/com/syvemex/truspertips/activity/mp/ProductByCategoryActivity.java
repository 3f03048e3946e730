/*
 * Opens the category product list by routing the intent to ProductByCategoryFragment through
 * CommonFragmentActivity. Before super.onCreate runs, it rewrites deep-link extras into the keys
 * the fragment reads. After the base setup, it puts the intent's title text on the title bar.
 */
package com.syvemex.truspertips.activity.mp;

import android.os.Bundle;
import android.text.TextUtils;

import com.syvemex.truspertips.activity.CommonFragmentActivity;
import com.syvemex.truspertips.fragment.ProductByCategoryFragment;
import com.syvemex.truspertips.utils.Constants;

/**
 * Products of a category or list: hosts ProductByCategoryFragment. A deep link's "mpCategoryId" and "title" are passed on as its catId and textName arguments.
 */
public class ProductByCategoryActivity extends CommonFragmentActivity {

    /** The keyword typed in the search box; the fragment filters by it. */
    public String searchKeyWord;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The intent's extras are written before super.onCreate because the base activity reads
        // the "fragment" extra and the arguments from the intent.
        getIntent().putExtra("fragment", ProductByCategoryFragment.class.getName());
        if (!getIntent().hasExtra(Constants.INTENT_CATID) && getIntent().hasExtra("mpCategoryId")) {
            // Converts any type of "mpCategoryId" to a string, so an int 12 becomes "12". An
            // explicit catId extra is never overwritten.
            getIntent().putExtra(Constants.INTENT_CATID, String.valueOf(getIntent().getExtras().get("mpCategoryId")));
        }
        if (!getIntent().hasExtra(Constants.INTENT_TEXT_NAME)) {
            // Falls back to the title text; if that is also absent, the name is null.
            getIntent().putExtra(Constants.INTENT_TEXT_NAME, getIntent().getStringExtra(Constants.INTENT_TITLE_TEXT));
        }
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
