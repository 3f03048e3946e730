/*
 * Shows the user's referral code page, with the code, how many times it has been used, offer
 * texts, and actions to copy, share or list referrals. initData fills the offer texts from
 * AppConfigHelper, shows one progress indicator and enqueues two requests back to back. The code
 * request ends in updateLayout, which chooses between the code layout and the no-code layout. The
 * usage request fills myReferrals and MyReferralsPopup. Click handlers read these two shared
 * fields. They do nothing with the code until one is stored, and they fetch referrals again on
 * demand if none are cached.
 */
package com.syvemex.truspertips.fragment.enurse;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.share.MuseCodeShareActivity;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.debug.DebugTools;
import com.syvemex.truspertips.model.marketplace.PromoCode;
import com.syvemex.truspertips.model.marketplace.PromoCodeReferralUser;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.teashop.ProductApiService;
import com.syvemex.truspertips.network.callback.BasicHttpResultResponseCallback;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.utils.share.ShareManager;
import com.syvemex.truspertips.widget.popupWindows.MuseCodeReferralPopup;
import com.syvemex.truspertips.widget.popupWindows.MyReferralsPopup;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MuseCodeFragment extends BasicFragment {

    private View backView;
    private TextView titleView;
    private View noCodeLayout;
    private TextView orderNowView;
    private View bottomLayout;
    private TextView descView;
    private View referralCodeLayout;
    private TextView referralCountView;
    private TextView seeMyReferralsButton;
    private TextView friendsOffView;
    private TextView friendsDescView;
    private TextView meOffView;
    private TextView meDescView;
    private TextView codeView;
    @Deprecated
    private TextView codeAvailableView;
    @Deprecated
    private View codeAvailableLayout;
    @Deprecated
    private TextView copyCodeView;
    private TextView shareCodeView;
    private View meQuestionView;
    @Deprecated
    private MuseCodeReferralPopup referralPopup;
    @Deprecated
    private TextView refillTipView;
    private MyReferralsPopup myReferralsPopup;
    /**
     * Referral users from the last successful usage request. It stays null until one arrives, and
     * the see-referrals handler uses that to decide whether to fetch again.
     */
    private List<PromoCodeReferralUser> myReferrals;
    /**
     * Code from the last successful code request. Null means no code yet, and every handler that
     * uses it checks for null first.
     */
    private PromoCode promoCode;
    private View loveGiftLayout;
    private View loveGiftView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Records a page-view event tagged with where the user came from, once each time the view
        // is created.
        Map<String, Object> eventParams = new HashMap<>();
        eventParams.put("From", getFromText());
        GlobalAnalytics.getInstance().log("VIEW_MY_MUSE_CODE_PAGE", eventParams);

        // Inflated with no parent, so the view is not attached here; the returned view is also
        // kept as rootView.
        rootView = inflater.inflate(R.layout.fragment_muse_code_new, null);
        return rootView;
    }

    @Override
    protected void initView() {
        backView = findViewById(R.id.back);
        titleView = (TextView) findViewById(R.id.title);
        referralCountView = (TextView) findViewById(R.id.referral_count);
        seeMyReferralsButton = (TextView) findViewById(R.id.see_referrals);
        // Underlines the see-referrals label so it reads as a link; the refill tip below gets the
        // same treatment.
        seeMyReferralsButton.getPaint().setUnderlineText(true);

        meQuestionView = findViewById(R.id.me_question);
        friendsOffView = (TextView) findViewById(R.id.friends_off);
        friendsDescView = (TextView) findViewById(R.id.friends_desc);
        meOffView = (TextView) findViewById(R.id.me_off);
        meDescView = (TextView) findViewById(R.id.me_desc);

        referralCodeLayout = findViewById(R.id.referral_code_layout);
        codeView = (TextView) findViewById(R.id.code);
        codeAvailableView = (TextView) findViewById(R.id.code_available);
        codeAvailableLayout = findViewById(R.id.code_available_layout);
        copyCodeView = (TextView) findViewById(R.id.code_copy);
        shareCodeView = (TextView) findViewById(R.id.code_share);

        noCodeLayout = findViewById(R.id.no_code_layout);
        orderNowView = (TextView) findViewById(R.id.order_now);
        bottomLayout = findViewById(R.id.bottom_layout);
        descView = (TextView) findViewById(R.id.desc);
        refillTipView = (TextView) findViewById(R.id.refill_tip);
        refillTipView.getPaint().setUnderlineText(true);

        referralPopup = new MuseCodeReferralPopup(getContext());
        referralPopup.useNewLayout();
        // Created once here and filled later from two places: updateLayout passes the remaining
        // count and getMyReferrals passes the user list.
        myReferralsPopup = new MyReferralsPopup(getContext());

        loveGiftLayout = findViewById(R.id.love_it_gift_it_layout);
        loveGiftView = findViewById(R.id.love_it_gift_it);
        // The gift-card entry is shown or hidden only by this config flag, checked once when the
        // views are bound.
        if (AppConfigHelper.isRxGiftcardEntryVisible()) {
            loveGiftLayout.setVisibility(View.VISIBLE);
        } else {
            loveGiftLayout.setVisibility(View.GONE);
        }


    }

    @Override
    public void setTitle(CharSequence title) {
        // Title changes go to this page's own title view, since initData hides the base title bar.
        titleView.setText(title);
    }

    @Override
    protected void initData() {
        setTitleBarVisible(false);

        // Update view
        long discountPercent = AppConfigHelper.getRxReferralCodeDiscountPercentage();
        // Only a percentage strictly between 0 and 100 replaces the layout text. For example, 20
        // shows "20% off" (%% prints a literal percent sign), while 0 or 100 keep the default.
        if (discountPercent > 0 && discountPercent < 100) {
            friendsOffView.setText(String.format("%d%% off", discountPercent));
        }
        friendsDescView.setText(Html.fromHtml("first FaceRx<br/><b>Auto-Refill</b> order"));
        long rewardPerReferral = AppConfigHelper.RxReferralCodeRewardPerReferral();
        // A reward of 0 or less keeps the layout default; a reward of 5 shows "GET $5".
        if (rewardPerReferral > 0) {
            meOffView.setText(String.format("GET $%d", rewardPerReferral));
        }

        // One progress indicator covers both requests below. Each request's onFinish calls
        // dismissProgress, so the indicator goes away as soon as the first of them finishes.
        TrusperUtils.showEmptyProgress(getContext());
        // Both requests may complete in either order; they write separate fields, so neither waits
        // on the other.
        getCode();
        getMyReferrals(null);
    }

    @Override
    protected void setEvent() {
        // Attaches through DebugTools a handler on the title, labelled "New version", that opens
        // MuselyReferralsFragment with this fragment's arguments.
        DebugTools.setViewDebug(titleView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentManager.CommonFragment.launchFragmentIntent(getContext(), MuselyReferralsFragment.class, getArguments(), 0);
            }
        },"New version");

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishInstantly();
            }
        });

        copyCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copy and share do nothing until the code request has stored a code.
                if (promoCode != null) {
                    ShareManager.shareToCopyLink(getContext(), promoCode.getPromoCode(), null);
                }
            }
        });

        shareCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (promoCode != null) {
                    // Passes the whole PromoCode as an extra, so its class must be Serializable or
                    // Parcelable for this putExtra overload to compile.
                    startActivity(new Intent(getContext(), MuseCodeShareActivity.class)
                            .putExtra("promoCode", promoCode));
                }
            }
        });

        meQuestionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentManager.Reward.view(getFragment(), null, null);
            }
        });

        orderNowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MuselyHelper.openRxMainFeedPage(getContext());
            }
        });

        loveGiftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentManager.Page.go2EGiftCardPage(getContext(), null);
            }
        });

        seeMyReferralsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Showing the popup is wrapped in a runnable so it can run at once or after a
                // fetch; it anchors on the tapped view v.
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        if (myReferralsPopup != null) {
                            myReferralsPopup.show(v);
                        }
                    }
                };
                // If no list is cached yet (the first request has not finished or did not deliver
                // a list), fetch again and show the popup only when a list arrives; otherwise show
                // it at once.
                if (myReferrals == null) {
                    TrusperUtils.showEmptyProgress(getContext());
                    getMyReferrals(runnable);
                } else {
                    runnable.run();
                }

            }
        });


        refillTipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Fetches the user's prescription promo code. onSucceed only stores it, and the layout is
     * redrawn in onFinish, so it reflects whatever promoCode holds then; with nothing stored, the
     * no-code layout shows.
     */
    private void getCode() {
        ProductApiService apiService = ApiFactory.getTeashopApi(ProductApiService.class);
        apiService.getMuseCodeForPrescription().enqueue(new BasicHttpResultResponseCallback(getFragment()) {
            @Override
            public void onSucceed(HttpResponseResult result, Object data) {
                // Any other payload type is ignored and leaves promoCode unchanged.
                if (data instanceof PromoCode) {
                    promoCode = (PromoCode) data;
                }
            }

            @Override
            public void onFailed(HttpResponseResult result, Object data) {
                super.onFailed(result, data);
            }

            @Override
            public void onFinish(HttpResponseResult result, Object data) {
                updateLayout();
                TrusperUtils.dismissProgress();
            }
        });
    }

    /**
     * Called from the code request's onFinish. It switches between the code layout and the no-code
     * layout depending on whether promoCode is set.
     */
    private void updateLayout() {
        if (promoCode != null) {
            codeView.setText(promoCode.getPromoCode());
            int maxAmount = promoCode.getMaxAmount();
            // The used count is the yearly maximum minus the uses left, clamped at zero. For
            // example, max 10 with 7 remaining gives 3 and "3/10"; 12 remaining would give -2 and
            // show 0.
            int referralCount = maxAmount - promoCode.getRemainUseCount();
            referralCount = Math.max(referralCount, 0);
            codeAvailableView.setText(String.format("%d/%d", referralCount, maxAmount));
            referralCountView.setText(String.valueOf(referralCount));
            // The popup gets the remaining count here and receives its user list separately from
            // getMyReferrals.
            myReferralsPopup.setRemainCount(promoCode.getRemainUseCount());

            // Update ui visibility
            referralCodeLayout.setVisibility(View.VISIBLE);
            noCodeLayout.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.VISIBLE);
            // The per-year limit text is set only for a positive maximum; otherwise the layout
            // text stays.
            if (maxAmount > 0) {
                meDescView.setText(String.format("per referral,\nlimited to %d/year", maxAmount));
            }
            // The see-referrals link appears only when at least one use has been counted.
            seeMyReferralsButton.setVisibility(referralCount > 0 ? View.VISIBLE : View.GONE);
        } else {
            referralCodeLayout.setVisibility(View.GONE);
            noCodeLayout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.GONE);
            seeMyReferralsButton.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches who has used the code, stores the list and gives it to the popup, then runs the
     * optional runnable. All of this happens only when the payload is a List.
     */
    private void getMyReferrals(final Runnable runnable) {
        ProductApiService apiService = ApiFactory.getTeashopApi(ProductApiService.class);
        apiService.getMuseCodeUsageForPrescription().enqueue(new BasicHttpResultResponseCallback(getFragment()) {
            @Override
            public void onSucceed(HttpResponseResult result, Object data) {
                if (data instanceof List) {
                    // The cast is unchecked, and the delivered list is stored as is, without
                    // copying.
                    myReferrals = (List<PromoCodeReferralUser>) data;
                    myReferralsPopup.setReferralUsers(myReferrals);
                    if (runnable != null) {
                        runnable.run();
                    }
                }
            }

            @Override
            public void onFailed(HttpResponseResult result, Object data) {
                super.onFailed(result, data);
            }

            @Override
            public void onFinish(HttpResponseResult result, Object data) {
                // Only dismisses the progress indicator; layout visibility depends on the code
                // request alone.
                TrusperUtils.dismissProgress();
            }
        });
    }
}
