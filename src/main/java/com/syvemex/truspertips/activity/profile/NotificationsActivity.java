package com.syvemex.truspertips.activity.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.flurry.android.FlurryAgent;
import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.api.BasicHttpResponseHandler;
import com.syvemex.truspertips.api.BasicUIHttpResponseHandler;
import com.syvemex.truspertips.api.netbean.user.InfoMessageCountData;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.user.UserSafetyService;
import com.syvemex.truspertips.fragment.InquiriesListFragment;
import com.syvemex.truspertips.fragment.NotificationFragment;
import com.syvemex.truspertips.storage.TaUserPreference;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.utils.helper.TabFragmentViewPager;
import com.syvemex.truspertips.widget.TitleBarViewHolder;
import com.syvemex.truspertips.widget.custom.tablayout.TabLayout;
import com.syvemex.truspertips.widget.photoview.HackyViewPager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NotificationsActivity extends BasicActivity implements View.OnClickListener {

    protected Handler mHandler = new Handler();

    protected int messageNumber;
    protected InfoMessageCountData infoMessageCountData;

    protected TitleBarViewHolder titleBar;
    protected TabLayout tabLayout;
    protected ViewPager viewPager;

    protected NotificationFragment youFragment;
    protected NotificationFragment newsFragment;
    protected InquiriesListFragment inquiriesFragment;

    protected TabVH youVH;
    protected TabVH newsVH;
    protected TabVH inquiriesVH;

    protected List<TabVH> tabVHS = new ArrayList<>();
    protected TabFragmentViewPager tabFragmentViewPager;

    protected boolean first = true;

    protected int preferredIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        messageNumber = getIntent().getIntExtra(Constants.INTENT_MESSAGE_NUM, 0);
        preferredIndex = getIntent().getIntExtra(Constants.INTENT_INDEX, -1);
        setContentView(R.layout.activity_notifications);
        super.onCreate(savedInstanceState);
        FlurryAgent.logEvent("ViewMessages");
    }

    @Override
    protected void initView() {
        titleBar = new TitleBarViewHolder(findViewById(R.id.title_bar));
        titleBar.title.setText(R.string.notifications);

        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.view_pager);

        if (viewPager instanceof HackyViewPager) {
            ((HackyViewPager) viewPager).setLocked(true);
        }

        tabFragmentViewPager = new TabFragmentViewPager(tabLayout, viewPager, getSupportFragmentManager());

        youFragment = new NotificationFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("you", true);
        youFragment.setArguments(bundle);
        newsFragment = new NotificationFragment();

        inquiriesFragment = new InquiriesListFragment();

        youVH = new TabVH(getContext(), "You");
        newsVH = new TabVH(getContext(), "News");
        inquiriesVH = new TabVH(getContext(), "Inquiries");

        tabVHS.addAll(Arrays.asList(youVH, newsVH, inquiriesVH));
        tabFragmentViewPager.setup(Arrays.<Fragment>asList(youFragment, newsFragment, inquiriesFragment), new TabFragmentViewPager.SimpleTabViewHolderCreator(getContext(), tabVHS));
        viewPager.setOffscreenPageLimit(2);
    }

    @Override
    protected void initData() {
        if (preferredIndex >= 0) {
            viewPager.setCurrentItem(preferredIndex);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        retrieveMessagesNumber();
        retrieveActivitiesNumber();
    }

    @Override
    protected void setEvent() {
        tabLayout.addOnTabSelectedListener(new com.google.android.material.tabs.TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(com.google.android.material.tabs.TabLayout.Tab tab) {
                int position = tab.getPosition();
                Map map = new HashMap<>();
                if (position >= 0 && position < tabVHS.size()) {
                    map.put("Type", tabVHS.get(position).labelView.getText().toString());
                }
                GlobalAnalytics.getInstance().log("VIEW_ACTIVITY", map);
                if (position == 0) {
                    clearYouActivityNumber();
                } else if (position == 1) {
                    clearNewsActivityNumber();
                }
            }

            @Override
            public void onTabUnselected(com.google.android.material.tabs.TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(com.google.android.material.tabs.TabLayout.Tab tab) {

            }
        });
    }

    @Override
    public void onClick(View v) {
    }

    public void retrieveMessagesNumber() {
        UserSafetyService.getInstance().getUserMessageNum(new BasicHttpResponseHandler(mHandler) {
            @Override
            public void onSucceed(HttpResponseResult result, Object data) {
                if (data instanceof Integer) {
                    messageNumber = (Integer) data;
                    TaUserPreference.getInstance(NotificationsActivity.this.getContext()).setLastUnReadMessageNum(messageNumber);
                    updateNumberView();
                }
            }
        });
    }

    protected void retrieveActivitiesNumber() {
        UserSafetyService.getInstance().getUserUnacknowledgedMessagesNumber(new BasicUIHttpResponseHandler(getActivity(), mHandler) {
            @Override
            public void onSucceed(HttpResponseResult result, Object data) {
                if (data instanceof InfoMessageCountData) {
                    infoMessageCountData = (InfoMessageCountData) data;
                    updateNumberView();
                }
            }

            @Override
            public void onFinish(HttpResponseResult result, Object data) {
                if (first) {
                    first = false;
                    if (preferredIndex == -1 && infoMessageCountData != null && messageNumber == 0 && infoMessageCountData.getActivityNum() == 0 && infoMessageCountData.getUmActivityNum() > 0) {
                        viewPager.setCurrentItem(1);
                    }
                    viewPager.setCurrentItem(0);
                }
            }
        });
    }

    public void updateNumberView() {
        int youNum = messageNumber;
        int newsNum = 0;
        if (infoMessageCountData != null) {
            youNum += infoMessageCountData.getActivityNum();
            newsNum = infoMessageCountData.getUmActivityNum();
        }
        youVH.setNumber(youNum);
        newsVH.setNumber(newsNum);
    }

    public int getActivityNum() {
        if (infoMessageCountData != null) {
            return infoMessageCountData.getActivityNum();
        } else {
            return 0;
        }
    }

    public int getMessageNumber() {
        return messageNumber;
    }


    public void clearYouActivityNumber() {
        if (infoMessageCountData != null) {
            infoMessageCountData.setActivityNum(0);
        }
        updateNumberView();
    }

    public void clearNewsActivityNumber() {
        if (infoMessageCountData != null) {
            infoMessageCountData.setUmActivityNum(0);
        }
        updateNumberView();
    }

    public void setInquiriesUnReadNumber(int count) {
        inquiriesVH.setNumber(count);
    }

    public static class TabVH implements TabFragmentViewPager.TabViewHolder {
        protected Context context;

        public View rootView;
        public TextView labelView;
        public TextView numberView;

        public TabVH(Context context) {
            this(context, null);
        }

        public TabVH(Context context, String text) {
            this.context = context;
            initView();
            if (labelView != null) {
                labelView.setText(text);
            }
        }

        protected void initView() {
            rootView = LayoutInflater.from(context).inflate(R.layout.layout_tab_layout_notifications, null);
            labelView = (TextView) rootView.findViewById(R.id.text);
            numberView = (TextView) rootView.findViewById(R.id.number);
        }

        public void setNumber(int value) {
            if (value > 0) {
                numberView.setText(String.valueOf(value));
                numberView.setVisibility(View.VISIBLE);
            } else {
                numberView.setVisibility(View.GONE);
            }
        }

        @Override
        public View createCustomTabView() {
            return rootView;
        }

        @Override
        public void setSelected(boolean select) {
            rootView.setSelected(select);
            labelView.setSelected(select);
        }
    }


    @Override
    protected Activity getActivity() {
        return this;
    }

    @Override
    protected Context getContext() {
        return this;
    }

    @Override
    public void finish() {
        Intent data = new Intent();
        data.putExtra(Constants.INTENT_MESSAGE_NUM, messageNumber);
        if (infoMessageCountData != null) {
            data.putExtra(Constants.INTENT_ACTIVITES_NUM, infoMessageCountData.getActivityNum() + (infoMessageCountData.getUmActivityNum() > 0 ? 1 : 0));
        }
        setResult(Activity.RESULT_OK, data);
        super.finish();
    }
}
