/*
 * Lets the user send a brand request. Each edit of the brand field asks the server for matching
 * brand names and puts them in the dropdown. Submit checks that a brand was named, locks the
 * button, and sends the brand with an optional product name. It closes the page on success and
 * unlocks the button on failure.
 */
package com.syvemex.truspertips.activity.mp;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.api.BasicHttpResponseHandler;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.ProductRequestService;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;

import java.util.ArrayList;
import java.util.List;

/**
 * Request Brands, from the wish list: the user names a brand the shop lacks (brand names the shop
 * already knows are suggested while typing) and, if they like, a product of it; Submit sends the
 * request (ProductRequestService) and closes the page.
 */
public class RequestBrandsActivity extends BasicActivity implements View.OnClickListener {

    private AutoCompleteTextView brandNameView;
    private EditText productNameView;
    private ArrayAdapter<String> suggestAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_request_brands);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        brandNameView = findViewById(R.id.brand_name);
        productNameView = findViewById(R.id.product_name);
        // Starts empty and is refilled with every suggestion response.
        suggestAdapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, new ArrayList<>());
        brandNameView.setAdapter(suggestAdapter);
    }

    @Override
    protected void initData() {
        if (title != null) {
            title.setText(R.string.lt_request_brands);
        }
    }

    @Override
    protected void setEvent() {
        findViewById(R.id.submit).setOnClickListener(this);
        brandNameView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String key = s.toString().trim();
                // Blank text is not queried. Picking a suggestion also changes the text, and
                // isPerformingCompletion stops that change from starting another query.
                if (key.isEmpty() || brandNameView.isPerformingCompletion()) {
                    return;
                }
                ProductRequestService.getInstance().getRequestBrandSuggest(key, new BasicHttpResponseHandler(new Handler()) {
                    @Override
                    public void onSucceed(HttpResponseResult result, Object data) {
                        // Responses that arrive after the page starts finishing are dropped, and
                        // so is any result that is not a List.
                        if (data instanceof List && !isFinishing()) {
                            suggestAdapter.clear();
                            suggestAdapter.addAll((List<String>) data);
                            // the list came after the field filtered it: filter again to show it
                            suggestAdapter.getFilter().filter(brandNameView.getText(), brandNameView);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View view) {
        // The activity is the click listener only for the submit button, but it still checks the
        // id.
        if (view.getId() != R.id.submit) {
            return;
        }
        String brandName = brandNameView.getText().toString().trim();
        // The brand name is required; the product name may be blank and is then sent as an empty
        // string.
        if (TextUtils.isEmpty(brandName)) {
            TrusperUtils.showToast(getString(R.string.shop_request_brand_missing));
            return;
        }
        // The button is disabled until the request ends, so repeated taps cannot send duplicate
        // requests.
        view.setEnabled(false);
        ProductRequestService.getInstance().requestBrand(brandName, productNameView.getText().toString().trim(),
                new BasicHttpResponseHandler(new Handler()) {
                    @Override
                    public void onSucceed(HttpResponseResult result, Object data) {
                        GlobalAnalytics.getInstance().log(GlobalAnalytics.SUBMIT_REQUEST_BRAND);
                        TrusperUtils.showToast(getString(R.string.shop_request_sent));
                        finish();
                    }

                    @Override
                    public void onFailed(HttpResponseResult result) {
                        // On failure the page stays open and the button becomes tappable again for
                        // a retry.
                        view.setEnabled(true);
                    }
                });
    }
}
