/*
 * Shows a one-to-one chat channel as a scrolling list, oldest message at the top. It can open an
 * existing channel or create one with another user, and can attach a product or order item to the
 * next outgoing message. One message list is shared with the recycler adapter. The callbacks edit
 * that list through a cursor, lastItemSK, which holds the sort key of the newest message. While
 * the activity is started, a runnable on the handler polls every six seconds for messages newer
 * than that cursor. Sent messages appear at once as local items with id -1, and the next poll
 * replaces them with the server's copies.
 */
package com.syvemex.truspertips.activity.profile;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.ChannelItemDataRecyclerAdapter;
import com.syvemex.truspertips.api.BasicHttpResponseHandler;
import com.syvemex.truspertips.api.HttpResponseHandler;
import com.syvemex.truspertips.api.netbean.ChannelData;
import com.syvemex.truspertips.api.netbean.ChannelItemData;
import com.syvemex.truspertips.api.netbean.user.UserData;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.ChannelService;
import com.syvemex.truspertips.business.ProductService;
import com.syvemex.truspertips.model.marketplace.Product;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.widget.custom.AttachedProductOrderInChatView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelChatActivity extends BasicActivity implements View.OnClickListener {

    /**
     * Polling period in seconds; the runnable multiplies it by 1000, so it re-posts itself every
     * 6000 ms.
     */
    private static final int TIME_INTERVAL = 6;

    private ImageButton comment_title_left;
    private ImageButton comment_title_right;
    private TextView comment_title_text;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;

    private ChannelData channelData;
    private String otherId;

    private HttpResponseHandler createChannelResponseHandler;
    private HttpResponseHandler responseHandler;

    /**
     * Bound to the thread that constructs the activity; it runs the poll runnable and the HTTP
     * callbacks, so list and adapter changes happen on that thread.
     */
    private Handler handler = new Handler();
    private Runnable runnable;

    /**
     * Cursor for incremental polling: the sort key of the newest message held, sent as the "a="
     * value. It stays empty until the first page arrives, so the first poll after a channel is
     * created asks for the earliest messages.
     */
    private String lastItemSK = "";
    /**
     * Kept in ascending order, oldest at index 0 and newest at the end. Pull-to-refresh prepends
     * older pages and polling appends newer ones.
     */
    private List<ChannelItemData> channelItemDataList;

    private ChannelItemDataRecyclerAdapter adapter;

    private EditText inputTextView;

    private long channelId;

    private View attachedViewLayout;
    private AttachedProductOrderInChatView attachedView;
    private ChannelItemData.ProductInChannel attachedProduct;
    private ChannelItemData.OrderItemInChannel attachedOrderItem;
    private View closeView;
    private TextView attachedTextView;
    /**
     * False only while the first page of an existing channel is loading, so the poller does not
     * append items the first page will also bring.
     */
    private boolean isLastPageGet = true;
    /**
     * Set to false in initData when no channel id was supplied, and back to true when
     * createChannelResponseHandler gets the channel, which lets the poller start.
     */
    private boolean isChannelCreated = true;

    private String titleText;

    private long ownerId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initData dereferences attachedProduct when neither a channel id nor a user id was
        // passed, so both extras are read before super.onCreate.
        attachedProduct = (ChannelItemData.ProductInChannel) getIntent().getSerializableExtra(Constants.INTENT_PRODUCT);
        attachedOrderItem = (ChannelItemData.OrderItemInChannel) getIntent().getSerializableExtra(Constants.INTENT_ORDER_ITEM_VO);
        setContentView(R.layout.activity_channel_chat);
        super.onCreate(savedInstanceState);
        // A product takes precedence over an order item. If both extras are present, only the
        // product is previewed, and sendChannelItemData then sends the order item first.
        Object item = attachedProduct != null ? attachedProduct : (attachedOrderItem != null ? attachedOrderItem : null);
        if (item != null){
            // attachedView and attachedTextView must already be bound by initView at this point.
            attachedView.setData(item);
            if(item instanceof ChannelItemData.OrderItemInChannel){
                attachedTextView.setText("This order will be added to your message:");
            }else if(item instanceof ChannelItemData.ProductInChannel){
                attachedTextView.setText("This product will be added to your message:");
            }
            attachedViewLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initView() {
        comment_title_left = (ImageButton) findViewById(R.id.comment_title_left);
        comment_title_right = (ImageButton) findViewById(R.id.comment_title_right);
        comment_title_text = (TextView) findViewById(R.id.comment_title_text);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe);
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        inputTextView = (EditText) findViewById(R.id.input_edit);
        attachedViewLayout = findViewById(R.id.attached_view_layout);
        attachedViewLayout.setVisibility(View.GONE);
        closeView = findViewById(R.id.close_button);
        attachedTextView = (TextView) findViewById(R.id.attached_text);
        attachedView = (AttachedProductOrderInChatView) findViewById(R.id.attached_view);
    }

    @Override
    protected void initData() {
        comment_title_right.setVisibility(View.GONE);
        titleText = getIntent().getStringExtra(Constants.INTENT_TITLE_TEXT);
        if (!TextUtils.isEmpty(titleText)){
            comment_title_text.setText(titleText);
        }
        UserData userData = TrusperUtils.getUserInfo(this.getContext());
        ownerId = userData.getId();
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.musely_green), getResources().getColor(R.color.red),
                getResources().getColor(R.color.orange), getResources().getColor(R.color.yellow));
        // Poll loop: it re-posts itself before checking the flags, so it keeps ticking while a
        // load or channel creation is pending. Only removeCallbacks in onStop or finish ends it.
        runnable = new Runnable() {
            @Override
            public void run() {
                handler.postDelayed(this, TIME_INTERVAL * 1000);
                if (isLastPageGet && isChannelCreated) {
                    getChannelItemList();
                }
            }
        };
        // Handles incremental polls. The last element of the returned page becomes the new cursor.
        // All local id -1 placeholders are dropped and the server's items appended, so a sent
        // message is shown once, from its server copy.
        responseHandler = new BasicHttpResponseHandler(handler) {
            @Override
            public void onSucceed(HttpResponseResult result, Object data) {
                if (data instanceof List) {
                    List list = (List) data;
                    if (!list.isEmpty()) {
                        ChannelItemData channelItemData = (ChannelItemData) list.get(list.size() - 1);
                        lastItemSK = channelItemData.getSortKey();
                        List<ChannelItemData> tempList = new ArrayList<>();
                        // The scan runs backwards, but only membership matters; removeAll then
                        // takes every placeholder out in one pass.
                        for (int i = channelItemDataList.size() - 1; i >= 0; i--) {
                            if (channelItemDataList.get(i).getId() == -1) {
                                tempList.add(channelItemDataList.get(i));
                            }
                        }
                        channelItemDataList.removeAll(tempList);
                        int pos = channelItemDataList.size();
                        channelItemDataList.addAll(list);
                        // With no placeholders removed, existing positions are unchanged, so a
                        // range insert is enough. Example: 5 items with the last one a
                        // placeholder; it is removed, pos becomes 4 and 3 items are added, so
                        // positions shifted and a full refresh is used.
                        if (tempList.isEmpty()) {
                            adapter.notifyItemRangeInserted(pos, list.size());
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                        recyclerView.scrollToPosition(channelItemDataList.size() - 1);
                    }
                }
            }

            @Override
            public void onFinish(HttpResponseResult result, Object data) {
                swipeRefreshLayout.setRefreshing(false);
            }
        };
        // Used after channel creation: it stores the new channel and its participants, unblocks
        // the poller, and fetches the first messages at once rather than waiting up to six
        // seconds.
        createChannelResponseHandler = new BasicHttpResponseHandler(handler) {
            @Override
            public void onSucceed(HttpResponseResult result, Object data) {
                if (data instanceof ChannelData) {
                    channelData = (ChannelData) data;
                    channelId = channelData.getId();
                    adapter.setParticipants(channelData.getParticipantsList());
                    isChannelCreated = true;
                    getChannelItemList();
                }
            }
        };
        channelItemDataList = new ArrayList<>();
        adapter = new ChannelItemDataRecyclerAdapter(this.getContext(), channelItemDataList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.getContext()));
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(null);
        swipeRefreshLayout.setProgressViewOffset(false, 0, TrusperUtils.dip2px(this.getContext(), 24));
        // The channel id comes from the explicit extra first, then from the serialized
        // ChannelData. A result of 0 or less means the channel must be created.
        channelId = getIntent().getLongExtra(Constants.INTENT_CHANNEL_ID, 0);
        channelData = (ChannelData) getIntent().getSerializableExtra(Constants.INTENT_CHANNEL_DATA);
        if (channelId == 0 && channelData != null) {
            channelId = channelData.getId();
        }
        otherId = getIntent().getStringExtra(Constants.INTENT_USER_ID);
        if (channelId<=0){ // not for existing channel jump-in
            isChannelCreated = false;
            String type = getIntent().getStringExtra(Constants.TYPE);
            if (!TextUtils.isEmpty(otherId)){
                createChannel(otherId, type);
            } else {
                // Reached with no user id, so the other party is looked up from the attached
                // product's owner or promoter; this path expects a product extra.
                getProductDetail(attachedProduct.productId, attachedProduct.unionId);
            }
        }else{
            if(channelData!=null){
                adapter.setParticipants(channelData.getParticipantsList());
                // Without a user id, the chat partner is the first participant whose id differs
                // from the signed-in user's. Example: participants 12 and 40 with ownerId 12 give
                // otherId "40". otherId is only used as the analytics recipient.
                if (TextUtils.isEmpty(otherId)){
                    List<UserData> participantList = channelData.getParticipantsList();
                    if (participantList!=null && participantList.size()>0 && ownerId>0){
                        for (UserData user : participantList){
                            if (user!=null && user.getUserId()!= ownerId){
                                otherId = String.valueOf(user.getUserId());
                                break;
                            }
                        }
                    }
                }
            }
            // Holds off the poller until onFinish of this first load sets the flag back, whether
            // the load succeeded or failed.
            isLastPageGet = false;
            ChannelService.getInstance().getChannelItems(String.valueOf(channelId), "", new BasicHttpResponseHandler(handler) {
                @Override
                public void onSucceed(HttpResponseResult result, Object data) {
                    if (data instanceof List) {
                        channelItemDataList.clear();
                        channelItemDataList.addAll((List) data);
                        // The first page is reversed into ascending order, so its last element is
                        // the newest message and becomes the cursor.
                        Collections.reverse(channelItemDataList);
                        if (channelItemDataList.size() > 0) {
                            lastItemSK = channelItemDataList.get(channelItemDataList.size() - 1).getSortKey();
                        }
                        adapter.notifyDataSetChanged();
                        recyclerView.scrollToPosition(channelItemDataList.size() - 1);
                    }
                }

                @Override
                public void onFinish(HttpResponseResult result, Object data) {
                    isLastPageGet = true;
                    swipeRefreshLayout.setRefreshing(false);
                }
            });
        }
        // Shows the spinner during the initial load; each path's onFinish handler hides it.
        swipeRefreshLayout.setRefreshing(true);
    }

    @Override
    protected void setEvent() {
        comment_title_left.setOnClickListener(this);
        closeView.setOnClickListener(this);
        setupHideKeyboardOnTouchListener(getWindow().getDecorView().findViewById(android.R.id.content), new EditText[]{inputTextView});
        //监听器是输入法键盘的监听器,需要这个监听器的原因是:本地输入内容和attach view合成JSONObject并上传
        inputTextView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-up of Enter sends, so one press sends once. Enter is consumed even
                // when the input is empty, so no newline is typed; other keys pass through.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                    String content = inputTextView.getText().toString();
                    if (!TextUtils.isEmpty(content)) {
                        sendChannelItemData(content);
                    }
                    return true;
                }
                return false;
            }
        });
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // With no messages there is no oldest sort key to page back from.
                if (channelItemDataList.isEmpty()) return;
                String before = channelItemDataList.get(0).getSortKey();
                // Asks for up to 10 messages before the oldest shown one; they are inserted at
                // index 0 as returned, so they are expected in ascending order.
                ChannelService.getInstance().getChannelItems(String.valueOf(channelId), "n=10&o=a&b=" + before, new BasicHttpResponseHandler(handler) {
                    @Override
                    public void onSucceed(HttpResponseResult result, Object data) {
                        if (data instanceof List) {
                            List<ChannelItemData> datas = (List<ChannelItemData>) data;
                            channelItemDataList.addAll(0, datas);
                            adapter.notifyDataSetChanged();
                            // A page shorter than 10 means the start of the history was reached,
                            // so pull-to-refresh is turned off for the rest of the session.
                            if (datas.size() < 10) {
                                swipeRefreshLayout.setEnabled(false);
                            }
                        }
                    }

                    @Override
                    public void onFinish(HttpResponseResult result, Object data) {
                        super.onFinish(result, data);
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
            }
        });
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    hideSoftKeyboard();
                }
                return false;
            }
        });
        recyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // A bottom edge rising by more than 200 px is treated as the keyboard opening.
                // Example: oldBottom 1800 and bottom 1000 give 800, which triggers a scroll. The
                // scroll is posted so it runs after this layout pass.
                if (oldBottom != 0 && bottom != 0 && oldBottom - bottom > 200) {
                    if (channelItemDataList.isEmpty()) return;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            recyclerView.scrollToPosition(channelItemDataList.size() - 1);
                        }
                    });
                }
            }
        });
    }

    /**
     * Builds {"chnid":{"t":type,"pl":payload,"ci":channelId}}. The type is "oi" for an order item,
     * "p" for a product, or "c" for plain text. With an attachment, the typed text goes inside the
     * attachment's JSON as its content.
     */
    private void sendChannelItemData(String content) {
        JSONObject object = new JSONObject();
        JSONObject object2 = new JSONObject();
        try {
            if (attachedOrderItem!=null || attachedProduct!=null){
                if (attachedOrderItem!=null){
                    object2.put("t", "oi");
                    attachedOrderItem.content = content;
                    object2.put("pl", attachedOrderItem.toJsonString());
                    // The attachment is cleared once used, so only the first message after opening
                    // carries it and later ones are plain text.
                    attachedOrderItem = null;
                }else if (attachedProduct!=null){
                    object2.put("t", "p");
                    attachedProduct.content = content;
                    object2.put("pl", attachedProduct.toJsonString());
                    attachedProduct = null;
                }
                attachedViewLayout.setVisibility(View.GONE);
            }else {
                object2.put("t", "c");
                object2.put("pl", content);
            }
            object2.put("ci", channelId);
            object.put("chnid", object2);
            String messageString = object.toString();
            // Local echo with id -1 so the message shows immediately; responseHandler removes it
            // when the next poll returns any items.
            final ChannelItemData itemData = new ChannelItemData();
            itemData.setOwnerId(ownerId);
            itemData.setType(object2.getString("t"));
            itemData.setChannelId(String.valueOf(channelId));
            itemData.setPayload(object2.getString("pl"));
            itemData.setId(-1);
            itemData.setCreatedTime(new Date());
            channelItemDataList.add(itemData);
            adapter.notifyItemInserted(channelItemDataList.size() - 1);
            recyclerView.scrollToPosition(channelItemDataList.size() - 1);

            Map<String, Object> parameters = new HashMap<>();
            parameters.put("Receipient ID",otherId);
            GlobalAnalytics.getInstance().log("SEND_IM", parameters);

            // The success callback does nothing; the sent message reaches the list only through
            // polling.
            ChannelService.getInstance().addChannelItem(String.valueOf(channelId), messageString, new BasicHttpResponseHandler(handler) {
                @Override
                public void onSucceed(HttpResponseResult result, Object data) {
                    if (data instanceof ChannelItemData) {

                    }
                }
            });
            inputTextView.setText("");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Polls for up to 10 messages after the cursor, in ascending order. Results go through
     * responseHandler, which advances lastItemSK.
     */
    private void getChannelItemList() {
        ChannelService.getInstance().getChannelItems(String.valueOf(channelId), "o=a&n=10&a=" + lastItemSK, responseHandler);
    }

    /**
     * Request body is {"ud":{"i":otherId,"clt":type}}; the result arrives in
     * createChannelResponseHandler.
     */
    private void createChannel(String otherId, String type) {
        JSONObject object = new JSONObject();
        JSONObject object2 = new JSONObject();
        String messageString = null;
        try {
            object2.put("i", otherId);
            object2.put("clt", type);
            object.put("ud", object2);
            messageString = object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ChannelService.getInstance().createDirectScopedChannel(messageString, createChannelResponseHandler);
    }

    private void getProductDetail(String productId, String unionId) {
        // The work is in onFinish rather than onSucceed, so any result that is not a Product,
        // including a failure, closes the activity.
        ProductService.getInstance().getProductDetail(productId, unionId, new BasicHttpResponseHandler(handler) {
            @Override
            public void onFinish(HttpResponseResult result, Object data) {
                swipeRefreshLayout.setRefreshing(false);
                if (data instanceof Product ) {
                    Product product = (Product) data;
                    // The promoter's id is preferred and the owner's used only when it is empty.
                    // Example: promoter "" and owner "77" give otherId "77". If both are empty,
                    // the activity closes.
                    otherId = TextUtils.isEmpty(product.getPromoterExtUserId()) ?
                            product.getOwnerExtUserId() : product.getPromoterExtUserId();
                    if (TextUtils.isEmpty(otherId)){
                        ChannelChatActivity.this.finish();
                        return;
                    }
                    createChannel(otherId, getIntent().getStringExtra(Constants.TYPE));
                } else {
                    ChannelChatActivity.this.finish();
                }
            }

            @Override
            public void onSucceed(HttpResponseResult result, Object data) {
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs each time the activity becomes visible. Removing first ensures only one
        // poll loop is queued, and posting starts it with an immediate poll.
        handler.removeCallbacks(runnable);
        handler.post(runnable);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Polling stops while the activity is not visible and resumes in onStart.
        handler.removeCallbacks(runnable);
    }

    @Override
    public void finish() {
        // Stops the loop as soon as finish is called, including the finishes from
        // getProductDetail, without waiting for onStop.
        handler.removeCallbacks(runnable);
        super.finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id){
            case R.id.comment_title_left:
                this.finish();
                break;
            // Drops whichever attachment was pending, so the next send is plain text of type "c".
            // It then falls through to default, which only breaks.
            case R.id.close_button:
                attachedOrderItem = null;
                attachedProduct = null;
                attachedViewLayout.setVisibility(View.GONE);
            default:
                break;
        }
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
