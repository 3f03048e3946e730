/*
 * A popup screen that adds its own layout to the base popup's container, underlines the "more"
 * label, and lets its button open the reward screen unless the starting intent hides the button.
 */
package com.syvemex.truspertips.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.addtip.BasicPopupActivity;
import com.syvemex.truspertips.utils.IntentManager;

public class WhatAreMuselyCoinsPopup extends BasicPopupActivity {

    private TextView textView, desc, button,more;

    @Override
    protected void initWidget() {
        super.initWidget();
        // The layout is inflated without a parent and then added to contentLayout after the base
        // setup has run.
        contentView = LayoutInflater.from(context).inflate(R.layout.layout_what_are_musely_coins, null);
        contentLayout.addView(contentView);
        textView = (TextView) findViewById(R.id.text);
        desc = (TextView) findViewById(R.id.desc);
        button = (TextView) findViewById(R.id.button);
        more = (TextView) findViewById(R.id.more);

        more.getPaint().setUnderlineText(true);

        button.setOnClickListener(this);

        // A hideButton extra of true removes the button; without the extra the button is shown.
        if(getIntent().getBooleanExtra("hideButton",false)){
            button.setVisibility(View.GONE);
        }


    }

    @Override
    public void onClick(View view) {
        // The base popup handles the click first; the button then opens the reward screen with
        // null and 0 as arguments.
        super.onClick(view);
        if(view==button){
            IntentManager.Reward.view(getActivity(),
                    null, 0);
        }
    }
}
