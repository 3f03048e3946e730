/*
 * Shows one group's header and its discussions. initData parses the group id and, for a positive
 * id, starts loadProfile and loadPosts, which fetch independently and fill the header and the
 * RecyclerView. The profile callback sets the Join button's state and may call join when autoJoin
 * is set. join blocks overlapping requests with the joining flag; on success it shows the pending
 * state and sets RESULT_OK. posts is the adapter's backing list, so each load refills it in place
 * before notifyDataSetChanged.
 */
package com.syvemex.truspertips.activity.group;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.chat.PostDetailActivity;
import com.syvemex.truspertips.adpater.delegate.BasicCommonAdapter;
import com.syvemex.truspertips.adpater.delegate.vhd.InspirePostVHDGroup;
import com.syvemex.truspertips.api.netbean.group.GroupData;
import com.syvemex.truspertips.api.netbean.tip.ThreadData;
import com.syvemex.truspertips.api.netbean.tip.ThreadDataList;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.group.GroupService;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.teapot.PostApiService;
import com.syvemex.truspertips.network.callback.BasicHttpResultResponseCallback;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.image.TaImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A group's page (Constants.INTENT_GROUP_ID): its picture, name, members and description, and a
 * Join button for a user who is not a member yet ("autoJoin" asks to join at once), and the group's
 * discussions, each opening its post. After a join request the page returns RESULT_OK so the group
 * list reloads.
 */
public class GroupProfileActivity extends BasicActivity {

    /**
     * Both GroupService callbacks treat a what equal to this value as success and everything else
     * as failure.
     */
    private static final int MSG_OK = 5000;

    private ImageView imageView;
    private TextView nameView;
    private TextView membersView;
    private TextView bodyView;
    private Button joinButton;
    private long groupId;
    /**
     * True while a join request is running; join returns early until that request's callback
     * clears it.
     */
    private boolean joining;
    /**
     * The adapter is built on this same list and the field is final, so reloads must clear and
     * refill it rather than replace it.
     */
    private final List<ThreadData> posts = new ArrayList<>();
    private BasicCommonAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_group_profile);
        super.onCreate(savedInstanceState);
    }

    /**
     * The empty body skips the inherited setTitleUpperCase behaviour, so titles appear exactly as
     * set.
     */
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
        RecyclerView postsView = findViewById(R.id.group_profile_posts);
        postsView.setLayoutManager(new LinearLayoutManager(this));
        postsView.setNestedScrollingEnabled(false);
        adapter = new BasicCommonAdapter(this, posts);
        adapter.register(ThreadData.class, new InspirePostVHDGroup());
        // position indexes posts directly; the tapped post's message id goes to PostDetailActivity
        // under HELPOUTID.
        adapter.setOnItemClickLitener((v, position) -> startActivity(new Intent(this, PostDetailActivity.class)
                .putExtra(Constants.HELPOUTID, posts.get(position).getMessageData().getMessageID())));
        postsView.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        // The extra is read as an Object and parsed from its string form, so both a Long 42 and a
        // String "42" give 42.
        Object id = getIntent().getExtras() == null ? null : getIntent().getExtras().get(Constants.INTENT_GROUP_ID);
        try {
            // A missing or non-numeric id becomes -1, and that value keeps every load and join
            // from running.
            groupId = id == null ? -1 : Long.parseLong(String.valueOf(id));
        } catch (NumberFormatException e) {
            groupId = -1;
        }
        String pageTitle = getIntent().getStringExtra(Constants.INTENT_TITLE_TEXT);
        if (title != null) {
            // Without a title extra, "Group" is shown until showGroup replaces it with the group's
            // name.
            title.setText(TextUtils.isEmpty(pageTitle) ? "Group" : pageTitle);
        }
        if (groupId > 0) {
            loadProfile();
            loadPosts();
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
        // Refreshes are dropped for an invalid id or a page that is closing.
        if (groupId > 0 && !isFinishing()) {
            loadProfile();
            loadPosts();
        }
    }

    private void loadProfile() {
        TrusperUtils.showEmptyProgress(getContext());
        // A new service is made for each load; the callback reads the groupData it filled in
        // during profile.
        final GroupService service = new GroupService(new Handler());
        service.setServiceCallBack((what, data) -> {
            TrusperUtils.dismissProgress();
            // The callback runs on failure too, so the progress is dismissed before the outcome is
            // checked. A null groupData or a closing page shows nothing.
            if (what == MSG_OK && service.groupData != null && !isFinishing()) {
                showGroup(service.groupData);
                // A user who is already a member never triggers the automatic join, even when the
                // autoJoin extra is set.
                if (getIntent().getBooleanExtra("autoJoin", false) && !service.groupData.isMember()) {
                    join();
                }
            }
        });
        service.profile(groupId);
    }

    /**
     * The group's discussions, asked as the eNurse tab asks for its group's posts.
     */
    private void loadPosts() {
        Map<String, String> map = new HashMap<>();
        map.put("gid", String.valueOf(groupId));
        map.put("k", "u");
        map.put("n", "10");
        map.put("interest", "Public");
        ApiFactory.getTeapotApi(PostApiService.class).getPosts(map).enqueue(new BasicHttpResultResponseCallback(this) {
            @Override
            public void onSucceed(HttpResponseResult result, @Nullable Object data) {
                super.onSucceed(result, data);
                // A null or differently typed payload leaves the list that is already shown
                // unchanged.
                if (data instanceof ThreadDataList && ((ThreadDataList) data).getThreadDataList() != null) {
                    posts.clear();
                    posts.addAll(((ThreadDataList) data).getThreadDataList());
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void showGroup(GroupData group) {
        nameView.setText(group.getName());
        if (title != null && TextUtils.isEmpty(getIntent().getStringExtra(Constants.INTENT_TITLE_TEXT))) {
            title.setText(group.getName());
        }
        // The plural form is chosen from the count cast to int and formatted with the long count,
        // so 1 gives the singular wording and 5 the plural.
        membersView.setText(getResources().getQuantityString(R.plurals.group_members, (int) group.getMembersNumber(), group.getMembersNumber()));
        bodyView.setText(group.getBody());
        // With no picture or an empty thumbnail URL, the image view keeps whatever the layout gave
        // it.
        if (group.getProfilePic() != null && !TextUtils.isEmpty(group.getProfilePic().getThumbnailURL())) {
            TaImageLoader.load2(getContext(), group.getProfilePic().getThumbnailURL(), imageView);
        }
        // Members get no button. A pending request keeps the button visible, but showPending
        // disables and relabels it.
        joinButton.setVisibility(group.isMember() ? View.GONE : View.VISIBLE);
        if (group.isMemberPending()) {
            showPending();
        }
    }

    private void showPending() {
        // Disabling the button stops further taps, but not an autoJoin call made from a later
        // profile load.
        joinButton.setEnabled(false);
        joinButton.setText(R.string.group_profile_pending);
    }

    private void join() {
        // The id check stops a join for a page opened without a valid group.
        if (joining || groupId <= 0) {
            return;
        }
        joining = true;
        GroupService service = new GroupService(new Handler());
        service.setServiceCallBack((what, data) -> {
            // The flag is cleared before the outcome is checked, so a failed request can be
            // retried.
            joining = false;
            if (what == MSG_OK) {
                showPending();
                // The page stays open. The caller sees RESULT_OK when the user leaves, and reloads
                // its groups then.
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
