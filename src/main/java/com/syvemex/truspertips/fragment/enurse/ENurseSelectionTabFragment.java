package com.syvemex.truspertips.fragment.enurse;

/**
 * The eNurse tab as first shipped (the "old eNurse page" of the debug tools): ENurseTabFragment.
 */
public class ENurseSelectionTabFragment extends ENurseTabFragment {
}
