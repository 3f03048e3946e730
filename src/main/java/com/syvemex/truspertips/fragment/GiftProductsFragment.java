/*
 * Reads a product id string from the app config under the key that getListKey gives, requests
 * those products from ProductService, and shows them in a two-column grid. The grid's adapter is
 * built over the shared products list. initData needs the recyclerView found in initView, and
 * setEvent needs the adapter built in initData. The network reply is posted to the handler before
 * the list and adapter are touched. Subclasses change which products are shown by overriding
 * getListKey.
 */
package com.syvemex.truspertips.fragment;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.mp.ProductDetailsActivity;
import com.syvemex.truspertips.adpater.marketplace.ProductAdapter;
import com.syvemex.truspertips.api.HttpResponseHandler;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.ProductService;
import com.syvemex.truspertips.model.marketplace.Product;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.widget.recycler.exRecycler.AdvancedAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Gift products: the products whose ids the app config holds under the "product_list_name"
 * argument, in a two-column grid under the "title" argument; a product opens its page.
 */
public class GiftProductsFragment extends BasicFragment {

    /**
     * The adapter is given this same list object; this class only appends to it and then notifies
     * the adapter.
     */
    protected final List<Product> products = new ArrayList<>();
    protected ProductAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Created without a Looper argument, so it posts to the thread that created the fragment;
     * getProducts uses it to bring the reply there before updating the adapter.
     */
    private final Handler mHandler = new Handler();

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_reward_status_sub;
    }

    @Override
    protected void initView() {
        recyclerView = findViewById(R.id.recycler);
    }

    @Override
    protected void initData() {
        String title = getArguments() == null ? null : getArguments().getString("title");
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
        // Given the products list itself, so getProducts can add to that list and notify this
        // adapter without building a new one.
        adapter = new ProductAdapter(getActivity(), products, AppConfigHelper.getMPPointExchangeRate());
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        recyclerView.setAdapter(adapter);
        // An empty or missing config value skips the request, and the grid stays empty with
        // nothing else shown.
        String ids = AppConfigHelper.getAppConfigStringValue(getListKey(), "");
        if (!TextUtils.isEmpty(ids)) {
            getProducts(ids);
        }
    }

    /** The app config key that names the products. */
    protected String getListKey() {
        return getArguments() == null ? null : getArguments().getString("product_list_name");
    }

    @Override
    protected void setEvent() {
        adapter.setOnItemClickLitener(new AdvancedAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Positions at or past products.size() are ignored, so a click never indexes past
                // the list.
                if (position < products.size()) {
                    startActivity(new Intent(getActivity(), ProductDetailsActivity.class)
                            .putExtra(Constants.INTENT_PRODUCT_ID, products.get(position).getId()));
                }
            }
        });
    }

    private void getProducts(String ids) {
        ProductService.getInstance().getMultiProductList(ids, new HttpResponseHandler() {
            @Override
            public void onSuccess(HttpResponseResult responseResult, final Object object) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A reply that arrives after the fragment is detached is dropped by
                        // isAdded(), and a reply that is not a List is ignored.
                        if (object instanceof List && isAdded()) {
                            products.addAll((List<Product>) object);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }

            // A failed request changes nothing, and the grid stays as it was.
            @Override
            public void onError(HttpResponseResult response, Object data) {
            }
        });
    }
}
