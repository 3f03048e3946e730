/*
 * Shows one user's On the Ball video episodes in a pull-to-refresh list. onCreateView builds the
 * recycler itself and keeps it as rootView. initView wires a BasicCommonAdapter that renders
 * MessageData items with a trimmed OnTheBallVHD, and initData resolves channelUserId before the
 * first getEpisodes call. Every refresh fetches a single page and replaces the shared data list;
 * there is no paging.
 */
package com.syvemex.truspertips.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.adpater.delegate.BasicCommonAdapter;
import com.syvemex.truspertips.adpater.delegate.vhd.tip.OnTheBallVHD;
import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.teapot.UserApiService;
import com.syvemex.truspertips.network.callback.BasicHttpResultResponseCallback;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.widget.recycler.PullLoadMoreRecyclerView;
import com.syvemex.truspertips.widget.recycler.PullLoadMoreRecyclerViewForToro;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * On the Ball channel, the "see more" of the shop home's On the Ball card: the video episodes of the
 * channel's user (the author of the tip passed as Constants.INTENT_TIP, else OnTheBallUserId), newest
 * first. On this page an episode's author row opens the author's profile.
 */
public class OnTheBallChannelFragment extends BasicFragment {

    private PullLoadMoreRecyclerViewForToro pullLoadMoreRecyclerView;
    private BasicCommonAdapter adapter;
    /**
     * Raw list shared with the adapter; getEpisodes refills it in place, so the adapter sees the
     * new items after notifyDataSetChanged.
     */
    private final List data = new ArrayList();
    /**
     * Stays zero until initData resolves it; any value not above zero makes getEpisodes skip the
     * request.
     */
    private long channelUserId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds the view only on first creation; later calls return the cached root, so the list
        // and its items survive a recreated view.
        if (rootView == null) {
            pullLoadMoreRecyclerView = new PullLoadMoreRecyclerViewForToro(getContext());
            rootView = pullLoadMoreRecyclerView;
            initViewEvent();
        }
        return rootView;
    }

    @Override
    protected void initView() {
        RecyclerView recyclerView = pullLoadMoreRecyclerView.getRecyclerView();
        adapter = new BasicCommonAdapter(getContext(), data);
        // With no item animator, replacing every item on refresh redraws the list without change
        // animations.
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        adapter.register(MessageData.class, new OnTheBallVHD() {
            @Override
            public BasicViewHolder createItemViewHolder(ViewGroup parent) {
                // On the channel page itself there is no "see more" and no latest-episode label.
                OnTheBallViewHolder holder = (OnTheBallViewHolder) super.createItemViewHolder(parent);
                holder.seeMore.setVisibility(View.GONE);
                holder.seeLatestEpisodeLabel.setVisibility(View.GONE);
                return holder;
            }
        });
    }

    @Override
    protected void initData() {
        setTitle(getString(R.string.pages_on_the_ball));
        Bundle arguments = getArguments();
        MessageData tip = arguments == null ? null : (MessageData) arguments.getSerializable(Constants.INTENT_TIP);
        // Source order: the author of a passed tip wins, otherwise the configured On the Ball user
        // id is parsed. A blank or non-numeric configured id leaves channelUserId at 0, and the
        // page then stays empty.
        if (tip != null && tip.getUserData() != null) {
            channelUserId = tip.getUserData().getUserId();
        } else if (!TextUtils.isEmpty(AppConfigHelper.getOnTheBallUserId())) {
            try {
                channelUserId = Long.parseLong(AppConfigHelper.getOnTheBallUserId());
            } catch (NumberFormatException e) {
            }
        }
        // All episodes come in one request, so load-more is turned off and the refresh indicator
        // is shown before the first fetch.
        pullLoadMoreRecyclerView.setHasMore(false);
        pullLoadMoreRecyclerView.setRefreshing(true);
        getEpisodes();
    }

    @Override
    protected void setEvent() {
        pullLoadMoreRecyclerView.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.PullLoadMoreListener() {
            @Override
            public void onRefresh() {
                getEpisodes();
            }

            @Override
            public void onLoadMore() {
            }
        });
    }

    protected void getEpisodes() {
        if (channelUserId <= 0) {
            // Ends the refresh indicator started in initData or by a pull, which would otherwise
            // keep spinning with no request to finish it.
            pullLoadMoreRecyclerView.setPullLoadMoreCompleted();
            return;
        }
        Map<String, String> urlParams = new HashMap<>();
        urlParams.put("k", "pt");
        // At most 20 episodes are requested, and that single page is all this screen shows.
        urlParams.put("n", "20");
        urlParams.put("vt", "1");
        urlParams.put("em", "1");
        ApiFactory.getTeapotApi(UserApiService.class).getOnTheBall(channelUserId, urlParams)
                .enqueue(new BasicHttpResultResponseCallback(getActivity()) {
            @Override
            public void onSucceed(HttpResponseResult responseResult, Object obj) {
                // A reply that is not a list leaves the current episodes in place; onFinish stops
                // the indicator either way.
                if (obj instanceof List) {
                    data.clear();
                    data.addAll((List) obj);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFinish(HttpResponseResult responseResult, Object obj) {
                pullLoadMoreRecyclerView.setPullLoadMoreCompleted();
            }
        });
    }
}
