/*
 * Puts the feed fragment into the frame that the base host fragment provides, and keeps a static
 * pointer to whichever instance built its view most recently. Other code reaches that page through
 * getInstance and calls refresh, which scrolls the hosted feed back to the top.
 */
package com.syvemex.truspertips.deprecated;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.syvemex.truspertips.fragment.MusesFragment;

/**
 * The old main page's Social tab: hosts MusesFragment. The page shown last is reachable through
 * getInstance, so the main page can refresh it after a post.
 */
public class SocialFragment extends FrameHostFragment {

    private static SocialFragment instance;
    private MusesFragment childFragment;

    public static SocialFragment getInstance() {
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set on every view creation, so the pointer always follows the page whose view was built
        // last.
        instance = this;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Cleared only while the pointer still refers to this page, so an older page's teardown
        // cannot wipe out a newer one.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    protected void initView() {
        childFragment = host(new MusesFragment());
    }

    public Fragment getChildFragment() {
        return childFragment;
    }

    /** Shows the feed from the top again. */
    public void refresh() {
        // Does nothing before initView has run or while the child is detached.
        if (childFragment != null && childFragment.isAdded()) {
            childFragment.scrollToTop();
        }
    }
}
