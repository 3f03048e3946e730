/*
 * Debug screen that searches messages through a debug API and lists the results, filtered by
 * message type, group and owner and sorted by a chosen order. initView builds a label, a search
 * field and a pull-to-load-more list, then moves that layout out of the scroll view. setEvent
 * makes the label and a title-bar long press open a filter popup, and makes the search key and
 * pull-down call refresh() and load-more call searchMessages(). The filter fields and the sortKey
 * paging cursor are shared: refresh clears the list and cursor, and searchMessages sends the
 * current fields and appends a page. Each page saves the last item's sort key so the next call
 * continues after it.
 */
package com.syvemex.truspertips.debug;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvemex.truspertips.ChajiApplication;
import com.syvemex.truspertips.activity.chat.PostDetailActivity;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.adpater.delegate.BasicCommonAdapter;
import com.syvemex.truspertips.adpater.delegate.SimpleVHDelegate;
import com.syvemex.truspertips.adpater.delegate.vhd.InspirePostVHDGroup;
import com.syvemex.truspertips.adpater.delegate.vhd.RxTipOfTheDayVHD;
import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.api.netbean.tip.ThreadData;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.callback.BasicHttpResultResponseCallback;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.LoginRunnable;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.widget.EditTextDel;
import com.syvemex.truspertips.widget.basic.BasicTextView;
import com.syvemex.truspertips.widget.popupWindows.BasicPopup;
import com.syvemex.truspertips.widget.recycler.PullLoadMoreRecyclerView;
import com.syvemex.truspertips.widget.recycler.decoration.RecyclerViewItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DebugSearchPostsFragment extends DebugToolBaseFragment {
    public static final String MESSAGE_TYPE_TIP = "t";
    public final static String MESSAGE_TYPE_HELP_OUT = "h";
    /**
     * Kept as a constant only; none of the filter buttons sets this type.
     */
    @Deprecated
    public final static String MESSAGE_TYPE_GROUP_POST = "gp";
    protected BasicCommonAdapter adapter;

    protected EditTextDel editTV;
    protected TextView label;
    protected PullLoadMoreRecyclerView pullLoadMoreRecyclerView;
    protected RecyclerView recyclerView;

    /**
     * The adapter is built over this same list, so the search callback appends to it directly and
     * then only notifies the adapter.
     */
    protected List data = new ArrayList<>();//MessageData for tips, ThreadData for posts

    /**
     * Paging cursor sent as "a"; empty means the first page, and after each non-empty page it
     * holds the last message's sort key.
     */
    protected String sortKey;
    protected String orderKey;//"i" sorts by ID, empty uses the default order
    /**
     * Defaults to the FaceRx group from app config, but it is only sent when the type filter is
     * the help-out type.
     */
    protected long groupId = AppConfigHelper.getFaceRxGroupId();
    /**
     * Empty means no type filter; otherwise MESSAGE_TYPE_TIP or MESSAGE_TYPE_HELP_OUT, sent as
     * "fmt".
     */
    protected String filterMessageType = "";
    /**
     * Zero or less means no owner filter; a positive value is sent as "foi".
     */
    protected long userId = 0L;

    @Override
    protected void initView() {
        super.initView();

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup
                .LayoutParams.WRAP_CONTENT);
        // Shows the active filters (see updateLabel), and tapping it opens the filter popup.
        label = new BasicTextView(getContext());
        label.setTextSize(16);
        buttonLayout.addView(label, params);

        editTV = new EditTextDel(getContext());
        editTV.setHintText("Search tip, post, etc.");
        editTV.setSingleLine();
        // The search key on the keyboard is handled in setEvent and runs refresh().
        editTV.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        buttonLayout.addView(editTV, params);


        // The list takes full height in the vertical layout, below the label and the search field.
        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        pullLoadMoreRecyclerView = new PullLoadMoreRecyclerView(getContext());
        recyclerView = pullLoadMoreRecyclerView.getRecyclerView();
        buttonLayout.addView(pullLoadMoreRecyclerView, params);

        // Clearing the scroll view first detaches buttonLayout from it, since Android refuses to
        // add a view that still has a parent. The layout is then put straight into the scroll
        // view's place, using its params or full-size FrameLayout params if it had none. If the
        // scroll view has no parent, nothing moves.
        ViewGroup.LayoutParams layoutParams = scrollView.getLayoutParams();
        ViewGroup parent = (ViewGroup) scrollView.getParent();
        if (parent != null) {
            scrollView.removeAllViews();
            parent.removeAllViews();

            if (layoutParams == null) {
                layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
                        .MATCH_PARENT);
            }
            parent.addView(buttonLayout, layoutParams);

            rootView = buttonLayout;
        }

        //RecyclerView
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Spacing of 10dp between rows, converted to pixels for this screen's density.
        recyclerView.addItemDecoration(new RecyclerViewItemDecoration(TrusperUtils.dip2px(getContext(), 10)));

        adapter = new BasicCommonAdapter(getContext(), data);
        // Tip results stay as MessageData and use the tip-of-the-day holder, stretched to full
        // width.
        adapter.register(MessageData.class, new SimpleVHDelegate() {
            @Override
            public BasicViewHolder createItemViewHolder(ViewGroup parent) {
                return new RxTipOfTheDayVHD.SimpleRxTipViewHolder(parent.getContext()) {
                    @Override
                    public void initView(View view) {
                        super.initView(view);

                        fixFullWidth();
                    }
                };
            }
        });
        // Non-tip results are wrapped in ThreadData and use the post summary delegate.
        adapter.register(ThreadData.class, new InspirePostVHDGroup.PostSummaryVHD());
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void setEvent() {
        super.setEvent();

        label.setOnClickListener(view -> {
            showFilerPopup(view);
        });
        // Long press on the debug title bar opens the same popup; returning true consumes the
        // press.
        setDebugTitleBarLongClick(view -> {
            showFilerPopup(view);
            return true;
        });


        // Pull-down starts again from the first page, while load-more reuses sortKey to fetch the
        // page after the last one shown.
        pullLoadMoreRecyclerView.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.PullLoadMoreListener() {
            @Override
            public void onRefresh() {
                refresh();
            }

            @Override
            public void onLoadMore() {
                searchMessages();
            }
        });


        adapter.setOnItemClickLitener((view, position) -> {
            // Ignores positions outside the list, such as a tap arriving while the list is being
            // cleared.
            if (position < 0 || position >= data.size()) {
                return;
            }

            Object o = data.get(position);
            // This local name hides the data field; any item that is neither type leaves it null
            // and the tap does nothing.
            MessageData data = null;
            if (o instanceof MessageData) {
                data = (MessageData) o;
            } else if (o instanceof ThreadData) {
                data = ((ThreadData) o).getMessageData();
            }

            if (data != null) {
                // Tips open in the tip viewer; every other message type opens the post detail
                // screen by message ID.
                if (MESSAGE_TYPE_TIP.equalsIgnoreCase(data.getMeassgesType())) {
                    IntentManager.Tip.view(getContext(), data, "", getFragment(), 0);
                } else {
                    startActivity(new Intent(getContext(), PostDetailActivity.class).putExtra(Constants
                            .HELPOUTID, data.getMessageID()));
                }
            }
        });

        editTV.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    refresh();
                    hideSoftKeyboard();
                    return true;
                }
                // Other editor actions return false so the field keeps its default handling.
                return false;
            }
        });

    }

    @Override
    protected void initData() {
        super.initData();

        setTitle("Search Messages");

        Bundle bundle = getArguments();
        if (bundle != null) {
            // Each positive argument sets its field and calls refresh at once. A group ID also
            // forces the help-out type, so the search is limited to that group's posts.
            long userId = bundle.getLong(Constants.INTENT_USER_ID, 0);
            if (userId > 0) {
                this.userId = userId;
                refresh();
            }

            long groupId = bundle.getLong(Constants.INTENT_GROUP_ID, 0);
            if (groupId > 0) {
                this.groupId = groupId;
                this.filterMessageType = MESSAGE_TYPE_HELP_OUT;
                refresh();
            }

        }
    }

    public void refresh() {
        // Clearing the cursor makes the next request omit "a", so results start from the first
        // page.
        sortKey = "";
        adapter.clear();
        adapter.notifyDataSetChanged();

        // The progress shown here is dismissed in onFinish of the search callback.
        TrusperUtils.showEmptyProgress(getContext());
        searchMessages();
    }

    protected void updateLabel() {
        String text;
        // Any non-empty type other than the tip type falls into the group branch. For example,
        // type "h", groupId 123 (not FaceRx), userId 5 and orderKey "i" give "Filter by group post
        // in Group 123 , owned by userId 5 , sort by ID".
        if (TextUtils.isEmpty(filterMessageType)) {
            text = "No tip/post filters";
        } else if (MESSAGE_TYPE_TIP.equalsIgnoreCase(filterMessageType)) {
            text = "Filter by tip";
        } else {
            if (groupId > 0) {
                text = "Filter by group post in Group " + groupId;
                if (groupId == AppConfigHelper.getFaceRxGroupId()) {
                    text += "(FaceRx Group)";
                }
            } else {
                text = "Filter by group/post";
            }
        }

        if (userId > 0) {
            text += " , owned by userId " + userId;
        }

        if ("i".equalsIgnoreCase(orderKey)) {
            text += " , sort by ID";
        }
        label.setText(text);
    }

    protected void searchMessages() {
        updateLabel();

        Map<String, String> params = new HashMap<>();
        // The query is always sent, even when empty, so the filters alone can drive a search.
        params.put("q", editTV.getText().toString().trim());

        if (!TextUtils.isEmpty(filterMessageType)) {
            params.put("fmt", filterMessageType);
        }

        // The group ID goes out only with the help-out type and a positive ID, so "No group"
        // (groupId 0) searches posts in all groups.
        if (MESSAGE_TYPE_HELP_OUT.equalsIgnoreCase(filterMessageType) && groupId > 0) {
            params.put("fgi", String.valueOf(groupId));
        }

        if (userId > 0) {
            params.put("foi", String.valueOf(userId));
        }
        if (!TextUtils.isEmpty(orderKey)) {
            params.put("k", orderKey);
        }
        // For example, after refresh with text "abc" and the tip filter, the request is q=abc,
        // fmt=t, n=pageSize, with no "a" key.
        params.put("n", String.valueOf(pageSize));
        if (!TextUtils.isEmpty(sortKey)) {
            params.put("a", sortKey);
        }

        DebugApiService debugApiService = ApiFactory.getTeapotApi(DebugApiService.class);
        debugApiService.searchMessage(params).enqueue(new BasicHttpResultResponseCallback(getFragment()) {
            @Override
            public void onSucceed(HttpResponseResult result, Object response) {
                super.onSucceed(result, response);

                // A response that is not a list adds nothing, but onFinish still clears the
                // progress and loading state.
                if (!(response instanceof List)) {
                    return;
                }
                List<MessageData> data = (List<MessageData>) response;
                // An empty page leaves sortKey and the has-more flag unchanged.
                if (data != null && !data.isEmpty()) {
                    //Remember the last message's sort key to load the next page
                    DebugSearchPostsFragment.this.sortKey = data.get(data.size() - 1).getSortKey();

                    // Tips are stored raw; other types are wrapped in ThreadData so the adapter
                    // picks the post delegate for them.
                    for (MessageData aData : data) {
                        if (MESSAGE_TYPE_TIP.equalsIgnoreCase(aData.getMeassgesType())) {
                            DebugSearchPostsFragment.this.data.add(aData);
                        } else {
                            ThreadData newData = new ThreadData();
                            newData.setMessageData(aData);
                            DebugSearchPostsFragment.this.data.add(newData);
                        }
                    }
                    adapter.notifyDataSetChanged();

                    // A full page means more may follow: with a page size of 20, 20 results keep
                    // load-more on, while 7 turn it off.
                    pullLoadMoreRecyclerView.setHasMore(data.size() >= pageSize);
                }
            }

            @Override
            public void onFinish(HttpResponseResult result, Object response) {
                super.onFinish(result, response);

                // Ends the spinner shown by refresh and the pull or load-more animation started by
                // the list.
                TrusperUtils.dismissProgress();
                pullLoadMoreRecyclerView.setPullLoadMoreCompleted();
            }
        });
    }

    /**
     * Each button changes one filter field, then calls refresh and closes the popup; the
     * invalid-input paths keep it open.
     */
    protected void showFilerPopup(View view) {
        new BasicPopup(getActivity()) {
            @Override
            protected void initWidget() {
                super.initWidget();

                createButton("Filter by tip", view -> {
                    filterMessageType = MESSAGE_TYPE_TIP;
                    refresh();
                    dismiss();
                }, contentLayout);


                createButton("Filter by (group)post", view -> {
                    // The help-out type is set before the dialog is answered, so even closing the
                    // dialog leaves this type set for the next search.
                    filterMessageType = MESSAGE_TYPE_HELP_OUT;
                    DebugTools.showInputDialog(DebugSearchPostsFragment.this.getContext(), "In a Group?",
                            "Filter by group post?", "GroupId",
                            String.valueOf(AppConfigHelper.getFaceRxGroupId()), "Yes", "No group", new
                            LoginRunnable() {
                        @Override
                        public void run() {
                            super.run();

                            if (obj instanceof String) {
                                String strGroupId = ((String) obj).trim();
                                long tempGroupId;
                                try {
                                    tempGroupId = Long.parseLong(strGroupId);
                                } catch (NumberFormatException e) {
                                    // Text that is not a number becomes 0 and takes the same
                                    // "Invalid group id." path as a zero or negative ID.
                                    tempGroupId = 0;
                                }
                                if (tempGroupId > 0) {
                                    groupId = tempGroupId;
                                    refresh();
                                    dismiss();
                                } else {
                                    TrusperUtils.showToast("Invalid group id.");
                                }
                            }
                        }
                    }, new LoginRunnable() {
                        @Override
                        public void run() {
                            // "No group" clears the group but keeps the help-out type, so the
                            // search covers posts in any group.
                            groupId = 0;
                            refresh();
                            dismiss();
                        }
                    }).show();
                }, contentLayout);


                createButton("Filter by user", view -> {
                    DebugTools.showInputDialog(DebugSearchPostsFragment.this.getContext(), "Search User's message?",
                            "Filter by user Id?",
                            "userId", String.valueOf(userId > 0 ? userId : TrusperUtils.getUserData
                            (ChajiApplication.getInstance()).getUserId()), "Yes", "No User",
                            new LoginRunnable() {
                                @Override
                                public void run() {
                                    super.run();

                                    if (obj instanceof String) {
                                        String strId = ((String) obj).trim();
                                        long userId;
                                        try {
                                            // Non-numeric input becomes 0 and is rejected with a
                                            // toast, leaving userId unchanged.
                                            userId = Long.parseLong(strId);
                                        } catch (NumberFormatException e) {
                                            userId = 0;
                                        }
                                        if (userId > 0) {
                                            DebugSearchPostsFragment.this.userId = userId;
                                            refresh();
                                            dismiss();
                                        } else {
                                            TrusperUtils.showToast("Invalid user id.");
                                        }
                                    }
                                }
                            }, new LoginRunnable() {
                        @Override
                        public void run() {
                            // "No User" drops only the owner filter; the type, group and sort stay
                            // as they were.
                            userId = 0;
                            refresh();
                            dismiss();
                        }
                    }).show();
                }, contentLayout);


                createButton("No Filters", view -> {
                    // Clears the type and owner filters but leaves groupId and orderKey; groupId
                    // has no effect until the help-out type is chosen again.
                    filterMessageType = "";
                    userId = 0;
                    refresh();
                    dismiss();
                }, contentLayout);


                createButton("Sort by ID", view -> {
                    // Sends "k"="i" on every request until "Sort by default" clears it.
                    orderKey = "i";
                    refresh();
                    dismiss();
                }, contentLayout);


                createButton("Sort by default", view -> {
                    // An empty order key is left out of the request, so the server's default order
                    // applies.
                    orderKey = "";
                    refresh();
                    dismiss();
                }, contentLayout);
            }
        }.show(view);
    }
}
