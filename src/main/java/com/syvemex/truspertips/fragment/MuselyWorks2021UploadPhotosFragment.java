package com.syvemex.truspertips.fragment;

/**
 * Musely Works2021 Upload Photos page. Shows what its starter passed.
 */
public class MuselyWorks2021UploadPhotosFragment extends SimplePageFragment {
}
