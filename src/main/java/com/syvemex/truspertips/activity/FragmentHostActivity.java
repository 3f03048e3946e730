/*
 * Subclasses name a fragment class, and onCreate writes it into the "fragment" extra before its
 * base runs. initData then titles the page from the caller's extra or from defaultTitle.
 */
package com.syvemex.truspertips.activity;

import android.os.Bundle;
import android.text.TextUtils;

import com.syvemex.truspertips.utils.Constants;

/**
 * A page that hosts one fragment through CommonFragmentActivity's "fragment" extra (the page's
 * extras become its arguments): the subclass names the fragment; the Constants.INTENT_TITLE_TEXT
 * extra, where given, titles the page (else its defaultTitle).
 */
public abstract class FragmentHostActivity extends CommonFragmentActivity {

    /** The fragment this page hosts. */
    protected abstract Class<?> fragmentClass();

    /** The page's own title, where its caller gives none (0: none). */
    protected int defaultTitle() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Written before super.onCreate, because the base's creation reads the extra to create the
        // fragment.
        getIntent().putExtra("fragment", fragmentClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initData() {
        super.initData();
        String pageTitle = getIntent().getStringExtra(Constants.INTENT_TITLE_TEXT);
        // For example, with no title extra and defaultTitle still 0, pageTitle stays empty and the
        // title bar keeps its text.
        if (TextUtils.isEmpty(pageTitle) && defaultTitle() != 0) {
            pageTitle = getString(defaultTitle());
        }
        // titleBar and its title are both null-checked, since a frame without a title bar leaves
        // them unset.
        if (!TextUtils.isEmpty(pageTitle) && titleBar != null && titleBar.title != null) {
            titleBar.title.setText(pageTitle);
        }
    }
}
