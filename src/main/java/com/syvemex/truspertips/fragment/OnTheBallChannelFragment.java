package com.syvemex.truspertips.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.delegate.BasicCommonAdapter;
import com.syvemex.truspertips.adpater.delegate.vhd.TipVHDGroup;
import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.teapot.UserApiService;
import com.syvemex.truspertips.network.callback.BasicHttpResultResponseCallback;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.widget.recycler.PullLoadMoreRecyclerView;
import com.syvemex.truspertips.widget.recycler.PullLoadMoreRecyclerViewForToro;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The On The Ball channel (the shop tab's "see more", with one of its videos as Constants.INTENT_TIP):
 * the video tips of that video's author, newest first. Pulling refreshes.
 */
public class OnTheBallChannelFragment extends BasicFragment {

    private PullLoadMoreRecyclerViewForToro pullLoadMoreRecyclerView;
    private BasicCommonAdapter adapter;
    private final List<Object> tips = new ArrayList<>();
    private MessageData tip;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pullLoadMoreRecyclerView = new PullLoadMoreRecyclerViewForToro(getContext());
        pullLoadMoreRecyclerView.setBackgroundColor(getContext().getResources().getColor(R.color.page_background_color));
        return pullLoadMoreRecyclerView;
    }

    @Override
    protected void initView() {
        adapter = new BasicCommonAdapter(getContext(), tips);
        adapter.register(MessageData.class, new TipVHDGroup());
        pullLoadMoreRecyclerView.getRecyclerView().setLayoutManager(new LinearLayoutManager(getContext()));
        pullLoadMoreRecyclerView.getRecyclerView().setAdapter(adapter);
    }

    @Override
    protected void initData() {
        tip = getArguments() == null ? null : (MessageData) getArguments().getSerializable(Constants.INTENT_TIP);
        if (tip != null && tip.getUserData() != null) {
            setTitle(tip.getUserData().getFullName());
        }
        pullLoadMoreRecyclerView.setRefreshing(true);
        load();
    }

    @Override
    protected void setEvent() {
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
        if (tip == null || tip.getUserData() == null) {
            pullLoadMoreRecyclerView.setPullLoadMoreCompleted();
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("k", "pt");
        params.put("n", "20");
        params.put("vt", "1");
        params.put("em", "1");
        ApiFactory.getTeapotApi(UserApiService.class).getOnTheBall(tip.getUserData().getUserId(), params)
                .enqueue(new BasicHttpResultResponseCallback(getActivity()) {
                    @Override
                    public void onSucceed(HttpResponseResult responseResult, Object obj) {
                        if (isAdded() && obj instanceof List) {
                            tips.clear();
                            tips.addAll((List) obj);
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFinish(HttpResponseResult responseResult, Object obj) {
                        if (isAdded()) {
                            pullLoadMoreRecyclerView.setPullLoadMoreCompleted();
                        }
                    }
                });
    }
}
