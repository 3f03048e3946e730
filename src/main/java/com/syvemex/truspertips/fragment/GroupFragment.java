/*
 * Shows the user's groups in a paged list with pull-to-refresh, a search box and a create-group
 * button, all held in a header row above the list. Pages are requested through UserSafetyService,
 * and its Handler callback merges each result into groupDataList, which the adapter displays. The
 * callback also decides whether more pages exist. The first load waits until the view is built and
 * the fragment has been reported visible. Refreshing, searching and returning from a child screen
 * reuse the same request path, and the isRefresh and searchKeyWord flags tell it what to do.
 */
package com.syvemex.truspertips.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.group.GroupCreateActivity;
import com.syvemex.truspertips.activity.group.GroupProfileActivity;
import com.syvemex.truspertips.adpater.decoration.GroupListItemDecoration;
import com.syvemex.truspertips.adpater.profile.GroupAdapter;
import com.syvemex.truspertips.api.netbean.group.GroupData;
import com.syvemex.truspertips.business.user.UserSafetyService;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.widget.recycler.exRecycler.AdvancedAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupFragment extends BasicFragment implements View.OnClickListener {

    protected RecyclerView recycler;
    private View view;
    private SwipeRefreshLayout swipe;
    protected List<GroupData> groupDataList;
    protected GroupAdapter adapter;
    protected GroupListItemDecoration decoration;
    private LinearLayoutManager layoutManager;
    private View headerView;
    private View btnCreateGroup;
    private View groupSearch;
    private View searchLayout;
    private View clearButton;
    private EditText searchEdit;
    private View layoutCreateGroupHint;
    /**
     * Set by the response handler when the last page came back with fewer than 15 items; while
     * true, scrolling to the bottom requests nothing more.
     */
    protected boolean isEnd;
    /**
     * Keyword of the active search; null or empty means paging continues through the user's own
     * groups rather than search results.
     */
    private String searchKeyWord;
    /**
     * Makes the next request start from the first page and makes the response replace the list
     * instead of appending to it.
     */
    protected boolean isRefresh;
    /**
     * Guards against a second load-more request; reset by any message the handler receives,
     * successful or not.
     */
    private boolean isLoadingMore;
    protected UserSafetyService userGroupsService;

    /**
     * Set only by setUserVisibleHint; loadData proceeds only when this and initOver are both true,
     * so whichever becomes true last triggers the first load.
     */
    private boolean isVisible;//当前Fragment是否可见
    private boolean hasLoadedOnce;// 是否有加载过 数据
    private boolean initOver;//是否初始化完毕

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_friend, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Kept for the findViewById calls in initView, for moving focus away from the search box
        // and for the keyboard window token.
        this.view = view;
        initViewEvent();
        initOver = true;
        loadData();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // hasLoadedOnce stops later visibility changes from reloading the list that is already
        // shown.
        if (isVisibleToUser && !hasLoadedOnce) {
            isVisible = true;
            loadData();
        }
    }

    @Override
    protected void initView() {
        // The header row is inflated separately and added to the adapter, so its controls are
        // looked up in headerView, not in the fragment layout. initData and setEvent need these
        // views, so this must run before them.
        swipe = view.findViewById(R.id.swipe);
        recycler = view.findViewById(R.id.recycler);
        headerView = View.inflate(getActivity(), R.layout.group_list_header, null);
        btnCreateGroup = headerView.findViewById(R.id.btnCreateGroup);
        groupSearch = headerView.findViewById(R.id.groupSearch);
        searchLayout = headerView.findViewById(R.id.search_layout);
        clearButton = headerView.findViewById(R.id.clear_image);
        searchEdit = headerView.findViewById(R.id.search_editText);
        layoutCreateGroupHint = headerView.findViewById(R.id.layoutCreateGroupHint);
    }

    @Override
    protected void initData() {
        groupDataList = new ArrayList<>();
        adapter = new GroupAdapter(groupDataList);
        // The detached header has no parent to supply layout params, so full width is set here.
        ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        headerView.setLayoutParams(param);
        adapter.addHeaderView(headerView);
        layoutManager = new LinearLayoutManager(getActivity());
        recycler.setHasFixedSize(true);
        recycler.setLayoutManager(layoutManager);
        // Spacing of 10 dp is converted to pixels for the item decoration.
        decoration = new GroupListItemDecoration(this.getActivity(), TrusperUtils.dip2px(this.getActivity(), 10.0F), true);
        recycler.addItemDecoration(decoration);
        recycler.setAdapter(adapter);
        userGroupsService = new UserSafetyService(new Handler() {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                // Cleared before the status check, so a failed request still lets scrolling try
                // again.
                isLoadingMore = false;
                if (msg.what == Constants.RESPONSE_SUCCESS) {
                    // On refresh, old rows are dropped only once the new first page has arrived,
                    // so the list is not blank while the request is in flight.
                    if (isRefresh) {
                        groupDataList.clear();
                        isRefresh = false;
                    }
                    if (userGroupsService.groupDataList != null) {
                        groupDataList.addAll(userGroupsService.groupDataList);
                        adapter.notifyDataSetChanged();
                        // 15 matches the page size sent as "n"; for example, a page of 12 groups
                        // marks the end, while a full page of 15 leaves paging open.
                        if (userGroupsService.groupDataList.size() < 15) {
                            isEnd = true;
                        } else {
                            isEnd = false;
                        }
                    }
                    if (groupDataList.size() == 0) {
                        layoutCreateGroupHint.setVisibility(View.VISIBLE);
                    } else {
                        layoutCreateGroupHint.setVisibility(View.GONE);
                    }
                    swipe.setRefreshing(false);
                    // A successful load closes an open search panel; moving focus to the root view
                    // takes it from the search box, whose focus listener then hides the keyboard.
                    if (searchLayout.getVisibility() == View.VISIBLE) {
                        view.setFocusable(true);
                        view.setFocusableInTouchMode(true);
                        view.requestFocus();
                        searchLayout.setVisibility(View.GONE);
                    }
                }
            }
        });
        // The search box starts empty, so its clear button starts hidden; the TextWatcher shows it
        // again once text is typed.
        clearButton.setVisibility(View.GONE);
    }

    @Override
    protected void setEvent() {
        btnCreateGroup.setOnClickListener(this);
        groupSearch.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        swipe.setColorSchemeColors(getResources().getColor(R.color.musely_green), getResources().getColor(R.color.red),
                getResources().getColor(R.color.orange), getResources().getColor(R.color.yellow));
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isRefresh = true;
                // A refresh always returns to the user's own groups and drops any active search
                // keyword.
                searchKeyWord = null;
                getGroupData(false);
            }
        });
        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            int lastVisiblePosition;

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Loads the next page only when scrolling stops on the last completely visible
                // item. The adapter count includes the header, so with 15 groups the trigger
                // position is 15. No request is made while a refresh or another page is loading,
                // or after the last page.
                if (!isRefresh && !isEnd && !isLoadingMore && newState == RecyclerView.SCROLL_STATE_IDLE && lastVisiblePosition == recyclerView.getAdapter().getItemCount() - 1) {
                    isLoadingMore = true;
                    // The spinner doubles as the load-more indicator; the handler stops it on
                    // success.
                    swipe.setRefreshing(true);
                    if (TextUtils.isEmpty(searchKeyWord)) {
                        getGroupData(false);
                    } else {
                        getGroupData(true);
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Recorded on every scroll so that onScrollStateChanged can compare it with the
                // last adapter position when scrolling stops.
                lastVisiblePosition = layoutManager.findLastCompletelyVisibleItemPosition();
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString())) {
                    clearButton.setVisibility(View.GONE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }
        });
        searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showSoftKeyboard();
                } else {
                    hideSoftKeyboard();
                }
            }
        });
        searchEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acts once per Enter press by reacting only to the key release; an empty keyword
                // consumes the key without searching.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                    searchKeyWord = searchEdit.getText().toString();
                    if (TextUtils.isEmpty(searchKeyWord)) {
                        return true;
                    }
                    searchEdit.clearFocus();
                    hideSoftKeyboard();
                    // Emptying the list first means getGroupData sends no "a" cursor, so the
                    // search starts at its first page even though isRefresh is not set.
                    groupDataList.clear();
                    adapter.notifyDataSetChanged();
                    getGroupData(true);
                    return true;
                }
                return false;
            }
        });
        recycler.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch on the list outside the open search panel closes the panel and is
                // consumed, so it does not also scroll or click an item.
                if (searchLayout.getVisibility() == View.VISIBLE && !TrusperUtils.getGlobalVisibleRect(searchLayout).contains((int) event.getX(), (int) event.getY())) {
                    view.setFocusable(true);
                    view.setFocusableInTouchMode(true);
                    view.requestFocus();
                    searchLayout.setVisibility(View.GONE);
                    return true;
                }
                return false;
            }
        });
        adapter.setOnItemClickLitener(new AdvancedAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                GroupData groupData = groupDataList.get(position);
                if (groupData != null) {
                    Intent intent = new Intent(getActivity(), GroupProfileActivity.class);
                    intent.putExtra(Constants.INTENT_GROUP_ID, groupData.getId());
                    // Request code 1000 is shared with group creation, and onActivityResult
                    // reloads the list for both.
                    startActivityForResult(intent, 1000);
                }
            }
        });
    }

    private void loadData() {
        // Runs from both onViewCreated and setUserVisibleHint; only the call made once both
        // conditions hold loads data, and it sets hasLoadedOnce.
        if (!isVisible || !initOver) {
            return;
        } else {
            hasLoadedOnce = true;
        }
        swipe.setRefreshing(true);
        getGroupData(false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnCreateGroup:
                // Creating a group and opening search are both ignored while the search panel is
                // already open.
                if (searchLayout.getVisibility() == View.VISIBLE) {
                    return;
                }
                Map<String, String> map = new HashMap<>();
                map.put("From", "Profile Tab");
                GlobalAnalytics.getInstance().log("CLICK_CREATE_GROUP_BUTTON", map);
                startActivityForResult(new Intent(getActivity(), GroupCreateActivity.class), 1000);
                break;
            case R.id.groupSearch:
                if (searchLayout.getVisibility() == View.VISIBLE) {
                    return;
                }
                searchLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.clear_image:
                // Clearing the text also hides the clear button through the TextWatcher.
                searchEdit.setText("");
                break;
        }
    }

    /**
     * Builds one paged request: "a" is the sort key of the last loaded group and serves as the
     * cursor, omitted on refresh or when nothing is loaded yet; "n" is the page size; and for a
     * search, "q" holds the keyword with spaces replaced, so "tea club" is sent as "tea%20club".
     * The result arrives later through the Handler created in initData.
     */
    protected void getGroupData(boolean search) {
        Map<String, String> map = new HashMap<>();
        if (!isRefresh && groupDataList != null && groupDataList.size() > 0) {
            map.put("a", groupDataList.get(groupDataList.size() - 1).getSortKey());
        }
        map.put("n", "15");
        if (search) {
            map.put("q", searchKeyWord.replaceAll(" ", "%20"));
            userGroupsService.getGroupSearchList(map);
        } else {
            userGroupsService.getMyGroupsList(map);
        }
    }

    @Override
    protected void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the root view's window token, which works whichever view currently holds focus.
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    protected void showSoftKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Toggles the keyboard rather than showing it; it is called only when the search box gains
        // focus.
        inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Any successful return from the create or profile screen reloads the first page of the
        // user's own groups, unless the search panel is open.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1000) {
                if (searchLayout.getVisibility() == View.VISIBLE) {
                    return;
                }
                isRefresh = true;
                searchKeyWord = null;
                getGroupData(false);
            }
        }
    }

}
