package com.syvemex.truspertips.fragment.journey;

import com.syvemex.truspertips.fragment.SimplePageFragment;

/**
 * Journey Tip Page page. Shows what its starter passed.
 */
public class JourneyTipPageFragment extends SimplePageFragment {
}
