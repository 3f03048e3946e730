/*
 * Loads the membership status when the page starts and keeps the reply in membershipModel; the
 * status view, benefits grid and info view each draw from it. The status decides whether the info
 * view or the action button is visible, and what the button says. All clicks go through one
 * onClick. The button starts login for anonymous users, or the signup activity for new and
 * returning users, and the manage view opens membership management. Both activities use request
 * code 5000, and a RESULT_OK from either one reloads the status.
 */
package com.syvemex.truspertips.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.login.LoginPopupActivity;
import com.syvemex.truspertips.activity.profile.ManagerMembershipActivity;
import com.syvemex.truspertips.activity.profile.MuseMemberShipSignupActivity;
import com.syvemex.truspertips.api.BasicHttpResponseHandler;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.user.MembershipService;
import com.syvemex.truspertips.model.MembershipModel;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.widget.custom.MembershipBenefitGridView;
import com.syvemex.truspertips.widget.custom.MembershipInfoView;
import com.syvemex.truspertips.widget.custom.NewMembershipUserStatusView;

/**
 * Muse membership, as the fragment page of the membership deep link: the user's membership
 * status and benefits, and a button that starts (or restarts) the membership for a user who is not
 * a member; members manage theirs from the status.
 */
public class MuseMembershipFragment extends BasicFragment implements View.OnClickListener {

    private TextView button;
    private NewMembershipUserStatusView userStatusView;
    private MembershipBenefitGridView benefitsView;
    private MembershipInfoView membershipInfo;
    /**
     * Null until the first status reply arrives; until then every click path except the anonymous
     * login does nothing.
     */
    private MembershipModel membershipModel;
    private final Handler mHandler = new Handler();

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_muse_membership;
    }

    @Override
    protected void initView() {
        // The page's own title bar is the one of the activity holding it
        findViewById(R.id.comment_title_left).setVisibility(View.GONE);
        findViewById(R.id.comment_title_text).setVisibility(View.GONE);
        button = findViewById(R.id.button);
        benefitsView = findViewById(R.id.benefits);
        userStatusView = findViewById(R.id.userStatus);
        membershipInfo = findViewById(R.id.membership_info);
        // The free task and limited-time parts of the layout are hidden, and nothing in this
        // fragment shows them again.
        findViewById(R.id.free_task).setVisibility(View.GONE);
        findViewById(R.id.limited_time).setVisibility(View.GONE);
        findViewById(R.id.limited_time_desc).setVisibility(View.GONE);
    }

    @Override
    protected void initData() {
        setTitle("Muse membership");
        getUserStatus();
    }

    @Override
    protected void setEvent() {
        button.setOnClickListener(this);
        userStatusView.setOnClickListener(this);
        membershipInfo.setOnClickListener(this);
    }

    private void getUserStatus() {
        MembershipService.getInstance().getMembershipStatus(new BasicHttpResponseHandler(mHandler) {
            @Override
            public void onSucceed(HttpResponseResult result, Object body) {
                // A reply of another type, or one that arrives after the fragment is detached, is
                // dropped, and the earlier model and views stay.
                if (body instanceof MembershipModel && isAdded()) {
                    membershipModel = (MembershipModel) body;
                    userStatusView.setData(membershipModel);
                    benefitsView.setData(membershipModel);
                    membershipInfo.setData(membershipModel);
                    int status = membershipModel.getStatus();
                    // A member is any of the three Muse statuses, compared by enum ordinal against
                    // the reply's int status; members see the info view and no button.
                    boolean member = MembershipModel.MembershipStatus.FREE_MUSE.ordinal() == status
                            || MembershipModel.MembershipStatus.FREE_TRAIL_MUSE.ordinal() == status
                            || MembershipModel.MembershipStatus.NORMAL_MUSE.ordinal() == status;
                    membershipInfo.setVisibility(member ? View.VISIBLE : View.GONE);
                    button.setVisibility(member ? View.GONE : View.VISIBLE);
                    // Only the new and returning statuses set the button text, and any other
                    // non-member status keeps the layout's text. A new user sees the free-join
                    // text once the free promotion has started, and otherwise the trial text with
                    // the configured number of trial days.
                    if (MembershipModel.MembershipStatus.NEW_NORMAL_USER.ordinal() == status) {
                        button.setText(membershipModel.isFreePromotionStarted() ? getString(R.string.join_for_free)
                                : getString(R.string.start_thirty_day_free_trail, AppConfigHelper.getMembershipFreeTrialDays()));
                    } else if (MembershipModel.MembershipStatus.RETURNING_NORMAL_USER.ordinal() == status) {
                        button.setText(getString(R.string.restart_muse_member));
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // A click on the button, or on a view with id start_muse, takes the join path.
        if (v == button || v.getId() == R.id.start_muse) {
            // Anonymous users are sent to the guest login popup before the model is checked, so
            // this works even before the status has loaded.
            if (MuselyHelper.isAnonymousUser()) {
                startActivity(new Intent(getContext(), LoginPopupActivity.class).putExtra("guest", true));
            } else if (membershipModel != null) {
                int status = membershipModel.getStatus();
                // Only new and returning users get the signup activity; any other status falls
                // through and nothing happens.
                if (MembershipModel.MembershipStatus.NEW_NORMAL_USER.ordinal() == status
                        || MembershipModel.MembershipStatus.RETURNING_NORMAL_USER.ordinal() == status) {
                    Intent intent = new Intent(getContext(), MuseMemberShipSignupActivity.class);
                    if (MembershipModel.MembershipStatus.RETURNING_NORMAL_USER.ordinal() == status) {
                        // RESTART marks a returning user's signup, and the loaded model goes along
                        // as MembershipData.
                        intent.putExtra("RESTART", true);
                    }
                    intent.putExtra("MembershipData", membershipModel);
                    startActivityForResult(intent, 5000);
                }
            }
        } else if (v.getId() == R.id.manage_my_membership && membershipModel != null) {
            startActivityForResult(new Intent(getContext(), ManagerMembershipActivity.class), 5000);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as RESULT_CANCELED after the user backs out of signup, leaves the
        // shown status as it is.
        if (resultCode == Activity.RESULT_OK && requestCode == 5000) {
            getUserStatus();
        }
    }
}
