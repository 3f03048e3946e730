/*
 * Handles a one-shot action passed in the host activity's intent extras, showing only a blank view
 * with the title bar hidden. A "uri" extra whose host (compared after upper-casing) is ADDTOCART
 * adds the linked SKUs to the cart and opens the cart. A host of BUYNOW goes straight to checkout.
 * Without a "uri", a "share" extra of "fb" publishes a post to Facebook. Each handler finishes the
 * activity once its work completes, and any other input finishes it right away.
 */
package com.syvemex.truspertips.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.activity.CommonFragmentActivity;
import com.syvemex.truspertips.activity.mp.CheckOutActivity;
import com.syvemex.truspertips.api.BasicUIHttpResponseHandler;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.CartService;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.facebook.TaFacebookUtils;
import com.syvemex.truspertips.widget.TitleBarViewHolder;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeepLinkHandleFragment extends BasicFragment {


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root is an empty View, because this screen only dispatches the incoming action.
        rootView = new View(container.getContext());
        initViewEvent();

        return rootView;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void setEvent() {

    }

    @Override
    protected void initData() {
        if (getActivity() instanceof CommonFragmentActivity) {
            CommonFragmentActivity as = (CommonFragmentActivity) getActivity();
            TitleBarViewHolder barViewHolder = as.getTitleBar();
            // The title bar is hidden so the dispatcher shows no chrome while it works.
            barViewHolder.titleBar.setVisibility(View.GONE);
        }

        Intent intent = getActivity().getIntent();
        if (intent != null && intent.getExtras() != null) {
            String uri = intent.getStringExtra("uri");
            if (!TextUtils.isEmpty(uri)) {
                try {
                    Uri oriUri = Uri.parse(uri);
                    // Upper-casing makes the host match regardless of case, so "addToCart" and
                    // "ADDTOCART" are treated alike. A parse error or missing host lands in the
                    // empty catch and falls through to finish.
                    String host = oriUri.getHost().toUpperCase();
                    if ("ADDTOCART".equals(host)) {
                        handleAddToCart(oriUri);
                        return;
                    } else if ("BUYNOW".equals(host)) {
                        handleBuyNow(oriUri);
                        return;
                    }
                } catch (Exception e) {

                }
            } else {
                String share = intent.getStringExtra("share");
                if ("fb".equalsIgnoreCase(share)) {
                    String url = intent.getStringExtra("url");
                    String desc = intent.getStringExtra("desc");
                    shareToFB(url, desc);
                    return;
                }

            }
        }

        // Reached when no branch returned early, including unknown hosts and swallowed exceptions.
        getActivity().finish();

    }

    /**
     * Publishes only when a URL is present. Success, cancel and error all close the activity.
     */
    private void shareToFB(String url, String desc) {
        if (!TextUtils.isEmpty(url)) {
            TaFacebookUtils.TaFacebookShareContent content = new TaFacebookUtils.TaFacebookShareContent();
            content.urlString = url;
            content.description = desc;
            TaFacebookUtils.getInstance().publishPost(getActivity(), content, new TaFacebookUtils.TaFBPublishPostResponseHandler() {
                @Override
                public void onSuccess(String msg, Object data) {
                    close();
                }

                @Override
                public void onCancel(String msg, Object data) {
                    close();
                }

                @Override
                public void onError(String msg, Object data) {
                    close();
                }
            });
        }

    }

    /**
     * Guards against the fragment being detached, and against finishing an activity that is
     * already finishing.
     */
    private void close() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            getActivity().finish();
        }
    }

    private void handleBuyNow(Uri uri) {
        String skuId = uri.getQueryParameter("skuId");
        String amountStr = uri.getQueryParameter("quantity");
        // Quantity defaults to 1 and stays 1 when the parameter is missing or not a number. For
        // example, quantity=3 gives 3, and quantity=abc gives 1.
        int amount = 1;
        if (!TextUtils.isEmpty(amountStr)) {
            try {
                amount = Integer.parseInt(amountStr);
            } catch (NumberFormatException e) {

            }
        }

        String promoCode = uri.getQueryParameter("promoCode");


        // Checkout receives the single SKU, its quantity and the optional promo code as buy-now
        // extras. This activity then finishes.
        startActivity(
                new Intent(getActivity(), CheckOutActivity.class)
                        .putExtra("buyNow", true)
                        .putExtra("buyNowSkuId", skuId)
                        .putExtra("buyNowAmount", amount)
                        .putExtra("promoCode", promoCode)
        );
        getActivity().finish();

    }

    private void handleAddToCart(Uri uri) {
        // Repeated skuId and quantity parameters are paired by index. For example,
        // skuId=a&skuId=b&quantity=2 builds items [{skuId:a, amount:2}, {skuId:b, amount:1}]. A
        // missing or unparsable quantity becomes 1.
        List<String> skuIds = uri.getQueryParameters("skuId");
        List<String> amounts = uri.getQueryParameters("quantity");
        String promoCode = uri.getQueryParameter("promoCode");

        if (skuIds.size() > 0) {
            TrusperUtils.showEmptyProgress(getContext());
            BasicUIHttpResponseHandler responseHandler = new BasicUIHttpResponseHandler(getActivity(), new Handler()) {
                @Override
                public void onSucceed(HttpResponseResult result, Object obj) {
                    // On success the cart opens with the promo code. onFinish, which follows,
                    // dismisses the progress dialog and finishes this activity.
                    if ((getActivity()) != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("promoCode", promoCode);
                        IntentManager.Page.openShoppingCart(getActivity(), bundle, 0, getActivity(), "");
                    }
                }

                @Override
                public void onFinish(HttpResponseResult result, Object obj) {
                    TrusperUtils.dismissProgress();
                    getActivity().finish();
                }
            };

            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            try {

                for (int i = 0; i < skuIds.size(); i++) {
                    JSONObject item = new JSONObject();
                    item.put("skuId", skuIds.get(i));
                    int amount = 1;
                    if (i < amounts.size()) {
                        try {
                            amount = Integer.parseInt(amounts.get(i));
                        } catch (NumberFormatException e) {
                        }
                    }
                    item.put("amount", amount);
                    jsonArray.put(item);
                }
                // The request body has the shape {"items":[{"skuId":…,"amount":…}, …]}.
                jsonObject.put("items", jsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            CartService.addMultipleSkusToCart(jsonObject.toString(), responseHandler);
        } else {
            // With no skuId parameters there is nothing to add, so the activity is finished
            // without any request.
            finishInstantly();
        }
    }
}
