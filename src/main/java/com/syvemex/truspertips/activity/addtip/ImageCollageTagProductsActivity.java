package com.syvemex.truspertips.activity.addtip;

import com.syvemex.truspertips.activity.SimplePageActivity;

/**
 * Image Collage Tag Products page. Shows what its starter passed ("count" Constants.INTENT_GOOGLE_IMAGE).
 */
public class ImageCollageTagProductsActivity extends SimplePageActivity {
}
