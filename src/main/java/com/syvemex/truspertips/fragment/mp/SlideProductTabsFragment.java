/*
 * Fills a two-column grid with one page of either related products or tips about a product, chosen
 * by the "tag" argument. initData picks the mode once, creates only the matching adapter over a
 * list field and starts the request. The response appends to that list, notifies the adapter and
 * toggles the no-results text. setEvent must run after initData, because it wires a click listener
 * only on whichever adapter was created.
 */
package com.syvemex.truspertips.fragment.mp;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.marketplace.ProductAdapter;
import com.syvemex.truspertips.adpater.tip.TipsRecyclerAdapter;
import com.syvemex.truspertips.api.BasicHttpResponseHandler;
import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.ProductService;
import com.syvemex.truspertips.business.tip.TipsService;
import com.syvemex.truspertips.model.marketplace.Product;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.MyHandler;
import com.syvemex.truspertips.widget.recycler.exRecycler.AdvancedAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One tab of the video product page (Constants.INTENT_PRODUCT_ID, "tag"): "Related" lists the
 * product's related products, "Community" the tips that name the product.
 */
public class SlideProductTabsFragment extends BasicFragment {

    /**
     * Any other "tag" value, or none, selects the related-products mode.
     */
    private static final String TAG_COMMUNITY = "Community";
    /**
     * Each tab makes one request of this size; nothing here loads further pages.
     */
    private static final int PAGE_SIZE = 10;

    private RecyclerView recyclerView;
    private TextView noResultsView;
    private String productId;
    private boolean community;
    private List<Product> products = new ArrayList<>();
    private List<MessageData> tips = new ArrayList<>();
    private ProductAdapter productAdapter;
    private TipsRecyclerAdapter tipAdapter;
    private MyHandler handler = new MyHandler(getActivity());

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_slide_product_tabs;
    }

    @Override
    protected void initView() {
        recyclerView = findViewById(R.id.recycler);
        noResultsView = findViewById(R.id.no_results);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
    }

    @Override
    protected void initData() {
        // Without arguments no adapter is created and no request is made, so setEvent wires no
        // listeners and the grid stays empty.
        if (getArguments() == null) {
            return;
        }
        productId = getArguments().getString(Constants.INTENT_PRODUCT_ID);
        community = TAG_COMMUNITY.equals(getArguments().getString("tag"));
        if (community) {
            tipAdapter = new TipsRecyclerAdapter(getContext(), tips);
            recyclerView.setAdapter(tipAdapter);
            getTips();
        } else {
            productAdapter = new ProductAdapter(getActivity(), products);
            recyclerView.setAdapter(productAdapter);
            getRelatedProducts();
        }
    }

    private void getRelatedProducts() {
        Map<String, Object> map = new HashMap<>();
        // The related-products call takes the size as a string, "10" for this page size.
        map.put("size", "" + PAGE_SIZE);
        ProductService.getInstance().getProductRelatedList(productId, map, new BasicHttpResponseHandler(handler) {
            @Override
            public void onSucceed(HttpResponseResult result, Object data) {
                // A response that is not a List leaves the list unchanged, and the empty message
                // then depends only on what was already loaded.
                if (data instanceof List) {
                    products.addAll((List<Product>) data);
                    productAdapter.notifyDataSetChanged();
                }
                // Example: a first response with an empty list shows the related-products message,
                // while a list of three products hides it.
                showNoResults(products.isEmpty(), R.string.there_is_no_other_related_products);
            }
        });
    }

    private void getTips() {
        Map<String, String> params = new HashMap<>();
        // The tip request carries the same page size under "n".
        params.put("n", String.valueOf(PAGE_SIZE));
        params.put("alt", "json");
        params.put("k", "rp");
        TipsService.getInstance().getTipListAboutProduct(productId, params, new BasicHttpResponseHandler(handler) {
            @Override
            public void onSucceed(HttpResponseResult result, Object data) {
                if (data instanceof List) {
                    tips.addAll((List<MessageData>) data);
                    tipAdapter.notifyDataSetChanged();
                }
                showNoResults(tips.isEmpty(), R.string.there_is_no_other_tips_contains_this_product);
            }
        });
    }

    private void showNoResults(boolean empty, int textId) {
        // Responses that come back after the fragment was detached change nothing on screen.
        if (getActivity() == null || !isAdded()) {
            return;
        }
        noResultsView.setText(textId);
        // Both modes share this one view, so its text is reset on every response before its
        // visibility is set.
        noResultsView.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void setEvent() {
        if (productAdapter != null) {
            productAdapter.setOnItemClickLitener(new AdvancedAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // Positions outside the list are ignored rather than indexing past its end.
                    if (position >= 0 && position < products.size()) {
                        IntentManager.Product.openProductDetailsOrSampleBox(getContext(), 0, products.get(position), null);
                    }
                }
            });
        }
        if (tipAdapter != null) {
            tipAdapter.setOnItemClickLitener(new AdvancedAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    if (position >= 0 && position < tips.size()) {
                        IntentManager.Tip.view(getContext(), tips.get(position), "Product Detail", getActivity(), null);
                    }
                }
            });
        }
    }
}
