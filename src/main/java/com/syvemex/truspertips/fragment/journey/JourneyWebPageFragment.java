package com.syvemex.truspertips.fragment.journey;

import com.syvemex.truspertips.fragment.SimplePageFragment;

/**
 * Journey Web Page page. Shows what its starter passed.
 */
public class JourneyWebPageFragment extends SimplePageFragment {
}
