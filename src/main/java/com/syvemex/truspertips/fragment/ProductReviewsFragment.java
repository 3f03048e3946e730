/*
 * Shows a paged list of an order's products, either still waiting for a review or already
 * reviewed, and lets the user write or edit reviews from the list rows. Each load builds a query
 * string, fetches one page from ReviewService, and appends it to a list that the adapter shares.
 * The page counter inherited from the base fragment decides whether a load replaces the list or
 * extends it. When the adapter submits a review, this fragment sends it to ReviewService and then
 * either removes the row or reloads from the first page.
 */
package com.syvemex.truspertips.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.syvemex.truspertips.activity.mp.ProductReviewsActivity;
import com.syvemex.truspertips.adpater.marketplace.ProductReviewsAdapter;
import com.syvemex.truspertips.api.BasicHttpResponseHandler;
import com.syvemex.truspertips.api.HttpResponseHandler;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.ReviewService;
import com.syvemex.truspertips.model.marketplace.ProductReview;
import com.syvemex.truspertips.utils.TrusperUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductReviewsFragment extends BaseReviewFragment implements ProductReviewsAdapter.OnSubmitListener {

    private String orderItemId;
    private String orderId;
    private String commentId;
    /**
     * Sent as the "reviewed" query parameter; only "1" and "0" pick an empty-state message, and
     * any other value leaves the empty view as it was.
     */
    private String reviewed;//0:NotReviewed 1:reviewed
    /**
     * When this is "0", the first row is marked expanded after every page is appended, not only
     * after the first page.
     */
    private String defaultExpand;//0:expand first item
    private ProductReviewsAdapter adapter;
    private List<ProductReview> list;
    /**
     * Read once from the activity's intent and cleared after the first finished load, so the list
     * scrolls to this item at most once.
     */
    private String autoReviewId;

    @Override
    protected void initData() {
        // The fragment must be created with arguments, since the bundle is read without a null
        // check.
        Bundle bundle = getArguments();
        orderItemId = bundle.getString("orderItemId");
        orderId = bundle.getString("orderId");
        reviewed = bundle.getString("reviewed");
        commentId = bundle.getString("commentId");
        defaultExpand = bundle.getString("defaultExpand");
        list = new ArrayList<>();
        adapter = new ProductReviewsAdapter(getContext(), list);
        adapter.setOnSubmitListener(this);
        recyclerView.setAdapter(adapter);
        // The first load calls getValue directly instead of onRefresh, so page keeps the value the
        // base fragment starts it with.
        recyclerView.setRefreshing(true);
        autoReviewId=getActivity().getIntent().getStringExtra("autoReviewId");
        getValue();
    }

    @Override
    public void onRefresh() {
        // Resetting page to 0 makes onSucceed clear the list instead of appending, and has-more is
        // switched back on after an earlier short page turned it off.
        page = 0;
        recyclerView.setHasMore(true);
        getValue();
    }

    @Override
    public void onLoadMore() {
        getValue();
    }

    private void getValue() {
        Map<String, String> map = new HashMap<>();
        // Page 0 sends no page parameter; for example, page 2 sends "page=2" with size 10.
        if (page > 0) {
            map.put("page", page + "");
        }
        map.put("size", "10");
        if (!TextUtils.isEmpty(orderItemId)) {
            map.put("orderItemId", orderItemId);
        }
        map.put("reviewed", reviewed);
        String url = TrusperUtils.generateUrlParamFromMap(map, null);
        ReviewService.getInstance().getProductReviewsFromOrderItem(url,
                new BasicHttpResponseHandler(new Handler()) {
                    @Override
                    public void onFinish(HttpResponseResult result, Object data) {
                        super.onFinish(result, data);
                        // The empty-state text is chosen from the adapter's current item count, so
                        // it reflects whatever the list holds when the request ends.
                        int itemCount = adapter.getItemCount();
                        if (itemCount > 0) {
                            recyclerView.getNoResultsView().setVisibility(View.GONE);
                        } else if ("1".equals(reviewed)) {
                            recyclerView.getNoResultsView().setVisibility(View.VISIBLE);
                            recyclerView.getNoResultsView().setText("You have no reviews yet");
                        } else if ("0".equals(reviewed)) {
                            recyclerView.getNoResultsView().setVisibility(View.VISIBLE);
                            recyclerView.getNoResultsView().setText("No products to review.");
                        }
                        recyclerView.setPullLoadMoreCompleted();
                        // Looks for the row whose id equals autoReviewId and scrolls to it. The id
                        // is cleared even when no row matches, so later pages and refreshes never
                        // jump.
                        if (!TextUtils.isEmpty(autoReviewId)) {
                            List<ProductReview> list = adapter.getData();
                            int index = -1;
                            for (int i = 0; i < list.size(); i++) {
                                ProductReview item = list.get(i);
                                if (autoReviewId.equals(item.id)) {
                                    index = i;
                                    break;
                                }
                            }
                            if (index >= 0) {
                                recyclerView.getRecyclerView().scrollToPosition(index);
                            }
                            autoReviewId="";
                        }
                    }

                    @Override
                    public void onSucceed(HttpResponseResult result, Object data) {
                        if (data instanceof List<?>) {
                            List<ProductReview> newList = (List<ProductReview>) data;
                            // On the first page the old rows are dropped, and the review whose id
                            // matches commentId is moved to the top. For example, a match at index
                            // 3 swaps positions 0 and 3.
                            if (page == 0) {
                                list.clear();
                                if (!TextUtils.isEmpty(commentId)) {
                                    for (int i = 0; i < newList.size(); i++) {
                                        if (commentId.equals(newList.get(i).myReview.id)) {
                                            if (i != 0) {
                                                Collections.swap(newList, 0, i);
                                            }
                                            break;
                                        }
                                    }
                                }
                            }
                            list.addAll(newList);
                            if (list.size() > 0 && "0".equals(defaultExpand)) {
                                list.get(0).isExpand = true;
                            }
                            adapter.notifyDataSetChanged();
                            // page only advances when list data arrived. A page with fewer than 10
                            // items, such as 7, marks the end of the data, which matches the size
                            // of 10 requested.
                            page++;
                            if (newList.size() < 10) {
                                recyclerView.setHasMore(false);
                            }
                        }
                    }

                });
    }

    @Override
    public void onCreateReview(String str, final int position) {
        TrusperUtils.showEmptyProgress(getActivity());
        ReviewService.getInstance().createReviewProductFromOrderItem(list.get(position).productId, str, new HttpResponseHandler() {
            @Override
            public void onSuccess(HttpResponseResult result, Object data) {
                TrusperUtils.dismissProgress();
                if (getActivity() != null) {
                    // The list and adapter are changed on the UI thread through runOnUiThread, and
                    // this is skipped if the fragment is no longer attached to an activity.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            list.remove(position);
                            adapter.notifyDataSetChanged();
                            ((ProductReviewsActivity) getActivity()).onCreateReview();
                        }
                    });
                }
            }

            @Override
            public void onError(HttpResponseResult result, Object data) {
                // On failure only the progress dialog is closed; the list keeps the row so the
                // user can try again.
                TrusperUtils.dismissProgress();
            }
        });
    }

    @Override
    public void onModifyReview(String str, int position) {
        TrusperUtils.showEmptyProgress(getActivity());
        ReviewService.getInstance().modifyReview(list.get(position).myReview.id, str, new HttpResponseHandler() {
            @Override
            public void onSuccess(HttpResponseResult result, Object data) {
                TrusperUtils.dismissProgress();
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onRefresh();
                        }
                    });
                }
            }

            @Override
            public void onError(HttpResponseResult result, Object data) {
                // On failure only the progress dialog is closed, and the list is not reloaded.
                TrusperUtils.dismissProgress();
            }
        });
    }
}
