/*
 * Looks up the row's child views once by id and exposes them as public fields for the caller to
 * fill. findViewById gives null for any id the inflated layout lacks, so callers must allow for
 * null fields.
 */
package com.syvemex.truspertips.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvemex.truspertips.R;

/**
 * One "earn rewards by" row of the rewards page: icon, title, description, a question mark for
 * help and an icon for members-only ways.
 */
public class MyRewardsEarnByViewHolder {
    public View rootView;
    public ImageView iconView;
    public TextView titleView;
    public TextView descView;
    public View questionView;
    public View exclusiveIcon;

    public MyRewardsEarnByViewHolder(View rootView) {
        this.rootView = rootView;
        iconView = rootView.findViewById(R.id.icon);
        titleView = rootView.findViewById(R.id.title);
        descView = rootView.findViewById(R.id.desc);
        questionView = rootView.findViewById(R.id.question);
        exclusiveIcon = rootView.findViewById(R.id.exclusive_icon);
    }
}
