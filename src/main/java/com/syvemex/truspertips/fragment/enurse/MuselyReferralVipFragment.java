/*
 * Shows the VIP referral page: the configured friend discount and per-referral reward, a list of
 * VIP promo codes with share buttons, and the people who claimed them. initView binds views and
 * wraps two existing layout views in section holders. initData fills the config-driven labels and
 * starts the VIP referral request behind a progress indicator. The request's onFinish callback
 * calls updateLayout, which shows either the code and referral sections or the no-code layout,
 * depending on whether a VipReferralInfo was stored. The nested VipReferralSection builds one row
 * per promo code and composes the share text and link for each unused code.
 */
package com.syvemex.truspertips.fragment.enurse;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.share.BasicShareActivity;
import com.syvemex.truspertips.activity.share.CommonShareActivity;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.debug.DebugTools;
import com.syvemex.truspertips.model.marketplace.PromoCodeReferralUser;
import com.syvemex.truspertips.model.marketplace.SimplePromoCode;
import com.syvemex.truspertips.model.marketplace.VipReferralInfo;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.teashop.ProductApiService;
import com.syvemex.truspertips.network.callback.BasicHttpResultResponseCallback;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.BuildEnvironmentManager;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.ShareToType;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.utils.share.ShareManager;
import com.syvemex.truspertips.widget.popupWindows.SimplePopupWindow;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * View fields are bound once in initView and then only toggled or refilled by initData,
 * updateLayout and the click handlers.
 */
public class MuselyReferralVipFragment extends BasicFragment {

    private TextView titleView;
    private TextView descView;
    private View descLayout;
    private View questionView;

    private View friendsLayout;
    private View meLayout;
    private TextView friendsOffView, friendsDescView;
    private TextView meOffView, meDescView;
    private TextView rewardTipsView;

    private View noCodeLayout;
    private View orderNowView;

    /**
     * Stays null until onSucceed receives an object of this type; updateLayout treats null as the
     * no-code state.
     */
    private VipReferralInfo vipReferralInfo;

    /**
     * Holder type borrowed from MuselyReferralsFragment, built around the referral_list view
     * already in this layout instead of inflating its own.
     */
    private MuselyReferralsFragment.ReferralUsersSection referralUsersSection;
    private VipReferralSection codesSection;

    private View loveGiftLayout;
    private View loveGiftView;

