/*
 * Shows a product-details screen whose three buttons each open a detail page for one product read
 * from a bundled JSON asset. initData parses the asset into the products list. setEvent maps the
 * night cream, day cream and cleanser buttons to list positions 0, 1 and 2.
 * seeFaceRxProductDetails hands the chosen entry to FaceRxMainFeedProductDetailFragment. If the
 * asset is empty or cannot be parsed, products stays null and every button tap does nothing.
 */
package com.syvemex.truspertips.fragment.feed3;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.ChajiApplication;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.fragment.enurse.FaceRxMainFeedProductDetailFragment;
import com.syvemex.truspertips.model.config.FaceRxMainFeedProductDetail;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.widget.CustomNestedScrollView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SkinProductDetailFragment extends BasicFragment {

    protected CustomNestedScrollView scrollView;

    protected TextView seeNightCream;
    protected TextView seeDayCream;
    protected TextView seeCleanser;

    /**
     * Filled in JSON array order, so the order of entries in the asset decides which product each
     * button shows.
     */
    protected List<FaceRxMainFeedProductDetail> products;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_face_rx_feed_3_skin_product, null);
        return rootView;
    }

    @Override
    protected void initView() {
        scrollView = (CustomNestedScrollView) findViewById(R.id.scroll);
        scrollView.setEnableQuickScrollToTop(true);

        seeNightCream = (TextView) findViewById(R.id.see_night_cream);
        seeDayCream = (TextView) findViewById(R.id.see_day_dream);
        seeCleanser = (TextView) findViewById(R.id.see_cleanser);
    }

    @Override
    protected void initData() {
        setTitle("Product Details");

        String data = TrusperUtils.getFromAssets("SkinRegenerationProductsDetails.json", ChajiApplication.getInstance());
        if (!TextUtils.isEmpty(data)) {
            // The TypeToken keeps the generic ArrayList element type, which Gson needs to build
            // FaceRxMainFeedProductDetail objects rather than untyped maps.
            Type type = new TypeToken<ArrayList<FaceRxMainFeedProductDetail>>() {
            }.getType();
            try {
                products = new Gson().fromJson(data, type);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void setEvent() {
        seeNightCream.setOnClickListener(v -> seeFaceRxProductDetails(0));
        seeDayCream.setOnClickListener(v -> seeFaceRxProductDetails(1));
        seeCleanser.setOnClickListener(v -> seeFaceRxProductDetails(2));
    }

    protected void seeFaceRxProductDetails(int index) {
        // Guards against both a failed parse and an asset with fewer entries than the button
        // index. For example, a two-entry asset makes the cleanser button (index 2) a no-op.
        if (products != null && index < products.size()) {
            FaceRxMainFeedProductDetail productDetail = products.get(index);
            if (productDetail != null) {
                Bundle bundle = new Bundle();
                // The detail fragment receives the entry as a Serializable under the
                // "productDetail" key.
                bundle.putSerializable("productDetail", productDetail);
                IntentManager.CommonFragment.launchFragmentIntent(getContext(), FaceRxMainFeedProductDetailFragment.class, bundle, 0);
            }
        }
    }
}
