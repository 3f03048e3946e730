/*
 * Hosts two pages in a ViewPager, a feed built from RxFeed5MainFragment and a ShopHomeTabFragment,
 * each with a custom tab header from FaceRXTabViewHolder. initView builds both children from one
 * copy of the arguments and hands them, with their headers, to TabFragmentViewPager. initData then
 * selects the starting page from the INTENT_INDEX argument. The public methods let a host switch
 * pages, open the product feed, scroll the shop page, toggle the tab bar and forward scroll-to-top
 * to the visible child. getFlingListener gives callers a touch listener that shows or hides the
 * tab bar on vertical flings.
 */
package com.syvemex.truspertips.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.fragment.feed5.RxFeed5MainFragment;
import com.syvemex.truspertips.fragment.feed5.RxFeedMainBasicFragment;
import com.syvemex.truspertips.listener.ScrollToTopListener;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.LogUtils;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.TypefaceFactory;
import com.syvemex.truspertips.utils.helper.TabFragmentViewPager;
import com.syvemex.truspertips.widget.custom.tablayout.TabLayout;
import com.syvemex.truspertips.widget.photoview.HackyViewPager;

import java.util.Arrays;

public class FaceRXShopTabFragment extends BasicFragment implements ScrollToTopListener {

    /**
     * A value of -1 means no page was requested, and initData then falls back to page 0.
     */
    protected int preferredIndex = -1;
    protected TabFragmentViewPager tabFragmentViewPager;
    protected TabLayout tabLayout;
    protected ViewPager viewPager;

