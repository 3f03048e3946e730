package com.syvemex.truspertips.activity.addtip;

import com.syvemex.truspertips.activity.SimplePageActivity;

/**
 * Edit Products Home page. Shows what its starter passed ("videoTip" Constants.INTENT_ADD_INFO Constants.INTENT_INDEX Constants.INTENT_IS_EDIT Constants.INTENT_LOCAL_ID Constants.INTENT_MMB_TYPE Constants.INTENT_MOVIE_TV_LIST Constants.INTENT_PRODUCTS Constants.INTENT_TEXT_CONTENT Constants.INTENT_TEXT_NAME Constants.PICK_PHOTO_SOURCE).
 */
public class EditProductsHomeActivity extends SimplePageActivity {
}
