/*
 * Gives subclasses a bare frame as their view and a host method that puts one child fragment into
 * it, passing the parent's arguments along.
 */
package com.syvemex.truspertips.deprecated;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.syvemex.truspertips.BasicFragment;

/**
 * Shared body of the old tabs whose view is a bare frame holding one child fragment.
 */
public abstract class FrameHostFragment extends BasicFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The frame is created once and kept in rootView, so its generated id stays the same
        // across view recreation and the child container keeps matching it.
        if (rootView == null) {
            FrameLayout layout = new FrameLayout(inflater.getContext());
            layout.setId(View.generateViewId());
            rootView = layout;
        }
        return rootView;
    }

    /** Shows the child in the frame, with this fragment's arguments. */
    protected <F extends Fragment> F host(F child) {
        // Must run after onCreateView, since it reads rootView's id. replace drops any child
        // already shown, and commit applies the change later, not at once.
        child.setArguments(getArguments());
        getChildFragmentManager().beginTransaction().replace(rootView.getId(), child).commit();
        return child;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void setEvent() {
    }
}
