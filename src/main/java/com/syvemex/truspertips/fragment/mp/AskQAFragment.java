package com.syvemex.truspertips.fragment.mp;

import com.syvemex.truspertips.fragment.SimplePageFragment;

/**
 * Ask QA page. Shows what its starter passed.
 */
public class AskQAFragment extends SimplePageFragment {
}
