/*
 * Shows a two-column grid of marketplace products chosen by a config-supplied id string, with a
 * "see more" footer. initView builds the footer and the grid divider; initData creates the adapter
 * with the point exchange rate, attaches the footer, sets the grid manager and requests the
 * products only when the id string is non-empty. Results are appended on the UI thread; a product
 * click opens its details, and the footer click returns to the main page with a seeMore flag and
 * closes the host activity.
 */
package com.syvemex.truspertips.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.widget.recycler.CustomGridSpanSizeLookUp;
import com.syvemex.truspertips.widget.recycler.decoration.DividerGridItemDecoration;
import com.syvemex.truspertips.widget.recycler.exRecycler.AdvancedAdapter;

import java.util.ArrayList;
import java.util.List;

public class RewardProductFragment extends BasicFragment implements View.OnClickListener {

    private View view;
    private ProductAdapter adapter;
    private RecyclerView recyclerView;
    private List<Product> products;
    private View footerView;
    private View seeMore;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_reward_status_sub, container,
                false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.view=view;
        initViewEvent();
    }

    @Override
    protected void initView() {
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
        // Inflated without a parent, so its RecyclerView layout params (full width, wrap content)
        // are set explicitly at the end of initView.
        footerView = View.inflate(getActivity(), R.layout.layout_reward_product_footerview, null);
        seeMore = footerView.findViewById(R.id.see_more);
        // 0.75 dp converted to pixels, used for both the horizontal and the vertical divider
        // spacing.
        int particularSpace = TrusperUtils.dip2px(getActivity(), 0.75f);
        DividerGridItemDecoration divider = new DividerGridItemDecoration(getResources().getColor(R.color.light_gray), particularSpace, particularSpace);
        /** 0 represent itemCount for Header, 1 for Footer*/
        divider.setHeaderFooterNum(0,1);
        recyclerView.addItemDecoration(divider);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        footerView.setLayoutParams(params);
    }

    @Override
    protected void initData() {
        int points = AppConfigHelper.getMPPointExchangeRate();
        products = new ArrayList<>();
        // The exchange rate from config is handed to the adapter together with the shared products
        // list.
        adapter = new ProductAdapter(getActivity(), products, points);
        adapter.addFooterView(footerView);
        // Two spans per row; the custom span lookup receives both the adapter and the manager.
        GridLayoutManager glm = new GridLayoutManager(getActivity(), 2);
        glm.setSpanSizeLookup(new CustomGridSpanSizeLookUp(adapter, glm));
        recyclerView.setLayoutManager(glm);
        recyclerView.setAdapter(adapter);
        String ids = AppConfigHelper.getPopularProductsForRewards();
        // An empty or null id string skips the request, leaving only the footer in the grid.
        if (!TextUtils.isEmpty(ids))
            getProducts(ids);
    }

    @Override
    protected void setEvent() {
        seeMore.setOnClickListener(this);
        adapter.setOnItemClickLitener(new AdvancedAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Positions at or past the product count are ignored, for example position 4 with
                // four products loaded.
                if (products != null && position < products.size()) {
                    Intent intent = new Intent(getActivity(), ProductDetailsActivity.class);
                    intent.putExtra(Constants.INTENT_PRODUCT_ID, products.get(position).getId());
                    getActivity().startActivity(intent);
                }
            }
        });
    }

    private void getProducts(String ids) {
        TrusperUtils.showEmptyProgress(getActivity());
        ProductService.getInstance().getMultiProductList(ids, new HttpResponseHandler() {
            @Override
            public void onSuccess(HttpResponseResult responseResult, final Object object) {
                // The response can arrive after the fragment has detached; then only the progress
                // is dismissed.
                Activity activity = getActivity();
                if (activity == null) {
                    TrusperUtils.dismissProgress();
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only an ArrayList payload is used, and it is appended to the list rather
                        // than replacing it.
                        if (object instanceof ArrayList && RewardProductFragment.this.products != null) {
                            products.addAll((List<Product>) object);
                            adapter.notifyDataSetChanged();
                        }
                        TrusperUtils.dismissProgress();
                    }
                });
            }
            @Override
            public void onError(HttpResponseResult response, Object servicedata) {
                // On error the progress is dismissed and the grid keeps whatever it already shows.
                TrusperUtils.dismissProgress();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == seeMore) {
            Intent intent = IntentManager.MainPage.generateMainIntent(getActivity());
            intent.putExtra("seeMore", true);
            startActivity(intent);
            // The host activity is finished after the main page is started.
            getActivity().finish();
        }
    }
}
