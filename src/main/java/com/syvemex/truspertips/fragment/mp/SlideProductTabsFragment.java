package com.syvemex.truspertips.fragment.mp;

import com.syvemex.truspertips.fragment.SimplePageFragment;

/**
 * Slide Product Tabs page. Shows what its starter passed.
 */
public class SlideProductTabsFragment extends SimplePageFragment {
}
