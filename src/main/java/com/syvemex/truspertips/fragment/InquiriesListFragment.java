/*
 * Shows the signed-in user's inquiry channels in a pull-to-refresh list and refetches them on a
 * repeating handler timer while the fragment is started. Each fetch replaces the rows with the
 * channels that have at least one item, and sums their unread counts for a NotificationsActivity
 * host. When the host intent carries the "auto" extra, a delayed task opens the chat for the
 * channel id that the intent names. Tapping a row starts ChannelChatActivity with the channel and
 * the other participant, and zeroes that row's badge. onStart posts the polling runnable that
 * initView builds.
 */
package com.syvemex.truspertips.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.profile.ChannelChatActivity;
import com.syvemex.truspertips.activity.profile.NotificationsActivity;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.adpater.delegate.BasicCommonAdapter;
import com.syvemex.truspertips.adpater.delegate.SimpleVHDelegate;
import com.syvemex.truspertips.api.BasicUIHttpResponseHandler;
import com.syvemex.truspertips.api.netbean.ChannelData;
import com.syvemex.truspertips.api.netbean.ChannelItemData;
import com.syvemex.truspertips.api.netbean.user.UserData;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.ChannelService;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.image.TaImageLoader;
import com.syvemex.truspertips.widget.BadgeView;
import com.syvemex.truspertips.widget.recycler.PullLoadMoreRecyclerView;
import com.syvemex.truspertips.widget.recycler.decoration.DividerItemDecoration;
import com.syvemex.truspertips.widget.recycler.exRecycler.AdvancedAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InquiriesListFragment extends BasicFragment {

    protected PullLoadMoreRecyclerView pullLoadMoreRecyclerView;
    protected RecyclerView recyclerView;
    /**
     * Created with no looper argument, so it uses the looper of the thread that creates the
     * fragment. It runs the poll and the auto-open task, and it is also handed to each request's
     * response handler.
     */
    protected Handler mHandler = new Handler();
    protected BasicCommonAdapter adapter;
    /**
     * Holds the rows; the adapter is given this same list. Only ChannelData with a non-empty item
     * list is added, and both the click handler and the auto-open task index into it.
     */
    protected List data = new ArrayList();
    /**
     * Polling task that reposts itself, so only one copy may be queued at a time; onStart removes
     * any queued copy before posting.
     */
    private Runnable runnable;
    // Tags the delayed auto-open tasks, so onStop removes every one still queued.
    private final Object autoOpenToken = new Object();
    /**
     * Id of the signed-in user, read once in initView; go2ChannelChatActivity uses it to skip the
     * owner when picking the other participant.
     */
    private long ownerId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The list is built in code with no layout file; the inner RecyclerView is kept for
        // adapter setup and for the visibility switches in onFinish.
        pullLoadMoreRecyclerView = new PullLoadMoreRecyclerView(getContext());
        recyclerView = pullLoadMoreRecyclerView.getRecyclerView();
        rootView = pullLoadMoreRecyclerView;
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViewEvent();
    }


    @Override
    protected void initView() {
        // Paging is off: onLoadMore is empty and every fetch replaces the whole list.
        pullLoadMoreRecyclerView.setHasMore(false);
        TextView textView = pullLoadMoreRecyclerView.getNoResultsView();
        textView.setText(getString(R.string.you_have_no_inquiries_yet));


        adapter = new BasicCommonAdapter(getContext(), data);
        // With no item animator, the notifyDataSetChanged after each poll redraws rows without
        // change animations.
        recyclerView.setItemAnimator(null);


        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // A 1 dp light-gray divider between rows, converted to pixels for the screen density.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getResources().getColor(R.color.light_gray), TrusperUtils.dip2px(getActivity(), 1), DividerItemDecoration.VERTICAL_LIST);
        recyclerView.addItemDecoration(dividerItemDecoration);

        recyclerView.setAdapter(adapter);
        adapter.register(ChannelData.class, new InquiriesItemVHD());


        ownerId = TrusperUtils.getUserInfo(getContext()).getId();

        runnable = new Runnable() {
            @Override
            public void run() {
                // handler自带方法实现定时器
                mHandler.postDelayed(this, TIME_INTERVAL * 1000);
                getMyChannelList();
            }
        };
    }


    @Override
    protected void initData() {
        // Shows the spinner for the first load; setPullLoadMoreCompleted in onFinish hides it.
        pullLoadMoreRecyclerView.setRefreshing(true);
        getMyChannelList();
    }

    @Override
    protected void setEvent() {
        adapter.setOnItemClickLitener(new AdvancedAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Guards against positions that no longer exist after a poll has replaced data.
                if (position < 0 || position >= data.size()) {
                    return;
                }
                Object object = data.get(position);
                if (!(object instanceof ChannelData)) {
                    return;
                }

                ChannelData channelData = (ChannelData) object;
                go2ChannelChatActivity(channelData);


                // The row's BadgeView is found among the siblings of image_head, the view it
                // targets, and set to zero at once. The next bind sets it again from the channel's
                // unread count.
                View imageHead = view.findViewById(R.id.image_head);
                if (imageHead != null) {
                    ViewGroup viewGroup = (ViewGroup) imageHead.getParent();

                    for (int i = 0; i < viewGroup.getChildCount(); i++) {
                        View childView = viewGroup.getChildAt(i);
                        if (childView instanceof BadgeView) {
                            ((BadgeView) childView).setBadgeCount(0);
                            break;
                        }
                    }
                }

            }
        });


        // Pull-down refetches the list; load-more does nothing.
        pullLoadMoreRecyclerView.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.PullLoadMoreListener() {
            @Override
            public void onRefresh() {
                getMyChannelList();
            }

            @Override
            public void onLoadMore() {

            }
        });
    }


    private void getMyChannelList() {
        // Every poll, pull and first load comes through here with the same fixed query string.
        ChannelService.getInstance().getMyChannels("ni=1", new BasicUIHttpResponseHandler(getActivity(), mHandler) {
            @Override
            public void onSucceed(HttpResponseResult result, Object resultObj) {
                if (resultObj instanceof List) {
                    int numberUnread = 0;
                    List<ChannelData> dataList = (List<ChannelData>) resultObj;
                    // The list is cleared only when resultObj is a List. On any other result the old
                    // rows stay.
                    data.clear();
                    // Channels with a null or empty item list are dropped and add nothing to the
                    // total. For example, unread counts 2, 4 and 5, where the second has no items,
                    // give two rows and a total of 7.
                    for (ChannelData channelData : dataList) {
                        List<ChannelItemData> channelItemDataList = channelData.getChannelItemDataList();
                        if (channelItemDataList == null || channelItemDataList.isEmpty()) {
                            continue;
                        }
                        data.add(channelData);
                        numberUnread += channelData.getNumUnread();
                    }

                    adapter.notifyDataSetChanged();

                    // The adapter is already updated at this point; the steps below read the
                    // host's intent and may start an activity, so they need a live activity.
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }


                    if (getActivity() instanceof NotificationsActivity) {
                        ((NotificationsActivity) getActivity()).setInquiriesUnReadNumber(numberUnread);
                    }


                    Intent intent = getActivity().getIntent();
                    // The task is posted 500 ms ahead under autoOpenToken, so onStop can cancel it
                    // before it runs.
                    if (data.size() > 0 && intent.getBooleanExtra("auto", false)) {
                        mHandler.postAtTime(new Runnable() {
                            @Override
                            public void run() {
                                // Several polls can queue this task before the first one runs. The
                                // first one removes the extra, so the later ones do nothing.
                                if (intent.getBooleanExtra("auto", false)) {
                                    intent.removeExtra("auto");
                                    // If the channel id is missing or not positive, or no row
                                    // matches it, nothing opens. The extra is already removed, so
                                    // it is not retried.
                                    long channelId = intent.getLongExtra(Constants.INTENT_CHANNEL_ID, 0);
                                    if (channelId <= 0 || data.size() <= 0) {
                                        return;
                                    }
                                    // Matches against data as it is when the task runs, which may
                                    // be a newer poll's rows than when it was posted.
                                    for (Object object : data) {
                                        if (object instanceof ChannelData) {
                                            ChannelData channelData = (ChannelData) object;
                                            if (channelId == channelData.getId()) {
                                                go2ChannelChatActivity(channelData);
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }, autoOpenToken, SystemClock.uptimeMillis() + 500);
                    }
                }
            }

            @Override
            public void onFinish(HttpResponseResult response, Object resultObj) {
                // Chooses between the list and the no-results text by the adapter's item count
                // after this fetch.
                pullLoadMoreRecyclerView.setPullLoadMoreCompleted();
                if (adapter.getItemCount() > 0) {
                    pullLoadMoreRecyclerView.getNoResultsView().setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                } else {
                    pullLoadMoreRecyclerView.getNoResultsView().setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
            }
        });
    }

    private void go2ChannelChatActivity(ChannelData channelData) {
        if (channelData == null) {
            return;
        }
        // Channel id and data are always sent. Title and user id are added only when some
        // participant has a positive id different from ownerId, and the first such participant is
        // used.
        Intent intent = new Intent(getContext(), ChannelChatActivity.class);
        intent.putExtra(Constants.INTENT_CHANNEL_ID, channelData.getId());
        intent.putExtra(Constants.INTENT_CHANNEL_DATA, channelData);


        // 先取出对方人的信息，然后将其发过去
        List<UserData> userDatas = channelData.getParticipantsList();
        if (userDatas != null && userDatas.size() >= 0) {
            UserData otherPartyUserData = null;
            for (UserData iUserData : userDatas) {
                if (iUserData.getUserId() > 0 && iUserData.getUserId() != ownerId) {
                    otherPartyUserData = iUserData;
                    break;
                }
            }

            if (otherPartyUserData != null) {
                intent.putExtra(Constants.INTENT_TITLE_TEXT, otherPartyUserData.getBusinessName());
                intent.putExtra(Constants.INTENT_USER_ID, otherPartyUserData.getUserId());
            }
        }
        startActivity(intent);
    }

    /**
     * Binds ChannelData rows to item_chat_channel_list through InquiriesVH.
     */
    public static class InquiriesItemVHD extends SimpleVHDelegate {

        @Override
        protected int getItemViewLayoutId() {
            return R.layout.item_chat_channel_list;
        }

        @Override
        public BasicViewHolder createItemViewHolder(ViewGroup parent) {
            return new InquiriesVH(getItemView(parent));
        }

    }


    /**
     * Row holder: it shows the first other participant's name and logo, the update time, a preview
     * of the first channel item and the unread badge.
     */
    public static class InquiriesVH extends BasicViewHolder<ChannelData> {
        ImageView imageHead;
        TextView time;
        TextView name;
        TextView lastChat;
        BadgeView badgeView;


        public InquiriesVH(View itemView) {
            super(itemView);
        }

        @Override
        public void initView(View itemView) {
            imageHead = (ImageView) itemView.findViewById(R.id.image_head);
            time = (TextView) itemView.findViewById(R.id.time);
            name = (TextView) itemView.findViewById(R.id.name);
            lastChat = (TextView) itemView.findViewById(R.id.last_chat);

            // The badge is created in code for each holder and starts at zero; every setData sets
            // it to the channel's unread count.
            badgeView = new BadgeView(mContext);
            badgeView.setTargetView(imageHead);
            badgeView.setBadgeGravity(Gravity.TOP | Gravity.RIGHT);
            badgeView.setBackgroundResource(R.drawable.round_coral_badge_bg);
            badgeView.setGravity(Gravity.CENTER);
            badgeView.setHideOnNull(true);
            badgeView.setBadgeCount(0);
        }

        @Override
        public void setData(ChannelData data) {
            if (data != null) {
                time.setText(TrusperUtils.dateConversion2(data.getUpdateTime()));
                List<UserData> userDatas = data.getParticipantsList();
                String userName = "";
                String userImgUrl = "";
                if (userDatas != null && !userDatas.isEmpty()) {
                    // Read again on each bind, because this static class cannot reach the
                    // fragment's ownerId.
                    long ownerId = TrusperUtils.getUserInfo(getContext()).getId();
                    for (UserData userData : userDatas) {
                        if (userData.getUserId() == ownerId) {
                            continue;
                        }
                        if (userData.getUserId() <= 0) {
                            continue;
                        }
                        userName = userData.getBusinessName();
                        userImgUrl = userData.getBusinessLogoUrl();
                        break;
                    }
                }
                name.setText(userName);

                // The tag holds the last requested URL, so rebinding with the same URL skips the
                // reload. A null URL clears both the image and the tag.
                if (userImgUrl != null && !userImgUrl.equals(imageHead.getTag())) {
                    imageHead.setTag(userImgUrl);
                    Context context = imageHead.getContext();
                    TaImageLoader.load2(context, userImgUrl, imageHead, TaImageLoader.gettipTabOptions());
                } else if (userImgUrl == null) {
                    imageHead.setTag(null);
                    imageHead.setImageDrawable(null);
                }


                // Cleared first, because a recycled holder still shows the previous row's preview.
                lastChat.setText("");
                List<ChannelItemData> channelItemDataList = data.getChannelItemDataList();
                if (channelItemDataList != null && !channelItemDataList.isEmpty()) {
                    // Only the first item in the list is used as the preview.
                    ChannelItemData channelItemData = channelItemDataList.get(0);
                    String type = channelItemData.getType();

                    try {
                        // For type "c" the payload is shown as text; for "oi" and "p" it is parsed
                        // as a JSON object and its content field is shown. Any other type, or a
                        // payload that fails to parse, leaves the preview blank.
                        if ("c".equals(type)) {
                            lastChat.setText(channelItemData.getPayload());
                        } else if ("oi".equals(type)) {
                            ChannelItemData.OrderItemInChannel orderItem = new ChannelItemData.OrderItemInChannel(new JSONObject(channelItemData.getPayload()));
                            lastChat.setText(orderItem.content);
                        } else if ("p".equals(type)) {
                            ChannelItemData.ProductInChannel orderItem = new ChannelItemData.ProductInChannel(new JSONObject(channelItemData.getPayload()));
                            lastChat.setText(orderItem.content);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Restores the server's unread count on each bind, including after a tap zeroed it
                // locally.
                badgeView.setBadgeCount(data.getNumUnread());
            }
        }
    }

    /**
     * 避免占用它定时信号资源
     */
    @Override
    public void onStart() {
        super.onStart();
        // Removing first keeps repeated starts from queuing a second self-posting chain, which
        // would double the polling rate.
        mHandler.removeCallbacks(runnable);
        mHandler.post(runnable);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Polling and a pending auto-open stop while the fragment is not visible. The extra is
        // still set, so the poll that onStart posts queues the auto-open again.
        mHandler.removeCallbacks(runnable);
        // Cancels only tasks posted with autoOpenToken, which are the auto-open tasks.
        mHandler.removeCallbacksAndMessages(autoOpenToken);
    }

    @Override
    public boolean finish() {
        // Also stops polling when the fragment is closed through the base class's finish.
        mHandler.removeCallbacks(runnable);
        return super.finish();
    }


    /**
     * In seconds; the runnable multiplies it by 1000 to get the delay in milliseconds.
     */
    private static final int TIME_INTERVAL = 10;
}
