/*
 * Sets the title and places a RelatedTipFragment for the given tip in the fragment container.
 */
package com.syvemex.truspertips.activity.tip;

import android.os.Bundle;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.fragment.tip.RelatedTipFragment;

/**
 * Related page: the tips related to the tip "tipId" ("from" names the starting point).
 */
public class RelatedActivity extends BasicActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_related);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        if (title != null) {
            title.setText(R.string.shared_related_tips);
        }
    }

    @Override
    protected void initData() {
        // After a configuration change the fragment manager restores the old fragment, so a new
        // one is added only when the container is empty.
        if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) == null) {
            RelatedTipFragment fragment = new RelatedTipFragment();
            // A missing "tipId" gives 0.
            fragment.setTipId(getIntent().getLongExtra("tipId", 0));
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
        }
    }
}
