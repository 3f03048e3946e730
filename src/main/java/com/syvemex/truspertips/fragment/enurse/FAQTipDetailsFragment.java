/*
 * Shows one FAQ tip on the help list layout. initData adds the tip's title as a larger question
 * line, with its description below it, into the sections container, and the contact button opens
 * support.
 */
package com.syvemex.truspertips.fragment.enurse;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.utils.TrusperUtils;

/**
 * One FAQ answer ("messageData", the folder's tip; "folderText" its folder): the question and its answer, and
 * "Contact us".
 */
public class FAQTipDetailsFragment extends BasicFragment {
    protected LinearLayout contentLayout;
    protected TextView contactButton;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_face_rx_help_list;
    }

    @Override
    protected void initView() {
        contentLayout = findViewById(R.id.sections);
        contactButton = findViewById(R.id.contact_us);
    }

    @Override
    protected void initData() {
        // Without a "messageData" argument the page shows only its title, which may itself be
        // null, and the contact button.
        MessageData tip = getArguments() == null ? null : (MessageData) getArguments().getSerializable("messageData");
        setTitle(getArguments() == null ? null : getArguments().getString("folderText"));
        if (tip == null) {
            return;
        }
        TextView questionView = new TextView(getContext());
        questionView.setText(tip.getTitle());
        // The 17sp size sets the question apart from the answer, which keeps the default size.
        questionView.setTextSize(17);
        contentLayout.addView(questionView);
        TextView answerView = new TextView(getContext());
        answerView.setText(tip.getDescription());
        contentLayout.addView(answerView);
    }

    @Override
    protected void setEvent() {
        contactButton.setOnClickListener(v -> TrusperUtils.go2Support(getContext()));
    }
}
