/*
 * Lists products for the user to attach, starting with the products they bought and switching to a
 * keyword search when Enter is pressed in the search box. Both loaders write into the inherited
 * datas list and share the page counter: page 0 replaces the list, and later pages append.
 * Load-more picks the loader from whether keyword is empty. The DONE button is enabled only while
 * something is selected. dismiss clears the list, so the next showDialog reloads from page 0.
 */
package com.syvemex.truspertips.widget.popupWindows;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.flurry.android.FlurryAgent;
import com.syvemex.truspertips.ChajiApplication;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.api.BasicHttpResponseHandler;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.ProductService;
import com.syvemex.truspertips.model.marketplace.FacetProduct;
import com.syvemex.truspertips.model.marketplace.Product;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.widget.recycler.PullLoadMoreRecyclerView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AttachProductPopupWindow extends EditProductPopupWindow {
    /**
     * Index of the next page to request. A value of 0 means the next response replaces the list
     * instead of appending to it.
     */
    protected int page = 0;
    /**
     * Used both as the request size and as the full-page threshold that decides whether more pages
     * exist.
     */
    protected int pageSize = 20;
    /**
     * The last search submitted with Enter. While it is empty, load-more fetches bought products.
     */
    protected String keyword;

    public AttachProductPopupWindow(Context context) {
        super(context);
    }

    public AttachProductPopupWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initView(final Context context) {
        super.initView(context);
        editMode = false;
        labelView.setVisibility(View.VISIBLE);
        titleView.setText(R.string.attach_a_product);
        button.setText("DONE");

        Resources resources = context.getResources();
        // Pairs with notifySelectChanged: an enabled button draws the coral background and a
        // disabled one draws the grey background.
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_enabled}, resources.getDrawable(R.drawable.round_3_coral_bg));
        stateListDrawable.addState(new int[]{-android.R.attr.state_enabled}, resources.getDrawable(R.drawable.round_mid_gray_bg));
        button.setBackgroundDrawable(stateListDrawable);

        // Pull-to-refresh does nothing here. Only load-more fetches data, continuing whichever
        // source is active.
        pullLoadMoreRecyclerView.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.PullLoadMoreListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                if (TextUtils.isEmpty(keyword)) {
                    getBoughtProducts();
                } else {
                    searchProduct();
                }
            }
        });

        searchText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Handles only key-up, so one Enter press triggers one search instead of firing on
                // both down and up.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    String k = searchText.getText().toString();
                    if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                            && !TextUtils.isEmpty(k)) {
                        // Re-submitting the same keyword is consumed without a new request. A new
                        // keyword resets page to 0 so the first result page replaces the current
                        // list.
                        if (!k.equals(keyword)) {
                            keyword = k;
                            page = 0;
                            TrusperUtils.showEmptyProgress(context);
                            hideSoftKeyboard();
                            searchProduct();
                        }
                        return true;
                    }
                }
                return false;
            }
        });


        // The search box is made visible only for users whose influencer value is 1. Otherwise it
        // keeps the visibility set by the inherited layout.
        if (TrusperUtils.getUserInfo(ChajiApplication.getContext()).getInfluencer() == 1) {
            searchText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void notifySelectChanged() {
        super.notifySelectChanged();
        // For example, with selectedIds empty the button is disabled and shows the grey state;
        // after one selection it turns coral.
        button.setEnabled(!selectedIds.isEmpty());
    }

    @Override
    public void showDialog(View v) {
        super.showDialog(v);
        // datas is empty on the first show and after every dismiss, so each reopen reloads bought
        // products from page 0.
        if (datas.isEmpty()) {
            TrusperUtils.showEmptyProgress(context);
            page=0;
            getBoughtProducts();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        datas.clear();
        searchText.setText("");
    }

    @SuppressWarnings("unchecked")
    public void searchProduct() {
        labelView.setText(context.getResources().getString(R.string.search_results));
        // With no keyword there is nothing to search, so the progress indicator started by the
        // caller is just closed.
        if (TextUtils.isEmpty(keyword)) {
            TrusperUtils.dismissProgress();
            return;
        }

        Map<String, String> map = new HashMap<>();
        map.put("keyword", keyword);
        map.put("promotedFirst", "1");
        // The first request omits the page parameter. Later requests send the counter as it stands
        // after earlier successful loads.
        if (page >= 1) {
            map.put("page", String.valueOf(page));
        }
        map.put("size", String.valueOf(pageSize));

        Map flurryMap = new HashMap<>();
        flurryMap.put("Search Query", keyword);
        flurryMap.put("From", "Video Tip Attach Product");
        GlobalAnalytics.getInstance().log("SEARCH_PRODUCT", flurryMap);

        ProductService.getInstance().getProductFacetAllCategory(map, new BasicHttpResponseHandler(
                new Handler()) {
            @Override
            public void onFinish(HttpResponseResult result, Object responseObject) {
                // Clears the progress indicator and the pull and load-more indicators in one
                // place, apart from the success handling.
                TrusperUtils.dismissProgress();
                pullLoadMoreRecyclerView.setRefreshing(false);
                pullLoadMoreRecyclerView.setPullLoadMoreCompleted();
            }

            @Override
            public void onSucceed(HttpResponseResult result, Object object) {
                FlurryAgent.logEvent("SearchProduct");
                if (object instanceof FacetProduct) {
                    FacetProduct products = (FacetProduct) object;
                    List<Product> productList = products.getProductList();
                    // The first page replaces earlier results, for example bought products or a
                    // previous keyword's hits.
                    if (page == 0)
                        datas.clear();
                    // An empty result stops load-more without advancing page. On page 0 the list
                    // has already been cleared, so it shows empty.
                    if (productList == null || productList.isEmpty()) {
                        pullLoadMoreRecyclerView.setHasMore(false);
                    } else {
                        page++;
                        datas.addAll(productList);
                        // A full page means more may follow. For example, 20 items give true,
                        // while 13 give false and end paging.
                        pullLoadMoreRecyclerView.setHasMore(productList.size() >= pageSize);
                    }
                    productAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    public void getBoughtProducts() {
        labelView.setText(context.getResources().getString(R.string.product_i_bought));
        Map<String, String> param = new HashMap<>();
        if (page >= 1) {
            param.put("page", String.valueOf(page));
        }
        param.put("size", String.valueOf(pageSize));

        ProductService.getInstance().getProductAllPurchasedList(param,
                new BasicHttpResponseHandler(new Handler()) {

                    @Override
                    public void onSucceed(HttpResponseResult result, Object object) {
                        // A non-List response goes to the else branch below, which shows the
                        // no-product view.
                        if (object instanceof List) {
                            List<Product> newDatas = (List<Product>) object;
                            if (page == 0) {
                                datas.clear();
                            }

                            datas.addAll(newDatas);
                            pullLoadMoreRecyclerView.setHasMore(newDatas.size() >= pageSize);
                            productAdapter.notifyDataSetChanged();
                            // Refreshes the DONE button state after the list changes.
                            notifySelectChanged();
                            // Only an empty first page swaps the list for the no-product view. An
                            // empty later page just ends paging.
                            if (page == 0) {
                                if (datas.size() == 0) {
                                    pullLoadMoreRecyclerView.setVisibility(View.GONE);
                                    noProduct.setVisibility(View.VISIBLE);
                                }
                            }
                            // Unlike searchProduct, the counter advances even when the returned
                            // list is empty.
                            page++;
                        } else {
                            pullLoadMoreRecyclerView.setVisibility(View.GONE);
                            noProduct.setVisibility(View.VISIBLE);
                        }

                    }

                    @Override
                    public void onFinish(HttpResponseResult result, Object responseObject) {
                        pullLoadMoreRecyclerView.setPullLoadMoreCompleted();
                        TrusperUtils.dismissProgress();
                    }
                });

    }


    protected void hideSoftKeyboard() {
        if (searchText != null) {
            // A view that is not attached to a window has no token, so nothing is hidden in that
            // case.
            IBinder iBinder = searchText.getWindowToken();
            if (iBinder != null) {
                InputMethodManager imm = (InputMethodManager) context
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(iBinder, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }
}
