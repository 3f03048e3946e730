/*
 * Shows one chat channel as a scrolling message list with an input bar, polling the server for the
 * newest page every 30 seconds and loading older pages on pull-to-refresh. getMessages either
 * queries a known channel by initialChannelId or asks for the user's first channel, optionally
 * filtered by the visit id in extId. It learns channelId from the first reply and merges items
 * into the shared data list, using channelItemIds to drop duplicates and keeping items ordered by
 * id. Sending goes through send: an attached photo is uploaded first to obtain attachedImageId,
 * then send runs again so sendMessage posts text and photo reference together. A 401 clears the
 * stored token and pauses polling until login, and a 404 retries without extId.
 */
package com.syvemex.truspertips.fragment.enurse;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.helpout.PickPhotoActivity;
import com.syvemex.truspertips.adpater.delegate.BasicCommonAdapter;
import com.syvemex.truspertips.adpater.delegate.vhd.TeaDoctorChatDetailItemVHDGroup;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.api.result.MarketPlaceHttpResponseResult;
import com.syvemex.truspertips.debug.DebugTools;
import com.syvemex.truspertips.model.PhotoModel;
import com.syvemex.truspertips.model.teadoc.TeaDocChannelFeedbackData;
import com.syvemex.truspertips.model.teadoc.TeaDocChannelItemData;
import com.syvemex.truspertips.model.teadoc.TeaDocChannelItemDataList;
import com.syvemex.truspertips.model.teadoc.TeaDocFileInfo;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.ApiServiceHelper;
import com.syvemex.truspertips.network.callback.BasicHeyDoctorHttpResultResponseCallback;
import com.syvemex.truspertips.network.callback.BasicHttpResultResponseCallback;
import com.syvemex.truspertips.storage.TaUserPreference;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.PermissionCheckUtils;
import com.syvemex.truspertips.utils.PermissionManager;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.image.TaImageLoader;
import com.syvemex.truspertips.vm.SingleViewModelProviders;
import com.syvemex.truspertips.vm.UpdateListViewModel;
import com.syvemex.truspertips.widget.custom.ActivityResultCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class TeaDocChatDetailFragment extends BasicFragment {

    /**
     * Polling period in seconds; refreshRunnable multiplies it by 1000 because postDelayed takes
     * milliseconds.
     */
    private static final int TIME_INTERVAL = 30;

    private SwipeRefreshLayout swipeRefreshLayout;

    private RecyclerView recyclerView;

    private View bottomLayout;
    private View attachButton;
    private EditText inputTextView;
    private TextView sendButton;

    private View extendLayout;
    private View extendButton;

    private View attachedLayout;
    private ImageView attachedImageView;
    private View attachedCloseButton;

    /**
     * Channel id reported by the server in the first reply that carries a positive ci; it stays 0
     * until then, and send, sendMessage and sendFeedback return early while it is 0 or less.
     */
    private int channelId;
    /**
     * Channel id from the arguments; when positive, getMessages queries this channel directly,
     * otherwise it asks for the first channel.
     */
    private int initialChannelId;
    private BasicCommonAdapter adapter;
    /**
     * Raw list shared with the adapter and the view holder group; it holds TeaDocChannelItemData,
     * and every change to it is followed by a notify call on the adapter.
     */
    private List data = new ArrayList<>();
    /**
     * Visit id from the arguments; it is sent as "vi" when looking up the first channel and keys
     * the extension live data. It is cleared after a 404 so the lookup is retried without it.
     */
    private String extId;
    /**
     * Ids of every item already placed in data; polling keeps returning page 0, so without this
     * check the same messages would be appended again on each poll.
     */
    private List<Integer> channelItemIds = new ArrayList<>();

    private Handler handler = new Handler();
    /**
     * Reschedules itself before fetching, so polling goes on every 30 seconds whether or not a
     * request succeeds; only handler.removeCallbacks stops the chain.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            handler.postDelayed(this, TIME_INTERVAL * 1000);
            getMessages();
        }
    };
    @Deprecated
    private boolean chat = false;
    /**
     * When true, a known channel shows the extension layout instead of the input bar; the
     * extension live-data observer sets it back to false.
     */
    private boolean noChat = false;
    /**
     * Last page requested by pull-to-refresh; it only grows, while polling always asks for page 0.
     */
    private int pg = 0;

    /**
     * Local path of the picked photo; attachedImageId stays 0 until that file is uploaded, and
     * send uses this pair to decide whether to upload or post.
     */
    private String attachedImagePath;
    private int attachedImageId;

    /**
     * Makes sure the channel-not-existed alert is shown at most once.
     */
    private boolean firstTime = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_chat_hey_doctor_detail, container, false);
        return rootView;
    }

    @Override
    protected void initView() {

        bottomLayout = findViewById(R.id.bottom_layout);
        attachButton = findViewById(R.id.attach);
        sendButton = (TextView) findViewById(R.id.send);

        attachedLayout = findViewById(R.id.attached_layout);
        attachedImageView = (ImageView) findViewById(R.id.attached_image);
        attachedCloseButton = findViewById(R.id.attached_close);

        inputTextView = (EditText) findViewById(R.id.input_edit);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.musely_green), getResources().getColor(R.color.red),
                getResources().getColor(R.color.orange), getResources().getColor(R.color.yellow));
        swipeRefreshLayout.setProgressViewOffset(false, 0, TrusperUtils.dip2px(getContext(), 24));

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // With no item animator, inserts from polling and full reloads from older pages appear
        // without animation.
        recyclerView.setItemAnimator(null);

        // The adapter wraps the same data instance, so items added to data become visible once the
        // adapter is notified.
        adapter = new BasicCommonAdapter(getContext(), data);

        extendLayout = findViewById(R.id.extend_layout);
        extendButton = findViewById(R.id.extend);

        TeaDoctorChatDetailItemVHDGroup teaDoctorChatDetailItemVHD = new TeaDoctorChatDetailItemVHDGroup();
        // Items of type TeaDocChannelItemData are drawn by this view holder group, which also
        // receives this fragment and the same data list.
        adapter.register(TeaDocChannelItemData.class, teaDoctorChatDetailItemVHD);

        teaDoctorChatDetailItemVHD.setObj(this);
        teaDoctorChatDetailItemVHD.setData(data);

        recyclerView.setAdapter(adapter);

        // Resizing the window for the keyboard changes the RecyclerView's layout, which the
        // layout-change listener in setEvent uses to keep the last message in view.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    protected void initData() {

        setTitle("Messages");

        Bundle data = getArguments();
        if (data != null) {
            extId = data.getString("visitId");

            initialChannelId = data.getInt(Constants.INTENT_CHANNEL_ID);
            chat = data.getBoolean("chat", false);

            noChat = data.getBoolean("noChat", false);
        }

        // The input bar stays hidden until a reply supplies a channel id; getMessages then calls
        // disableChat, which shows either the bar or the extension layout.
        bottomLayout.setVisibility(View.GONE);

        // Both indicators are cleared in getMessages' onFinish. refreshRunnable can also issue a
        // page-0 request once onStart posts it; channelItemIds keeps the overlap out of data.
        TrusperUtils.showEmptyProgress(getContext());
        swipeRefreshLayout.setRefreshing(true);
        getMessages();

        // Watches the "extend_" + extId flag; a true value turns chat back on. The observer is
        // bound to this fragment's lifecycle.
        if (noChat && !TextUtils.isEmpty(extId)) {
            SingleViewModelProviders.ofViewModel(UpdateListViewModel.class)
                    .getLiveData("extend_" + extId)
                    .observe(this, (extended) -> {
                        if (extended != null && extended) {
                            noChat = false;
                            disableChat(false);
                        }
                    });
        }
    }

    @Override
    protected void setEvent() {

        if (DebugTools.shouldShowDebugTool() && getTitleBar() != null) {
            // The debug title tap toggles chat: disableChat receives true while the bar is visible
            // and false while it is hidden.
            DebugTools.setViewDebug(getTitleBar().title, (view -> disableChat(bottomLayout.getVisibility() == View.VISIBLE)), "Toggle disable chat");
        }

        setupHideKeyboardOnTouchListener(findViewById(R.id.swipe), new EditText[]{inputTextView});

        sendButton.setOnClickListener((view -> {
            send();
        }));

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh fetches the next older page, not newer messages, which arrive
                // through polling.
                getPastMessages();
            }
        });

        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    hideSoftKeyboard();
                }
                // Returning false lets the RecyclerView still handle the touch for scrolling.
                return false;
            }
        });

        recyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // keep the latest message visible when the keyboard shrinks the list
                if (oldBottom != 0 && bottom != 0 && oldBottom - bottom > 200 && !data.isEmpty()) {
                    // Only a shrink of more than 200 px with both bottoms known counts, for
                    // example 1800 to 1000. A first layout with oldBottom 0 or a 50 px change is
                    // ignored. The scroll is posted so it runs after the layout pass.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            recyclerView.scrollToPosition(data.size() - 1);
                        }
                    });
                }
            }
        });

        inputTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace-only text does not count, so "  " leaves Send disabled unless an
                // image is attached.
                boolean enable = inputTextView.getText().toString().trim().length() > 0;
                sendButton.setEnabled(enable || attachedLayout.getVisibility() == View.VISIBLE);
            }
        });

        attachButton.setOnClickListener((view -> {
            attachAnImage();
        }));

        attachedCloseButton.setOnClickListener((view -> {
            // Clearing both path and id keeps the next send from reusing a previous upload; a
            // successful sendMessage also runs this handler via performClick.
            attachedImageId = 0;
            attachedImagePath = "";
            showAttachedLayout(false);
        }));

        extendButton.setOnClickListener((view -> {
            // Opens the extension screen with the visit id and "from" set to "Chat"; nothing
            // happens when no visit id is known.
            if (!TextUtils.isEmpty(extId)) {
                Bundle data = new Bundle();
                data.putString("visitId", extId);
                data.putString("from", "Chat");
                IntentManager.CommonFragment.launchFragmentIntent(getContext(), ConsultationExtensionFragment.class, data, 0);
            }
        }));
    }

    /**
     * Swaps the input bar and the extension layout so exactly one of them is visible.
     */
    public void disableChat(boolean disable) {
        if (disable) {
            bottomLayout.setVisibility(View.GONE);
            extendLayout.setVisibility(View.VISIBLE);
        } else {
            bottomLayout.setVisibility(View.VISIBLE);
            extendLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Removing before posting keeps a single polling chain; the first run is immediate and
        // later runs follow every 30 seconds.
        handler.removeCallbacks(refreshRunnable);
        handler.post(refreshRunnable);
    }

    @Override
    public void onStop() {
        // Polling stops while the fragment is not visible and resumes in onStart.
        handler.removeCallbacks(refreshRunnable);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(refreshRunnable);
        super.onDestroy();
    }

    /**
     * Page 0 is the newest page; polling and sendFeedback use it.
     */
    protected void getMessages() {
        getMessages(0);
    }

    protected void getPastMessages() {
        // The field is incremented before being passed, so the first pull asks for page 1, the
        // second for page 2.
        getMessages(++pg);
    }

    /**
     * Requests ten items per page; the parameter pg shadows the field.
     */
    protected void getMessages(final int pg) {

        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("pg", String.valueOf(pg));
        paramMap.put("n", "10");

        Call<MarketPlaceHttpResponseResult> callback;
        // A positive initial channel id selects the channel endpoint; otherwise the first-channel
        // endpoint is used, with "vi" added only when a visit id is known.
        if (initialChannelId > 0) {
            callback = ApiFactory.getTeaDoctorApi().getChannelItems(String.valueOf(initialChannelId), paramMap);
        } else {
            if (!TextUtils.isEmpty(extId)) {
                paramMap.put("vi", extId);
            }
            callback = ApiFactory.getTeaDoctorApi().getMyFirstChannelItems(paramMap);
        }

        callback.enqueue(new BasicHttpResultResponseCallback(getActivity()) {

            @Override
            public void onSucceed(HttpResponseResult result, Object resultObj) {

                if (resultObj instanceof TeaDocChannelItemDataList) {

                    TeaDocChannelItemDataList TeaDocChannelItemDataList = (TeaDocChannelItemDataList) resultObj;

                    // channelId is taken once, from the first reply whose ci is positive; at that
                    // point the bottom area is revealed according to noChat.
                    if (channelId <= 0) {
                        channelId = TeaDocChannelItemDataList.getCi();

                        if (channelId > 0) {
                            disableChat(noChat);
                        }
                    }

                    boolean more = false;
                    List<TeaDocChannelItemData> list = TeaDocChannelItemDataList.getList();
                    if (list != null && !list.isEmpty()) {

                        int count = list.size();

                        int oldSize = data.size();

                        List<TeaDocChannelItemData> newList = new ArrayList<>();
                        for (int i = 0; i < list.size(); i ++) {
                            TeaDocChannelItemData teaDocChannelItemData = list.get(i);

                            // Items whose id is already known are skipped, so the same page can
                            // come back on every poll without duplicating rows.
                            if (!channelItemIds.contains(teaDocChannelItemData.getI())) {
                                channelItemIds.add(teaDocChannelItemData.getI());
                                newList.add(teaDocChannelItemData);
                            }
                        }

                        if (!newList.isEmpty()) {

                            sort(newList);

                            // Older pages are prepended, the whole list is re-sorted by id and
                            // fully refreshed. Page-0 results are appended after the existing
                            // items, inserted as a range and scrolled to the bottom.
                            if (pg > 0) {
                                data.addAll(0, newList);
                                sort(data);
                                adapter.notifyDataSetChanged();
                            } else {
                                data.addAll(newList);
                                adapter.notifyItemRangeInserted2(oldSize, newList.size());
                                if (data.size() > 0) {
                                    recyclerView.scrollToPosition(data.size() - 1);
                                }
                            }
                        }

                        // A full page of ten suggests more history, so swipe stays enabled; seven
                        // items disable it. The count is taken before duplicates are dropped, and
                        // an empty or missing list also disables swipe.
                        more = count >= 10;
                    }

                    swipeRefreshLayout.setEnabled(more);
                }

            }

            @Override
            public void onFailed(HttpResponseResult result, Object resultObj) {
                super.onFailed(result, resultObj);
                // Failures go to handleTokenExpiredResult, which decides between login, retrying
                // without the visit id, or the one-time alert.
                handleTokenExpiredResult(result);
            }

            @Override
            public void onFinish(HttpResponseResult result, Object resultObj) {
                // Both the swipe spinner and the blocking progress are cleared here, whichever way
                // the request ended.
                swipeRefreshLayout.setRefreshing(false);
                TrusperUtils.dismissProgress();
            }
        });

    }

    /**
     * Orders ascending by item id: for ids 5 and 3 the comparator returns 2, so 3 comes first.
     */
    protected void sort(List<TeaDocChannelItemData> list) {
        Collections.sort(list, new Comparator<TeaDocChannelItemData>() {
            @Override
            public int compare(TeaDocChannelItemData d1, TeaDocChannelItemData d2) {
                return d1.getI() - d2.getI();
            }
        });
    }

    /**
     * With a path but no id, the photo is uploaded and the upload's success calls send again. Once
     * the id is set, the text and photo are posted, and with neither present nothing is sent. The
     * message is read from the input on each call.
     */
    protected void send() {
        hideSoftKeyboard();
        String message = inputTextView.getText().toString().trim();
        // The keyboard is hidden even when no channel is known yet and the method returns.
        if (channelId <= 0) return;

        if (!TextUtils.isEmpty(attachedImagePath) && attachedImageId <= 0) {
            uploadImage(attachedImagePath);
        } else {
            if (!TextUtils.isEmpty(message) || attachedImageId > 0) {
                sendMessage(message);
            }
        }
    }


    /**
     * Builds {"chnid": {"e": ..., "c": message}}, where "e" is a string holding the JSON of
     * {"type": "photo", "fileId": id} rather than a nested object, and either key may be absent.
     */
    protected void sendMessage(String message) {
        if (channelId <= 0) return;

        JSONObject object = new JSONObject();
        JSONObject chat = new JSONObject();
        try {

            if (attachedImageId > 0) {

                JSONObject imageObject = new JSONObject();
                imageObject.put("type", "photo");
                imageObject.put("fileId", attachedImageId);

                chat.put("e", imageObject.toString());
            }

            if (!TextUtils.isEmpty(message)) {
                chat.put("c", message);
            }

            object.put("chnid", chat);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody requestBody = ApiServiceHelper.createJsonBody(object.toString());

        // The callback receives a lambda that calls sendMessage again with the same text, for it
        // to use as a retry.
        ApiFactory.getTeaDoctorApi().addChannelItem(String.valueOf(channelId), requestBody).enqueue(new BasicHeyDoctorHttpResultResponseCallback((BasicActivity) getActivity(), () -> sendMessage(message)) {

            @Override
            public void onSucceed(HttpResponseResult result, Object resultObj) {

                if (resultObj instanceof TeaDocChannelItemData) {

                    TeaDocChannelItemData data1 = (TeaDocChannelItemData) resultObj;
                    // Only an id not yet shown is appended; in that case the input is cleared and
                    // the close handler resets the attachment and hides its preview.
                    if (!channelItemIds.contains(data1.getI())) {
                        channelItemIds.add(data1.getI());
                        data.add(data1);
                        adapter.notifyItemInserted(data.size() - 1);
                        recyclerView.scrollToPosition(data.size() - 1);

                        inputTextView.setText("");
                        attachedCloseButton.performClick();
                    }
                }

            }

            @Override
            public void onFailed(HttpResponseResult result, Object resultObj) {
                super.onFailed(result, resultObj);
            }

            @Override
            public void onFinish(HttpResponseResult result, Object resultObj) {
                swipeRefreshLayout.setRefreshing(false);
                TrusperUtils.dismissProgress();
            }
        });

    }

    /**
     * Does nothing for a null result. A 401 stops polling, clears the stored token and shows the
     * login popup, whose first runnable restarts polling and whose second closes the fragment.
     */
    protected void handleTokenExpiredResult(HttpResponseResult result) {
        if (result != null) {
            if (result.resultCode == 401) {
                handler.removeCallbacks(refreshRunnable);

                TaUserPreference.getInstance(getContext()).setHeyDoctorToken("");

                if (getActivity() instanceof BasicActivity) {
                    MuselyHelper.showHeyDoctorLoginPopup((BasicActivity) getActivity(), 0,
                            new Runnable() {
                                @Override
                                public void run() {
                                    handler.removeCallbacks(refreshRunnable);
                                    handler.post(refreshRunnable);
                                }
                            },
                            new Runnable() {
                                @Override
                                public void run() {
                                    finishInstantly();
                                }
                            });
                }
            } else if (result.resultCode == 404) {
                // With a visit id, a 404 clears it and runs refreshRunnable at once, so the next
                // lookup omits "vi"; without one the alert is shown.
                if (!TextUtils.isEmpty(extId)) {
                    extId = "";
                    refreshRunnable.run();
                } else {
                    showChannelNotExistedDialog();
                }
            } else {
                showChannelNotExistedDialog();
            }
        }
    }

    protected void showChannelNotExistedDialog() {
        // The alert appears only if nothing has been loaded yet and only once, and polling stops
        // with it.
        if (data.isEmpty() && firstTime) {
            firstTime = false;
            handler.removeCallbacks(refreshRunnable);
            TrusperUtils.showAlertDialog("Channel not existed.", getContext());
        }
    }

    /**
     * Two permission stages run in turn: PermissionCheckUtils checks the camera permission, then
     * PermissionManager requests CAMERA and WRITE_EXTERNAL_STORAGE. A denial at either stage
     * closes the fragment.
     */
    protected void attachAnImage() {
        PermissionCheckUtils permissionCheckUtils = new PermissionCheckUtils(getContext());
        permissionCheckUtils.setPermissionCallback(new PermissionCheckUtils.PermissionCallback() {
            @Override
            public void onGranted() {
                PermissionManager.doWithPermissions(getContext(),
                        new String[]{
                                Manifest.permission.CAMERA,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        }, new PermissionManager.SimpleCallback() {

                            @Override
                            public void onPermissionGranted() {

                                if (getActivity() instanceof BasicActivity) {
                                    ((BasicActivity) getActivity()).resultCallbackSparseArray.put(Constants.PHOTO_PICKED_WITH_DATA, new ActivityResultCallback() {
                                        @Override
                                        public void onActivityResult(int requestCode, int resultCode, Intent data) {
                                            // Only a successful result with the matching request
                                            // code and data is used; the PhotoModel under "image"
                                            // supplies the local path, and an empty path leaves
                                            // the attachment unchanged.
                                            if (resultCode == Activity.RESULT_OK && requestCode == Constants.PHOTO_PICKED_WITH_DATA && data != null) {
                                                PhotoModel photoModel = (PhotoModel) data.getSerializableExtra("image");
                                                if (photoModel != null) {
                                                    attachedImagePath = photoModel.getlPath();
                                                    if (!TextUtils.isEmpty(attachedImagePath)) {
                                                        TaImageLoader.load2(getContext(), attachedImagePath, attachedImageView);
                                                        showAttachedLayout(true);
                                                    }
                                                }
                                            }
                                        }
                                    });


                                }

                                Intent intent = new Intent(getContext(), PickPhotoActivity.class);
                                intent.putExtra("isPost", true);
                                intent.putExtra(Constants.INTENT_IS_EDIT, true);
                                intent.putExtra("size", 1);
                                // The picker is started from the activity, not the fragment, with
                                // the same request code the stored callback is keyed by.
                                getActivity().startActivityForResult(intent, Constants.PHOTO_PICKED_WITH_DATA);
                            }

                            @Override
                            public void onPermissionDenied() {
                                finishInstantly();
                            }

                        });
            }

            @Override
            public void onDenied() {
                finishInstantly();
            }
        });

        permissionCheckUtils.checkPermission(PermissionCheckUtils.TAKE_CAMERA_PERMISSION);
    }

    private void uploadImage(final String imagePath) {

        // Returns silently when the path is empty or the file no longer exists, leaving the
        // attachment as it was.
        if (TextUtils.isEmpty(imagePath) || !new File(imagePath).exists()) return;

        TrusperUtils.showEmptyProgress(getContext());
        HashMap<String, String> idMap = new HashMap<>();
        // The upload sends channelId under "vi", and the file goes as a single multipart part
        // named "data".
        idMap.put("vi", String.valueOf(channelId));

        List<MultipartBody.Part> multipartBodyParts = new ArrayList<>();
        File file = new File(imagePath);
        multipartBodyParts.add(MultipartBody.Part.createFormData("data", file.getName(), RequestBody.create(MediaType.parse(Constants.UPLOAD_IMAGE_CONTENTTYPE), file)));

        ApiFactory.getTeaDoctorApi().createChannelFile(idMap, multipartBodyParts).enqueue(new BasicHeyDoctorHttpResultResponseCallback((BasicActivity) getActivity(), () -> uploadImage(imagePath)) {

            @Override
            public void onSucceed(HttpResponseResult result, Object resultObj) {
                if (resultObj instanceof TeaDocFileInfo) {
                    TeaDocFileInfo fileInfo = (TeaDocFileInfo) resultObj;
                    // The returned file id is stored and send runs again; since the id is now
                    // positive, this second pass posts the message.
                    attachedImageId = fileInfo.getI();
                    send();
                }
            }

            @Override
            public void onFailed(HttpResponseResult result, Object resultObj) {
                super.onFailed(result, resultObj);

                // The dialog is skipped when handled401 is set by the base callback. Progress is
                // dismissed here because this callback's onFinish only calls super, while on
                // success sendMessage's onFinish clears it.
                if (!handled401) {
                    TrusperUtils.showApiFailedDialog(getContext(), "Upload photo failed.", result);
                }

                TrusperUtils.dismissProgress();
            }

            @Override
            public void onFinish(HttpResponseResult result, Object resultObj) {
                super.onFinish(result, resultObj);
            }
        });
    }

    /**
     * The preview and the attach button replace each other, so only one image can be attached at a
     * time.
     */
    private void showAttachedLayout(boolean show) {
        if (show) {
            attachedLayout.setVisibility(View.VISIBLE);
            attachButton.setVisibility(View.GONE);
        } else {
            attachedLayout.setVisibility(View.GONE);
            attachButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Posts {"fd": answers} to the feedback id and its channelItemId. On success the returned
     * feedback is stored on the item, that row is refreshed and page 0 is reloaded. On failure a
     * toast is shown unless handled401 is set.
     */
    public void sendFeedback(TeaDocChannelFeedbackData teaDocChannelFeedbackData, TeaDocChannelItemData teaDocChannelItemData) {
        if (channelId <= 0 || teaDocChannelFeedbackData == null) return;
        TrusperUtils.showEmptyProgress(getContext());

        JSONObject object = new JSONObject();
        JSONObject answerObject = teaDocChannelFeedbackData.getAnswerJSON();

        try {
            object.put("fd", answerObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        int feedbackId = teaDocChannelFeedbackData.getI();
        int itemId = teaDocChannelFeedbackData.channelItemId;

        RequestBody requestBody = ApiServiceHelper.createJsonBody(object.toString());

        ApiFactory.getTeaDoctorApi().submitChannelFeedback(String.valueOf(feedbackId), String.valueOf(itemId), requestBody).enqueue(new BasicHeyDoctorHttpResultResponseCallback((BasicActivity) getActivity(), () -> sendFeedback(teaDocChannelFeedbackData, teaDocChannelItemData)) {

            @Override
            public void onSucceed(HttpResponseResult result, Object resultObj) {
                TrusperUtils.showToast("Submit succeed.");

                if (resultObj instanceof TeaDocChannelFeedbackData) {
                    TeaDocChannelFeedbackData data = (TeaDocChannelFeedbackData) resultObj;
                    if (teaDocChannelItemData != null) {
                        teaDocChannelItemData.setFd(data);
                        adapter.notifyItemChanged(teaDocChannelItemData);
                    }
                }

                getMessages();
            }

            @Override
            public void onFailed(HttpResponseResult result, Object resultObj) {
                super.onFailed(result, resultObj);

                if (!handled401) {
                    TrusperUtils.showToast("Submit failed, please try again later.");
                }
            }

            @Override
            public void onFinish(HttpResponseResult result, Object resultObj) {
                swipeRefreshLayout.setRefreshing(false);
                TrusperUtils.dismissProgress();
            }
        });
    }

}
