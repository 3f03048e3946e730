package com.syvemex.truspertips.activity.group;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.api.netbean.group.GroupData;
import com.syvemex.truspertips.business.group.GroupService;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.image.TaImageLoader;

/**
 * A group's page (Constants.INTENT_GROUP_ID): its picture, name, members and description, and a
 * Join button for a user who is not a member yet ("autoJoin" asks to join at once). After a
 * join request the page returns RESULT_OK so the group list reloads.
 */
public class GroupProfileActivity extends BasicActivity {

    private static final int MSG_OK = 5000;

    private ImageView imageView;
    private TextView nameView;
    private TextView membersView;
    private TextView bodyView;
    private Button joinButton;
    private long groupId;
    private boolean joining;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_group_profile);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setTitleUpperCase(TextView title) {
    }

    @Override
    protected void initView() {
        imageView = findViewById(R.id.group_profile_image);
        nameView = findViewById(R.id.group_profile_name);
        membersView = findViewById(R.id.group_profile_members);
        bodyView = findViewById(R.id.group_profile_body);
        joinButton = findViewById(R.id.group_profile_join);
    }

    @Override
    protected void initData() {
        Object id = getIntent().getExtras() == null ? null : getIntent().getExtras().get(Constants.INTENT_GROUP_ID);
        try {
            groupId = id == null ? -1 : Long.parseLong(String.valueOf(id));
        } catch (NumberFormatException e) {
            groupId = -1;
        }
        String pageTitle = getIntent().getStringExtra(Constants.INTENT_TITLE_TEXT);
        if (title != null) {
            title.setText(TextUtils.isEmpty(pageTitle) ? "Group" : pageTitle);
        }
        if (groupId > 0) {
            loadProfile();
        }
    }

    @Override
    protected void setEvent() {
        joinButton.setOnClickListener(v -> join());
    }

    /**
     * Reloads the group, e.g. after a post on this page changed it.
     */
    public void onRefresh() {
        if (groupId > 0 && !isFinishing()) {
            loadProfile();
        }
    }

    private void loadProfile() {
        TrusperUtils.showEmptyProgress(getContext());
        final GroupService service = new GroupService(new Handler());
        service.setServiceCallBack((what, data) -> {
            TrusperUtils.dismissProgress();
            if (what == MSG_OK && service.groupData != null && !isFinishing()) {
                showGroup(service.groupData);
                if (getIntent().getBooleanExtra("autoJoin", false) && !service.groupData.isMember()) {
                    join();
                }
            }
        });
        service.profile(groupId);
    }

    private void showGroup(GroupData group) {
        nameView.setText(group.getName());
        if (title != null && TextUtils.isEmpty(getIntent().getStringExtra(Constants.INTENT_TITLE_TEXT))) {
            title.setText(group.getName());
        }
        membersView.setText(group.getMembersNumber() + " members");
        bodyView.setText(group.getBody());
        if (group.getProfilePic() != null && !TextUtils.isEmpty(group.getProfilePic().getThumbnailURL())) {
            TaImageLoader.load2(getContext(), group.getProfilePic().getThumbnailURL(), imageView);
        }
        joinButton.setVisibility(group.isMember() ? View.GONE : View.VISIBLE);
        if (group.isMemberPending()) {
            showPending();
        }
    }

    private void showPending() {
        joinButton.setEnabled(false);
        joinButton.setText(R.string.group_profile_pending);
    }

    private void join() {
        if (joining || groupId <= 0) {
            return;
        }
        joining = true;
        GroupService service = new GroupService(new Handler());
        service.setServiceCallBack((what, data) -> {
            joining = false;
            if (what == MSG_OK) {
                showPending();
                setResult(RESULT_OK);
            } else {
                TrusperUtils.showToast("Could not join the group, please try again.");
            }
        });
        service.requestToJoinGroup(groupId);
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
