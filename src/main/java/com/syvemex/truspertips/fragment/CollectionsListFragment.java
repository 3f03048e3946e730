/*
 * Shows a paged two-column grid of collection folders that belong either to the signed-in user or
 * to the user named by the user-id argument. getValue asks for 20 folders at a time and passes the
 * last loaded folder's sortKey as the cursor, using the own-folders service or the other-user
 * service. One shared responseHandler appends each page to datas, updates the has-more flag and
 * toggles the empty view. Pull to refresh clears datas and starts over from the first page. For
 * the own user a header with an add-collection button is added, and both that button and folder
 * taps start activities for result with request code 1000.
 */
package com.syvemex.truspertips.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.tip.EditCollectionActivity;
import com.syvemex.truspertips.activity.tip.XListViewCollectionDetailActivity;
import com.syvemex.truspertips.adpater.BasicAdvancedAdapter;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.api.BasicHttpResponseHandler;
import com.syvemex.truspertips.api.HttpResponseHandler;
import com.syvemex.truspertips.api.netbean.FolderData;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.ViewMyProfileService;
import com.syvemex.truspertips.business.user.UserSafetyService;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.image.TaImageLoader;
import com.syvemex.truspertips.widget.recycler.CustomGridSpanSizeLookUp;
import com.syvemex.truspertips.widget.recycler.PullLoadMoreRecyclerView;
import com.syvemex.truspertips.widget.recycler.exRecycler.AdvancedAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CollectionsListFragment
        extends BasicFragment
        implements PullLoadMoreRecyclerView.PullLoadMoreListener {

    private View view;
    private PullLoadMoreRecyclerView recyclerView;
    private BasicAdvancedAdapter adapter;
    private ArrayList<FolderData> datas = new ArrayList<>();
    private HttpResponseHandler responseHandler;
    private long userId;
    /**
     * Stays true when there are no arguments, so the list then shows the user's own folders.
     */
    private boolean isMyself = true;
    private View addACollectionView;
    private View headerView;

    @Override
    public View onCreateView(LayoutInflater layoutInflate, ViewGroup parentView, Bundle bundleData) {
        if (getArguments() != null) {
            // A missing user id falls back to the signed-in user's id; an id of 0 or less, or one
            // equal to the user's own id, is treated as the user's own list.
            userId = getArguments().getLong(Constants.INTENT_USER_ID, TrusperUtils.getUserInfo(getContext()).getId());
            if (userId <= 0 || userId == TrusperUtils.getUserInfo(getContext()).getId()) {
                isMyself = true;
            } else {
                isMyself = false;
            }
        }
        view = layoutInflate.inflate(R.layout.layout_pull_load_more_recycler, null);
        initViewEvent();
        return view;
    }

    /**
     * Cursor paging: the first request, or the first after a refresh, has no "a" param; after a
     * page of 20, "a" is the sortKey of the folder at index 19.
     */
    protected void getValue() {
        Map<String, String> params = new HashMap<>();
        // The page size of 20 must match the "fewer than 20" check in onSucceed that ends paging.
        params.put("n", "20");
        if (datas != null && datas.size() > 0) {
            params.put("a", datas.get(datas.size() - 1).sortKey);
        }
        if (isMyself) {
            ViewMyProfileService.getInstance().getMyFolders(params, responseHandler);
        } else {
            // The other-user call takes the user id as a string and the params already encoded as
            // a URL query.
            UserSafetyService.getInstance().getOtherUserFolders("" + userId,
                    TrusperUtils.generateUrlParamFromMap(params, null), responseHandler);
        }
    }

    @Override
    protected void initView() {
        recyclerView = (PullLoadMoreRecyclerView) view.findViewById(R.id.recycler);
        recyclerView.setColorSchemeResources(R.color.musely_green, R.color.red, R.color.orange, R.color.yellow);
        recyclerView.getNoResultsView().setText("No collections yet.");
        headerView = LayoutInflater.from(getContext()).inflate(R.layout.layout_add_a_collection, null);
        addACollectionView = headerView.findViewById(R.id.button);
        // The header is inflated without a parent, so full-width, wrap-content RecyclerView params
        // are set explicitly.
        headerView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT));

        // The adapter works on the same datas list, so the handler appends to datas and then
        // notifies the inserted range.
        adapter = new BasicAdvancedAdapter<FolderData>(getContext(), datas) {
            @Override
            protected BasicViewHolder onCreateBasicViewHolder(View itemView) {
                return new CollectionViewHolder(itemView);
            }

            @Override
            protected View createItemView(ViewGroup parent, int viewType) {
                return LayoutInflater.from(mContext).inflate(R.layout.item_folder_list, parent, false);
            }

            class CollectionViewHolder extends BasicViewHolder<FolderData> {
                TextView name;
                ImageView image;
                TextView tipCount;
                TextView noTip;
                ImageView newIcon;
                ImageView privateIcon;


                public CollectionViewHolder(View itemView) {
                    super(itemView);
                }

                @Override
                public void initView(View view) {
                    name = (TextView) view.findViewById(R.id.name);
                    image = (ImageView) view.findViewById(R.id.image);
                    tipCount = (TextView) view.findViewById(R.id.tip_count);
                    noTip = (TextView) view.findViewById(R.id.no_tip);
                    newIcon = (ImageView) view.findViewById(R.id.new_image);
                    privateIcon = (ImageView) view.findViewById(R.id.private_icon);
                }

                @Override
                public void setData(FolderData data) {
                    if (data != null) {
                        itemView.setTag(data);
                        name.setText(data.name);
                        String imgUrl = data.picture.getMainURL();
                        TaImageLoader.load2(image.getContext(), imgUrl, image, TaImageLoader.getIntersOptions());

                        // A folder with zero tips shows the no-tip label instead of the count.
                        if (data.numberOfTips == 0) {
                            tipCount.setVisibility(View.GONE);
                            noTip.setVisibility(View.VISIBLE);
                        } else {
                            tipCount.setVisibility(View.VISIBLE);
                            tipCount.setText("" + data.numberOfTips);
                            noTip.setVisibility(View.GONE);
                        }
                        // Shows the new badge for folders created less than 24 hours ago; for
                        // example, createTime three hours back gives 10800 seconds, which is less
                        // than 86400, so the badge shows.
                        if ((System.currentTimeMillis() - data.createTime) / 1000 < 3600 * 24) {
                            newIcon.setVisibility(View.VISIBLE);
                        } else {
                            newIcon.setVisibility(View.GONE);
                        }
                        // The private icon shows only when visibility equals "o".
                        if ("o".equals(data.visibility)) {
                            privateIcon.setVisibility(View.VISIBLE);
                        } else {
                            privateIcon.setVisibility(View.GONE);
                        }
                    }
                }
            }
        };

        // Only the user's own list gets the add-collection header.
        if (isMyself) {
            adapter.addHeaderView(headerView);
        }

        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        layoutManager.setSpanSizeLookup(new CustomGridSpanSizeLookUp(adapter, layoutManager));
        recyclerView.getRecyclerView().setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // The item animator is turned off for this grid.
        recyclerView.getRecyclerView().setItemAnimator(null);

        responseHandler = new BasicHttpResponseHandler(new Handler()) {
            @Override
            public void onSucceed(HttpResponseResult response2, Object dataInput) {
                // An empty page changes nothing, so the has-more flag keeps its previous value.
                if (dataInput instanceof List) {
                    ArrayList<FolderData> data1 = (ArrayList) dataInput;
                    if (data1.size() > 0) {
                        // The start index is taken before appending; for example, with 20 folders
                        // loaded and a page of 7, items 20 to 26 are inserted and paging stops
                        // because 7 is less than 20.
                        int startIndex = datas.size();
                        datas.addAll(data1);
                        adapter.notifyItemRangeInserted2(startIndex, data1.size());
                        if (data1.size() < 20) {
                            recyclerView.setHasMore(false);
                        } else {
                            recyclerView.setHasMore(true);
                        }
                    }
                }
            }

            @Override
            public void onFinish(HttpResponseResult rps, Object result) {
                // Runs after each request, success or not: it ends the refresh or load-more
                // indicator and shows the empty view only when no folder is loaded.
                recyclerView.setPullLoadMoreCompleted();
                if (datas.size() > 0) {
                    recyclerView.getNoResultsView().setVisibility(View.GONE);
                } else {
                    recyclerView.getNoResultsView().setVisibility(View.VISIBLE);
                }
            }
        };
    }

    @Override
    protected void initData() {
        // Shows the refresh indicator during the first load.
        recyclerView.setRefreshing(true);
        getValue();
    }

    @Override
    protected void setEvent() {
        recyclerView.setPullLoadMoreListener(this);
        adapter.setOnItemClickLitener(new AdvancedAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Positions outside datas are ignored.
                if (position >= 0 && position < datas.size()) {
                    Intent intent = new Intent(getActivity(),
                            XListViewCollectionDetailActivity.class);
                    intent.putExtra(FolderData.class.getName(), (Serializable) datas.get(position));
                    // Started from the host activity, so the result for request 1000 goes to the
                    // activity rather than to this fragment.
                    getActivity().startActivityForResult(intent, 1000);
                }
            }
        });

        addACollectionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) {
                    getActivity().startActivityForResult(new Intent(getActivity(), EditCollectionActivity.class).
                            putExtra(Constants.INTENT_COLLECTION_PERMISSION, Constants.COLLECTION_PERMISSTION_CREATE), 1000);
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // Clearing before the request means getValue sends no cursor, and the has-more flag is
        // reset for the new first page.
        datas.clear();
        adapter.notifyDataSetChanged();
        recyclerView.setHasMore(true);
        getValue();
    }

    @Override
    public void onLoadMore() {
        // Loads the next page, using the last loaded folder's sortKey as the cursor.
        getValue();
    }
}
