/*
 * Shows one social challenge card and sends taps to the matching screen. bindData fills in the
 * titles, image and number of participating friends, and colors the title and count by challenge
 * type. onClick sends tip-of-the-day cards to the daily check-in screen. Other cards go to an
 * intro page for the first few taps per challenge, counted in shared preferences by
 * needGoFirstChallengePage, and after that to friends' progress or the checklist, depending on the
 * friend count.
 */
package com.syvemex.truspertips.widget.custom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.profile.ChallengeFirstPageActivity;
import com.syvemex.truspertips.activity.profile.DailyCheckInActivity;
import com.syvemex.truspertips.activity.profile.FriendsProgressActivity;
import com.syvemex.truspertips.activity.profile.MuselyCheckListActivity;
import com.syvemex.truspertips.api.netbean.challenge.ChallengeData;
import com.syvemex.truspertips.api.netbean.challenge.ChallengeType;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.image.TaImageLoader;

public class SocialChallengeItem extends BasicDataView<ChallengeData> {

    private ImageView icon;
    private TextView friendsNumView;
    private View infoView;
    private TextView subTitleView;
    private TextView titleView;
    private TextView descView;
    private View friendsIconView;
    private View dayStreakView;
    private View underLineView;

    public SocialChallengeItem(Context context) {
        super(context);
        setRootView(R.layout.layout_social_challenge_item);
    }

    public SocialChallengeItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setRootView(R.layout.layout_social_challenge_item);
    }

    @Override
    protected void initView() {
        icon = (ImageView)findViewById(R.id.icon);
        friendsNumView = (TextView)findViewById(R.id.number);
        infoView = findViewById(R.id.info);
        subTitleView = (TextView)findViewById(R.id.sub_title);
        titleView = (TextView)findViewById(R.id.title);
        descView = (TextView)findViewById(R.id.desc);
        friendsIconView = findViewById(R.id.friend_icon);
        dayStreakView = findViewById(R.id.day_streak);
        underLineView = findViewById(R.id.under_line);
        // The underline starts hidden; setUnderLineVisibility lets the containing list turn it on
        // for particular items.
        underLineView.setVisibility(View.GONE);
    }

    @Override
    protected void bindData(ChallengeData data) {
        // Null data leaves whatever the view showed before.
        if(null != data) {
            titleView.setText(data.getTitle());
            subTitleView.setText(data.getSubTitle());
            descView.setText(data.getDescription());
            int color;
            TaImageLoader.load2(icon.getContext(), data.getImg(), icon, TaImageLoader.getNoImageOption());
            // Tip-of-the-day cards show the day-streak view instead of the friends icon. All types
            // show the friend count.
            if (ChallengeType.TIP_OF_THE_DAY.equals(mData.getType())) {
                dayStreakView.setVisibility(View.VISIBLE);
                friendsIconView.setVisibility(View.GONE);
                friendsNumView.setText(String.valueOf(data.getNumberOfParticipatingFriends()));
                color = getResources().getColor(R.color.tips_challenge_bg);
            } else {
                dayStreakView.setVisibility(View.GONE);
                friendsIconView.setVisibility(View.VISIBLE);
                friendsNumView.setText(String.valueOf(data.getNumberOfParticipatingFriends()));
                // Daily exercise is coral; every type other than tip of the day and daily exercise
                // uses the weekly color.
                if(ChallengeType.DAILY_EXERCISE.equals(mData.getType())) {
                    color = getResources().getColor(R.color.musely_coral);
                } else {
                    color = getResources().getColor(R.color.weekly_charge_color);
                }
            }
            titleView.setTextColor(color);
            friendsNumView.setTextColor(color);
        }
    }

    @Override
    public void onClick(View v) {
        // Only taps on the card's root view with bound data are handled.
        if(v == mRootView && mData != null) {
            if (ChallengeType.TIP_OF_THE_DAY.equals(mData.getType())) {
                Intent intent = new Intent(mContext, DailyCheckInActivity.class);
                // Inside an Activity the check-in screen is started for a result, so that Activity
                // hears back when it closes; any other Context just starts it.
                if(mContext instanceof Activity) {
                    ((Activity)mContext).startActivityForResult(intent, 1000);
                } else {
                    mContext.startActivity(intent);
                }
            } else {
                Intent intent = new Intent();
                // The check has a side effect, since it bumps the stored counter, so it must run
                // only once per tap.
                if(needGoFirstChallengePage()) {
                    intent.setClass(mContext, ChallengeFirstPageActivity.class);
                } else {
                    // With no participating friends, the checklist screen opens instead of
                    // friends' progress.
                    if(mData.getNumberOfParticipatingFriends() > 0){
                        intent.setClass(mContext, FriendsProgressActivity.class);
                    }else {
                        intent.setClass(mContext, MuselyCheckListActivity.class);
                    }

                }
                // Only daily and weekly exercise set a title extra; other types open without one.
                if (ChallengeType.DAILY_EXERCISE.equals(mData.getType())) {
                    intent.putExtra(Constants.INTENT_TITLE_TEXT, mContext.getResources().getString(R.string.daily_checkin));
                } else if (ChallengeType.WEEKLY_EXERCISE.equals(mData.getType())) {
                    intent.putExtra(Constants.INTENT_TITLE_TEXT, mContext.getResources().getString(R.string.weekly_checkin));
                }
                intent.putExtra("from","Social Feed");
                intent.putExtra("id", mData.getId());
                intent.putExtra(Constants.INTENT_CHALLENGE, mData);
                mContext.startActivity(intent);
            }
        }
    }

    /**
     * Counts taps per challenge id in shared preferences. It returns true, and increments the
     * count, while the stored count is at or below the configured limit. With a limit of 2, the
     * taps seeing stored counts 0, 1 and 2 open the intro, and the fourth tap does not. commit()
     * writes synchronously, so the next tap reads the new count.
     */
    private boolean needGoFirstChallengePage() {
        int num = AppConfigHelper.getSupressChallengeIntroPopupCount();
        String key = "supressChallengeIntroPopupCount" + mData.getId();
        SharedPreferences prefs = TrusperUtils.getPrefs(mContext);
        int cur = prefs.getInt(key, 0);
        if(cur <= num) {
            TrusperUtils.getPrefs(mContext).edit().putInt(key, cur + 1).commit();
            return true;
        }
        return false;
    }

    /**
     * The null check covers calls made before initView has found the underline view.
     */
    public void setUnderLineVisibility(int visibility) {
        if(null != underLineView) {
            underLineView.setVisibility(visibility);
        }
    }

}
