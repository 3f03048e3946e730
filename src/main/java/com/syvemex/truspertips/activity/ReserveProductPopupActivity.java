/*
 * Shows a popup that collects an email address and reserves a product SKU for it. initWidget adds
 * the content view and pins the card near the top. It also wires a watcher that enables the button
 * only for a valid address, and pre-fills the email. A button click posts productId, skuId and
 * email as JSON through ProductService.preOrder. On success the email is saved for next time and a
 * thank-you dialog appears, which closes the activity when dismissed; on failure only a toast
 * appears. Subclasses can swap the layout through createContentView, but it must still contain
 * views with the ids edit and button.
 */
package com.syvemex.truspertips.activity;

import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.addtip.BasicPopupActivity;
import com.syvemex.truspertips.api.BasicUIHttpResponseHandler;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.ProductService;
import com.syvemex.truspertips.storage.TaUserPreference;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.TypefaceFactory;
import com.syvemex.truspertips.widget.dialog.CommonAlertDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class ReserveProductPopupActivity extends BasicPopupActivity {
    /**
     * Filled from intent extras; a null id is left out of the request, because JSONObject.put with
     * a null value removes the key.
     */
    protected String productId, skuId;
    protected View contentView;
    protected View button;
    protected EditText editText;

    protected String email;

    @Override
    protected void initWidget() {
        super.initWidget();
        contentView = createContentView();
        contentLayout.addView(contentView);

        // Casts the container's params to FrameLayout.LayoutParams, so the container must sit in a
        // FrameLayout. Top gravity makes the 150dp top margin count from the top edge.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) container.getLayoutParams();
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        params.topMargin = TrusperUtils.dip2px(getContext(), 150);

        editText = (EditText) contentView.findViewById(R.id.edit);
        button = contentView.findViewById(R.id.button);

        button.setOnClickListener(this);

        // afterTextChanged also fires for the setText below, so the pre-filled email decides the
        // button's initial enabled state.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                refreshButton(s.toString());
            }
        });

        if (getIntent() != null) {
            productId = getIntent().getStringExtra(Constants.INTENT_PRODUCT_ID);
            skuId = getIntent().getStringExtra(Constants.INTENT_SKU_ID);
            email = getIntent().getStringExtra(Constants.INTENT_EMAIL);
            // Falls back to the order email stored in preferences, looked up by the logged-in
            // user's login email.
            if (TextUtils.isEmpty(email)) {
                email = TaUserPreference.getInstance(getContext()).getOrderEmail(TrusperUtils.getUserInfo(getContext()).getLoginEmail());
            }
            editText.setText(email);
        }
    }

    protected View createContentView() {
        return LayoutInflater.from(context).inflate(R.layout.layout_reserve_with_email, null);
    }

    protected void refreshButton(String s) {
        if (TrusperUtils.checkEmail(s)) {
            button.setEnabled(true);
        } else {
            button.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == button) {
            buttonClick();
        }
    }

    protected void buttonClick() {
        // The progress indicator is shown before the request, and both callbacks dismiss it.
        TrusperUtils.showEmptyProgress(getContext());
        JSONObject params = new JSONObject();
        try {
            params.put("productId", productId);
            params.put("skuId", skuId);
            // The field is refreshed with the trimmed text, so the success path saves exactly the
            // address that was sent.
            email = editText.getText().toString().trim();
            params.put("email", email);
        } catch (JSONException e) {
        }
        ProductService.getInstance().preOrder(params.toString(), new BasicUIHttpResponseHandler(getActivity(), new Handler()) {
            @Override
            public void onSucceed(HttpResponseResult result, Object body) {
                TrusperUtils.dismissProgress();
                // An empty address is never written back to preferences.
                if (!TextUtils.isEmpty(email)) {
                    TaUserPreference.getInstance(getContext()).putOrderEmail(email);
                }
                showSucceedDialog();
            }

            @Override
            public void onFailed(HttpResponseResult responseResult) {
                TrusperUtils.dismissProgress();
                TrusperUtils.showToast("Order Failed");
            }
        });
    }

    protected void showSucceedDialog() {
        final CommonAlertDialog dlg = new CommonAlertDialog(context) {
            @Override
            protected void initView() {
                super.initView();
                tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.checked_dark_pink, 0, 0);
                tvTitle.setCompoundDrawablePadding(TrusperUtils.dip2px(getContext(), 5));
                tvTitle.setTypeface(TypefaceFactory.get(getContext(), TypefaceFactory.Type.CONTENT, TypefaceFactory.Thickness.SEMI_BOLD));
            }

            @Override
            public void dismiss() {
                super.dismiss();
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        };
        dlg.setTitle("Thank you!");
        dlg.setContent("We will email you once available.");
        dlg.setDialogMode(1);
        dlg.setBtnOKText("OK");
        dlg.setOnDialogButtonClickListener(new CommonAlertDialog.OnDialogButtonClickListener() {
            @Override
            public void onDialogButtonClickListener(int source_btn) {
                dlg.dismiss();
            }
        });
        dlg.show();
    }
}
