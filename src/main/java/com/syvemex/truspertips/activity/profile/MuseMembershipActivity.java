/*
 * Shows the membership page, filling every section from one MembershipModel that MembershipService
 * returns. Each fetch is preceded by a progress indicator, which onFinish dismisses. The model's
 * status decides which sections are visible and what the main button says. Clicking the button
 * sends an anonymous user to a login popup and stores a login interceptor; onResume later consumes
 * it, refetches the status and replays the click. Signed-in users go to the signup screen under
 * request code 5000. A successful result either closes the page, when it was opened from the cart
 * page, or refetches the status.
 */
package com.syvemex.truspertips.activity.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Pair;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.login.LoginPopupActivity;
import com.syvemex.truspertips.api.BasicHttpResponseHandler;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.user.MembershipService;
import com.syvemex.truspertips.model.MembershipModel;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.widget.custom.FreeMembershipTaskView;
import com.syvemex.truspertips.widget.custom.MembershipBenefitGridView;
import com.syvemex.truspertips.widget.custom.MembershipBirthdayView;
import com.syvemex.truspertips.widget.custom.MembershipInfoView;
import com.syvemex.truspertips.widget.custom.NewMembershipUserStatusView;

public class MuseMembershipActivity extends BasicActivity implements View.OnClickListener {

