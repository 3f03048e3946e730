/*
 * Shows a chat thread with a doctor service and keeps it current. While the screen is visible, a
 * self-rescheduling runnable polls for newer messages every 30 seconds. Pulling down loads an
 * older page, and pressing Enter sends the typed text. Every path writes into one shared list that
 * the adapter and view-holder group also hold, kept in ascending id order. Any request that
 * returns 401 stops polling, clears the stored token and shows a login popup. setEvent and
 * initData use the views that initView looks up, so initView has to run before them.
 */
package com.syvemex.truspertips.fragment.enurse;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.delegate.BasicCommonAdapter;
import com.syvemex.truspertips.adpater.delegate.vhd.HeyDoctorChatDetailItemVHDGroup;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.model.heydoc.HeyDocMessage;
import com.syvemex.truspertips.model.heydoc.HeyDocUser;
import com.syvemex.truspertips.model.marketplace.Prescription;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.ApiServiceHelper;
import com.syvemex.truspertips.network.api.HeyDoctorApiService;
import com.syvemex.truspertips.network.callback.BasicHttpResultResponseCallback;
import com.syvemex.truspertips.storage.TaUserPreference;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.vm.PrescriptionListViewModel;
import com.syvemex.truspertips.vm.SingleViewModelProviders;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class HeyDocChatDetailFragment extends BasicFragment {

    private static final int REQUEST_CODE_LOGIN = 100;

    /**
     * Seconds between polls, multiplied by 1000 because postDelayed takes milliseconds, so 30
     * becomes 30000 ms.
     */
    private static final int TIME_INTERVAL = 30;

    private RecyclerView recyclerView;

    /**
     * Holds HeyDocMessage items in ascending id order. Polls insert by id, older pages are
     * prepended and sent messages are appended. The same instance is handed to the adapter and the
     * view-holder group, so it is changed in place and never replaced.
     */
    private List data = new ArrayList<>();

    /**
     * Highest id returned by any poll. It stays null until the first successful poll and is at
     * least 0 after it, and it is used as the "after" cursor.
     */
    private Integer lastFetchedId;

    private BasicCommonAdapter adapter;

    private EditText inputTextView;

    private SwipeRefreshLayout swipeRefreshLayout;

    private Handler handler = new Handler();

    /**
     * The next run is scheduled before the fetch starts, so polling continues every interval even
     * when a request fails.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            handler.postDelayed(this, TIME_INTERVAL * 1000);
            getMessages();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_chat_hey_doctor_detail, container, false);
        return rootView;
    }

    @Override
    protected void initView() {
        inputTextView = (EditText) findViewById(R.id.input_edit);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.musely_green),
                getResources().getColor(R.color.red),
                getResources().getColor(R.color.orange),
                getResources().getColor(R.color.yellow));
        // The integer division gives 24, so the spinner stops 24 dp from the top.
        swipeRefreshLayout.setProgressViewOffset(false, 0,
                TrusperUtils.dip2px(getContext(), 96 / 4));

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setItemAnimator(null);

        adapter = new BasicCommonAdapter(getContext(), data);
        // The user comes from the "heyDocUser" argument and falls back to the stored user when
        // there are no arguments or that entry is absent.
        HeyDocUser heyDocUser = null;
        Bundle bundle = getArguments();
        if (bundle != null) {
            heyDocUser = (HeyDocUser) bundle.getSerializable("heyDocUser");
        }
        if (heyDocUser == null) {
            heyDocUser = TaUserPreference.getInstance(getContext()).getHeyDoctorUser();
        }
        HeyDoctorChatDetailItemVHDGroup vhdGroup = new HeyDoctorChatDetailItemVHDGroup(heyDocUser);
        adapter.register(HeyDocMessage.class,
                vhdGroup);
        vhdGroup.setObj(this);
        vhdGroup.setData(data);
        recyclerView.setAdapter(adapter);
        // Resizing the window for the keyboard shrinks the list's bottom, which the layout
        // listener in setEvent treats as the signal to scroll to the newest message.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        );
    }

    @Override
    protected void initData() {
        setTitle("Messages");
        TrusperUtils.showEmptyProgress(getContext());
        // The spinner and progress stay up until the first poll, posted in onStart, reaches
        // onFinish.
        swipeRefreshLayout.setRefreshing(true);

        PrescriptionListViewModel model = SingleViewModelProviders.of(this).get(PrescriptionListViewModel.class);
        MutableLiveData<Prescription> liveData = model.getLatestLiveData();
        Prescription prescription = null;
        if (liveData != null) {
            prescription = liveData.getValue();
        }
        // The input is hidden only if the view model already holds a latest prescription whose
        // status is REJECTED in any letter case.
        if (prescription != null && "REJECTED".equalsIgnoreCase(prescription.getStatus())) {
            inputTextView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setEvent() {
        setupHideKeyboardOnTouchListener(getActivity().getWindow().getDecorView().findViewById(android.R.id.content), new EditText[]{inputTextView});
        inputTextView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Only the release of Enter sends. Empty text sends nothing, but that release is
                // still consumed.
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == MotionEvent.ACTION_UP)) {
                    String content = inputTextView.getText().toString();
                    if (!TextUtils.isEmpty(content)) {
                        sendMessage(content);
                        inputTextView.setText("");
                    }
                    return true;
                }
                return false;
            }
        });
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getPastMessages();
            }
        });
        // Returning false hides the keyboard on finger lift without taking the touch, so scrolling
        // still works.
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
                // A bottom edge that rises by more than 200 px is taken as the keyboard opening,
                // for example 1800 to 1000 is 800. The scroll is posted so that it runs after this
                // layout pass.
                if ((oldBottom != 0 && bottom != 0) && (oldBottom - bottom > 200)) {
                    if (!data.isEmpty()) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                recyclerView.scrollToPosition(data.size() - 1);
                            }
                        });
                    }
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Removing before posting keeps a single polling chain when onStart runs again without an
        // onStop in between.
        handler.removeCallbacks(refreshRunnable);
        handler.post(refreshRunnable);
    }

    @Override
    public void onStop() {
        // Polling stops while the screen is not visible, and onStart restarts it.
        handler.removeCallbacks(refreshRunnable);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(refreshRunnable);
        super.onDestroy();
    }

    /**
     * Asks for up to 10 messages newer than a cursor and merges them into data without duplicates,
     * then moves the cursor to the highest id received.
     */
    protected void getMessages() {
        Map<String, String> queryMap = new HashMap<>();
        queryMap.put("limit", String.valueOf(10));
        // The newest polled id is used; without one, the last element is taken as the newest, so
        // data must stay sorted by ascending id.
        if (lastFetchedId != null) {
            queryMap.put("after", String.valueOf(lastFetchedId));
        } else if (data.size() > 0) {
            HeyDocMessage message = (HeyDocMessage) data.get(data.size() - 1);
            queryMap.put("after", String.valueOf(message.getId()));
        }
        ApiFactory.getHeyDoctorApi(HeyDoctorApiService.class).getMessages(queryMap).enqueue(new BasicHttpResultResponseCallback(getActivity()) {
            @Override
            public void onSucceed(HttpResponseResult responseResult, Object result) {
                if (result instanceof List) {
                    List<HeyDocMessage> messages = (List<HeyDocMessage>) result;
                    // The first result is taken in the order the server returns it, which becomes
                    // the base order for later merges.
                    if (data.isEmpty()) {
                        data.clear();
                        data.addAll(messages);

                    } else {
                        // A poll and a send can both deliver the same message, so a message whose
                        // id is already held is dropped; others are inserted in ascending id order.
                        for (int i = 0; i < messages.size(); i++) {
                            HeyDocMessage message = messages.get(i);
                            // The scan moves backward past larger ids. Example: data ids [3,5,8]
                            // and incoming 6: pos goes 3 to 2, stops at 5, and 6 is inserted at 2,
                            // giving [3,5,6,8]. Incoming 5 stops beside the existing 5 and is
                            // skipped.
                            int pos = data.size();
                            while (pos > 0 && ((HeyDocMessage) data.get(pos - 1)).getId() > message.getId()) {
                                pos--;
                            }
                            if (pos == 0 || ((HeyDocMessage) data.get(pos - 1)).getId() != message.getId()) {
                                data.add(pos, message);
                            }
                        }
                    }
                    // A poll that found nothing still sets the mark, so a message sent later
                    // does not become the point that the next poll starts after.
                    if (lastFetchedId == null) {
                        lastFetchedId = 0;
                    }
                    for (int i = 0; i < messages.size(); i++) {
                        int id = messages.get(i).getId();
                        if (id > lastFetchedId) {
                            lastFetchedId = id;
                        }
                    }
                    // A full refresh is used because items may have been inserted at any position.
                    adapter.notifyDataSetChanged();
                    if (data.size() > 0) {
                        recyclerView.scrollToPosition(data.size() - 1);
                    }
                }
            }

            @Override
            public void onFailed(HttpResponseResult responseResult, Object failed) {
                super.onFailed(responseResult, failed);
                handleTokenExpiredResult(responseResult);
            }

            @Override
            public void onFinish(HttpResponseResult responseResult, Object result) {
                // Clears both the pull-to-refresh spinner and the initial progress, whatever the
                // outcome.
                swipeRefreshLayout.setRefreshing(false);
                TrusperUtils.dismissProgress();
            }
        });
    }

    /**
     * Loads up to 10 messages older than the oldest one held. With empty data no "before" is sent,
     * so it fetches whatever the server returns without a cursor.
     */
    protected void getPastMessages() {
        Map<String, String> queryMap = new HashMap<>();
        queryMap.put("limit", String.valueOf(10));
        if (data.size() > 0) {
            HeyDocMessage message = (HeyDocMessage) data.get(0);
            queryMap.put("before", String.valueOf(message.getId()));
        }
        ApiFactory.getHeyDoctorApi(HeyDoctorApiService.class).getMessages(queryMap).enqueue(new BasicHttpResultResponseCallback(getActivity()) {
            @Override
            public void onSucceed(HttpResponseResult responseResult, Object result) {
                if (result instanceof List) {
                    List<HeyDocMessage> messages = (List<HeyDocMessage>) result;
                    if (messages.size() > 0) {
                        // The page is prepended as received, so data stays sorted only if the page
                        // is ascending and entirely older than the current first item.
                        data.addAll(0, messages);
                        adapter.notifyDataSetChanged();
                    }
                    // A page shorter than the limit means nothing older remains, so
                    // pull-to-refresh is turned off. For example, 7 results turn it off and 10
                    // leave it on.
                    swipeRefreshLayout.setEnabled(messages.size() >= 10);
                }
            }

            @Override
            public void onFailed(HttpResponseResult responseResult, Object failed) {
                super.onFailed(responseResult, failed);
                handleTokenExpiredResult(responseResult);
            }

            @Override
            public void onFinish(HttpResponseResult responseResult, Object result) {
                swipeRefreshLayout.setRefreshing(false);
                TrusperUtils.dismissProgress();
            }
        });
    }

    protected void sendMessage(String content) {
        JSONObject jsonObject = new JSONObject();
        try {
            // The request body is the JSON object {"body": content}. If put fails, the exception
            // is only printed and an empty object is sent.
            jsonObject.put("body", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = ApiServiceHelper.createJsonBody(jsonObject.toString());
        ApiFactory.getHeyDoctorApi(HeyDoctorApiService.class).sendMessage(body).enqueue(new BasicHttpResultResponseCallback(getActivity()) {
            @Override
            public void onSucceed(HttpResponseResult responseResult, Object result) {
                if (result instanceof HeyDocMessage) {
                    HeyDocMessage message = (HeyDocMessage) result;
                    // The sent message is appended without an id check; a poll arriving later
                    // skips it because its id is already held.
                    data.add(message);
                    // The full refresh already redraws the list, and the insert notice then marks
                    // the new last row.
                    adapter.notifyDataSetChanged();
                    adapter.notifyItemInserted(data.size() - 1);
                    recyclerView.scrollToPosition(data.size() - 1);
                }
            }

            @Override
            public void onFailed(HttpResponseResult responseResult, Object failed) {
                super.onFailed(responseResult, failed);
                handleTokenExpiredResult(responseResult);
            }

            @Override
            public void onFinish(HttpResponseResult responseResult, Object result) {
                swipeRefreshLayout.setRefreshing(false);
                TrusperUtils.dismissProgress();
            }
        });
    }

    /**
     * Reacts only to a 401. The token is cleared before the popup, so the next request is
     * unauthenticated until login succeeds. If the activity is not a BasicActivity, no popup
     * appears and polling stays stopped.
     */
    protected void handleTokenExpiredResult(HttpResponseResult responseResult) {
        if (responseResult != null && responseResult.resultCode == 401) {
            handler.removeCallbacks(refreshRunnable);
            TaUserPreference.getInstance(getContext()).setHeyDoctorToken("");
            if (getActivity() instanceof BasicActivity) {
                MuselyHelper.showHeyDoctorLoginPopup((BasicActivity) getActivity(), 0, new Runnable() {
                    @Override
                    public void run() {
                        // After a successful login polling restarts, and removing callbacks first
                        // prevents a duplicate chain.
                        handler.removeCallbacks(refreshRunnable);
                        handler.post(refreshRunnable);
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        // This second callback closes the screen.
                        finishInstantly();
                    }
                });
            }
        }
    }

    /**
     * Sends a read mark for one message id. Beyond the base callback's handling the response is
     * not used, and no refresh or state change follows.
     */
    protected void markMessageRead(int messageId) {
        ApiFactory.getHeyDoctorApi(HeyDoctorApiService.class).markMessageAsRead(messageId).enqueue(new BasicHttpResultResponseCallback(getActivity()) {
            @Override
            public void onSucceed(HttpResponseResult responseResult, Object result) {
                super.onSucceed(responseResult, result);
            }
        });
    }
}
