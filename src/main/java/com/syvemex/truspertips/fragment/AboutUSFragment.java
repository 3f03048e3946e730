/*
 * Builds the about page through the base fragment's hooks. initView finds the version label;
 * initData sets the title and fills the label with the build's version name through a format
 * string; setEvent wires three rows to openPage. Each row starts the settings web activity with a
 * title and a url; two urls are fixed strings and the third comes from the app config helper.
 */
package com.syvemex.truspertips.fragment;

import android.content.Intent;
import android.widget.TextView;

import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.BuildConfig;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.setting.SettingWebBrowoseActivity;
import com.syvemex.truspertips.utils.AppConfigHelper;

/**
 * About us: the app's version and its web pages (terms of service, privacy policy, the Facebook
 * page), each opened in the settings web page.
 */
public class AboutUSFragment extends BasicFragment {

    protected TextView versionView;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_about_us;
    }

    @Override
    protected void initView() {
        versionView = findViewById(R.id.about_us_version);
    }

    @Override
    protected void initData() {
        setTitle(getString(R.string.about_us_title));
        versionView.setText(getString(R.string.about_us_version, BuildConfig.VERSION_NAME));
    }

    @Override
    protected void setEvent() {
        findViewById(R.id.about_us_terms).setOnClickListener(v ->
                openPage("TERMS OF SERVICE", "http://www.app-host.example/terms?caller=app"));
        findViewById(R.id.about_us_privacy).setOnClickListener(v ->
                openPage("PRIVACY POLICY", "http://www.app-host.example/privacy?caller=app"));
        findViewById(R.id.about_us_facebook).setOnClickListener(v ->
                openPage(getString(R.string.about_us_facebook), AppConfigHelper.getMuselyFBPageLink()));
    }

    /**
     * Both values travel as extras under the plain keys "title" and "url"; the config url is
     * passed as it is given.
     */
    private void openPage(String title, String url) {
        Intent intent = new Intent(getContext(), SettingWebBrowoseActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        startActivity(intent);
    }
}
