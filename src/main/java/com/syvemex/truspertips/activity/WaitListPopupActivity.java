/*
 * Joins a sold-out product's wait list with the email typed into the reserve popup, replacing the
 * reserve request in buttonClick. The product ID, the SKU ID and the trimmed email go into a JSON
 * body. ProductApi.subscribeWaitList posts that body on a NetworkThreadManager thread, and the
 * handler's answers come back through a Handler made here. Success saves the email as the order
 * email and shows the base popup's success dialog; failure shows a toast.
 */
package com.syvemex.truspertips.activity;

import android.os.Handler;
import android.text.TextUtils;

import com.syvemex.truspertips.api.BasicUIHttpResponseHandler;
import com.syvemex.truspertips.api.manage.marketplace.ProductApi;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.manager.NetworkThreadManager;
import com.syvemex.truspertips.storage.TaUserPreference;
import com.syvemex.truspertips.utils.TrusperUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The wait list of a sold-out product: the reserve popup (an email for the product and SKU of the
 * intent), but the email is put on the product's wait list.
 */
public class WaitListPopupActivity extends ReserveProductPopupActivity {

    @Override
    protected void buttonClick() {
        TrusperUtils.showEmptyProgress(getContext());
        JSONObject params = new JSONObject();
        // Stored in the inherited email field, so onSucceed reads the same value that was sent.
        email = editText.getText().toString().trim();
        try {
            params.put("productId", productId);
            params.put("skuId", skuId);
            params.put("email", email);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String postData = params.toString();
        final BasicUIHttpResponseHandler handler = new BasicUIHttpResponseHandler(getActivity(), new Handler()) {
            @Override
            public void onSucceed(HttpResponseResult result, Object body) {
                TrusperUtils.dismissProgress();
                // An empty email is not saved, so the stored order email stays as it was.
                if (!TextUtils.isEmpty(email)) {
                    TaUserPreference.getInstance(getContext()).putOrderEmail(email);
                }
                showSucceedDialog();
            }

            @Override
            public void onFailed(HttpResponseResult responseResult) {
                TrusperUtils.dismissProgress();
                TrusperUtils.showToast("Could not join the wait list");
            }
        };
        NetworkThreadManager.getInstance().execute(() -> ProductApi.getInstance().subscribeWaitList(postData, handler));
    }
}
