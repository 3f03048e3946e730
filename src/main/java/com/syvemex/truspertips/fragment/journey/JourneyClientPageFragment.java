package com.syvemex.truspertips.fragment.journey;

import com.syvemex.truspertips.fragment.SimplePageFragment;

/**
 * Journey Client Page page. Shows what its starter passed.
 */
public class JourneyClientPageFragment extends SimplePageFragment {
}
