package com.syvemex.truspertips.fragment;

import android.text.TextUtils;
import android.widget.TextView;

import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.SimplePageActivity;
import com.syvemex.truspertips.utils.Constants;

/**
 * Plain fragment page: its title and the arguments it was given, one "key: value" line each.
 * The title is the "title" argument when there is one, else the name of the class.
 */
public class SimplePageFragment extends BasicFragment {

    protected TextView titleView;
    protected TextView contentView;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_simple_page;
    }

    @Override
    protected void initView() {
        titleView = findViewById(R.id.simple_page_title);
        contentView = findViewById(R.id.simple_page_content);
    }

    @Override
    protected void initData() {
        String pageTitle = getArguments() == null ? null : getArguments().getString(Constants.INTENT_TITLE_TEXT);
        if (TextUtils.isEmpty(pageTitle)) {
            pageTitle = SimplePageActivity.pageTitleOf(getClass());
        }
        titleView.setText(pageTitle);
        setTitle(pageTitle);
        contentView.setText(SimplePageActivity.describe(getArguments()));
    }

    @Override
    protected void setEvent() {
    }
}
