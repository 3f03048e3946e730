/*
 * Shows the recommended muses in a pull-to-refresh list that is built in code rather than from a
 * layout. Each load requests the list with fixed parameters and replaces the users shown. Paging
 * is off, so load-more only stops its indicator. The users list is shared with the adapter, and
 * tapping a row opens that user's profile.
 */
package com.syvemex.truspertips.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.search.SearchUserRecyclerAdapter;
import com.syvemex.truspertips.api.netbean.user.UserData;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.teapot.UserApiService;
import com.syvemex.truspertips.network.callback.BasicHttpResultResponseCallback;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.widget.recycler.PullLoadMoreRecyclerView;
import com.syvemex.truspertips.widget.recycler.PullLoadMoreRecyclerViewForToro;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * All popular muses, opened by the Social tab's "More Popular Muses" (title argument): the
 * recommended muses list; a tap opens the user's profile. Pulling refreshes.
 */
public class MusesListFragment extends BasicFragment {

    private PullLoadMoreRecyclerViewForToro pullLoadMoreRecyclerView;
    private SearchUserRecyclerAdapter adapter;
    /**
     * The same list object the adapter is given; load refills it in place.
     */
    private final List<UserData> users = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built here in place of an inflated layout, so initView can attach the adapter without
        // any view lookup.
        pullLoadMoreRecyclerView = new PullLoadMoreRecyclerViewForToro(getContext());
        pullLoadMoreRecyclerView.setBackgroundColor(getContext().getResources().getColor(R.color.page_background_color));
        return pullLoadMoreRecyclerView;
    }

    @Override
    protected void initView() {
        adapter = new SearchUserRecyclerAdapter(getContext(), users);
        pullLoadMoreRecyclerView.getRecyclerView().setLayoutManager(new LinearLayoutManager(getContext()));
        pullLoadMoreRecyclerView.getRecyclerView().setAdapter(adapter);
    }

    @Override
    protected void initData() {
        String pageTitle = getArguments() == null ? null : getArguments().getString(Constants.INTENT_TITLE_TEXT);
        if (!TextUtils.isEmpty(pageTitle)) {
            setTitle(pageTitle);
        }
        // The refresh indicator shows during the first load, and onFinish stops it.
        pullLoadMoreRecyclerView.setRefreshing(true);
        load();
    }

    @Override
    protected void setEvent() {
        adapter.setOnItemClickLitener((view, position) -> {
            // The null check skips a tap that has no item data behind it.
            UserData user = adapter.getItemData(position);
            if (user != null) {
                IntentManager.User.viewUserProfile(getContext(), user.getUserId());
            }
        });
        pullLoadMoreRecyclerView.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.PullLoadMoreListener() {
            @Override
            public void onRefresh() {
                load();
            }

            @Override
            public void onLoadMore() {
                pullLoadMoreRecyclerView.setPullLoadMoreCompleted();
            }
        });
    }

    private void load() {
        Map<String, String> params = new HashMap<>();
        // The same fixed values are sent on the first load and on every refresh.
        params.put("n", "50");
        params.put("ntl", "5");
        ApiFactory.getTeapotApi(UserApiService.class).getRecommendedMuses(params).enqueue(new BasicHttpResultResponseCallback(getActivity()) {
            @Override
            public void onSucceed(HttpResponseResult httpResponseResult, Object obj) {
                // A reply that is not a List, or one that arrives after the fragment is detached,
                // leaves the old rows; a list replaces them, even an empty one.
                if (isAdded() && obj instanceof List) {
                    users.clear();
                    users.addAll((List<UserData>) obj);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFinish(HttpResponseResult httpResponseResult, Object obj) {
                // The indicator is stopped only while the fragment is still attached.
                if (isAdded()) {
                    pullLoadMoreRecyclerView.setPullLoadMoreCompleted();
                }
            }
        });
    }
}
