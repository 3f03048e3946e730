/*
 * Shows a membership offer bar above a pay area with place-order, PayPal and Android Pay buttons,
 * and switches between an offer to join and an "all set" member state. The state depends on the
 * bound MembershipModel's status and on cart data. Callers should call setCartData and the three
 * click-listener setters before data is bound, because bindData reads the cashback fee and
 * eligibility flag and only then attaches the stored listeners. Joining either changes the model's
 * status locally or calls MembershipService. After a successful join the view switches to the
 * member UI and asks a hosting CheckOutActivity to reload its cart. Taps on the bar or the down
 * banner swap between the offer details and the pay area.
 */
package com.syvemex.truspertips.widget.custom;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.mp.CheckOutActivity;
import com.syvemex.truspertips.activity.setting.SettingWebBrowoseActivity;
import com.syvemex.truspertips.api.BasicHttpResponseHandler;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.api.result.MarketPlaceHttpResponseResult;
import com.syvemex.truspertips.business.user.MembershipService;
import com.syvemex.truspertips.listener.SpanClickable;
import com.syvemex.truspertips.model.MembershipModel;
import com.syvemex.truspertips.model.marketplace.CartObject;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.TypefaceFactory;

@Deprecated
public class CustomMuseMembershipInfoView extends BasicDataView<MembershipModel> {

    /**
     * Holds the last non-null model passed to bindData; getMembershipStatus reads it, and the
     * free-offer click changes its status in place.
     */
    private MembershipModel membershipModel;

    private CheckBox agree;
    private TextView agreeTxt;
    private TextView getMembership;
    private TextView showMore;
    private View noMembershipLayout;
    private View benefitsLayout;
    private View showMoreLayout;
    private View payLayout;
    private TextView textView;
    private LinearLayout parentLayout;
    private View arrow;
    private View downBanner;
    /**
     * Public so the host can reach it directly; showPaypalButton and showAndroidPayButton hide it
     * whenever a wallet button is shown.
     */
    public TextView placeOrderBtn;
    private View barTopSection;
    private ImageView showMoreArrow;
    private ScrollView scrollView;
    public TextView startBuyTogetherLabel;
    private View checkoutPaypalBtn;
    private View androidPayBtn;

    public CustomMuseMembershipInfoView(Context context) {
        this(context, null);
    }

