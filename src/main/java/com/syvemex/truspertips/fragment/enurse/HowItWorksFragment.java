package com.syvemex.truspertips.fragment.enurse;

import com.syvemex.truspertips.fragment.SimplePageFragment;

/**
 * How It Works page. Shows what its starter passed.
 */
public class HowItWorksFragment extends SimplePageFragment {
}
