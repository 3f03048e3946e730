/*
 * Shows a paged list of products for one category filter, where each row gets a title, a price or
 * price range and an image. getValue asks ProductService for the current page of 20, and
 * responseHandler merges the result on the UI thread. On page 0 the result replaces the list, on
 * later pages it is appended, and page advances only after a non-empty page arrives. The
 * isRefreshing flag blocks overlapping pull gestures until either callback clears it. An optional
 * header stored before initData sits above the rows, and onActivityCreated moves the empty-state
 * view below it. Tapping a product opens its details screen.
 */
package com.syvemex.truspertips.deprecated;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.mp.ProductDetailsActivity;
import com.syvemex.truspertips.adpater.BasicAdapter;
import com.syvemex.truspertips.adpater.ViewHolderBasic;
import com.syvemex.truspertips.api.HttpResponseHandler;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.ProductService;
import com.syvemex.truspertips.model.marketplace.Product;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.image.TaImageLoader;
import com.syvemex.truspertips.widget.basic.BasicTextView;
import com.syvemex.truspertips.widget.pla.internal.PLA_AdapterView;
import com.syvemex.truspertips.widget.pla.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Deprecated
public class TopicProductFragment extends BasicFragment {

    /**
     * Zero-based page sent with the next request; reset to 0 by refresh and incremented only after
     * a non-empty success, so an error or empty page requests the same page again.
     */
    private int page = 0;

    /**
     * Set by a pull gesture and cleared by either response callback; while true, further refresh
     * and load-more gestures return at once. The first load from initData does not set it.
     */
    private boolean isRefreshing = false;

    private List<Product> productList;

    private ProductService productService;

    private BasicAdapter<Product> productAdapter;

    private View noResultsView;

    private View view;

    public XListView xListView;

    private View headerView;

    /**
     * Sent as catId; while null or empty getValue sends nothing, so it must be set before initData
     * runs for the first load to happen.
     */
    private String categoryIds;

