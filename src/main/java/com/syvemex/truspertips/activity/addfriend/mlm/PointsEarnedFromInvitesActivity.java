/*
 * Loads the user's invite reward history and shows each event as a row with its message, points
 * and date; a tap opens the related user's profile. initView binds the adapter to the messages
 * list, and initData requests the history and turns each RewardEventData into the adapter's row
 * type. setEvent reads the same list by row position, so rows must be added in display order. The
 * empty view is updated only after a successful response.
 */
package com.syvemex.truspertips.activity.addfriend.mlm;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.addfriend.mlm.RewardPointMessageAdapter;
import com.syvemex.truspertips.api.BasicHttpResponseHandler;
import com.syvemex.truspertips.api.SystemApi;
import com.syvemex.truspertips.api.netbean.profile.RewardEventData;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.manager.ServiceRequest;
import com.syvemex.truspertips.utils.IntentManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The points the user earned from invites (from the add-friends page's counter): one row for each
 * reward of the invite history, with its message, date and points. A row with a related user
 * opens that user's profile.
 */
public class PointsEarnedFromInvitesActivity extends BasicActivity {

    private ListView listView;
    private View emptyView;
    private RewardPointMessageAdapter adapter;
    /**
     * Shared with the adapter and with the click handler, which looks rows up by position.
     */
    private final List<RewardPointMessageAdapter.RewardPointMessageData> messages = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_points_earned_from_invites);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        listView = findViewById(R.id.list);
        emptyView = findViewById(R.id.empty);
        adapter = new RewardPointMessageAdapter(this, messages);
        listView.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        if (title != null) {
            title.setText(R.string.pages_points_earned_from_invites);
        }
        ServiceRequest.request("GET", SystemApi.GET_MY_REWARD_INVITE_HISTORY, null, false,
                ServiceRequest.listOf(RewardEventData.class), new BasicHttpResponseHandler(new Handler()) {
                    @Override
                    public void onSucceed(HttpResponseResult result, Object data) {
                        // A body that is not a list, or a page that is closing, leaves the
                        // previous rows and the empty view as they were.
                        if (!(data instanceof List) || isFinishing()) {
                            return;
                        }
                        messages.clear();
                        for (RewardEventData event : (List<RewardEventData>) data) {
                            RewardPointMessageAdapter.RewardPointMessageData message = new RewardPointMessageAdapter.RewardPointMessageData();
                            // A missing description becomes an empty string, so the row's message
                            // is never null.
                            message.message = event.getDescribes() == null ? "" : event.getDescribes();
                            message.rewardPoints = event.getPoints();
                            message.userData = event.getRelatedUser();
                            // The event time is passed to Date as epoch milliseconds; for example,
                            // 0 gives the start of the epoch.
                            message.date = new Date(event.getEventTime());
                            messages.add(message);
                        }
                        adapter.notifyDataSetChanged();
                        // The empty view is shown only when the server returned no events.
                        emptyView.setVisibility(messages.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                });
    }

    @Override
    protected void setEvent() {
        listView.setOnItemClickListener((parent, view, position, id) -> {
            RewardPointMessageAdapter.RewardPointMessageData message = messages.get(position);
            // Rows without a related user do nothing when tapped.
            if (message.userData != null) {
                IntentManager.User.viewUserProfile(this, message.userData.getUserId());
            }
        });
    }
}
