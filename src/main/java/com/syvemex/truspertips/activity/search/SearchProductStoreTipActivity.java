/*
 * Runs one search box over four tabs (Products, Stores, Tips, Groups), each a SearchBasicFragment
 * held in a list in tab order. Each text change asks only the tab on screen for suggestions. The
 * search key, Enter or a picked suggestion clears the paging of every added tab and searches all
 * of them with the same keyword. The index extra picks the tab shown first.
 */
package com.syvemex.truspertips.activity.search;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.fragment.SearchBasicFragment;
import com.syvemex.truspertips.fragment.SearchGroupFragment;
import com.syvemex.truspertips.fragment.SearchProductFragment;
import com.syvemex.truspertips.fragment.SearchStoreFragment;
import com.syvemex.truspertips.fragment.SearchTipFragment;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.helper.TabFragmentViewPager;

import java.util.Arrays;
import java.util.List;

/**
 * Search page: one search box over four tabs (Products, Stores, Tips, Groups), each a SearchBasicFragment.
 * Typing asks the tab shown for suggestions; the search key (or a picked suggestion) searches all
 * tabs. The "index" extra picks the first tab shown.
 */
public class SearchProductStoreTipActivity extends BasicActivity {

    /**
     * Same order as the fragments list, and the index extra relies on it: 3 opens Groups.
     */
    private static final String[] TAB_TITLES = {"Products", "Stores", "Tips", "Groups"};

    private EditText searchEdit;
    private TabFragmentViewPager tabFragmentViewPager;
    /**
     * Indexed by the pager's current position, so its order must match TAB_TITLES.
     */
    private List<SearchBasicFragment<?>> fragments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_search_product_store_tip);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        searchEdit = findViewById(R.id.search_edit);
        TabLayout tabLayout = findViewById(R.id.search_tab_layout);
        ViewPager viewPager = findViewById(R.id.search_view_pager);
        tabFragmentViewPager = new TabFragmentViewPager(tabLayout, viewPager, getSupportFragmentManager());
        // The fragments are kept in this list so search and the text watcher can reach them later.
        fragments = Arrays.<SearchBasicFragment<?>>asList(new SearchProductFragment(), new SearchStoreFragment(),
                new SearchTipFragment(), new SearchGroupFragment());
        tabFragmentViewPager.setup(Arrays.<Fragment>asList(fragments.toArray(new Fragment[0])), null);
        // Bounded by both counts, so a pager with fewer tabs than titles does not fail.
        for (int i = 0; i < TAB_TITLES.length && i < tabLayout.getTabCount(); i++) {
            tabLayout.getTabAt(i).setText(TAB_TITLES[i]);
        }
        // A limit of four keeps every page alive, so a search reaches all tabs and not just the
        // neighbours of the one shown.
        viewPager.setOffscreenPageLimit(TAB_TITLES.length);
    }

    @Override
    protected void initData() {
        int index = getIntent().getIntExtra(Constants.INTENT_INDEX, 0);
        // 0 is already the default tab; values outside 1 to 3 are ignored, so 7 stays on Products.
        if (index > 0 && index < TAB_TITLES.length) {
            tabFragmentViewPager.setCurrentItem(index);
        }
    }

    @Override
    protected void setEvent() {
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Suggestions are asked only of the tab on screen, and only once it is attached.
                SearchBasicFragment<?> fragment = fragments.get(tabFragmentViewPager.getCurrentItem());
                if (fragment.isAdded()) {
                    fragment.getSuggestionValue(s.toString().trim());
                }
            }
        });
        // Handles both the keyboard's search action and a hardware Enter; returning true consumes
        // the event.
        searchEdit.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH
                    || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                search(searchEdit.getText().toString().trim());
                return true;
            }
            return false;
        });
    }

    private void search(String keyword) {
        // An empty or blank keyword does nothing, and the keyboard stays open.
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        hideSoftKeyboard();
        // Every attached tab is searched, not only the one shown, so switching tabs shows results
        // for the same keyword.
        for (SearchBasicFragment<?> fragment : fragments) {
            if (fragment.isAdded()) {
                // A new keyword starts again from the first page.
                fragment.clearPage();
                fragment.search(keyword);
            }
        }
    }

    /** A suggestion was picked in a tab: it becomes the keyword of every tab. */
    public void searchWithSuggestion(String text) {
        // setText also fires afterTextChanged, so the current tab is asked for suggestions for
        // this text before the search runs.
        searchEdit.setText(text);
        // Moves the cursor to the end of the inserted text.
        searchEdit.setSelection(searchEdit.getText().length());
        search(text);
    }

    public void setSearchHint(String hint) {
        searchEdit.setHint(hint);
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