    XListView.IXListViewListener viewListener = new XListView.IXListViewListener() {

        public void onRefresh() {
            if (isRefreshing) {
                return;
            }
            isRefreshing = true;
            // Page 0 makes the success handler clear the old rows before adding the new ones.
            page = 0;
            getValue();
            logEvent();
        }

        public void onLoadMore() {
            if (isRefreshing) {
                return;
            }
            isRefreshing = true;
            getValue();
            logEvent();
        }
    };


    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_topic_tip_list, container, false);
        initViewEvent();
        return view;
    }

    public static TopicProductFragment newInstance() {

        return new TopicProductFragment();
    }

    @Override
    protected void initView() {
        // initData uses xListView, so this must run before it.
        xListView = view.findViewById(R.id.tips_menu_detail_lsit);
        xListView.setSelector(getResources().getDrawable(R.drawable.selector_item_tip_bg));
        noResultsView = view.findViewById(R.id.no_results);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (headerView != null) {
            // The empty-state view moves from the center to just below the header, at the header
            // height plus 50 dp in pixels; e.g. a 300 px header with 50 dp worth 100 px gives a
            // 400 px top margin.
            int height = headerView.getHeight();
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) noResultsView.getLayoutParams();
            // Passing 0 as the subject removes the CENTER_IN_PARENT rule so that the top margin
            // takes effect.
            lp.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            lp.topMargin = height + TrusperUtils.dip2px(getActivity(), 50);
            noResultsView.setLayoutParams(lp);
        }
    }

    @Override
    protected void initData() {

        productService = ProductService.getInstance();
        productList = new ArrayList<Product>();
        productAdapter = new BasicAdapter<Product>(getActivity(), R.layout.item_top_product) {

            @Override
            protected ViewHolderBasic createViewHolder(View itemView) {

                return new ViewHolderBasic<Product>(itemView) {

                    private BasicTextView productTitle;
                    private BasicTextView productPrice;
                    private ImageView productImg;
                    private View ratingLayout;


                    @Override
                    protected void initView(View rootView) {
                        super.initView(rootView);
                        productImg = rootView.findViewById(R.id.product_img);
                        productTitle = rootView.findViewById(R.id.product_title);
                        productPrice = rootView.findViewById(R.id.product_price);
                        ratingLayout = rootView.findViewById(R.id.rating_layout);
                    }

                    @Override
                    public void setData(Product product) {
                        if (product == null) {
                            return;
                        }
                        productTitle.setText(product.getName());
                        // When both prices are equal, one price is shown, and 0 is shown as the
                        // free string instead; otherwise e.g. low 5 and high 12 give "$" +
                        // formatPrice(5) + " - " + formatPrice(12), with the dollar sign only in
                        // front of the first.
                        if(product.getLowPrice() == product.getHighPrice()){
                            productPrice.setText("$" + TrusperUtils.formatPrice(product.getLowPrice()));
                            if(product.getLowPrice() == 0){
                                productPrice.setText(R.string.free_caps);
                            }
                        }else{
                            productPrice.setText("$" + TrusperUtils.formatPrice(product.getLowPrice()) + " - " + TrusperUtils.formatPrice(product.getHighPrice()));
                        }
                        String url = product.getImg();
                        if (!URLUtil.isValidUrl(url)) {
                            url = product.getImg();
                        }
                         // The image load starts only for a valid URL; otherwise no load is
                         // started for this row.
                         if (URLUtil.isValidUrl(url)){
                             TaImageLoader.load2(productImg.getContext(), url, productImg, TaImageLoader.getPictureOptions());
                        }

                        // The rating row is hidden for every product.
                        ratingLayout.setVisibility(View.GONE);
                    }
                };
            }
        };

        productAdapter.setData(productList);
        // The header must be added before setAdapter; addHeaderView covers the case where the
        // header arrives later.
        if (headerView != null) {
            xListView.addHeaderView(headerView);
        }
        xListView.setAdapter(productAdapter);

        page = 0;

        getValue();
    }

    @Override
    protected void setEvent() {
        xListView.setOnItemClickListener(itemClickListener);
        xListView.setXListViewListener(viewListener);
    }

    PLA_AdapterView.OnItemClickListener itemClickListener = new PLA_AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
            // Taps are ignored while the list is visible and a pull-to-refresh or load-more is
            // still running.
            if ((xListView.getVisibility() == View.VISIBLE) && (xListView.ismPullLoading() || xListView.ismPullRefreshing())) {
                return;
            }
            Object object = parent.getItemAtPosition(position);
            // Positions count the header row, so the type check skips header rows and any
            // non-Product item.
            if (object instanceof Product) {
                Intent intent = new Intent(getActivity(), ProductDetailsActivity.class);
                intent.putExtra("from", "Feed");
                intent.putExtra(Constants.INTENT_PRODUCT_ID, ((Product) object).getId());
                getActivity().startActivity(intent);
            }

        }
    };

    HttpResponseHandler responseHandler = new HttpResponseHandler() {

        public void onSuccess(HttpResponseResult result, Object object) {
            // Cleared before the activity check, so a response that arrives after detaching still
            // unblocks later gestures.
            isRefreshing = false;
            if (getActivity() == null) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {

                public void run() {
                    xListView.stopLoadMore();
                    xListView.stopRefresh();
                    // Only an ArrayList result counts as a page; an empty or other result leaves
                    // the rows, page and load-more state unchanged.
                    if (object instanceof ArrayList) {
                        List<Product> pageProductList = (List<Product>) object;
                        if (pageProductList != null && !pageProductList.isEmpty()) {
                            if(productList == null){
                                productList = new ArrayList<Product>();
                            }
                            if (page == 0) {
                                productList.clear();
                            }
                            page += 1;
                            productList.addAll(pageProductList);
                            productAdapter.setData(productList);
                            productAdapter.notifyDataSetChanged();
                            // 20 matches the size sent in getValue, so a short page ends paging;
                            // e.g. 20 items keep load-more on, and 7 turn it off.
                            if(pageProductList.size() < 20){
                                xListView.setPullLoadEnable(false);
                            }else{
                                xListView.setPullLoadEnable(true);
                            }
                        }
                    }
                    // The empty state depends on the adapter count after the merge, so it shows
                    // when the very first load returns nothing.
                    if (productAdapter != null && productAdapter.getCount() > 0) {
                        noResultsView.setVisibility(View.GONE);
                    } else {
                        noResultsView.setVisibility(View.VISIBLE);
                    }
                    saveTime();

                }
            });
        }

        public void onError(HttpResponseResult result, Object object) {
            isRefreshing = false;
            if(getActivity() != null){
                getActivity().runOnUiThread(new Runnable() {

                    public void run() {
                        xListView.stopLoadMore();
                        xListView.stopRefresh();
                        if (productAdapter != null && productAdapter.getCount() > 0) {
                            noResultsView.setVisibility(View.GONE);
                        } else {
                            noResultsView.setVisibility(View.VISIBLE);
                        }
                        saveTime();
                    }
                });
            }
        }
    };


    /**
     * Requests the page held in page; that field advances only in the success handler.
     */
    public void getValue() {
        if(TextUtils.isEmpty(categoryIds)){
            return;
        }
        xListView.setRefreshState();

        Map<String, String> parms = new HashMap<>();
        parms.put("catId", categoryIds);
        parms.put("size", "20");
        parms.put("page", String.valueOf(page));

        String param = TrusperUtils.generateUrlParamFromMap(parms, null);
        productService.getProductListByCategory(param, responseHandler);
    }

    public void logEvent() {

    }

    private void saveTime() {

    }

    /**
     * Attaches a header after the views exist; it returns without effect before initData has built
     * the list and adapter, and it sets the adapter again after adding the header.
     */
    public void addHeaderView(View headerView) {
        if (headerView == null || xListView == null || productAdapter == null) {
            return;
        }
        xListView.addHeaderView(headerView);
        xListView.setAdapter(productAdapter);
        productAdapter.notifyDataSetChanged();
    }

    /**
     * Only stores the header for initData to attach; null is ignored so an earlier header is kept.
     */
    public void setHeaderView(View headerView) {
        if (headerView != null) {
            this.headerView = headerView;
        }
    }

    public void setCategoryIds(String categoryIds) {
        this.categoryIds = categoryIds;
    }
}
