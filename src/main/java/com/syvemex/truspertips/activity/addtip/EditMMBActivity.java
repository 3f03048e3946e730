package com.syvemex.truspertips.activity.addtip;

import com.syvemex.truspertips.activity.SimplePageActivity;

/**
 * Edit MMB page. Shows what its starter passed (Constants.INTENT_BOOK_LIST Constants.INTENT_INDEX Constants.INTENT_IS_EDIT Constants.INTENT_LOCAL_ID Constants.INTENT_MMB_TYPE Constants.INTENT_MOVIE_TV_LIST Constants.INTENT_MUSIC_LIST Constants.INTENT_TEXT_CONTENT Constants.INTENT_TEXT_NAME Constants.INTENT_VIDEO_PATH Constants.MEDIAIDENTIFIER Constants.PICK_PHOTO_SOURCE).
 */
public class EditMMBActivity extends SimplePageActivity {
}
