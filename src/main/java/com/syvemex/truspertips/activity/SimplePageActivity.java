package com.syvemex.truspertips.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.utils.Constants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Plain page: a title bar and the values its starter passed, one "key: value" line each. The
 * title is the "title" extra when there is one, else getPageTitle(). Pages that only show what
 * they were given extend it.
 */
public class SimplePageActivity extends BasicActivity {

    protected TextView contentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_simple_page);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setTitleUpperCase(TextView title) {
    }

    @Override
    protected void initView() {
        contentView = findViewById(R.id.simple_page_content);
    }

    @Override
    protected void initData() {
        String pageTitle = getIntent().getStringExtra(Constants.INTENT_TITLE_TEXT);
        if (title != null) {
            title.setText(TextUtils.isEmpty(pageTitle) ? getPageTitle() : pageTitle);
        }
        contentView.setText(describe(getIntent().getExtras()));
    }

    @Override
    protected void setEvent() {
    }

    /** The page's name from its class: "MyOrdersActivity" gives "My Orders". */
    protected String getPageTitle() {
        return pageTitleOf(getClass());
    }

    public static String pageTitleOf(Class<?> pageClass) {
        String name = pageClass.getSimpleName().replaceAll("(Popup)?(Activity|Fragment)$", "");
        return name.replaceAll("([a-z0-9])([A-Z])", "$1 $2");
    }

    /** The values of a bundle as sorted "key: value" lines. */
    public static String describe(Bundle bundle) {
        if (bundle == null || bundle.isEmpty()) {
            return "";
        }
        List<String> keys = new ArrayList<>(bundle.keySet());
        Collections.sort(keys);
        StringBuilder builder = new StringBuilder();
        for (String key : keys) {
            if (builder.length() > 0) {
                builder.append('\n');
            }
            builder.append(key).append(": ").append(bundle.get(key));
        }
        return builder.toString();
    }

    @Override
    protected Activity getActivity() {
        return this;
    }

    @Override
    protected Context getContext() {
        return this;
    }
}
