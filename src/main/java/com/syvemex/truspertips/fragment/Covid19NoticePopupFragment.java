/*
 * Fills the notice's message from a format string with the night-cream price read from the app
 * config each time the view is set up. Tapping the close label closes the popup at once.
 */
package com.syvemex.truspertips.fragment;

import android.widget.TextView;

import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.utils.AppConfigHelper;

/**
 * The COVID-19 notice of the Face Rx price views (their question mark, shown while the app config's
 * Covid19WarningEnable is on): while it is on, Face Rx is priced as the night cream alone, and the
 * notice says so with that price. "Got it" closes the popup.
 */
public class Covid19NoticePopupFragment extends BasicFragment {

    protected TextView messageView;
    protected TextView closeView;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_covid19_notice_popup;
    }

    @Override
    protected void initView() {
        messageView = findViewById(R.id.covid_19_notice_message);
        closeView = findViewById(R.id.covid_19_notice_close);
    }

    @Override
    protected void initData() {
        messageView.setText(getString(R.string.covid_19_notice_message, AppConfigHelper.getFaceRxNightCreamPrice()));
    }

    @Override
    protected void setEvent() {
        // Closes through the base fragment's finishInstantly.
        closeView.setOnClickListener(v -> finishInstantly());
    }
}
