package com.syvemex.truspertips.fragment.enurse;

/**
 * FaceRx tips: the page NewFaceRxTipsFragment.
 */
public class FaceRxTipsFragment extends NewFaceRxTipsFragment {
}
