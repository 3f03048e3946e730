/*
 * Reuses the Edit Tip page as the first step of a new tip. It relabels the done button and, once a
 * title is entered, moves on to the page editor instead of returning a result.
 */
package com.syvemex.truspertips.deprecated;

import android.content.Intent;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.utils.Constants;

/**
 * Add Tip By Title page: the first step of a new tip in a topic (Constants.INTENT_TOPIC): its title,
 * on the Edit Tip page. Next opens the page editor (AddTipBy3pageActivity) with the topic and the title.
 */
public class AddTipByTitleActivity extends EditTipActivity {

    @Override
    protected void initView() {
        super.initView();
        if (rightText != null) {
            rightText.setText(R.string.next);
        }
    }

    @Override
    protected void onTitleDone(String tipTitle) {
        Intent intent = new Intent(getActivity(), AddTipBy3pageActivity.class);
        intent.putExtra(Constants.INTENT_TOPIC, topic);
        intent.putExtra(Constants.INTENT_TIP_TITLE, tipTitle);
        startActivity(intent);
        // Finishing removes this step from the back stack, so going back from the page editor
        // skips it.
        finish();
    }
}
