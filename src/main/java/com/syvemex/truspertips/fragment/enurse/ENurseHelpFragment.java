package com.syvemex.truspertips.fragment.enurse;

import com.syvemex.truspertips.fragment.SimplePageFragment;

/**
 * ENurse Help page. Shows what its starter passed.
 */
public class ENurseHelpFragment extends SimplePageFragment {
}
