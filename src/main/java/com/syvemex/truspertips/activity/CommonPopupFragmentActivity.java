/*
 * Adds one adjustment to the popup frame: removeParentScrollView, for fragments that scroll by
 * themselves.
 */
package com.syvemex.truspertips.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

/**
 * CommonFragmentActivity in popup mode (IntentManager puts "popup" = true): the fragment named by
 * the "fragment" extra shows in the dialog-styled frame.
 */
public class CommonPopupFragmentActivity extends CommonFragmentActivity {

    /**
     * For fragments that scroll by themselves: takes the fragment container out of the frame's
     * scroll view and puts it where the scroll view was.
     */
    public void removeParentScrollView() {
        // Returns at once when the container is missing or no longer inside a ScrollView, so a
        // second call changes nothing.
        if (fragmentContainer == null || !(fragmentContainer.getParent() instanceof ScrollView)) {
            return;
        }
        ScrollView scrollView = (ScrollView) fragmentContainer.getParent();
        ViewGroup parent = (ViewGroup) scrollView.getParent();
        if (parent == null) {
            return;
        }
        // The index and layout params are taken before anything is removed, so the container takes
        // the scroll view's exact slot and size.
        int index = parent.indexOfChild(scrollView);
        ViewGroup.LayoutParams params = scrollView.getLayoutParams();
        scrollView.removeView(fragmentContainer);
        parent.removeView(scrollView);
        parent.addView(fragmentContainer, index, params);
        fragmentContainer.setVisibility(View.VISIBLE);
    }
}