    public CustomMuseMembershipInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setRootView(R.layout.layout_muse_membership_info);
    }

    @Override
    protected void initView() {
        textView = (TextView) findViewById(R.id.text);
        agree = (CheckBox) findViewById(R.id.agree);
        agreeTxt = (TextView) findViewById(R.id.agree_txt);
        getMembership = (TextView) findViewById(R.id.get_membership);
        showMore = (TextView) findViewById(R.id.show_more);
        noMembershipLayout = findViewById(R.id.no_membership_layout);
        benefitsLayout = findViewById(R.id.benefits_layout);
        showMoreArrow = (ImageView) findViewById(R.id.show_more_arrow);
        showMoreLayout = findViewById(R.id.show_more_layout);
        payLayout = findViewById(R.id.pay_layout);
        arrow = findViewById(R.id.arrow);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        parentLayout = (LinearLayout) findViewById(R.id.parent_layout);
        downBanner = findViewById(R.id.down_banner);
        barTopSection = findViewById(R.id.bar_top_section);
        placeOrderBtn = (TextView) findViewById(R.id.place_order);
        // Starts visible so the pay area shows place-order until a wallet button is chosen.
        placeOrderBtn.setVisibility(VISIBLE);
        startBuyTogetherLabel = (TextView) findViewById(R.id.start_buy_together_label);
        checkoutPaypalBtn = findViewById(R.id.checkout_paypal);
        androidPayBtn = findViewById(R.id.checkout_android_pay);
        // At runtime the whole view starts hidden and the host must make it visible; in the layout
        // editor preview it stays visible.
        if (!isInEditMode()) {
            setVisibility(GONE);
        }

        // The banner toggles the same way as the bar, so either one can close the offer details.
        downBanner.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showNoMembershipLayout();
            }
        });
    }

    /**
     * Uses the offer panel's visibility as the toggle state. If the panel is visible, the benefits
     * and offer are hidden and show-more and pay are shown; otherwise the reverse. The down banner
     * is only visible while the offer is expanded.
     */
    private void showNoMembershipLayout(){
        if (noMembershipLayout.getVisibility() == VISIBLE) {
            benefitsLayout.setVisibility(GONE);
            noMembershipLayout.setVisibility(GONE);
            showMoreLayout.setVisibility(VISIBLE);
            payLayout.setVisibility(VISIBLE);
            downBanner.setVisibility(GONE);
        } else {
            benefitsLayout.setVisibility(VISIBLE);
            noMembershipLayout.setVisibility(VISIBLE);
            downBanner.setVisibility(VISIBLE);
            payLayout.setVisibility(GONE);
            showMoreLayout.setVisibility(GONE);
        }
    }

    /**
     * Always shows the pay area; true hides the scrolling offer content so only the pay buttons
     * remain, and false shows it again.
     */
    public void showPayLayoutOnly(boolean hideScrollView) {
        payLayout.setVisibility(VISIBLE);
        scrollView.setVisibility(hideScrollView ? GONE : VISIBLE);
    }

    /**
     * A null or empty text keeps the current button label.
     */
    public void setBottomButtonText(String text) {
        if (!TextUtils.isEmpty(text)) {
            placeOrderBtn.setText(text);
        }
    }

    /**
     * Kept here until bindData attaches them to their buttons, so a listener set after binding has
     * no effect until the next bind.
     */
    OnClickListener placeOrderClickListener;
    OnClickListener paypalClickListener;
    OnClickListener androidPayClickListener;

    public void setPlaceOrderClickListener(OnClickListener clickListener) {
        placeOrderClickListener = clickListener;
    }

    public void setPaypalClickListener(OnClickListener paypalClickListener) {
        this.paypalClickListener = paypalClickListener;
    }

    public void setAndroidPayClickListener(OnClickListener androidPayClickListener) {
        this.androidPayClickListener = androidPayClickListener;
    }

    /**
     * True gives the coral background and false the light gray one.
     */
    public void setBottomButtonBackground(boolean scrollup) {
        if (scrollup) {
            placeOrderBtn.setBackgroundResource(R.drawable.round_3_coral_bg);
        } else {
            placeOrderBtn.setBackgroundResource(R.drawable.round_3_light_gray_bg);
        }
    }

    /**
     * PayPal and place-order are exclusive, and Android Pay is always hidden here; for example,
     * show=false leaves only place-order visible.
     */
    public void showPaypalButton(boolean show) {
        checkoutPaypalBtn.setVisibility(show ? VISIBLE : GONE);
        placeOrderBtn.setVisibility(show ? GONE : VISIBLE);
        androidPayBtn.setVisibility(GONE);
    }

    /**
     * Mirror of showPaypalButton: Android Pay swaps with place-order and PayPal is always hidden.
     */
    public void showAndroidPayButton(boolean show) {
        androidPayBtn.setVisibility(show ? VISIBLE : GONE);
        placeOrderBtn.setVisibility(show ? GONE : VISIBLE);
        checkoutPaypalBtn.setVisibility(GONE);
    }

    /**
     * Requests a trial through MembershipService; on success shows the member UI and reloads the
     * host's cart, on failure shows an alert.
     */
    @Deprecated
    private void freeTrail() {
        MembershipService.getInstance().freeTrailMembership(null, new BasicHttpResponseHandler(mContext, new Handler()) {
            @Override
            public void onSucceed(HttpResponseResult result, Object tag) {
                hasBeMuseUI();
                refreshCartData();
            }

            @Override
            public void onFailed(HttpResponseResult result, Object tag) {
                // Used when result is null or carries no moreInfo text.
                String errorMsg = "Oops, something wrong.";
                if (result != null) {
                    // Wraps the generic result to read the server's moreInfo message.
                    MarketPlaceHttpResponseResult marketplaceResponseResult = new MarketPlaceHttpResponseResult(result);
                    String info = marketplaceResponseResult.getMoreInfo();
                    if (!TextUtils.isEmpty(info)) {
                        errorMsg = info;
                    }
                }
                TrusperUtils.showAlertDialog(errorMsg, CustomMuseMembershipInfoView.this.getContext());
            }
        });
    }

    /**
     * Same flow as freeTrail but calls purchaseMembership; chosen for returning users in bindData.
     */
    @Deprecated
    private void purchaseMuseMembership() {
        MembershipService.getInstance().purchaseMembership(null, new BasicHttpResponseHandler(mContext, new Handler()) {
            @Override
            public void onSucceed(HttpResponseResult result, Object tag) {
                hasBeMuseUI();
                refreshCartData();
            }

            @Override
            public void onFailed(HttpResponseResult result, Object tag) {
                String errorMsg = "Oops, something wrong.";
                if (result != null) {
                    MarketPlaceHttpResponseResult marketplaceResponseResult = new MarketPlaceHttpResponseResult(result);
                    String info = marketplaceResponseResult.getMoreInfo();
                    if (!TextUtils.isEmpty(info)) {
                        errorMsg = info;
                    }
                }
                TrusperUtils.showAlertDialog(errorMsg, CustomMuseMembershipInfoView.this.getContext());
            }
        });
    }

    /**
     * Collapses to a summary showing the cart message with the price and "Muse" highlighted. The
     * price comes from string concatenation with Double.toString, so 5.0 gives "$5.0" and 2.5
     * gives "$2.5".
     */
    public void hideShowMoreLayout(double cashbackFee) {
        showMoreLayout.setVisibility(GONE);

        String price = "$" + cashbackFee;
        String extraInfo = mContext.getString(R.string.muse_membership_info_in_cart, price, "Muse");

        SpannableString spannableString = TrusperUtils.highlightText(null, extraInfo, price, getResources().getColor(R.color.musely_pink), TypefaceFactory.getNormalSemiBoldType(getContext()));
        spannableString = TrusperUtils.highlightText(spannableString, extraInfo, "Muse", getResources().getColor(R.color.musely_pink), TypefaceFactory.getNormalSemiBoldType(getContext()));
        textView.setText(spannableString);

        arrow.setVisibility(VISIBLE);
        downBanner.setVisibility(GONE);
        payLayout.setVisibility(GONE);
        // Replaces any toggle listener from bindData, so a bar tap now opens the membership screen
        // instead.
        barTopSection.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentManager.CommonFragment.viewMuseMembership(getContext(), 0, null);
            }
        });
    }

    /**
     * Copied from the cart by setCartData; it is 0.0 and the flag is false until setCartData is
     * called.
     */
    private double cashBackFree;
    private boolean eligibleForFreeMembershipByPurchase;

    /**
     * Only stores values and redraws nothing; the new values appear on the next bindData or
     * hasBeMuseUI.
     */
    public void setCartData(CartObject cartObject) {
        cashBackFree = cartObject.getCashbackFee();
        eligibleForFreeMembershipByPurchase = cartObject.isEligibleForFreeMembershipByPurchase();
    }

    /**
     * Returns -999 as a sentinel when no model has been bound yet.
     */
    public int getMembershipStatus() {
        if (membershipModel != null) {
            return membershipModel.getStatus();
        }
        return -999;
    }

    /**
     * Listeners are attached even when data is null; a null model leaves the rest of the UI as it
     * was.
     */
    @Override
    protected void bindData(MembershipModel data) {
        if (placeOrderClickListener != null) {
            placeOrderBtn.setOnClickListener(placeOrderClickListener);
        }

        if (paypalClickListener != null) {
            checkoutPaypalBtn.setOnClickListener(paypalClickListener);
        }

        if (androidPayClickListener != null) {
            androidPayBtn.setOnClickListener(androidPayClickListener);
        }

        if (data != null) {
            // Re-enables the bar, which hasBeMuseUI disables, so a rebind can show the offer
            // again.
            barTopSection.setClickable(true);
            barTopSection.setEnabled(true);
            // Clears the activity's free-year flag when the cart isn't eligible, so an earlier
            // acceptance doesn't carry into this cart.
            if (mContext instanceof CheckOutActivity && !eligibleForFreeMembershipByPurchase) {
                ((CheckOutActivity) mContext).joinOneYearForFree = false;
            }
            membershipModel = data;
            final int status = membershipModel.getStatus();
            // Span action that opens the terms page in SettingWebBrowoseActivity through its "url"
            // and "title" extras.
            SpanClickable spanClickable = new SpanClickable(getContext(), new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, SettingWebBrowoseActivity.class);
                    intent.putExtra("url", "https://www.shop.example/terms");
                    intent.putExtra("title", "Terms & Conditions");
                    mContext.startActivity(intent);
                }
            });

            // Without LinkMovementMethod the clickable terms span in agreeTxt would not receive
            // taps.
            agreeTxt.setMovementMethod(LinkMovementMethod.getInstance());

            // Eligibility is checked before status, so an eligible cart shows the free-year offer
            // whatever the membership status is.
            if (eligibleForFreeMembershipByPurchase) {
                getMembership.setText("Join now & get 1-year FREE");
                showMoreLayout.setVisibility(VISIBLE);
                // With cashBackFree 12.5 and a configured percentage of 10, this gives "$12.5 back
                // (10%)".
                String price = "$" + cashBackFree + " back (" + AppConfigHelper.getMembershipPurchaseBackPercentage() + "%)";
                showMoreLayout.setVisibility(VISIBLE);

                String extraInfo = mContext.getString(R.string.get_back_with_1_year_free_muse_membership, price);

                // The highlighted phrases are searched inside the formatted string, so they must
                // match the resource's wording exactly.
                SpannableString spannableString = TrusperUtils.highlightText(null, extraInfo, "$" + cashBackFree + " back", getResources().getColor(R.color.musely_pink), TypefaceFactory.getNormalSemiBoldType(getContext()));
                spannableString = TrusperUtils.highlightText(spannableString, extraInfo, "1-year FREE Muse membership", getResources().getColor(R.color.musely_pink), TypefaceFactory.getNormalSemiBoldType(getContext()));
                textView.setText(spannableString);
                // The agreement line embeds the cashback amount and makes "Terms & Conditions" the
                // tappable span.
                spannableString = TrusperUtils.highlightText(null, mContext.getString(R.string.membership_i_agree_free_one_year_new, "$" + cashBackFree, "Terms & Conditions"), "Terms & Conditions", spanClickable);
                agreeTxt.setText(spannableString);

                // Accepting the free year makes no network call; it only sets the activity flag
                // and the local status, then shows the member UI.
                getMembership.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mContext instanceof CheckOutActivity) {
                            ((CheckOutActivity) mContext).joinOneYearForFree = true;
                        }
                        membershipModel.setStatus(MembershipModel.MembershipStatus.FREE_MUSE.ordinal());
                        hasBeMuseUI();
                    }
                });

                barTopSection.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showNoMembershipLayout();
                    }
                });
            } else {
                // getStatus returns an int, which is compared to enum ordinals, so reordering
                // MembershipStatus would change which branch runs.
                if (status == MembershipModel.MembershipStatus.NEW_NORMAL_USER.ordinal() || status == MembershipModel.MembershipStatus.RETURNING_NORMAL_USER.ordinal()) {
                    String price = "$" + cashBackFree;
                    showMoreLayout.setVisibility(VISIBLE);
                    String extraInfo = mContext.getString(R.string.muse_membership_info_in_cart, price, "Muse");
                    SpannableString spannableString = TrusperUtils.highlightText(null, extraInfo, price, getResources().getColor(R.color.musely_pink), TypefaceFactory.getNormalSemiBoldType(getContext()));
                    spannableString = TrusperUtils.highlightText(spannableString, extraInfo, "Muse", getResources().getColor(R.color.musely_pink), TypefaceFactory.getNormalSemiBoldType(getContext()));
                    textView.setText(spannableString);
                    spannableString = TrusperUtils.highlightText(null, mContext.getString(R.string.membership_i_agree_not_free_new, "$" + cashBackFree, "Terms & Conditions"), "Terms & Conditions", spanClickable);
                    agreeTxt.setText(spannableString);

                    // With 7 trial days this reads "Join now for $10/year (7-day free trial)".
                    if (status == MembershipModel.MembershipStatus.NEW_NORMAL_USER.ordinal()) {
                        getMembership.setText(String.format("Join now for $10/year (%d-day free trial)",
                                AppConfigHelper.getMembershipFreeTrialDays()));
                    } else {
                        getMembership.setText("Join now for $10/year");
                    }

                    // status was captured when bound, so the tap calls the trial request for new
                    // users and the purchase request otherwise.
                    getMembership.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (status == MembershipModel.MembershipStatus.NEW_NORMAL_USER.ordinal()) {
                                freeTrail();
                            } else {
                                purchaseMuseMembership();
                            }
                        }
                    });

                    barTopSection.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showNoMembershipLayout();
                        }
                    });
                } else {
                    // any other status shows the member UI
                    hasBeMuseUI();
                }
            }
        }
    }

    /**
     * Reloads the cart only when hosted in CheckOutActivity; in any other context it does nothing.
     */
    private void refreshCartData() {
        if (mContext instanceof CheckOutActivity) {
            ((CheckOutActivity) mContext).refreshCartData();
        }
    }

    /**
     * Member state: hides every offer section and shows the pay area with "You are all set!"
     * highlighted ahead of the cashback amount.
     */
    private void hasBeMuseUI() {
        showMoreLayout.setVisibility(GONE);
        benefitsLayout.setVisibility(GONE);
        noMembershipLayout.setVisibility(GONE);
        downBanner.setVisibility(GONE);
        payLayout.setVisibility(VISIBLE);
        String price = "$" + cashBackFree;
        SpannableString spannableString = TrusperUtils.highlightText(null,
                mContext.getString(R.string.you_will_get_back_after_this_order_is_placed, "You are all set! ", price),
                "You are all set! ",
                getResources().getColor(R.color.musely_pink),
                TypefaceFactory.getNormalSemiBoldType(getContext()));
        textView.setText(spannableString);
        // Disabling the bar stops a tap from reopening the offer after the user has joined.
        barTopSection.setClickable(false);
        barTopSection.setEnabled(false);
    }
}
