/*
 * Shows the standard referral page: a referral code with copy and share actions, offer texts, and
 * a section listing users who used the code. initData fills the offer texts from AppConfigHelper,
 * shows one progress indicator and enqueues two requests. The code request's onFinish calls
 * updateLayout to choose between the code and no-code layouts. The usage list is copied into
 * referralUsers and handed to the ReferralUsersSection. Click handlers read the shared promoCode
 * field and do nothing until a code is stored. Sharing builds a link and message from config
 * values plus the code, then opens a share screen with a fixed list of targets.
 */
package com.syvemex.truspertips.fragment.enurse;

import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.share.BasicShareActivity;
import com.syvemex.truspertips.activity.share.CommonShareActivity;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.model.marketplace.PromoCode;
import com.syvemex.truspertips.model.marketplace.PromoCodeReferralUser;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.teashop.ProductApiService;
import com.syvemex.truspertips.network.callback.BasicHttpResultResponseCallback;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.ShareToType;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.utils.share.ShareManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class MuselyReferralStandardFragment extends BasicFragment {

    private TextView titleView;
    private TextView descView;
    private View friendsLayout;
    private TextView friendsOffView;
    private TextView friendsDescView;
    private View meLayout;
    private TextView meOffView;
    private TextView meDescView;
    private View noCodeLayout;
    private View orderNowView;
    private View codeLayout;
    private View codeContainer;
    private TextView codeView;
    private TextView shareCodeView;
    private TextView rewardTipsView;
    /**
     * Helper from MuselyReferralsFragment that wraps the referral list view; its label and terms
     * text are set in initView.
     */
    private MuselyReferralsFragment.ReferralUsersSection referralUsersSection;
    private PromoCode promoCode;
    /**
     * Starts empty and is refilled in place on each successful usage fetch, so the same list
     * object is what gets passed to the section.
     */
    private List<PromoCodeReferralUser> referralUsers = new ArrayList<>();
    private View loveGiftLayout;
    private View loveGiftView;


    /**
     * Layout for this page, supplied through the BasicFragment hook instead of an onCreateView
     * override.
     */
    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_musely_referral_standard;
    }

    @Override
    protected void initView() {
        titleView = (TextView) findViewById(R.id.title);
        descView = (TextView) findViewById(R.id.desc);
        friendsLayout = findViewById(R.id.friends_layout);
        meLayout = findViewById(R.id.me_layout);
        friendsOffView = (TextView) findViewById(R.id.friends_off);
        friendsDescView = (TextView) findViewById(R.id.friends_desc);
        meOffView = (TextView) findViewById(R.id.me_off);
        meDescView = (TextView) findViewById(R.id.me_desc);
        rewardTipsView = (TextView) findViewById(R.id.reward_tips);
        // Underlined so the reward tips text reads as a link.
        rewardTipsView.getPaint().setUnderlineText(true);
        noCodeLayout = findViewById(R.id.no_code_layout);
        orderNowView = findViewById(R.id.order_now);
        codeLayout = findViewById(R.id.code_layout);
        codeContainer = findViewById(R.id.code_container);
        codeView = (TextView) findViewById(R.id.code);
        shareCodeView = (TextView) findViewById(R.id.code_share);
        // The section is built over the R.id.referral_list view, and its labelView and termsView
        // then get standard-referral wording.
        referralUsersSection = new MuselyReferralsFragment.ReferralUsersSection(findViewById(R.id.referral_list));
        referralUsersSection.labelView.setText("Total claimed Standard Referrals");
        referralUsersSection.termsView.setText("*Rewards will be added to your account after your referral’s prescription is approved.");

        loveGiftLayout = findViewById(R.id.love_it_gift_it_layout);
        loveGiftView = findViewById(R.id.love_it_gift_it);
        // The gift-card entry is shown or hidden only by this config flag, read once when the
        // views are bound.
        if (AppConfigHelper.isRxGiftcardEntryVisible()) {
            loveGiftLayout.setVisibility(View.VISIBLE);
        } else {
            loveGiftLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initData() {
        long discountPercent = AppConfigHelper.getRxReferralCodeDiscountPercentage();
        // Only 1 to 99 replaces the layout text. For example, 25 shows "25% Off", while 0 or 100
        // keep the default.
        if (discountPercent > 0 && discountPercent < 100) {
            friendsOffView.setText(String.format("%d%% Off", discountPercent));
        }
        long rewardPerReferral = AppConfigHelper.RxReferralCodeRewardPerReferral();
        if (rewardPerReferral > 0) {
            // The HTML shrinks the word "Rewards": a reward of 10 renders "$10" followed by a
            // smaller "Rewards". Zero or less keeps the default.
            meOffView.setText(Html.fromHtml(String.format("$%d <small>Rewards</small>", rewardPerReferral)));
        }

        // One progress indicator for both requests. Each request's onFinish dismisses it, so it
        // goes away as soon as the first one finishes.
        TrusperUtils.showEmptyProgress(getContext());
        getMuselyCode();
        getMyReferrals(null);
    }

    @Override
    protected void setEvent() {
        rewardTipsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentManager.Reward.view(getContext(), null, null);
            }
        });

        codeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the code copies it through the copy-link share, but only once a code has
                // arrived.
                if (promoCode != null) {
                    String code = promoCode.getPromoCode();
                    ShareManager.shareToCopyLink(getContext(), code, null);
                }
            }
        });

        // Ties clicks on the surrounding container to codeView's handler set just above, through
        // TrusperUtils.delegateClick.
        TrusperUtils.delegateClick(codeContainer, codeView);

        shareCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (promoCode != null) {
                    String code = promoCode.getPromoCode();

                    String shareImage = AppConfigHelper.getFaceRxAppShareImage();
                    // The share link is the configured buy URL with the code as a query parameter,
                    // for example the base URL followed by "?code=ABC123".
                    String shareLink = AppConfigHelper.getBuyFaceRXUrl() + "?code=" + code;
                    String shareMessage = AppConfigHelper.getMuseCodeShareText(getContext());
                    // Replaces each {mc} placeholder with the code. If the message is non-empty
                    // but still lacks the code, the code is appended after a space. For example,
                    // "Use {mc} today" becomes "Use ABC123 today", and "Try it" becomes "Try it
                    // ABC123".
                    shareMessage = shareMessage.replaceAll("\\{mc\\}", code);
                    if (!TextUtils.isEmpty(shareMessage) && !shareMessage.contains(code)) {
                        shareMessage = shareMessage + " " + code;
                    }

                    Intent intent = new Intent(getContext(), CommonShareActivity.class);
                    intent.putExtra("shareLink", shareLink);
                    intent.putExtra("shareMessage", shareMessage);
                    intent.putExtra("shareImageLink", shareImage);
                    // Eight share targets in display order, each converted to a ShareIconData and
                    // passed to the share screen as an ArrayList extra.
                    ArrayList<BasicShareActivity.ShareIconData> shareList = new ArrayList<>();
                    List<ShareToType> shareToTypes = Arrays.asList(
                            ShareToType.SHARE_TO_FB,
                            ShareToType.SHARE_TO_PINTEREST,
                            ShareToType.SHARE_TO_TWITTER,
                            ShareToType.SHARE_TO_FB_MESSENGER,
                            ShareToType.SHARE_TO_EMAIL,
                            ShareToType.SHARE_TO_MESSAGE,
                            ShareToType.SHARE_TO_COPYLINK,
                            ShareToType.SHARE_TO_MORE
                    );
                    for (ShareToType type : shareToTypes) {
                        shareList.add(BasicShareActivity.ShareIconData.toShareIconData(getContext(), type));
                    }
                    intent.putExtra("shareList", shareList);
                    getContext().startActivity(intent);

                    // Logs the share click with the code after the share screen has been started.
                    HashMap<String, Object> eventParams = new HashMap<>();
                    eventParams.put("Code", code);
                    GlobalAnalytics.getInstance().log("CLICK_SHARE_STANDARD_CODE",
                            eventParams);
                }
            }
        });

        orderNowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MuselyHelper.openRxProductFeedPage(getContext(), "");
            }
        });

        loveGiftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentManager.Page.go2EGiftCardPage(getContext(), null);
            }
        });

    }

    /**
     * Fetches the prescription promo code. onSucceed stores only a PromoCode payload, and onFinish
     * redraws through updateLayout and dismisses the progress indicator.
     */
    private void getMuselyCode() {
        ProductApiService apiService = ApiFactory.getTeashopApi(ProductApiService.class);
        apiService.getMuseCodeForPrescription().enqueue(new BasicHttpResultResponseCallback(getFragment()) {
            @Override
            public void onSucceed(HttpResponseResult result, Object data) {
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
     * Chooses the code or no-code layout from promoCode; the referral section is shown only when a
     * code is present.
     */
    private void updateLayout() {
        if (promoCode != null) {
            noCodeLayout.setVisibility(View.GONE);
            codeLayout.setVisibility(View.VISIBLE);
            referralUsersSection.setVisibility(View.VISIBLE);
            codeView.setText(promoCode.getPromoCode());
            int maxAmount = promoCode.getMaxAmount();
            int referralCount = maxAmount - promoCode.getRemainUseCount();
            referralCount = Math.max(referralCount, 0);
            // The yearly limit line is set and shown only for a positive maximum; for example, 5
            // gives "Limited to 5 per year". Otherwise descView keeps its layout state.
            if (maxAmount > 0) {
                descView.setText(String.format("Limited to %d per year", maxAmount));
                descView.setVisibility(View.VISIBLE);
            }
        } else {
            codeLayout.setVisibility(View.GONE);
            noCodeLayout.setVisibility(View.VISIBLE);
            referralUsersSection.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches the users who used the code, replaces the contents of referralUsers and gives the
     * list to the section, then runs the runnable if one was passed. None of this happens unless
     * the payload is a List.
     */
    private void getMyReferrals(final Runnable runnable) {
        ProductApiService apiService = ApiFactory.getTeashopApi(ProductApiService.class);
        apiService.getMuseCodeUsageForPrescription().enqueue(new BasicHttpResultResponseCallback(getFragment()) {
            @Override
            public void onSucceed(HttpResponseResult result, Object data) {
                if (data instanceof List) {
                    // Clearing and refilling keeps the same list object the section was given,
                    // instead of assigning a new list to the field.
                    referralUsers.clear();
                    referralUsers.addAll((List<PromoCodeReferralUser>) data);
                    referralUsersSection.setData(referralUsers);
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
                // Dismisses only the progress indicator; layout visibility is left to the code
                // request.
                TrusperUtils.dismissProgress();
            }
        });
    }
}
