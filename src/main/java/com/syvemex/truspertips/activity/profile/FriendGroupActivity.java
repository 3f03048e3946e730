/*
 * Shows a friends screen whose content is one FriendFragment placed in the content layout, with a
 * back button that closes it and a share button that opens a popup of invite channels. initData
 * runs setup first, which reads the intent extras and the app's configured share text; that text
 * is split on "|" into alternatives, and the Pinterest and Twitter handlers each pick one at
 * random. Each popup choice logs an INVITE_FRIEND event with its channel before sharing, and the
 * fragment reports a friend count back through onRefresh to label the title.
 */
package com.syvemex.truspertips.activity.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.pinterest.pinit.PinIt;
import com.pinterest.pinit.PinItListener;
import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.api.netbean.profile.StatusLevel;
import com.syvemex.truspertips.fragment.FriendFragment;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.utils.twitter.TwitterActivity;
import com.syvemex.truspertips.widget.popupWindows.PopupWindowFriendShare;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

@Deprecated
public class FriendGroupActivity extends BasicActivity
        implements View.OnClickListener, PopupWindowFriendShare.FriendShareClickListener, FriendFragment.RefreshListener {

    protected Fragment[] fragments;
    protected String[] mTitle = {"My friends", "My groups"};
    public int levelId;
    public String appShareText;
    public String[] appShareTextArray;
    public StatusLevel statusLevel, statusLevel_next;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private NavigationAdapter pagerAdapter;
    private int tabNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view is set before the superclass's onCreate runs, so any view lookups made
        // from there find this layout's views.
        setContentView(R.layout.activity_friend_and_group);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        back = (ImageButton) findViewById(R.id.comment_title_left);
        right = (ImageButton) findViewById(R.id.comment_title_right);

        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);

        // Both pager views are hidden, so the screen shows only the fragment that initData places
        // into the content layout.
        tabLayout.setVisibility(View.GONE);
        viewPager.setVisibility(View.GONE);
    }

    protected void setup() {
        // A missing extra leaves the StatusLevel fields null and the int fields 0; the keys are
        // read exactly as spelled here, so callers must use the same strings.
        statusLevel_next = (StatusLevel) getIntent().getSerializableExtra("statusLevel_next");
        statusLevel = (StatusLevel) getIntent().getSerializableExtra("statueLevel");
        levelId = getIntent().getIntExtra("levelId", 0);
        tabNumber = getIntent().getIntExtra("tabNumber", 0);
        appShareText = AppConfigHelper.getAppShareText(getContext());
        // The pipe is escaped because split takes a regex and a bare "|" would match the empty
        // string between every character; "a|b|c" yields three alternatives.
        appShareTextArray = appShareText.split("\\|");//分隔符"|"特殊处理
        title.setText("FRIENDS");
        back.setImageResource(R.drawable.top_bar_back_arrow_white);
        right.setImageResource(R.drawable.white_share_icon);
    }

    @Override
    protected void initData() {
        // setup runs first so the share text and header icons are ready before the fragment, which
        // reports counts back through onRefresh, is attached.
        setup();
        FriendFragment friendFragment = new FriendFragment();
        friendFragment.setRefreshListener(this);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content_layout, friendFragment)
                .commit();
    }

    @Override
    protected void setEvent() {
        back.setOnClickListener(this);
        right.setOnClickListener(this);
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.comment_title_left:
                finish();
                break;
            case R.id.comment_title_right:
                showSharePopup();
                break;
        }
    }

    private void showSharePopup() {
        // The popup calls back into onPinterestClick, onTwitterClick or onCopyLinkClick on this
        // activity and is anchored to the share button.
        PopupWindowFriendShare popupWindow = new PopupWindowFriendShare(getContext());
        popupWindow.setFriendShareClickListener(this);
        popupWindow.showPopUp(right);
    }

    @Override
    public void onPinterestClick() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("Channel", "Pinterest");
        GlobalAnalytics.getInstance().log("INVITE_FRIEND", params);
        // For Pinterest the link travels separately through setUrl, which is why the placeholder
        // is stripped from the text below rather than filled in.
        String statueShareLink = TrusperUtils.getShareUrl(getContext());

        Random random = new Random();
        // nextInt(length) returns an index from 0 to length-1, so with three alternatives each is
        // chosen with a one-in-three chance.
        int index = random.nextInt(appShareTextArray.length);
        String text = appShareTextArray[index];
        //replace {sl} with an empty string
        text = text.replaceAll("\\{sl\\}", "");

        // Start and completion fall through to the library's default handling; only a failure adds
        // a log line.
        PinItListener listener = new PinItListener() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onComplete(boolean completed) {
                super.onComplete(completed);
            }

            @Override
            public void onException(Exception error) {
                super.onException(error);
                Log.i("fail", "PinItListener.onException");
            }
        };

        String uploadImageFile = "https://static.example/images/share.png";

        // The pin is built from the fixed image, the chosen text without {sl}, and the share link
        // as its target, then launched from this activity.
        PinIt pinIt = new PinIt();
        pinIt.setImageUrl(uploadImageFile);
        pinIt.setDescription(text);
        pinIt.setUrl(statueShareLink);
        pinIt.setListener(listener);
        pinIt.doPinIt(getActivity());
    }

    @Override
    public void onTwitterClick() {

        Map<String, String> params = new HashMap<String, String>();
        params.put("Channel", "Twitter");
        GlobalAnalytics.getInstance().log("INVITE_FRIEND", params);
        String statueShareLink = TrusperUtils.getShareUrl(getContext());

        Random random = new Random();
        int index = random.nextInt(appShareTextArray.length);
        // Unlike the Pinterest path, the link is written into the text itself, since the tweet
        // screen receives only EXTRA_TEXT.
        String text = appShareTextArray[index];

        //replace {sl} to statueShareLink
        text = text.replaceAll("\\{sl\\}", statueShareLink);

        Intent tweetIntent = new Intent(getActivity(), TwitterActivity.class);
        // The tweet screen is started for a result under the SHARE_TWITTER request code.
        tweetIntent.putExtra(Intent.EXTRA_TEXT, text);
        ((Activity) getContext()).startActivityForResult(tweetIntent, Constants.SHARE_TWITTER);
    }

    @Override
    public void onCopyLinkClick() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("Channel", "Copy Link");
        GlobalAnalytics.getInstance().log("INVITE_FRIEND", params);

        // The toast is shown before the copy, and the broadcast carrying share type "cl" tells any
        // receiver registered for SHARE_ACTION that the copy-link channel was used.
        TrusperUtils.showToast(getString(R.string.copy_clip));
        String statueShareLink = TrusperUtils.getShareUrl(getContext());
        TrusperUtils.copy(statueShareLink, getActivity());
        Intent intent = new Intent();
        intent.setAction(Constants.SHARE_ACTION);
        intent.putExtra(Constants.SHARE_TYPE, "cl");
        sendBroadcast(intent);
    }

    @Override
    public void onRefresh(Object object) {
        // Only an Integer changes the title, for example 12 gives "FRIENDS (12)"; any other object
        // leaves it as it was.
        if (object instanceof Integer) {
            int number = (Integer) object;
            title.setText("FRIENDS" + " (" + number + ")");
        }
    }

    /**
     * Pages come from fragments and titles from mTitle by the same index, so the two arrays must
     * stay the same length; getTabView sets each tab's minimum width to half the display, for
     * example 540 px on a 1080 px screen, so two tabs fill the width.
     */
    class NavigationAdapter extends FragmentStatePagerAdapter {

        public NavigationAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int postion) {
            return fragments[postion];
        }

        @Override
        public int getCount() {
            return fragments.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitle[position];
        }

        public View getTabView(int position) {
            View view = View.inflate(getActivity(), R.layout.tab_custom_view, null);
            TextView title = (TextView)
                    view.findViewById(R.id.tab_text);
            title.setText(getPageTitle(position));

            view.setMinimumWidth(getWindowManager().getDefaultDisplay().getWidth() / 2);
            return view;
        }
    }

}
