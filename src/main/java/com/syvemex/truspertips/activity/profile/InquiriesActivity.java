/*
 * Shows the signed-in user's chat channels as a list and opens a chat screen for the tapped
 * channel. The list is reloaded by a self-rescheduling poll while the activity is started, and
 * also by pull-to-refresh. Every fetch goes through getMyChannelList with one shared response
 * handler. On success the handler refills channelDataList, which is the adapter's own backing
 * list, and on finish it stops the spinner and toggles the empty-state text. initData creates the
 * poll runnable, the handler and the adapter, so it must run before setEvent and onStart use them.
 */
package com.syvemex.truspertips.activity.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.BasicAdvancedAdapter;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.api.BasicHttpResponseHandler;
import com.syvemex.truspertips.api.HttpResponseHandler;
import com.syvemex.truspertips.api.netbean.ChannelData;
import com.syvemex.truspertips.api.netbean.ChannelItemData;
import com.syvemex.truspertips.api.netbean.user.UserData;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.ChannelService;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.image.TaImageLoader;
import com.syvemex.truspertips.widget.BadgeView;
import com.syvemex.truspertips.widget.recycler.decoration.DividerItemDecoration;
import com.syvemex.truspertips.widget.recycler.exRecycler.AdvancedAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InquiriesActivity extends BasicActivity implements View.OnClickListener {
    private SwipeRefreshLayout swipeRefreshLayout;
    private ImageButton comment_title_left, comment_title_right;
    private TextView comment_title_text, noResultsView;

    private RecyclerView recyclerView;
    private BasicAdvancedAdapter<ChannelData> adapter;

    /**
     * This is the same list object passed to the adapter in initData, so it has to be cleared and
     * refilled in place; assigning a new list here would leave the adapter showing the old one.
     */
    private List<ChannelData> channelDataList;
    private HttpResponseHandler responseHandler;
    /**
     * Read once in initView; go2ChannelChatActivity uses it to skip the current user when choosing
     * the chat partner.
     */
    private long ownerId;

    /**
     * Created with no Looper argument, so it posts to the thread that builds the activity, the
     * main thread, where the poll runnable and delayed auto-open run.
     */
    private Handler handler = new Handler();
    private Runnable runnable;
    /**
     * In seconds; the runnable multiplies by 1000, giving a 10,000 ms delay between polls.
     */
    private static final int TIME_INTERVAL = 10;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_inquiries);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        comment_title_left = findViewById(R.id.comment_title_left);
        comment_title_right = findViewById(R.id.comment_title_right);
        comment_title_text = findViewById(R.id.comment_title_text);
        swipeRefreshLayout = findViewById(R.id.swipe);
        recyclerView = findViewById(R.id.recycler);
        noResultsView = findViewById(R.id.no_results);

        ownerId = TrusperUtils.getUserInfo(InquiriesActivity.this).getId();
    }

    @Override
    protected void initData() {
        comment_title_right.setVisibility(View.GONE);
        comment_title_text.setText("My Inquiries");
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.musely_green), getResources().getColor(R.color.red), getResources().getColor(R.color.orange), getResources().getColor(R.color.yellow));
        // Polls the channel list every 10 seconds while the activity is started
        runnable = new Runnable() {
            @Override
            public void run() {
                // The next poll is queued before the fetch starts, so the loop keeps going even if
                // this fetch fails.
                handler.postDelayed(this, TIME_INTERVAL * 1000);
                getMyChannelList();
            }
        };

        responseHandler = new BasicHttpResponseHandler(handler) {
            @Override
            public void onSucceed(HttpResponseResult result, Object obj) {
                // A result that is not a List is ignored, and the current rows stay as they were.
                if (obj instanceof List) {
                    List<ChannelData> channelDataList_new = (List<ChannelData>) obj;
                    // Channels with a null or empty item list are dropped; for example 5 returned
                    // channels, 2 with no messages, leave 3 rows.
                    InquiriesActivity.this.channelDataList.clear();
                    for (ChannelData channelData_new : channelDataList_new) {
                        List<ChannelItemData> channelItemDataList = channelData_new.getChannelItemDataList();
                        if (channelItemDataList != null && !channelItemDataList.isEmpty()) {
                            InquiriesActivity.this.channelDataList.add(channelData_new);
                        }
                    }
                    adapter.notifyDataSetChanged();
                    // The "auto" extra asks for one channel to open on its own once a load returns
                    // rows. The 500 ms delayed task checks the extra again and removes it, so
                    // later polls never reopen the chat. A missing channel id reads as 0, and then
                    // nothing opens.
                    if (channelDataList.size() > 0 && getIntent().getBooleanExtra("auto", false)) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (getIntent().getBooleanExtra("auto", false)) {
                                    getIntent().removeExtra("auto");
                                    long channelId = getIntent().getLongExtra(Constants.INTENT_CHANNEL_ID, 0);
                                    if (channelId > 0 && channelDataList.size() > 0) {
                                        for (ChannelData data : channelDataList) {
                                            if (channelId == data.getId()) {
                                                go2ChannelChatActivity(data);
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }, 500);
                    }
                }
            }

            @Override
            public void onFinish(HttpResponseResult result, Object obj) {
                // Shows the no-results text only when the adapter has zero items after the
                // request.
                swipeRefreshLayout.setRefreshing(false);
                if (adapter.getItemCount() > 0) {
                    noResultsView.setVisibility(View.GONE);
                } else {
                    noResultsView.setVisibility(View.VISIBLE);
                }
            }
        };

        // Created after the handler, but no request can touch it yet, because fetches only start
        // from onStart or a refresh.
        channelDataList = new ArrayList<>();
        adapter = new BasicAdvancedAdapter<ChannelData>(channelDataList) {
            @Override
            protected BasicViewHolder<ChannelData> onCreateBasicViewHolder(View view) {
                return new BasicViewHolder<ChannelData>(view) {

                    ImageView imageHead;
                    TextView time, name, lastChat;
                    BadgeView badgeView;

                    @Override
                    public void initView(View view) {
                        imageHead = view.findViewById(R.id.image_head);
                        time = view.findViewById(R.id.time);
                        name = view.findViewById(R.id.name);
                        lastChat = view.findViewById(R.id.last_chat);
                        // The badge is attached to the avatar; with hide-on-null set and a count
                        // of 0 it starts out hidden.
                        badgeView = new BadgeView(getContext());
                        badgeView.setTargetView(imageHead);
                        badgeView.setBadgeGravity(Gravity.RIGHT | Gravity.TOP);
                        badgeView.setBackgroundResource(R.drawable.round_coral_badge_bg);
                        badgeView.setGravity(Gravity.CENTER);
                        badgeView.setHideOnNull(true);
                        badgeView.setBadgeCount(0);
                    }

                    @Override
                    public void setData(ChannelData channelData) {
                        if (channelData != null) {
                            time.setText(TrusperUtils.dateConversion2(channelData.getUpdateTime()));
                            String displayName = "", imageUrl = "";
                            List<UserData> receiverList = channelData.getParticipantsList();
                            if (receiverList != null && !receiverList.isEmpty()) {
                                // The row shows the first participant who is not the current user
                                // and has a positive id. If there is none, the name stays as
                                // initialised and no logo is loaded.
                                long ownerId = TrusperUtils.getUserInfo(getContext()).getId();
                                for (UserData receiver :
                                        receiverList) {
                                    if (receiver.getUserId() == ownerId) {
                                        continue;
                                    }
                                    if (receiver.getUserId() > 0) {
                                        displayName = receiver.getBusinessName();
                                        imageUrl = receiver.getBusinessLogoUrl();
                                        break;
                                    }
                                }
                            }
                            name.setText(displayName);
                            // The view tag holds the URL last loaded into this recycled avatar.
                            // The same URL skips a reload, a different non-null one loads it, and
                            // null clears both the tag and the image.
                            if (imageUrl != null && !imageUrl.equals(imageHead.getTag())) {
                                imageHead.setTag(imageUrl);
                                TaImageLoader.load2(imageHead.getContext(), imageUrl, imageHead, TaImageLoader.gettipTabOptions());
                            } else if (imageUrl == null) {
                                imageHead.setTag(null);
                                imageHead.setImageDrawable(null);
                            }

                            // Cleared first so a recycled row never keeps another channel's
                            // preview when this one has no items, an unknown type, or bad JSON.
                            lastChat.setText("");

                            List<ChannelItemData> channelItemDataList = channelData.getChannelItemDataList();
                            if (channelItemDataList != null && !channelItemDataList.isEmpty()) {

                                // The preview comes from the first item only. Type "c" shows the
                                // raw payload, "oi" and "p" parse it as JSON and show its content,
                                // and any other type leaves the line blank.
                                ChannelItemData channelItemData = channelItemDataList.get(0);
                                String type = channelItemData.getType();
                                try {
                                    if ("c".equals(type)) {
                                        String payload = channelItemData.getPayload();
                                        lastChat.setText(payload);
                                    } else if ("oi".equals(type)) {
                                        JSONObject jsonObject = new JSONObject(channelItemData.getPayload());
                                        ChannelItemData.OrderItemInChannel orderItemInChannel = new ChannelItemData.OrderItemInChannel(jsonObject);
                                        lastChat.setText(orderItemInChannel.content);
                                    } else if ("p".equals(type)) {
                                        JSONObject jsonObject = new JSONObject(channelItemData.getPayload());
                                        ChannelItemData.ProductInChannel productInChannel = new ChannelItemData.ProductInChannel(jsonObject);
                                        lastChat.setText(productInChannel.content);
                                    }
                                } catch (JSONException e) {
                                    // A payload that is not valid JSON is only logged, and the
                                    // preview stays blank.
                                    e.printStackTrace();
                                }
                            }

                            // The unread count comes from the server data, so each poll resets the
                            // badge to the current count.
                            badgeView.setBadgeCount(channelData.getNumUnread());
                        }
                    }

                };
            }

            @Override
            protected View createItemView(ViewGroup parent, int viewType) {
                // Inflated with attachToRoot false, because RecyclerView adds item views to the
                // parent itself.
                return LayoutInflater.from(InquiriesActivity.this.getContext()).inflate(R.layout.item_chat_channel_list, parent, false);
            }
        };
        RecyclerView.ItemDecoration mDividerItemDecoration = new DividerItemDecoration(getResources().getColor(R.color.light_gray), TrusperUtils.dip2px(getActivity(), 1), LinearLayoutManager.VERTICAL);
        recyclerView.addItemDecoration(mDividerItemDecoration);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        // With no item animator, the full-list notifyDataSetChanged on every poll redraws rows
        // without change animations.
        recyclerView.setItemAnimator(null);
        swipeRefreshLayout.setProgressViewOffset(false, 0, TrusperUtils.dip2px(getContext(), 24));
        // The spinner shows until the first fetch posted from onStart reaches onFinish.
        swipeRefreshLayout.setRefreshing(true);
    }

    @Override
    protected void setEvent() {
        comment_title_left.setOnClickListener(this);
        // A manual refresh starts an extra fetch and leaves the polling schedule alone.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getMyChannelList();
            }
        });

        adapter.setOnItemClickLitener(new AdvancedAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                // Guards against positions that are stale because a poll changed the list after
                // the click was registered.
                if (position >= 0 && position < channelDataList.size()) {
                    ChannelData channelData = channelDataList.get(position);
                    go2ChannelChatActivity(channelData);
                    // Clear the unread badge attached next to the avatar
                    View imageView = view.findViewById(R.id.image_head);
                    // Zeroes the first BadgeView found next to the avatar in its parent, so the
                    // badge disappears at once. The next poll sets it again from the server count.
                    if (imageView != null) {
                        ViewGroup parent = (ViewGroup) imageView.getParent();
                        for (int i = 0; i < parent.getChildCount(); i++) {
                            View child = parent.getChildAt(i);
                            if (child instanceof BadgeView) {
                                ((BadgeView) child).setBadgeCount(0);
                                break;
                            }
                        }
                    }
                }
            }
        });

    }

    /**
     * Sends the chat screen the channel id and the whole ChannelData. Title and user-id extras are
     * added only when a participant other than the owner, with a positive id, is found.
     */
    private void go2ChannelChatActivity(ChannelData channelData1) {
        if (null == channelData1) {
            return;
        }
        Intent intent = new Intent(getContext(), ChannelChatActivity.class);
        intent.putExtra(Constants.INTENT_CHANNEL_ID, channelData1.getId());
        intent.putExtra(Constants.INTENT_CHANNEL_DATA, channelData1);
        List<UserData> participants = channelData1.getParticipantsList();
        if (participants != null && participants.size() >= 0) {
            UserData receiver = null;
            for (UserData userData : participants) {
                // The same rule as the list row, except that it uses the ownerId cached in
                // initView.
                if (userData.getUserId() <= 0 || userData.getUserId() == ownerId) {
                    continue;
                }
                receiver = userData;
                break;
            }

            if (null != receiver) {
                intent.putExtra(Constants.INTENT_TITLE_TEXT, receiver.getBusinessName());
                intent.putExtra(Constants.INTENT_USER_ID, receiver.getUserId());
            }
        }

        startActivity(intent);
    }

    private void getMyChannelList() {
        // The single entry point for loading; the poll runnable and pull-to-refresh both call it,
        // and both feed the shared responseHandler.
        ChannelService.getInstance().getMyChannels("ni=1", responseHandler);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Removing pending callbacks first means repeated onStart calls cannot start a second
        // polling loop. post runs the first fetch right away.
        handler.removeCallbacks(runnable);
        handler.post(runnable);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Polling stops while the activity is not visible and resumes from onStart.
        handler.removeCallbacks(runnable);
    }

    @Override
    public void finish() {
        // Pending polls are also dropped on finish, so none run after the back button is pressed.
        handler.removeCallbacks(runnable);
        super.finish();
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
    public void onClick(View view) {
        int id = view.getId();
        // Only the title's left button is registered with this listener; it closes the screen.
        if (id == R.id.comment_title_left) {
            finish();
        }
    }
}
