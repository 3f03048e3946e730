/*
 * Shows one "top muse" user as a list row: avatar, name, a follower and tip count line, a follow
 * button and a horizontal strip of that user's tips. bindData fills every view from a UserData and
 * stores the user id that addFollow later uses. A tap on the follow button first passes a login
 * check, then addFollow sends a follow or unfollow request. It picks between the two by the
 * button's current label, and the request's Handler updates that label when the call returns.
 */
package com.syvemex.truspertips.widget.custom;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.MuseSimpleTipAdapter;
import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.api.netbean.user.UserData;
import com.syvemex.truspertips.business.user.UserSafetyService;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.utils.image.TaImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TopMuseView  extends BasicDataView<UserData> {

    private ImageView header;
    private TextView name;
    private TextView influence;

    private TextView follow;
    private TextView category;

    private View bottomLine;
    private RecyclerView recyclerView;
    /**
     * Replaced by a new service on every follow tap, so the field holds the service for the
     * request made most recently.
     */
    private UserSafetyService followFriendService;


    /**
     * Set on each bind and used by addFollow as the target of the follow request and its analytics
     * entry.
     */
    private long userId;
    private View categoryLayout;
    /**
     * Taken from the first tip of the bound user, and reset to 0 when the user has no tips.
     */
    private int topicId;
    private View headerLayout;

    public TopMuseView(Context context) {
        super(context);
        setRootView(R.layout.layout_item_top_muse);
    }

    @Override
    protected void initView() {
        headerLayout = findViewById(R.id.header_layout);

        header = findViewById(R.id.header);
        name = findViewById(R.id.name);
        influence = findViewById(R.id.influence);

        follow = findViewById(R.id.follow_button);

        category = findViewById(R.id.category);

        bottomLine = findViewById(R.id.bottom_line);
        recyclerView = findViewById(R.id.recycler);
        categoryLayout = findViewById(R.id.category_layout);

        // Horizontal and not reversed, so the tips scroll sideways from left to right.
        LinearLayoutManager manager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(manager);

    }

    @Override
    protected void bindData(final UserData data) {
        // A null user leaves every view, the stored ids and the click listeners as the previous
        // bind left them.
        if (data != null) {
            userId = data.getUserId();
            TaImageLoader.load2(header.getContext(),data.getAvatarUrl(1), header, TaImageLoader.getHeaderOptions());
            name.setText(data.getFullName());

            StringBuffer sb = new StringBuffer();

            //influence
            if (data.getFollowedNum() > 0) {
                // Each count is added only when it is positive. The followers part carries its own
                // ", " separator, so a user with followers but no tips gets text that ends with
                // that separator.
                sb.append(TrusperUtils.numConvert(data.getFollowedNum()));
                sb.append(" Followers, ");
            }

            if (data.getOwnedNum() > 0) {
                sb.append(TrusperUtils.numConvert(data.getOwnedNum()));
                sb.append(" Tips");
            }

            // When both counts are zero or negative, the builder stays empty and the line is
            // hidden.
            if (sb.length() > 0) {
                influence.setText(sb.toString());
                influence.setVisibility(View.VISIBLE);
            } else {
                influence.setVisibility(View.GONE);
            }


            // follow
            if ("fd".equals(data.getFollowStatus()) || "m".equals(data.getFollowStatus())) {
                // Either of the two follow-status codes shows "Following"; any other value, null
                // included, shows "Follow +".
                follow.setText("Following");
            } else {
                follow.setText("Follow +");
            }


            final List<MessageData> tipList = data.getTipList();
            if (tipList != null && tipList.size() > 0) {
                // Only the first tip sets topicId and the category label; the whole list goes to
                // the adapter.
                MessageData messageData = tipList.get(0);
                topicId = messageData.getTopicID();
                // When the first tip has no value here, the category label keeps the text it
                // already had.
                if (messageData.getDeprecated() != null) {
                    category.setText(messageData.getDeprecated());
                }

                MuseSimpleTipAdapter museSimpleTipAdapter = new MuseSimpleTipAdapter(mContext, tipList);
                recyclerView.setAdapter(museSimpleTipAdapter);

                // The category layout is hidden in both branches, the same as
                // setCategoryLayoutInVisibility does.
                categoryLayout.setVisibility(View.GONE);
            } else {
                topicId = 0;
                category.setText("");
                // Clearing the adapter stops tips from an earlier bind from showing for a user who
                // has none.
                recyclerView.setAdapter(null);
                categoryLayout.setVisibility(View.GONE);
            }



            // The listener is set again on each bind. When loginIntercept returns true, the tap
            // ends there and no request is sent.
            follow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (MuselyHelper.loginIntercept(getContext(), view, "To follow a user")) {
                        return;
                    }

                    addFollow();
                }
            });

            headerLayout.setOnClickListener(v -> {
                if (data != null) {
                    IntentManager.User.viewUserProfile(mContext, data.getUserId());
                }
            });


        }
    }

    /**
     * Shows a progress indicator, then picks unfollow when the button text equals the
     * propile_unfollow string and follow otherwise. Each branch's Handler dismisses the progress
     * whatever the response code, but changes the label only on RESPONSE_SUCCESS.
     */
    private void addFollow(){
        TrusperUtils.showEmptyProgress(getContext());

        if (follow.getText().equals(mContext.getString(R.string.propile_unfollow))) {
            // A Handler built without a Looper is bound to the calling thread. addFollow runs from
            // a click on the UI thread, so handleMessage may change views.
            followFriendService = new UserSafetyService(new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (msg.what == Constants.RESPONSE_SUCCESS) {
                        follow.setText("Follow +");
                    }
                    TrusperUtils.dismissProgress();
                }
            });
            // Sends flag 0 for this user; on success the label goes back to "Follow +".
            followFriendService.postFollowFriendList(userId, 0);

        } else {
            followFriendService = new UserSafetyService(new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (msg.what == Constants.RESPONSE_SUCCESS) {
                        follow.setText(R.string.propile_unfollow);
                    }
                    TrusperUtils.dismissProgress();
                }
            });

            // The analytics event is logged only on the follow branch, before the request is sent.
            Map<String, String> params = new HashMap<>();
            params.put("User ID", "" + userId);
            params.put("From", "Muses Tab");
            GlobalAnalytics.getInstance().log("FOLLOW_USER", params);

            // Sends flag 1; on success the label becomes the propile_unfollow string, so the next
            // tap takes the other branch.
            followFriendService.postFollowFriendList(userId, 1);
        }
    }

    public void setCategoryLayoutInVisibility() {
        categoryLayout.setVisibility(View.GONE);
    }

    public void setBottomLineVisibility(int visibility) {
        bottomLine.setVisibility(visibility);
    }

}
