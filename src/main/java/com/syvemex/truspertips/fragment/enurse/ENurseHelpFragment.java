package com.syvemex.truspertips.fragment.enurse;

/**
 * The older eNurse page's "Get help": the same FaceRx help as FaceRxHelpListFragment.
 */
public class ENurseHelpFragment extends FaceRxHelpListFragment {
}
