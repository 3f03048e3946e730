/*
 * Runs a foldable promo-code box: the label opens and closes the input panel, typing enables the
 * apply button, and apply passes the trimmed code to a PromoCodeListener. Cancel clears the code,
 * asking first if a warning message is stored on the cancel view, and then sends null to the
 * listener. The cart's reply comes back through setCartData, which shows either the applied state
 * or the editable state, gives feedback and logs analytics. The codeApplyButtonPressed flag links
 * the two steps: an apply click sets it, and setCartData reads and then clears it, so success and
 * failure dialogs appear only after the user pressed apply.
 */
package com.syvemex.truspertips.vh;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.model.marketplace.CartData;
import com.syvemex.truspertips.model.marketplace.CartItem;
import com.syvemex.truspertips.model.marketplace.CartObject;
import com.syvemex.truspertips.model.marketplace.PromoCode;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.TypefaceFactory;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.widget.dialog.ApplyPromoCodeFailedDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PromoCodeInputViewHolder extends CustomBaseViewHolder {


    public View promoCodeLayout;

    public TextView promoCodeFoldLabel;

    public View promoCodeUnfoldLayout;

    public TextView applyPromoCodeButton;

    public View cancelPromoCode;

    public EditText promoCodeEditText;

    /**
     * The code last typed or returned by the cart. It is null after a cancel or when the cart
     * reports the code as invalid.
     */
    protected String promoCode;
    protected String validPromoCode;   // valid && applied promo code

    public View appliedPromoCodeLayout;

    public TextView appliedPromoCodeView;

    protected PromoCodeListener promoCodeListener;
    private ApplyPromoCodeFailedDialog applyPromoCodeFailedDialog;

    /**
     * Four drawable IDs in left, top, right, bottom order for
     * setCompoundDrawablesWithIntrinsicBounds, where 0 means no icon. foldIcon is shown while the
     * panel is open, unfoldIcon while it is closed.
     */
    protected int[] foldIcon = {0, 0, R.drawable.fold, 0};
    protected int[] unfoldIcon = {0, 0, R.drawable.unfold, 0};

    /**
     * Set when apply sends a code, and reset at the end of every setCartData call.
     */
    protected boolean codeApplyButtonPressed;

    public PromoCodeInputViewHolder(View itemView) {
        super(itemView);
    }

    public void setPromoCodeListener(PromoCodeListener promoCodeListener) {
        this.promoCodeListener = promoCodeListener;
    }

    public String getValidPromoCode() {
        return validPromoCode;
    }

    @Override
    protected void initView() {
        super.initView();
        // The holder's root is the whole promo-code layout, so hiding it in setCartData hides the
        // entire item.
        promoCodeLayout = rootView;
        promoCodeFoldLabel = (TextView) findViewById(R.id.fold_label);
        promoCodeUnfoldLayout = findViewById(R.id.promo_code_unfold_layout);
        promoCodeEditText = (EditText) findViewById(R.id.code);
        applyPromoCodeButton = (TextView) findViewById(R.id.apply_promo_code);
        appliedPromoCodeLayout = findViewById(R.id.applied_promo_code_layout);
        appliedPromoCodeView = (TextView) findViewById(R.id.applied_promo_code);
        cancelPromoCode = findViewById(R.id.cancel_promo_code);

        // A single failure dialog is created here and reused for every failed apply.
        applyPromoCodeFailedDialog = new ApplyPromoCodeFailedDialog(getContext());

        // The panel opens only when it is GONE; an INVISIBLE panel counts as open and gets closed.
        promoCodeFoldLabel.setOnClickListener(v -> {
            showPromoCodeUnFoldLayout(promoCodeUnfoldLayout.getVisibility() == View.GONE);
        });

        promoCodeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The button is enabled only when the text has something besides spaces, e.g. "  "
                // keeps it disabled.
                applyPromoCodeButton.setEnabled(promoCodeEditText.getText().toString().trim().length() > 0);
            }
        });

        applyPromoCodeButton.setOnClickListener(v -> {
            promoCode = promoCodeEditText.getText().toString().trim();
            if (TextUtils.isEmpty(promoCode)) {
                return;
            }
            // With no listener the click does nothing, and the flag stays false.
            if (promoCodeListener != null) {
                codeApplyButtonPressed = true;
                // The old valid code is dropped until a later setCartData confirms the new one.
                validPromoCode = null;
                promoCodeListener.applyPromoCode(promoCode);
            }
        });

        cancelPromoCode.setOnClickListener(v -> {
            // The tag holds the warning message that setCartData stores; a missing or non-String
            // tag means no confirmation is asked.
            String message = v.getTag() instanceof String ? (String) v.getTag() : "";

            // Resets the box to editable and calls applyPromoCode(null) to remove the code. The
            // flag is not set, so the next setCartData shows no success or failure dialog.
            Runnable runnable = () -> {
                appliedPromoCodeLayout.setVisibility(View.GONE);
                promoCode = null;
                validPromoCode = null;
                promoCodeEditText.setText("");
                promoCodeEditText.setEnabled(true);
                if (promoCodeListener != null) {
                    promoCodeListener.applyPromoCode(null);
                }
            };

            if (TextUtils.isEmpty(message)) {
                runnable.run();
            } else {
                // OK runs the reset; Cancel has no action and leaves the code applied.
                TrusperUtils.getChooseDialog(getContext(), "", message, "OK", "Cancel", runnable, null).show();
            }
        });
    }

    /**
     * A null or empty label is ignored, and the current text stays.
     */
    public void setPromoCodeLabel(String label) {
        if (!TextUtils.isEmpty(label)) {
            promoCodeFoldLabel.setText(label);
        }
    }

    public void setPromoCodeFoldLabelBold(boolean isBold) {
        if (isBold) {
            promoCodeFoldLabel.setTypeface(TypefaceFactory.getNormalSemiBoldType(getContext()));
        } else {
            promoCodeFoldLabel.setTypeface(TypefaceFactory.getNormalRegularType(getContext()));
        }
    }

    /**
     * Cart layout: the icons move to the left, and the label gets a larger size and a fixed
     * colour.
     */
    public void setFoldIconForCart() {
        foldIcon = new int[]{R.drawable.fold, 0, 0, 0};
        unfoldIcon = new int[]{R.drawable.unfold_1, 0, 0, 0};
        promoCodeFoldLabel.setTextSize(18f);
        promoCodeFoldLabel.setTextColor(0xFF222222);
    }

    /**
     * Checkout layout: the icons stay on the right and the label is pushed right. The cast
     * requires the label's parent to be a LinearLayout.
     */
    public void setFoldIconForCheckout() {
        foldIcon = new int[]{0, 0, R.drawable.fold, 0};
        unfoldIcon = new int[]{0, 0, R.drawable.unfold_1, 0};
        ((LinearLayout.LayoutParams) promoCodeFoldLabel.getLayoutParams()).gravity = Gravity.RIGHT;
    }

    /**
     * The field gets focus only when no code is applied, because while one is applied the field is
     * disabled.
     */
    public void showPromoCodeUnFoldLayout(boolean isShow) {
        if (isShow) {
            promoCodeUnfoldLayout.setVisibility(View.VISIBLE);
            promoCodeFoldLabel.setCompoundDrawablesWithIntrinsicBounds(foldIcon[0], foldIcon[1], foldIcon[2], foldIcon[3]);
            if (appliedPromoCodeLayout.getVisibility() == View.GONE) {
                promoCodeEditText.requestFocus();
            }
        } else {
            promoCodeUnfoldLayout.setVisibility(View.GONE);
            promoCodeFoldLabel.setCompoundDrawablesWithIntrinsicBounds(unfoldIcon[0], unfoldIcon[1], unfoldIcon[2], unfoldIcon[3]);
        }
    }

    /**
     * A null cart is ignored. The local promoCode hides the field of the same name; it comes from
     * the first CartData, or from the first item's PromoInfo when that has a code, and is used
     * only for the removal warning.
     */
    public void setCartData(CartObject cartObj) {
        if (cartObj != null) {
            List<CartData> cartDataList = cartObj.getList();
            PromoCode promoCode = null;
            if (cartDataList != null && cartDataList.size() > 0) {
                CartData cartData = cartDataList.get(0);
                if (cartData != null) {
                    promoCode = cartData.getPromoCode();
                    // 优先使用 cartItem的promo
                    ArrayList<CartItem> cartItems = cartData.getCartItems();
                    if (cartItems != null && cartItems.size() > 0) {
                        CartItem cartItem = cartItems.get(0);
                        if (cartItem != null) {
                            CartItem.PromoInfo promoInfo = cartItem.getPromoInfo();
                            if (promoInfo != null && promoInfo.getPromoCode() != null) {
                                promoCode = promoInfo.getPromoCode();
                            }
                        }
                    }
                }
            }

            // Apply promo code
            if (cartObj.isPromoApplyValid()) {
                // The applied code shown comes from the cart object itself, not from the local
                // PromoCode, and the field is locked until cancel.
                this.promoCode = cartObj.getPromoCode();
                validPromoCode = this.promoCode;
                appliedPromoCodeView.setText(this.promoCode);
                appliedPromoCodeLayout.setVisibility(View.VISIBLE);
                promoCodeEditText.setHint("");
                promoCodeEditText.setEnabled(false);
                if (promoCode != null && promoCode.getAlertMessageWhenRemoveCode() != null) {
                    cancelPromoCode.setTag(promoCode.getAlertMessageWhenRemoveCode());
                } else {
                    cancelPromoCode.setTag(null);
                }
                // The success dialog appears only in answer to an apply click, not on ordinary
                // cart refreshes.
                if (codeApplyButtonPressed) {
                    TrusperUtils.showAlertDialog("Code applied successfully", getContext());
                }
            } else {
                this.promoCode = null;
                validPromoCode = null;
                appliedPromoCodeLayout.setVisibility(View.GONE);
                promoCodeEditText.setHint("Enter code here");
                promoCodeEditText.setEnabled(true);
                // After an apply click that returned a code, the failure dialog shows the error
                // code, the code, its description and the message.
                if (codeApplyButtonPressed && !TextUtils.isEmpty(cartObj.getPromoCode())) {
                    int errorCode = cartObj.getPromoApplyErrorCode();
                    applyPromoCodeFailedDialog.showDialog(errorCode, cartObj.getPromoCode(), cartObj.getPromocodeDescription(), cartObj.getPromoApplyErrorMsg());
                } else {
                    // Without an apply click, a code the cart holds but no longer accepts gives a
                    // toast (if there is a message) and is put back into the field for editing.
                    if (!TextUtils.isEmpty(cartObj.getPromoCode())) {
                        String msg = cartObj.getPromoApplyErrorMsg();
                        if (!TextUtils.isEmpty(msg)) {
                            TrusperUtils.showToast(msg);
                        }

                        promoCodeEditText.setText(cartObj.getPromoCode());
                    }
                }
            }

            // Only apply clicks are logged. A successful apply also empties the field, as the code
            // now shows in the applied layout.
            if (codeApplyButtonPressed) {
                Map<String, String> properties = new HashMap<>();
                properties.put("Promo Code", cartObj.getPromoCode());
                properties.put("Success", String.valueOf(cartObj.isPromoApplyValid()));
                GlobalAnalytics.getInstance().log("APPLY_PROMO_CODE", properties);
                if (cartObj.isPromoApplyValid()) {
                    promoCodeEditText.setText("");
                }
            }
            // Resetting here means later cart refreshes never repeat the apply feedback.
            codeApplyButtonPressed = false;

            // The whole box is shown or hidden by the cart's promo-enabled flag on every update.
            promoCodeLayout.setVisibility(cartObj.isPromoCodeEnabled() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Receives a non-empty trimmed code to apply, or null to remove the current one.
     */
    public interface PromoCodeListener {
        void applyPromoCode(String promoCode);
    }
}