    private RxFeedMainBasicFragment rxFeedFragment;
    private ShopHomeTabFragment shopHomeTabFragment;
    private View.OnTouchListener flingListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_face_rx_shop_tab_layout, container, false);
        return rootView;
    }

    @Override
    protected void initView() {
        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.view_pager);
        if (viewPager instanceof HackyViewPager) {
            ((HackyViewPager) viewPager).setLocked(true);
        }
        tabFragmentViewPager = new TabFragmentViewPager(tabLayout, viewPager, getChildFragmentManager());

        // Both children receive the same new Bundle holding a copy of this fragment's arguments.
        // They see the same extras without sharing this fragment's own arguments Bundle.
        Bundle bundle = new Bundle();
        Bundle argument = getArguments();
        if (argument != null) {
            bundle.putAll(argument);
            preferredIndex = argument.getInt(Constants.INTENT_INDEX, -1);
        }
        rxFeedFragment = new RxFeed5MainFragment();
        rxFeedFragment.setArguments(bundle);
        shopHomeTabFragment = new ShopHomeTabFragment();
        shopHomeTabFragment.setArguments(bundle);

        // StateListDrawable uses the first state that matches, and the empty state set matches
        // anything. The selected entry must therefore be added before the fallback, or the black
        // icon would never show.
        StateListDrawable selectedDrawable = new StateListDrawable();
        selectedDrawable.addState(new int[]{android.R.attr.state_selected}, getResources().getDrawable(R.drawable.face_rx_black_icon));
        selectedDrawable.addState(new int[]{}, getResources().getDrawable(R.drawable.face_rx_grey_icon));

        // The fragment list and the holder list pair up by position. Page 0 is the feed with an
        // icon-only header (empty label), and page 1 is the shop with the "Natural Finds" label
        // and no image.
        tabFragmentViewPager.setup(Arrays.asList(
                this.rxFeedFragment,
                this.shopHomeTabFragment),
                new TabFragmentViewPager.SimpleTabViewHolderCreator(getContext(), Arrays.asList(
                        new FaceRXTabViewHolder(getContext(), "", selectedDrawable),
                        new FaceRXTabViewHolder(getContext(), "Natural Finds")
                )));
    }

    @Override
    protected void setEvent() {

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // When this fragment is shown again, the feed logs its event only if it is attached, its
        // user-visible hint is set and the pager is on page 0. Reshowing while the shop page is
        // current logs nothing.
        if (!hidden && null != rxFeedFragment && rxFeedFragment.isAdded()) {
            boolean rxFeedVisibleHint = rxFeedFragment.getUserVisibleHint();
            if (rxFeedVisibleHint && null != viewPager &&
                    viewPager.getCurrentItem() == 0) {
                LogUtils.d(TAG, "hidden: " + hidden + ", rxFeedVisibleHint: " + rxFeedVisibleHint);
                rxFeedFragment.logEvent();
            }
        }
    }

    @Override
    protected void initData() {
        if (preferredIndex >= 0) {
            viewPager.setCurrentItem(preferredIndex);
        } else {
            viewPager.setCurrentItem(0);
        }
    }

    public void setCurrentItem(int index) {
        if (isAdded() && null != viewPager) {
            viewPager.setCurrentItem(index);
        }
    }

    public void buyFaceRx(String productType) {
        // Nothing happens unless both this fragment and the feed child are attached. The open call
        // is posted to the tab layout, so it runs on a later pass of the UI thread rather than
        // inside the caller.
        if (!isAdded() || null == rxFeedFragment || !rxFeedFragment.isAdded()) {
            return;
        }
        tabLayout.post(() -> MuselyHelper.openRxProductFeedPageForResults(getActivity(), productType, null, 0, false));
    }

    public void scrollToShopSection(String sectionTier) {
        if (shopHomeTabFragment == null || !shopHomeTabFragment.isAdded()) {
            return;
        }
        shopHomeTabFragment.scrollTo(sectionTier);
    }

    public void setTabBarVisible(boolean visible) {
        if (!isAdded() || null == tabLayout) {
            return;
        }
        tabLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void scrollToTop() {
        if (!isAdded()) {
            return;
        }
        // Only the child on the current page is asked to scroll, and only when it is attached and
        // implements ScrollToTopListener. Otherwise the call is ignored.
        Fragment current = tabFragmentViewPager.getCurrentFragment();
        if (null != current && current.isAdded() && current instanceof ScrollToTopListener) {
            ((ScrollToTopListener) current).scrollToTop();
        }
    }

    /**
     * Builds one tab header view up front and returns that same view on every createCustomTabView
     * call. Selection is shown through the selected state of the root, label and image, which also
     * drives a state-list icon.
     */
    public static class FaceRXTabViewHolder implements TabFragmentViewPager.TabViewHolder {
        protected Context context;
        public View rootView;
        public TextView labelView;
        public ImageView imageView;

        public FaceRXTabViewHolder(Context context, String label) {
            this(context, label, null);
        }

        public FaceRXTabViewHolder(Context context, String label, Drawable drawable) {
            this.context = context;
            rootView = LayoutInflater.from(context).inflate(R.layout.layout_tab_layout_face_rx, null);
            labelView = rootView.findViewById(R.id.text);
            imageView = rootView.findViewById(R.id.image);

            setLabel(label);
            setImageDrawable(drawable);
        }

        @Override
        public View createCustomTabView() {
            return rootView;
        }

        @Override
        public void setSelected(boolean selected) {
            rootView.setSelected(selected);
            labelView.setSelected(selected);
            imageView.setSelected(selected);

            // Example: "Natural Finds" becomes "NATURAL FINDS" and is set to semi-bold at 20 sp
            // when selected, or regular at 18 sp otherwise. A label equal to "FaceRx" in any case
            // keeps its casing. An empty label, as on the icon tab, skips all text styling.
            String str = labelView.getText().toString().trim();
            if (!TextUtils.isEmpty(str)) {
                if (!"FaceRx".equalsIgnoreCase(str)) {
                    labelView.setText(str.toUpperCase());
                }

                if (selected) {
                    labelView.setTypeface(TypefaceFactory.get(context, TypefaceFactory.Type.GILROY, TypefaceFactory.Thickness.SEMI_BOLD));
                    labelView.setTextSize(20);
                } else {
                    labelView.setTypeface(TypefaceFactory.get(context, TypefaceFactory.Type.GILROY, TypefaceFactory.Thickness.REGULAR));
                    labelView.setTextSize(18);
                }
            }
        }

        public void setLabel(String label) {
            if (labelView != null) {
                labelView.setText(label);
                // An empty or null label hides the text view, which is what makes the first tab
                // icon-only.
                labelView.setVisibility(!TextUtils.isEmpty(label) ? View.VISIBLE : View.GONE);
            }
        }

        public void setImageDrawable(Drawable drawable) {
            if (imageView != null) {
                imageView.setImageDrawable(drawable);
                // A null drawable hides the image, so the "Natural Finds" tab shows text alone.
                imageView.setVisibility(drawable != null ? View.VISIBLE : View.GONE);
            }
        }
    }

    public View.OnTouchListener getFlingListener() {
        // The listener and its GestureDetector are created on the first call and then reused, so
        // every caller gets the same instance.
        if (null == flingListener) {
            GestureDetector gesture = new GestureDetector(getContext(),
                    new GestureDetector.SimpleOnGestureListener() {
                        @Override
                        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                            // A vertical velocity above 100 (a downward fling) shows the tab bar
                            // and one below -100 hides it. Anything from -100 to 100 leaves it
                            // unchanged. Returning false reports the fling as not consumed.
                            if (velocityY > 100) {
                                tabLayout.setVisibility(View.VISIBLE);
                            } else if (velocityY < -100) {
                                tabLayout.setVisibility(View.GONE);
                            }

                            return false;
                        }
                    });
            flingListener = new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return gesture.onTouchEvent(event);
                }
            };
        }
        return flingListener;
    }
}