    private View back;
    private TextView title;
    private TextView button;
    private NewMembershipUserStatusView userStatusView;
    /**
     * Null until the first successful status fetch; replaced on each refetch.
     */
    private MembershipModel membershipModel;
    private TextView limitedTimeTxt;
    private View limitedTime;
    private MembershipInfoView membershipInfo;
    private ScrollView scrollView;
    /**
     * Set in onResume from the login interceptor, then run once after the next successful fetch so
     * the replayed click sees the fresh status.
     */
    private Runnable afterRunnable;
    private MembershipBirthdayView birthdayView;
    /**
     * Created during construction on the main thread, so it is bound to the main looper; passed to
     * the response handler for delivering callbacks.
     */
    private Handler mHandler = new Handler();
    private MembershipBenefitGridView benefitsView;
    private FreeMembershipTaskView freeTaskView;
    /**
     * Caller tag from the launching intent; only the value "cart page" changes behaviour, in
     * onActivityResult.
     */
    private String from;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        GlobalAnalytics.getInstance().log("ENTER_MEMBERSHIP_PAGE");
        // The layout is set before super.onCreate, so it is already in place whatever the base
        // onCreate does with views.
        setContentView(R.layout.activity_muse_membership);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        back = findViewById(R.id.comment_title_left);
        title = findViewById(R.id.comment_title_text);
        button = findViewById(R.id.button);
        benefitsView = findViewById(R.id.benefits);
        freeTaskView = findViewById(R.id.free_task);
        birthdayView = findViewById(R.id.birthday);
        userStatusView = findViewById(R.id.userStatus);
        membershipInfo = findViewById(R.id.membership_info);
        limitedTime = findViewById(R.id.limited_time);
        limitedTimeTxt = findViewById(R.id.limited_time_desc);
        scrollView = findViewById(R.id.scrollView);
    }

    @Override
    protected void initData() {
        title.setText("Muse membership");
        userStatusView.setOnClickListener(this);
        from = getIntent().getStringExtra("from");
        TrusperUtils.showEmptyProgress(getContext());
        getUserStatus();
    }

    @Override
    protected void setEvent() {
        back.setOnClickListener(this);
        button.setOnClickListener(this);
        membershipInfo.setOnClickListener(this);
    }

    private void getUserStatus() {
        // The response handler's onFinish dismisses the progress indicator that callers show
        // before calling this method.
        MembershipService.getInstance().getMembershipStatus(new BasicHttpResponseHandler(mHandler) {
            @Override
            public void onSucceed(HttpResponseResult result, Object body) {
                if (body instanceof MembershipModel) {
                    MuseMembershipActivity.this.membershipModel = (MembershipModel) body;
                    initMembership();
                    // Returns to the top after all sections have been refilled and their
                    // visibility may have changed.
                    scrollView.scrollTo(0, 0);
                    if (afterRunnable != null) {
                        afterRunnable.run();
                        // Cleared so that a later refetch does not replay the same click twice.
                        afterRunnable = null;
                    }
                }
            }

            @Override
            public void onFinish(HttpResponseResult result, Object body) {
                super.onFinish(result, body);
                TrusperUtils.dismissProgress();
            }
        });
    }

    private void initMembership() {
        userStatusView.setData(membershipModel);
        freeTaskView.setData(membershipModel);
        benefitsView.setData(membershipModel);
        updateUserStatus(membershipModel);
        // The birthday section gets data only for users who are neither anonymous nor guests with
        // an email; otherwise it keeps its previous content.
        if (!(MuselyHelper.isAnonymousUser() || MuselyHelper.isGuestUserWithEmail(getContext()))) {
            birthdayView.setData(membershipModel);
        }
        membershipInfo.setData(membershipModel);
    }

    private void updateUserStatus(MembershipModel model) {
        // The server status integer is compared with enum ordinals, so it must follow the
        // declaration order of MembershipStatus. A value matching none of the five branches leaves
        // all visibility as it was.
        int status = model.getStatus();
        if (MembershipModel.MembershipStatus.FREE_MUSE.ordinal() == status) {
            button.setVisibility(View.GONE);
            freeTaskView.setVisibility(View.GONE);
            limitedTime.setVisibility(View.GONE);
            benefitsView.setVisibility(View.VISIBLE);
            membershipInfo.setVisibility(View.VISIBLE);
        } else if (MembershipModel.MembershipStatus.NEW_NORMAL_USER.ordinal() == status ||
                MembershipModel.MembershipStatus.RETURNING_NORMAL_USER.ordinal() == status) {
            freeTaskView.setVisibility(View.GONE);
            membershipInfo.setVisibility(View.GONE);
            button.setVisibility(View.VISIBLE);
            benefitsView.setVisibility(View.VISIBLE);
            // When the free-time option is disabled, the limited-time block keeps whatever
            // visibility it already had. With an order value of 50, the string receives "$50" and
            // is rendered as HTML.
            if (AppConfigHelper.isMembershipFreeTimeEnabled()) {
                limitedTime.setVisibility(View.VISIBLE);
                String s = getString(R.string.join_membership_free_limited_time, "$" + AppConfigHelper.getOrderValueForFreeMembership());
                limitedTimeTxt.setText(Html.fromHtml(s));
            }
            updateButtonText(status);
        } else if (MembershipModel.MembershipStatus.FREE_TRAIL_MUSE.ordinal() == status || MembershipModel.MembershipStatus.NORMAL_MUSE.ordinal() == status) {
            freeTaskView.setVisibility(View.VISIBLE);
            benefitsView.setVisibility(View.VISIBLE);
            membershipInfo.setVisibility(View.VISIBLE);
            button.setVisibility(View.GONE);
            limitedTime.setVisibility(View.GONE);
        }
    }

    private void updateButtonText(int status) {
        if (MembershipModel.MembershipStatus.NEW_NORMAL_USER.ordinal() == status) {
            // A new user sees "join for free" while the free promotion is running; otherwise the
            // free-trial text is filled with the configured number of trial days.
            if (membershipModel.isFreePromotionStarted()) {
                button.setText(getString(R.string.join_for_free));
            } else {
                button.setText(getString(R.string.start_thirty_day_free_trail, AppConfigHelper.getMembershipFreeTrialDays()));
            }
        } else if (MembershipModel.MembershipStatus.RETURNING_NORMAL_USER.ordinal() == status) {
            button.setText(getString(R.string.restart_muse_member));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button:
            case R.id.start_muse:
                if (MuselyHelper.isAnonymousUser()) {
                    // The interceptor pairs this activity with a runnable that clicks the same
                    // view again after login. The view is clicked only if it is still on screen.
                    MuselyHelper.loginInterceptor = new Pair<>(getContext(), new Runnable() {
                        @Override
                        public void run() {
                            if (null != v && v.isShown()) {
                                v.performClick();
                            }
                        }
                    });
                    startActivity(new Intent(getContext(), LoginPopupActivity.class).putExtra("guest", true));
                } else {
                    // Only new and returning normal users act on a click; other statuses do
                    // nothing here.
                    int status = membershipModel.getStatus();
                    if (MembershipModel.MembershipStatus.NEW_NORMAL_USER.ordinal() == status) {
                        startMuseMembership(null);
                    } else if (MembershipModel.MembershipStatus.RETURNING_NORMAL_USER.ordinal() == status) {
                        startMuseMembership("RESTART");
                    }
                }
                break;
            case R.id.manage_my_membership:
                if (membershipModel != null) {
                    // Shares request code 5000 with the signup flow, so onActivityResult handles
                    // an OK result from either screen in the same way.
                    startActivityForResult(new Intent(getContext(), ManagerMembershipActivity.class), 5000);
                }
                break;
            case R.id.comment_title_left:
                finish();
                break;
        }
    }

    private void startMuseMembership(String action){
        Intent intent = new Intent(getActivity(), MuseMemberShipSignupActivity.class);
        // The restart flag is added only for returning users. The model travels as an intent extra
        // in both cases.
        if("RESTART".equals(action)){
            intent.putExtra("RESTART",true);
        }
        intent.putExtra("MembershipData", membershipModel);
        startActivityForResult(intent, 5000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and other request codes are ignored.
        if (resultCode == RESULT_OK && requestCode == 5000) {
            if ("cart page".equals(from)) {
                finish();
            } else {
                TrusperUtils.showEmptyProgress(getActivity());
                getUserStatus();
            }
        }
    }

    @Override
    protected void onResume() {
        // Runs before super.onResume. Only acts once the user is no longer anonymous and the
        // stored interceptor belongs to this page. The interceptor is nulled so it is consumed
        // only once.
        if (isCurrentInterceptor() && !MuselyHelper.isAnonymousUser()) {
            afterRunnable = MuselyHelper.loginInterceptor.second;
            MuselyHelper.loginInterceptor = null;
            getUserStatus();
        }
        super.onResume();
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
