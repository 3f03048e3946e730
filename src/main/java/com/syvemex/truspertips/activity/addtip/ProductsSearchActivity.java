/*
 * Searches the shop's products by keyword and returns the one the user taps. The right button
 * calls search(), which asks ProductService for up to 20 products. onSucceed refills both the
 * products list and the adapter's rows in step. The item click converts the tapped Product with
 * TrusperUtils.convertMPProductToProductSearch and finishes with it. The progress dialog opened in
 * search() is closed in onFinish.
 */
package com.syvemex.truspertips.activity.addtip;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.api.BasicHttpResponseHandler;
import com.syvemex.truspertips.api.netbean.addtip.ProductSearch;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.ProductService;
import com.syvemex.truspertips.model.marketplace.Product;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.TrusperUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Products Search page of the tip editor: the shop's products found by a keyword; the one tapped
 * comes back with RESULT_OK as a one-item list under Constants.INTENT_PRODUCTS, to be tagged
 * (Constants.TAG_PRODUCT) on the photo.
 */
public class ProductsSearchActivity extends BasicActivity {

    private EditText searchEdit;
    private ListView listView;
    private ArrayAdapter<String> adapter;
    /**
     * Kept in the same order as the adapter's rows, so a row position can be used directly as an
     * index here.
     */
    private final List<Product> products = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_products_search);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        searchEdit = findViewById(R.id.products_search_edit);
        listView = findViewById(R.id.products_search_list);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        if (title != null) {
            title.setText(R.string.shared_products_search_title);
        }
    }

    @Override
    protected void setEvent() {
        if (rightText != null) {
            // The keyword is trimmed before searching, so a field holding only spaces sends no
            // request.
            rightText.setOnClickListener(v -> search(searchEdit.getText().toString().trim()));
        }
        listView.setOnItemClickListener((parent, view, position, id) -> {
            ArrayList<ProductSearch> selected = new ArrayList<>();
            // Returned as a one-item list so the caller can append it with addAll.
            selected.add(TrusperUtils.convertMPProductToProductSearch(products.get(position)));
            setResult(RESULT_OK, new Intent().putExtra(Constants.INTENT_PRODUCTS, selected));
            finish();
        });
    }

    private void search(String keyword) {
        // An empty keyword returns before any progress dialog is shown, so nothing is left open.
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("keyword", keyword);
        // At most 20 results are asked for per search.
        params.put("size", "20");
        TrusperUtils.showEmptyProgress(getContext());
        ProductService.getInstance().getProductList(TrusperUtils.generateUrlParamFromMap(params, null),
                new BasicHttpResponseHandler(new Handler()) {
                    @Override
                    public void onSucceed(HttpResponseResult result, Object data) {
                        // Each success replaces the previous results rather than adding to them.
                        products.clear();
                        adapter.clear();
                        if (data instanceof List) {
                            for (Object item : (List) data) {
                                // Items that are not Product are skipped for both lists, which
                                // keeps positions aligned.
                                if (item instanceof Product) {
                                    products.add((Product) item);
                                    adapter.add(((Product) item).getName());
                                }
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFinish(HttpResponseResult result, Object data) {
                        // The dialog is closed here rather than in onSucceed.
                        TrusperUtils.dismissProgress();
                    }
                });
    }
}
