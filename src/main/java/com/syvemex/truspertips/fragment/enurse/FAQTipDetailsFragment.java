package com.syvemex.truspertips.fragment.enurse;

import com.syvemex.truspertips.fragment.SimplePageFragment;

/**
 * FAQTip Details page. Shows what its starter passed.
 */
public class FAQTipDetailsFragment extends SimplePageFragment {
}
