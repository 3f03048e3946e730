package com.syvemex.truspertips.fragment.enurse;

import com.syvemex.truspertips.fragment.SimplePageFragment;

/**
 * FAQTip List page. Shows what its starter passed ("folderText" Constants.INTENT_FOLDER_ID).
 */
public class FAQTipListFragment extends SimplePageFragment {
}
