/*
 * Shop tab screen: a title bar whose cart button carries a count badge, a header holding a search
 * box and a category filter, and an embedded SubShopFragmentOld child that shows the product list.
 * Search input and bottom-menu picks write keyword and categoryIds straight onto the child, call
 * clearPage, then ask it for one of its fetches. Scroll callbacks slide the header off or back on
 * screen, moving the child by the same amount and resizing it. The cart badge is refreshed from
 * CartService each time the fragment starts.
 */
package com.syvemex.truspertips.deprecated;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.mp.ProductByCategoryActivity;
import com.syvemex.truspertips.api.HttpResponseHandler;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.CartService;
import com.syvemex.truspertips.db.manager.TopicDBManager;
import com.syvemex.truspertips.model.TopicModel;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.widget.BadgeView;
import com.syvemex.truspertips.widget.popupWindows.BottomMenuBasicPopupWindow;
import com.syvemex.truspertips.widget.recycler.scrollableView.ObservableScrollViewCallbacks;
import com.syvemex.truspertips.widget.recycler.scrollableView.ScrollState;
import com.syvemex.truspertips.widget.recycler.scrollableView.Scrollable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class ShopFragmentNew extends BasicFragment implements View.OnClickListener, ObservableScrollViewCallbacks {
    /**
     * Serves both as the first bottom-menu label and as the filter button text; the menu click
     * handler compares tapped text against it to detect a reset to the unfiltered list.
     */
    private static final String ALL_PRODUCTS = "All products";
    private View view;
    private TextView titleView;
    private EditText searchEditText;
    private View searchText;
    private View emptyView;
    private SubShopFragmentOld subShopFragment;
    private TextView filterBtn;
    private BottomMenuBasicPopupWindow bottomMenu;
    private ImageButton leftBtn;
    private ImageButton rightBtn;
    private InputMethodManager imm;
    private View mHeaderView;
    private CartService cartService;
    private BadgeView badgeView;
    /**
     * Maps each menu title (a topic short name) to its category id string with brackets stripped;
     * filled by initBottomMenu and read by the menu click handler, so two topics sharing a short
     * name leave only the later id.
     */
    private HashMap<String, String> topicCatMaps = new HashMap<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_shop_new, null);
        cartService = CartService.getInstance();
        initViewEvent();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void initView() {
        view.findViewById(R.id.title_bar).setBackgroundColor(getResources().getColor(R.color.choose_topic_bg));
        titleView = (TextView) view.findViewById(R.id.comment_title_text);
        titleView.setText("Shop");
        leftBtn = (ImageButton) view.findViewById(R.id.comment_title_left);
        leftBtn.setVisibility(View.GONE);
        rightBtn = (ImageButton) view.findViewById(R.id.comment_title_right);
        rightBtn.setImageResource(R.drawable.cart_1);

        emptyView = view.findViewById(R.id.empty_view);
        filterBtn = (TextView) view.findViewById(R.id.filter_btn);
        badgeView = new BadgeView(getActivity());
        badgeView.setTargetView(rightBtn);
        badgeView.setBadgeGravity(Gravity.TOP | Gravity.RIGHT);
        badgeView.setBackgroundResource(R.drawable.round_coral_badge_bg);
        badgeView.setTextSize(10);
        badgeView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        badgeView.setHideOnNull(true);

        searchText = view.findViewById(R.id.search_text);
        searchEditText = (EditText) view.findViewById(R.id.search_editText);
        mHeaderView = view.findViewById(R.id.header);
        subShopFragment = (SubShopFragmentOld) getChildFragmentManager().findFragmentById(R.id.sub_shop_fragment);
        // The child's top margin is pushed down by the header's height so the list starts below
        // the header; moveHeader later subtracts this same margin when resizing the child.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) subShopFragment.getView().getLayoutParams();
        layoutParams.topMargin += TrusperUtils.getViewHeight(mHeaderView);

        initBottomMenu();

    }

    @Override
    protected void initData() {
        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        TrusperUtils.showEmptyProgress(getActivity());
    }

    @Override
    protected void setEvent() {
        rightBtn.setOnClickListener(this);
        searchText.setOnClickListener(this);
        filterBtn.setOnClickListener(this);
        view.setOnTouchListener(touchListener);
        emptyView.setOnTouchListener(touchListener);

        // While the field is focused the emptyView overlay is shown so touches elsewhere reach
        // touchListener; losing focus swaps back to the static search_text placeholder and hides
        // the keyboard.
        searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showSoftKeyboard();
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    searchEditText.setVisibility(View.GONE);
                    searchText.setVisibility(View.VISIBLE);
                    hideSoftKeyboard();
                    emptyView.setVisibility(View.GONE);
                }
            }
        });

        searchEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Matching only ACTION_UP keeps one Enter press from running two searches. A text
                // search clears the category filter and resets the label, and clearPage runs
                // before getSearchList so results start from the first page.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                    searchEditText.clearFocus();
                    hideSoftKeyboard();
                    subShopFragment.keyword = searchEditText.getText().toString();
                    subShopFragment.categoryIds = "";
                    subShopFragment.clearPage();
                    filterBtn.setText(ALL_PRODUCTS);
                    subShopFragment.getSearchList();
                    return true;
                }
                return false;
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The keyword is copied on every edit, so picking All products later still carries
                // it, while picking a category clears it.
                subShopFragment.keyword = searchEditText.getText().toString();
                if (s.length() > 0) {
                    // Index 2 of the compound drawables is the right slot; the clear icon is
                    // placed there only when there is text, which is what the touch listener below
                    // checks.
                    searchEditText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.search, 0, R.drawable.delete_gray, 0);
                } else {
                    searchEditText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.search, 0, 0, 0);
                }
            }
        });

        searchEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Tapping the clear icon on the right empties the search box
                Drawable rightDrawable = searchEditText.getCompoundDrawables()[2];
                // getX is relative to the field, and right minus left is its width, so a touch
                // counts as a tap on the icon when it lands in the last icon-width pixels; e.g.
                // width 600 and icon 40 hits at x of 560 or more. Returning false still lets the
                // field handle the touch normally.
                if (rightDrawable != null && event.getX() >= searchEditText.getRight() - searchEditText.getLeft() - rightDrawable.getBounds().width()) {
                    searchEditText.setText("");
                    searchEditText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.search, 0, 0, 0);
                }

                return false;
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Requesting focus on the edit field fires its focus listener, which shows the keyboard
        // and the overlay.
        switch (view.getId()) {
            case R.id.search_text:
                searchText.setVisibility(View.GONE);
                searchEditText.setVisibility(View.VISIBLE);
                searchEditText.requestFocus();
                break;

            case R.id.filter_btn:
                startActivity(new Intent(getActivity(), ProductByCategoryActivity.class));
                break;
            case R.id.comment_title_right:
                // Opens the cart with "Shop Tab" passed as the source label.
                IntentManager.Page.openShoppingCart(getActivity(), null, 0, getActivity(), "Shop Tab");
                break;
        }

    }

    /**
     * Builds the filter menu from the parent topics returned by getParentTopic(1, 0), keeping only
     * those whose topic ID is a non-null key in the MP topic map JSON; a value such as "[12,15]"
     * is stored as "12,15". If parsing throws, the entries added so far remain and the menu still
     * gets All products, which is inserted at index 0 after the loop.
     */
    private void initBottomMenu() {
        bottomMenu = new BottomMenuBasicPopupWindow(getActivity());
        TopicDBManager topicDBManager = TopicDBManager.getInstance();
        List<TopicModel> mList = topicDBManager.getParentTopic(1, 0);
        List<String> menus = new ArrayList<String>();
        String mpTopicMap = AppConfigHelper.getMPTopicMap(getContext());
        JSONObject obj = null;
        try {
            obj = new JSONObject(mpTopicMap);
            for (TopicModel m : mList) {
                String key = String.valueOf(m.getTopicID());
                String title = m.getShortName(true);
                if (!obj.isNull(key)) {
                    String str = obj.getString(key);
                    str = str.replace("[", "");
                    str = str.replace("]", "");
                    topicCatMaps.put(title, str);
                    menus.add(title);
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        menus.add(0, ALL_PRODUCTS);
        bottomMenu.setMenuItems(menus.toArray(new String[0]));

        bottomMenu.setTitleVisible(false);
        bottomMenu.setMenuClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only TextView items react, and the item is identified by its text. All products
                // keeps the current keyword and calls getProductList, while a category clears the
                // keyword and calls getCategoryProductList with the mapped ids.
                if (v instanceof TextView) {
                    bottomMenu.dismiss();
                    String title = ((TextView) v).getText().toString();
                    if (ALL_PRODUCTS.equals(title)) {
                        subShopFragment.categoryIds = "";
                        filterBtn.setText(ALL_PRODUCTS);
                        subShopFragment.clearPage();
                        subShopFragment.getProductList();
                    } else if (topicCatMaps.containsKey(title)) {
                        String categroryId = topicCatMaps.get(title);
                        subShopFragment.categoryIds = categroryId;
                        filterBtn.setText(title);
                        subShopFragment.keyword = "";
                        subShopFragment.clearPage();
                        subShopFragment.getCategoryProductList();
                    }


                }

            }
        });

    }

    /**
     * Shared by the root view and the emptyView overlay: when the input method reports itself
     * active, focus is moved to the root view, which takes it away from the search field so its
     * focus listener hides the field and the keyboard. The touch is consumed only in that case.
     */
    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
           boolean result = false;
            if (imm.isActive()) {
                //KeyBoard is show..
                view.setFocusable(true);
                view.setFocusableInTouchMode(true);
                view.requestFocus();
                result = true;
            }

            return result;
        }

    };

    @Override
    protected void hideSoftKeyboard() {
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    protected void showSoftKeyboard() {
        // toggleSoftInput flips the keyboard's current state rather than forcing it open, so it
        // shows the keyboard only when it was hidden.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public void onScrollChanged(int i, boolean b, boolean b1) {

    }

    @Override
    public void onDownMotionEvent() {

    }

    /**
     * The header is adjusted only when a touch ends; the other two scroll callbacks are left
     * empty. Both null checks guard against the child or its view not existing yet or anymore.
     */
    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
        if (subShopFragment == null) {
            return;
        }

        View currentView = subShopFragment.getView();
        if (currentView == null) {
            return;
        }

        adjustTitleView(scrollState, currentView);
    }

    /**
     * DOWN always shows the header. UP hides it only once the list has scrolled past the header's
     * height; e.g. with header 120, scrollY 80 keeps it shown and scrollY 200 hides it. Any other
     * state snaps a half-moved header fully open, or else aligns the list's scroll with the
     * header's settled state.
     */
    private void adjustTitleView(ScrollState scrollState, View currentView) {
        int headerHeight = mHeaderView.getHeight();
        Scrollable scrollView = (Scrollable) currentView.findViewById(R.id.scroll);
        if (scrollView == null) {
            return;
        }
        int scrollY = scrollView.getCurrentScrollY();

        if (scrollState == ScrollState.DOWN) {
            showHeaderView();
        } else if (scrollState == ScrollState.UP) {
            if (headerHeight <= scrollY) {
                hideHeaderView();
            } else {
                showHeaderView();
            }
        } else {
            // Even if onScrollChanged occurs without scrollY changing, toolbar should be adjusted
            if (!headerViewIsShown() && !headerViewIsHidden()) {
                // Toolbar is moving but doesn't know which to move:
                // you can change this to hideTitleView()
                showHeaderView();
            } else {
                propagateTitleState(headerViewIsShown());
            }
        }
    }

    /**
     * Exact float comparisons: a header stopped between 0 and minus its height counts as neither
     * shown nor hidden.
     */
    private boolean headerViewIsShown() {
        return mHeaderView.getTranslationY() == 0;
    }

    private boolean headerViewIsHidden() {
        return mHeaderView.getTranslationY() == -mHeaderView.getHeight();
    }

    private void showHeaderView() {
        moveHeader(0);
    }

    private void hideHeaderView() {
        moveHeader(-mHeaderView.getHeight());
    }

    /**
     * Animates over 200 ms from the current translation to the target, returning early when
     * already there. Each frame shifts the header and the child view by the same amount and grows
     * the child so its bottom stays at the root's bottom edge; e.g. root 1000, topMargin 120,
     * translation -120 gives height 120 + 1000 - 120 = 1000.
     */
    private void moveHeader(float toTranslationY) {
        if (mHeaderView.getTranslationY() == toTranslationY) {
            return;
        }

        ValueAnimator animator = ValueAnimator.ofFloat(mHeaderView.getTranslationY(), toTranslationY).setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float translationY = (float) animation.getAnimatedValue();
                mHeaderView.setTranslationY(translationY);
                View currentView = subShopFragment.getView();
                currentView.setTranslationY(translationY);
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) currentView.getLayoutParams();
                layoutParams.height = (int)(-translationY) + getScreenHeight() - layoutParams.topMargin;
                currentView.requestLayout();

            }

        });
        animator.start();
    }

    /**
     * Returns the fragment root view's height, not the device screen's.
     */
    protected int getScreenHeight() {
        return view.getHeight();
    }

    /**
     * Sets the child view's own scrollY to 0 for a shown header or to the header height for a
     * hidden one, then moves the inner Scrollable so its content agrees: back to the top when
     * shown, or to at least the header height when hidden.
     */
    private void propagateTitleState(boolean isShown) {
        int toScrollY = 0;
        int headerHeight = mHeaderView.getHeight();
        if (isShown) {
            // Scroll up
            toScrollY = 0;
        } else {
            // Scroll down
            toScrollY = headerHeight;
        }

        View currentView = subShopFragment.getView();
        currentView.setScrollY(toScrollY);

        Scrollable scrollView = (Scrollable) currentView.findViewById(R.id.scroll);
        if (scrollView == null) {
            return;
        }

        if (isShown) {
            // Scroll up
            if (0 < scrollView.getCurrentScrollY()) {
                scrollView.scrollVerticallyTo(0);
            }
        } else {
            // Scroll down
            if (scrollView.getCurrentScrollY() < headerHeight) {
                scrollView.scrollVerticallyTo(headerHeight);
            }
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the badge catches cart changes made elsewhere. Only an Integer
        // result is used, and the update is posted to badgeView so it runs on the UI thread. A
        // count of 0 or below hides the badge, 3 shows "3". Errors are ignored, leaving the
        // previous badge state.
        cartService.getCartCount(new HttpResponseHandler() {
            @Override
            public void onSuccess(HttpResponseResult httpResponseResult, Object result) {
                if(null != result && result instanceof Integer) {
                    final int count = (Integer) result;
                    badgeView.post(new Runnable() {
                        @Override
                        public void run() {
                            if(count >= 1) {
                                badgeView.setText(String.valueOf(count));
                                badgeView.setVisibility(View.VISIBLE);
                            } else {
                                badgeView.setVisibility(View.GONE);
                            }

                        }
                    });
                }
            }

            @Override
            public void onError(HttpResponseResult httpResponseResult, Object result) {
            }
        });
    }

}
