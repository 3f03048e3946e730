package com.syvemex.truspertips.activity.addtip;

import com.syvemex.truspertips.activity.SimplePageActivity;

/**
 * You Tube page. Shows what its starter passed (Constants.PICK_PHOTO_SOURCE).
 */
public class YouTubeActivity extends SimplePageActivity {
}
