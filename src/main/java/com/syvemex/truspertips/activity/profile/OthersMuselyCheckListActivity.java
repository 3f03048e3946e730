/*
 * Read-only view of another user's daily or weekly check-in challenge, built on the user's own
 * check-in screen. onCreate picks the target user, and initView hides every control that only
 * makes sense for the owner. getValue then asks the safety service for that user's challenge
 * detail for the current day. The callback set up in setupGetChallengeDetailCallback stores the
 * result, redraws through updateLayout and logs one analytics event. updateLayout adds the
 * participant's name, avatar and a tappable profile row, and tapping that row opens the
 * participant's profile. The related-tip and bonus-popup steps are overridden with empty bodies,
 * so the parent's versions never run here.
 */
package com.syvemex.truspertips.activity.profile;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.api.BasicHttpResponseHandler;
import com.syvemex.truspertips.api.netbean.base.MediaIdentifier;
import com.syvemex.truspertips.api.netbean.challenge.ChallengeData;
import com.syvemex.truspertips.api.netbean.challenge.ChallengeType;
import com.syvemex.truspertips.api.netbean.user.UserData;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.user.UserSafetyService;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.utils.image.TaImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class OthersMuselyCheckListActivity extends MuselyCheckListActivity {

    private long userId;

    private View userProfileLayout;
    private ImageView avatarImageView;
    private TextView userNameView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // With no user id in the intent, the signed-in user's id is used instead.
        userId = getIntent().getLongExtra(Constants.INTENT_USER_ID, TrusperUtils.getUserInfo(getContext()).getId());
        // Both fields are set before super.onCreate, so they are already in place for anything the
        // parent's creation triggers.
        isForbidClick = true;
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void initView() {
        super.initView();
        userProfileLayout = headerView.findViewById(R.id.user_profile_layout);
        avatarImageView = (ImageView) headerView.findViewById(R.id.avatar_image);
        userNameView = (TextView) headerView.findViewById(R.id.user_name);

        rightText.setVisibility(View.GONE);
        whatIsView.setVisibility(View.GONE);
        getSeedLayout.setVisibility(View.GONE);
        doneView.setVisibility(View.GONE);
        seeMyFriendsProgress.setVisibility(View.GONE);
        tipHeaderLabel.setVisibility(View.GONE);
        friendsLayout.setVisibility(View.GONE);
        // Pull-to-refresh is disabled here and again in initData, after super.initData has run.
        recyclerView.setPullRefreshEnable(false);
    }

    @Override
    protected void setupGetChallengeDetailCallback() {
        responseHandler = new BasicHttpResponseHandler(mHandler) {
            @Override
            public void onSucceed(HttpResponseResult result, Object data) {
                if (data instanceof ChallengeData) {
                    challengeData = (ChallengeData) data;
                    updateLayout(challengeData);
                    // The analytics block runs only on the first successful load, because type
                    // starts null and is assigned here; later reloads just redraw.
                    if (type == null) {
                        type = challengeData.getType();
                        String from = getIntent().getStringExtra("from");
                        if (TextUtils.isEmpty(from)) {
                            // An empty or missing "from" extra is reported as "Other".
                            from = "Other";
                        }
                        HashMap map = new HashMap<>();
                        map.put("From", from);
                        map.put("Points Earned", String.valueOf(challengeData.getPointsEarned()));
                        map.put("Current Progress", String.valueOf(challengeData.getCurrentProgress()));
                        // Only daily and weekly exercise challenges are logged; any other type
                        // records nothing.
                        if (ChallengeType.DAILY_EXERCISE.equals(type)) {
                            GlobalAnalytics.getInstance().log("VIEW_OTHERS_DAILY_CHECKIN", map);
                        } else if (ChallengeType.WEEKLY_EXERCISE.equals(type)) {
                            GlobalAnalytics.getInstance().log("VIEW_OTHERS_WEEKLY_CHECKIN", map);
                        }
                        // The "showPopup" extra triggers the what-is view's click handling
                        // programmatically, even though initView has hidden that view.
                        if (getIntent().getBooleanExtra("showPopup", false)) {
                            whatIsView.performClick();
                        }
                    }
                }
            }

            @Override
            public void onFinish(HttpResponseResult result, Object data) {
                // This runs after every request, whether it succeeded or not, so the progress
                // dialog and the load-more spinner are always cleared.
                TrusperUtils.dismissProgress();
                recyclerView.setPullLoadMoreCompleted();
            }
        };
    }


    @Override
    protected void initData() {
        super.initData();
        recyclerView.setPullRefreshEnable(false);
    }

    @Override
    protected void getValue() {
        TrusperUtils.showEmptyProgress(getContext());
        // The filter sends today's date as eight digits, year then month then day, in the device's
        // default time zone, behind an "sd=" prefix.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        String filter = "sd=" + dateFormat.format(new Date()).toString();
        UserSafetyService.getInstance().getUserChallengeDetail(userId, id, filter, responseHandler);
    }

    @Override
    protected void setEvent() {
        super.setEvent();
        userProfileLayout.setOnClickListener(this);
    }

    @Override
    protected void setUpRelatedTip(ChallengeData challengeData) {

    }


    @Override
    protected void updateLayout(ChallengeData challengeData) {
        // The parent's layout runs first, and the "see my friends" progress view it may show is
        // hidden again afterward.
        super.updateLayout(challengeData);
        seeMyFriendsProgress.setVisibility(View.GONE);
        UserData userData = challengeData.getParticipant();
        if (userData != null) {
            String name = userData.getFirstName();
            // A participant with no first name is titled by last name, for example "Smith's "
            // followed by the check-in label.
            if (TextUtils.isEmpty(name)) {
                name = userData.getLastName();
            }
            if (ChallengeType.DAILY_EXERCISE.equals(challengeType)) {
                title.setText(String.format("%s's %s", name, getString(R.string.daily_checkin)));
            } else if (ChallengeType.WEEKLY_EXERCISE.equals(challengeType)) {
                title.setText(String.format("%s's %s", name, getString(R.string.weekly_checkin)));
            }
            userProfileLayout.setVisibility(View.VISIBLE);
            userNameView.setText(userData.getFullName());
            MediaIdentifier mediaIdentifier = userData.getMediaIdentifier();
            // Without a media identifier, an empty URL is passed to the loader, leaving the image
            // to its header options.
            String url = "";
            if (mediaIdentifier != null) {
                url = mediaIdentifier.getThumbnailURL();
            }
            TaImageLoader.load2(avatarImageView.getContext(), url, avatarImageView, TaImageLoader.getHeaderOptions());
        }

    }

    @Override
    public void onClick(View v) {
        // The parent's click handling runs first, and then a tap on the profile row opens the
        // profile of userId.
        super.onClick(v);
        if (v == userProfileLayout) {
            IntentManager.User.viewUserProfile(getContext(), userId);
        }
    }

    @Override
    protected void showBonusPopup() {

    }
}