    @Override
    protected void initView() {
        titleView = (TextView) findViewById(R.id.title);

        descView = (TextView) findViewById(R.id.desc);
        descLayout = findViewById(R.id.desc_layout);
        questionView = findViewById(R.id.question);

        friendsLayout = findViewById(R.id.friends_layout);
        meLayout = findViewById(R.id.me_layout);
        friendsOffView = (TextView) findViewById(R.id.friends_off);
        friendsDescView = (TextView) findViewById(R.id.friends_desc);
        meOffView = (TextView) findViewById(R.id.me_off);
        meDescView = (TextView) findViewById(R.id.me_desc);
        rewardTipsView = (TextView) findViewById(R.id.reward_tips);
        // Underlines the reward tips text so it reads as a link; setEvent makes a tap on it open
        // the reward page.
        rewardTipsView.getPaint().setUnderlineText(true);

        noCodeLayout = findViewById(R.id.no_code_layout);
        orderNowView = findViewById(R.id.order_now);

        // Both sections use the View constructor, so their setData and setVisibility act in place
        // on views inside this fragment's layout.
        codesSection = new VipReferralSection(findViewById(R.id.code_list));
        referralUsersSection = new MuselyReferralsFragment.ReferralUsersSection(findViewById(R.id.referral_list));
        // The shared users section has generic labels, which are overwritten here with VIP
        // wording.
        referralUsersSection.labelView.setText("Total claimed Vip Standard Referrals");
        referralUsersSection.termsView.setText("*Rewards will be added to your account after your referral’s prescription is approved.");

        loveGiftLayout = findViewById(R.id.love_it_gift_it_layout);
        loveGiftView = findViewById(R.id.love_it_gift_it);

        // The gift card entry follows the remote config flag, checked once when the view is
        // created.
        if (AppConfigHelper.isRxGiftcardEntryVisible()) {
            loveGiftLayout.setVisibility(View.VISIBLE);
        } else {
            loveGiftLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initData() {
        // Only a value strictly between 0 and 100 replaces the layout's default text: 50 becomes
        // "50% Off", while 0 or 100 keeps the default. The %% in the format prints a literal
        // percent sign.
        long offValue = AppConfigHelper.getRxReferralVipCodeDiscountPercentage();
        if (offValue > 0 && offValue < 100) {
            friendsOffView.setText(String.format("%d%% Off", offValue));
        }
        // A positive reward such as 10 renders as "$10" with a smaller "Rewards" suffix through
        // the HTML small tag; zero or a negative value keeps the layout text.
        long rewardValue = AppConfigHelper.RxReferralVipCodeRewardPerReferral();
        if (rewardValue > 0) {
            CharSequence valueString = Html.fromHtml(String.format("$%d <small>Rewards</small>", rewardValue));
            meOffView.setText(valueString);
        }
        // Shown before the request and dismissed in its onFinish callback.
        TrusperUtils.showEmptyProgress(getContext());
        getVipCode();
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_musely_referral_vip;
    }

    @Override
    protected void setEvent() {
        rewardTipsView.setOnClickListener(v -> IntentManager.Reward.view(getContext(), null, null));
        // The help popup opens below the icon and is as wide as the screen minus 80dp. For
        // example, if 80dp converts to 240px on a 1080px-wide screen, the popup is 840px wide.
        questionView.setOnClickListener(v -> {
            SimplePopupWindow popupWindow = new SimplePopupWindow(getContext());
            popupWindow.setAboveMode(false);
            popupWindow.setMarginOffset(TrusperUtils.dip2px(getContext(), 40));
            popupWindow.setPopupWidth(getContext().getResources().getDisplayMetrics().widthPixels - TrusperUtils.dip2px(getContext(), 80));
            popupWindow.getContentTextView().setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            popupWindow.setContentText("VIP referrals refresh every 3 months on the last day of the months of March, June, September, and December.");
            popupWindow.showPopupAtLocation(v, 0, -5);
        });
        orderNowView.setOnClickListener(v -> {
            MuselyHelper.openRxProductFeedPage(getContext(), "");
        });
        loveGiftView.setOnClickListener(v -> IntentManager.Page.go2EGiftCardPage(getContext(), null));
    }

    private void getVipCode() {
        // The callback is tied to this fragment through getFragment(). onSucceed stores the result
        // only when it has the expected type, so any other payload leaves vipReferralInfo as it
        // was.
        ApiFactory.getTeashopApi(ProductApiService.class).getVipReferralInfo().enqueue(new BasicHttpResultResponseCallback(getFragment()) {
            @Override
            public void onSucceed(HttpResponseResult result, Object resultData) {
                if (resultData instanceof VipReferralInfo) {
                    vipReferralInfo = (VipReferralInfo) resultData;
                }
            }

            @Override
            public void onFailed(HttpResponseResult result, Object resultData) {
                super.onFailed(result, resultData);
            }

            // The layout refresh and progress dismissal sit here rather than in onSucceed, so the
            // screen is updated whether or not a VipReferralInfo arrived.
            @Override
            public void onFinish(HttpResponseResult result, Object resultData) {
                updateLayout();
                TrusperUtils.dismissProgress();
            }
        });
    }

    private void updateLayout() {
        // Non-null info shows the quota, the code list and the referral users and hides the
        // no-code layout; null does the reverse.
        if (vipReferralInfo != null) {
            List<SimplePromoCode> promoCodes = vipReferralInfo.getPromoCodes();
            List<PromoCodeReferralUser> usages = vipReferralInfo.getUsages();
            long expiredDate = vipReferralInfo.getExpiredDate();
            // Builds text such as "Limited to 3", followed by " until " and a date formatted as
            // month abbreviation, day and year when the expiry is positive.
            String quota = String.format("Limited to %d", vipReferralInfo.getQuota());
            if (expiredDate > 0) {
                // Format.format(Object) accepts the boxed long and reads it as milliseconds since
                // the epoch.
                quota += String.format(" until %s", new SimpleDateFormat("MMM dd, yyyy").format(expiredDate));
            }
            descView.setText(quota);
            descLayout.setVisibility(View.VISIBLE);

            // codesSection.setData makes the section visible itself, so only the else branch needs
            // to set its visibility.
            codesSection.setData(vipReferralInfo);
            referralUsersSection.setData(usages);

            noCodeLayout.setVisibility(View.GONE);
            referralUsersSection.setVisibility(View.VISIBLE);
        } else {
            descLayout.setVisibility(View.GONE);
            codesSection.setVisibility(View.GONE);

            noCodeLayout.setVisibility(View.VISIBLE);
            referralUsersSection.setVisibility(View.GONE);
        }
    }

    /**
     * Renders a VipReferralInfo's promo codes into code_container, counts the unused ones for the
     * header, and holds the two share paths for a single code. mData is the info last passed to
     * setData and supplies the expiry date for the share text.
     */
    public static class VipReferralSection extends BasicViewHolder<VipReferralInfo> {

        public TextView codeAmountView;
        public LinearLayout codeContainer;

        public VipReferralSection(Context context) {
            super(context, R.layout.layout_musely_referrals_vip_section);
        }

        public VipReferralSection(View root) {
            super(root);
        }

        @Override
        public void initView(View root) {
            codeAmountView = (TextView) findViewById(R.id.code_amount);
            codeContainer = (LinearLayout) findViewById(R.id.code_container);
        }

        @Override
        public void setData(VipReferralInfo data) {
            super.setData(data);
            if (data != null) {
                // Old rows are cleared first so that repeated setData calls do not stack duplicate
                // rows.
                codeContainer.removeAllViews();
                List<SimplePromoCode> codeList = data.getPromoCodes();
                // Counts codes whose isDidUsed is false; three codes with one claimed show "2
                // Available Referrals".
                int availableReferral = 0;
                if (codeList != null && !codeList.isEmpty()) {
                    for (int i = 0; i < codeList.size(); i++) {
                        SimplePromoCode code = codeList.get(i);
                        if (!code.isDidUsed()) {
                            availableReferral++;
                        }
                        // Each row is a new holder inflated from the item layout; the lambdas
                        // below capture this iteration's code and holder.
                        SimplePromoCodeVH codeVH = new SimplePromoCodeVH(getContext());
                        codeVH.setData(code, i);
                        // Tapping share opens the text message composer with the code, and 1.5
                        // seconds later hides this row's cover view.
                        codeVH.shareView.setOnClickListener(v -> {
                            shareCodeToTextMessage(code);
                            v.postDelayed(() -> codeVH.setCodeCoverVisible(false), 1500);
                        });
                        // Hands DebugTools a second action, labelled "More Share", for the same
                        // button; it opens the multi-channel share screen.
                        DebugTools.setViewDebug(codeVH.shareView, v -> shareCode(code), "More Share");
                        LinearLayout.LayoutParams
                                layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        // Leaves a 20dp gap below each code row.
                        layoutParams.bottomMargin = TrusperUtils.dip2px(getContext(), 20);
                        codeVH.itemView.setLayoutParams(layoutParams);
                        codeContainer.addView(codeVH.itemView);
                    }
                }
                // The count is bold and enlarged through HTML; a null or empty code list shows 0.
                codeAmountView.setText(Html.fromHtml(String.format("<b><big>%d</big></b> Available Referrals", availableReferral)));
                setVisibility(View.VISIBLE);
            } else {
                setVisibility(View.GONE);
            }
        }

        /**
         * Sends a text message made of the code, an optional expiry note and a signup link on its
         * own line; null or used codes return early so that nothing is sent for them.
         */
        public void shareCodeToTextMessage(SimplePromoCode code) {
            if (code == null || code.isDidUsed()) {
                return;
            }
            String codeString = code.getPromoCode();

            String host = BuildEnvironmentManager.getInstance().getTeapotMobileServerAddress();
            // The link is the mobile server address with the code added as the vipReferralCode
            // query parameter.
            String link = host + "?vipReferralCode=" + codeString;

            // Stays empty when there is no info or no positive expiry, so the message then ends
            // with the space before the placeholder.
            String requestDate = "";

            if (mData != null) {
                long expiredDate = mData.getExpiredDate();
                if (expiredDate > 0) {
                    requestDate = String.format("(Expires %s)", new SimpleDateFormat("MMM dd, yyyy").format(expiredDate));
                }
            }
            String shareText = String.format("Hi! Here is a discount code for Musely FaceRx, my secret to great skin. Use my VIP code [%s]. When you sign up, you’ll get 50%% off your first Auto-Refill order! %s", codeString, requestDate)
                    + "\n" + link;

            ShareManager.shareToMessage(getContext(), shareText, null);
        }

        /**
         * Opens CommonShareActivity with the link, message and eight share targets as extras, then
         * logs CLICK_SHARE_VIP_CODE with the code. Unlike the text message path, the link goes in
         * its own extra and is not appended to the message.
         */
        public void shareCode(SimplePromoCode code) {
            if (code == null || code.isDidUsed()) {
                return;
            }
            String codeString = code.getPromoCode();

            AppConfigHelper.getFaceRxAppShareImage();
            String host = BuildEnvironmentManager.getInstance().getTeapotMobileServerAddress();
            String link = host + "?vipReferralCode=" + codeString;

            String requestDate = "";

            if (mData != null) {
                long expiredDate = mData.getExpiredDate();
                if (expiredDate > 0) {
                    requestDate = String.format("(Expires %s)", new SimpleDateFormat("MMM dd, yyyy").format(expiredDate));
                }
            }

            String shareText = String.format("Hi! Here is a discount code for Musely FaceRx, my secret to great skin. Use my VIP code [%s]. When you sign up, you’ll get 50%% off your first Auto-Refill order! %s", codeString, requestDate);

            Intent intent = new Intent(getContext(), CommonShareActivity.class);
            intent.putExtra("shareLink", link);
            intent.putExtra("shareMessage", shareText);
            intent.putExtra("shareImageLink", "");

            List<BasicShareActivity.ShareIconData> iconDataList = new ArrayList<>();
            for (ShareToType shareToType : Arrays.asList(ShareToType.SHARE_TO_FB,
                    ShareToType.SHARE_TO_PINTEREST,
                    ShareToType.SHARE_TO_TWITTER,
                    ShareToType.SHARE_TO_FB_MESSENGER,
                    ShareToType.SHARE_TO_EMAIL,
                    ShareToType.SHARE_TO_MESSAGE,
                    ShareToType.SHARE_TO_COPYLINK,
                    ShareToType.SHARE_TO_MORE)) {
                BasicShareActivity.ShareIconData shareIconData = BasicShareActivity.ShareIconData.toShareIconData(getContext(), shareToType);
                iconDataList.add(shareIconData);
            }
            // The cast lets the list go into the intent as a Serializable extra; writing it also
            // requires each ShareIconData element to be serializable.
            intent.putExtra("shareList", (Serializable) iconDataList);
            getContext().startActivity(intent);

            Map<String, String> data = new HashMap<>();
            data.put("Code", codeString);
            GlobalAnalytics.getInstance().log("CLICK_SHARE_VIP_CODE", data);
        }

        /**
         * One row per promo code. Tapping the code text copies it, a cover view can hide the code,
         * and the share button turns into a disabled "Claimed" state for used codes.
         */
        public static class SimplePromoCodeVH extends BasicViewHolder<SimplePromoCode> {

            public TextView codeView;
            public TextView codeCoverView;
            public TextView shareView;

            public SimplePromoCodeVH(Context context) {
                super(context, R.layout.layout_musely_referrals_vip_section_code_item);
            }

            public SimplePromoCodeVH(View root) {
                super(root);
            }

            @Override
            public void initView(View root) {
                fixFullWidth();
                codeView = (TextView) findViewById(R.id.code);
                codeCoverView = (TextView) findViewById(R.id.code_cover);
                shareView = (TextView) findViewById(R.id.share);
                // Reads mData at tap time, so it copies whichever code setData set last; before
                // setData a tap does nothing.
                codeView.setOnClickListener(v -> {
                    if (mData != null) {
                        String copyText = mData.getPromoCode();
                        ShareManager.shareToCopyLink(getContext(), copyText, null);
                    }
                });
            }

            @Override
            public void setData(SimplePromoCode data) {
                super.setData(data);
                if (data != null) {
                    codeView.setText(data.getPromoCode());
                    // A used code gets a grey, iconless, disabled "Claimed" button and no cover;
                    // an unused code keeps the layout's default button and cover state.
                    if (data.isDidUsed()) {
                        shareView.setText("Claimed");
                        shareView.setTextColor(0xFF5E5E5E);
                        shareView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        shareView.setBackgroundResource(R.drawable.round_3_ddd6d7_bg);
                        shareView.setEnabled(false);
                        setCodeCoverVisible(false);
                    }
                }
            }

            public void setCodeCoverVisible(boolean visible) {
                // GONE rather than INVISIBLE, so a hidden cover takes up no space.
                codeCoverView.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }
    }
}
