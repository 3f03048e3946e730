package com.syvemex.truspertips.fragment.enurse;

import com.syvemex.truspertips.fragment.SimplePageFragment;

/**
 * Custom Refill page. Shows what its starter passed.
 */
public class CustomRefillFragment extends SimplePageFragment {
}
