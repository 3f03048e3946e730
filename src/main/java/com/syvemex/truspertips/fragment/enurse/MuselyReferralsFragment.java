/*
 * Hosts the referral screen as two tabs, VIP and Standard, each a child fragment that receives a
 * copy of this fragment's arguments. initView creates the fragments and custom tab views and hands
 * them to TabFragmentViewPager. initData then styles the title bar and picks the starting tab from
 * the INTENT_INDEX argument. The file also holds ReferralUsersSection, the list of people who used
 * a referral code, which MuselyReferralVipFragment reuses with its own labels.
 */
package com.syvemex.truspertips.fragment.enurse;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.CommonFragmentActivity;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.model.marketplace.PromoCodeReferralUser;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.utils.helper.TabFragmentViewPager;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MuselyReferralsFragment extends BasicFragment {

    protected TabLayout tabLayout;
    protected ViewPager viewPager;
    protected TabFragmentViewPager tabFragmentViewPager;

    protected MuselyReferralVipFragment vipFragment;
    protected MuselyReferralStandardFragment standardFragment;
    /**
     * -1 means no preference. It is replaced whenever arguments exist, with 0 used when
     * INTENT_INDEX is absent.
     */
    protected int preferredIndex = -1;

    @Override
    protected void initView() {
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        viewPager = (ViewPager) findViewById(R.id.view_pager);

        tabFragmentViewPager = new TabFragmentViewPager(tabLayout, viewPager, getChildFragmentManager());
        // Copying into a new Bundle leaves this fragment's own arguments untouched; both child
        // fragments receive this same bundle instance.
        Bundle bundle = new Bundle();
        if (getArguments() != null) {
            bundle.putAll(getArguments());
        }

        vipFragment = new MuselyReferralVipFragment();
        vipFragment.setArguments(bundle);

        standardFragment = new MuselyReferralStandardFragment();
        standardFragment.setArguments(bundle);

        // The anonymous subclass logs an analytics event on selection. On deselection it shows a
        // grey bottom line, set after super.setSelected so it overrides whatever the base class
        // applied.
        LoyaltyFragment.SimpleTabViewHolder vipTab = new LoyaltyFragment.SimpleTabViewHolder(getContext(), "VIP", getResources().getColor(R.color.pink_dark)) {
            @Override
            public void setSelected(boolean selected) {
                super.setSelected(selected);
                if (selected) {
                    GlobalAnalytics.getInstance().log("CLICK_VIP_TAB_IN_REFERRAL");
                } else {
                    bottomLine.setBackgroundColor(0xFFDDD6D7);
                    bottomLine.setVisibility(View.VISIBLE);
                }
            }
        };
        LoyaltyFragment.SimpleTabViewHolder standardTab = new LoyaltyFragment.SimpleTabViewHolder(getContext(), "Standard", 0xFF74B1B2) {
            @Override
            public void setSelected(boolean selected) {
                super.setSelected(selected);
                if (selected) {
                    GlobalAnalytics.getInstance().log("CLICK_STANDARD_TAB_IN_REFERRAL");
                } else {
                    bottomLine.setBackgroundColor(0xFFDDD6D7);
                    bottomLine.setVisibility(View.VISIBLE);
                }
            }
        };
        // Fragments and tab holders are paired by list position: index 0 is VIP and index 1 is
        // Standard, which is what INTENT_INDEX selects.
        tabFragmentViewPager.setup(Arrays.asList(new Fragment[]{vipFragment, standardFragment}),
                new TabFragmentViewPager.SimpleTabViewHolderCreator(getContext(), Arrays.asList(new TabViewHolder[]{new TabViewHolder(vipTab), new TabViewHolder(standardTab)})));

        // Logged once per view creation, with the entry source taken from getFromText.
        Map<String, String> data = new HashMap<>();
        data.put("From", getFromText());
        GlobalAnalytics.getInstance().log("VIEW_MY_MUSE_CODE_PAGE", data);
    }

    @Override
    protected void initData() {
        setTitle("");
        setTitleBarVisible(true);
        // Only CommonFragmentActivity exposes the title bar whose background is set to white here.
        if (getActivity() instanceof CommonFragmentActivity) {
            ((CommonFragmentActivity) getActivity()).getTitleBar().titleBar.setBackgroundColor(0xFFFFFFFF);
        }

        Bundle bundle = getArguments();
        if (bundle != null) {
            preferredIndex = bundle.getInt(Constants.INTENT_INDEX, 0);
        }
        // The else branch runs only when there are no arguments, because preferredIndex then stays
        // -1; an INTENT_INDEX of 1 opens the Standard tab.
        if (preferredIndex >= 0) {
            viewPager.setCurrentItem(preferredIndex);
        } else {
            viewPager.setCurrentItem(0);
        }
    }

    @Override
    protected void setEvent() {
        // The long-click handler launches MuseCodeFragment with this fragment's arguments and
        // returns true to consume the event.
        setDebugTitleBarBackLongClick(v -> {
            IntentManager.CommonFragment.launchFragmentIntent(getContext(), MuseCodeFragment.class, getArguments(), 0);
            return true;
        });
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_musely_referrals;
    }

    /**
     * Forwards selection changes to the wrapped LoyaltyFragment tab, so the overridden setSelected
     * with its analytics and grey line runs there.
     */
    public static class TabViewHolder extends TabFragmentViewPager.SimpleTabViewHolder2 {

        public TabViewHolder(LoyaltyFragment.SimpleTabViewHolder viewHolder) {
            super(viewHolder);
        }

        @Override
        public void setSelected(boolean selected) {
            super.setSelected(selected);
            // viewHolder comes from the superclass; the cast relies on it having been built
            // through the constructor above.
            LoyaltyFragment.SimpleTabViewHolder tabViewHolder = (LoyaltyFragment.SimpleTabViewHolder) viewHolder;
            if (tabViewHolder != null) {
                tabViewHolder.setSelected(selected);
            }
        }
    }

    /**
     * Shows the total count and one row per referral user; null or empty input shows the
     * no-referral message instead.
     */
    public static class ReferralUsersSection extends BasicViewHolder<List<PromoCodeReferralUser>> {

        public TextView labelView;
        public TextView totalView;
        public View referralHeaderLayout;
        public LinearLayout referralContentLayout;
        public TextView noReferralView;
        public TextView termsView;

        public ReferralUsersSection(Context context) {
            super(context, R.layout.layout_musely_referral_users_section);
        }

        public ReferralUsersSection(View root) {
            super(root);
        }

        @Override
        public void initView(View root) {
            labelView = (TextView) findViewById(R.id.label);
            totalView = (TextView) findViewById(R.id.total);
            referralHeaderLayout = findViewById(R.id.referral_header);
            referralContentLayout = (LinearLayout) findViewById(R.id.referral_content);
            noReferralView = (TextView) findViewById(R.id.no_referral);
            termsView = (TextView) findViewById(R.id.terms);
        }

        /**
         * Adds the message view only when it has no parent and the content layout is empty, so
         * repeated calls do not add it twice.
         */
        public void showNoReferralView() {
            if (noReferralView != null) {
                noReferralView.setVisibility(View.VISIBLE);
                if (noReferralView.getParent() == null && referralContentLayout.getChildCount() == 0) {
                    referralContentLayout.addView(noReferralView);
                }
            }
        }

        /**
         * Returns 0 for null data, so the total reads 0 before any data or after a null list.
         */
        protected int getTotalNumber() {
            if (mData != null) {
                return mData.size();
            }
            return 0;
        }

        @Override
        public void setData(List<PromoCodeReferralUser> data) {
            super.setData(data);
            totalView.setText(String.valueOf(getTotalNumber()));
            // Rows from an earlier list are not removed in the else branch; showNoReferralView
            // adds its message only when the content layout has no children.
            if (data != null && !data.isEmpty()) {
                // Clearing also removes the no-referral view if an earlier call added it.
                referralContentLayout.removeAllViews();
                for (int i = 0; i < data.size(); i++) {
                    ReferralUserViewHolder holder = new ReferralUserViewHolder(getContext());
                    holder.setData(data.get(i), i);
                    referralContentLayout.addView(holder.itemView);
                }
            } else {
                showNoReferralView();
            }
        }

        public static class ReferralUserViewHolder extends BasicViewHolder<PromoCodeReferralUser> {

            public TextView nameView;
            public TextView dateView;

            private SimpleDateFormat simpleDateFormat;

            public ReferralUserViewHolder(Context context) {
                super(context, R.layout.layout_musely_referral_users_section_item);
            }

            @Override
            public void initView(View root) {
                fixFullWidth();
                nameView = (TextView) findViewById(R.id.name);
                dateView = (TextView) findViewById(R.id.date);
                // Dates are shown as month/day/four-digit year.
                simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy");
            }

            @Override
            public void setData(PromoCodeReferralUser data) {
                super.setData(data);
                if (data != null) {
                    nameView.setText(data.getFullName());
                    // getUsedAt is passed to Date as milliseconds since the epoch.
                    dateView.setText(simpleDateFormat.format(new Date(data.getUsedAt())));
                }
            }
        }
    }
}
