/*
 * Shows the detail of one "Buy Together" group purchase. The group buy arrives either as a
 * serialized object in the arguments or is fetched by id. initGroupBuy then renders product,
 * prices, discount and member rows, and chooses status text and button visibility from the status
 * and the expiry time. A chronometer counts toward expiry, and its first tick past expiry triggers
 * one refetch. initGroupBuy sets the shared flags isInvitor and alreadyBought and the field sku,
 * which groupBuy() later reads to build the product-details request. The invite popup is launched
 * with request code 100: an OK result refetches the data, and a decline closes the host activity.
 */
package com.syvemex.truspertips.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.CommonFragmentActivity;
import com.syvemex.truspertips.activity.GroupBuyInvitePopupActivity;
import com.syvemex.truspertips.activity.mp.OrderDetailActivity;
import com.syvemex.truspertips.activity.share.GroupBuyShareActivity;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.model.marketplace.Product;
import com.syvemex.truspertips.model.marketplace.Sku;
import com.syvemex.truspertips.model.marketplace.groupbuy.GroupBuy;
import com.syvemex.truspertips.model.marketplace.groupbuy.GroupBuyMember;
import com.syvemex.truspertips.model.marketplace.groupbuy.GroupBuyUser;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.teashop.GroupBuyApiService;
import com.syvemex.truspertips.network.callback.BasicHttpResultResponseCallback;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.utils.image.TaImageLoader;
import com.syvemex.truspertips.widget.TitleBarViewHolder;
import com.syvemex.truspertips.widget.popupWindows.GroupBuyTopMenuPopup;
import com.syvemex.truspertips.widget.popupWindows.LeaveGroupBuyPopup;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupBuyDetailFragment extends BasicFragment implements View.OnClickListener {

    protected TextView statusView;
    protected LinearLayout invitedLayout;
    protected TextView invitedLabel;
    protected ImageView productImageView;
    protected TextView productNameView;
    protected TextView shopNameView;
    protected TextView groupBuyPriceView;
    protected TextView groupBuyDiscountView;
    protected TextView interestedLabel;
    protected LinearLayout interestedLayout;
    protected TextView boughtLabel;
    protected LinearLayout boughtLayout;
    protected TextView inviteButton;
    protected TextView buyItemButton;
    protected TextView groupBuyLabel;
    protected TextView boughtDiscountView;
    protected TextView viewOrderButton;
    protected TextView originalPriceView;
    protected View timerLayout;
    protected TextView timerLabel;
    protected Chronometer timerView;
    protected View productLayout;
    protected GroupBuyTopMenuPopup groupBuyTopMenuPopup;
    protected LeaveGroupBuyPopup leaveGroupBuyPopup;

    /**
     * The buy button's current text doubles as state. Its click handler compares the text to
     * BUTTON_BUY_ITEM to decide whether to auto-start the group buy.
     */
    private static final String BUTTON_BUY_ITEM = "Buy Item";
    private static final String BUTTON_BUY_TOGETHER_AGAIN = "Buy Together Again";

    /**
     * Set true in initGroupBuy when any buyer row is the current user. No shown code sets it back
     * to false.
     */
    protected boolean alreadyBought;
    protected boolean isInit;
    protected boolean isInvitor;
    /**
     * Keeps the invite popup to one launch per fragment instance, even though initGroupBuy runs
     * again after each refetch.
     */
    protected boolean invitePopupShowed;
    protected String groupBuyDiscount;
    protected String groupBuyId;
    protected String inviteUid;
    protected Sku sku;
    protected Product product;
    protected GroupBuy groupBuy;
    private TitleBarViewHolder titleBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_group_buy_detail, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViewEvent();
        Map<String, Object> params = new HashMap<>();
        // The analytics event carries the id only when one is known at this point.
        if (!TextUtils.isEmpty(groupBuyId)) {
            params.put("Buy Together ID", String.valueOf(groupBuyId));
        }
        GlobalAnalytics.getInstance().log("BUY_TOGETHER_DETAIL", params);
    }

    @Override
    protected void initView() {
        statusView = (TextView) findViewById(R.id.status);
        buyItemButton = (TextView) findViewById(R.id.buy_item);
        inviteButton = (TextView) findViewById(R.id.invite_button);
        viewOrderButton = (TextView) findViewById(R.id.view_order);
        timerLayout = findViewById(R.id.timer_layout);
        timerLabel = (TextView) findViewById(R.id.timer_label);
        timerView = (Chronometer) findViewById(R.id.timer);
        productLayout = findViewById(R.id.product_layout);
        productImageView = (ImageView) findViewById(R.id.product_image);
        productNameView = (TextView) findViewById(R.id.product_name);
        shopNameView = (TextView) findViewById(R.id.shop_name);
        groupBuyLabel = (TextView) findViewById(R.id.group_buy_label);
        groupBuyPriceView = (TextView) findViewById(R.id.group_buy_price);
        originalPriceView = (TextView) findViewById(R.id.original_price);
        // Strikes through the original price so it reads as the pre-discount price.
        originalPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        groupBuyDiscountView = (TextView) findViewById(R.id.group_buy_discount);
        invitedLabel = (TextView) findViewById(R.id.invited_label);
        invitedLayout = (LinearLayout) findViewById(R.id.invited_layout);
        interestedLabel = (TextView) findViewById(R.id.interested_label);
        interestedLayout = (LinearLayout) findViewById(R.id.interested_layout);
        boughtLabel = (TextView) findViewById(R.id.bought_label);
        boughtLayout = (LinearLayout) findViewById(R.id.bought_layout);
        boughtDiscountView = (TextView) findViewById(R.id.bought_discount);
        groupBuyTopMenuPopup = new GroupBuyTopMenuPopup(getContext());
        leaveGroupBuyPopup = new LeaveGroupBuyPopup(getContext());
    }

    @Override
    protected void initData() {
        // The title bar exists only in CommonFragmentActivity. Its right-hand menu icon is set but
        // kept hidden.
        if (getActivity() instanceof CommonFragmentActivity) {
            titleBar = ((CommonFragmentActivity) getActivity()).getTitleBar();
            if (titleBar != null) {
                titleBar.title.setText("Buy Together");
                titleBar.right.setImageResource(R.drawable.icon_challenge_more);
                titleBar.right.setVisibility(View.GONE);
            }
        }
        Bundle bundle = getArguments();
        if (bundle != null) {
            groupBuy = (GroupBuy) bundle.getSerializable(Constants.INTENT_GROUP_BUY);
            groupBuyId = bundle.getString(Constants.INTENT_GROUP_BUY_ID);
            // An explicit id argument takes precedence. The serialized object's id is used only
            // when the id argument is empty.
            if (TextUtils.isEmpty(groupBuyId) && groupBuy != null) {
                groupBuyId = groupBuy.getId();
            }
            // The "u" argument holds the inviting user's id. When it is present and the invite is
            // not yet accepted, the invite popup opens later.
            inviteUid = bundle.getString("u");
            isInit = bundle.getBoolean("init");
        }
        // Three cases. With an object passed in, it renders immediately with no request. With only
        // an id, it shows a progress indicator and fetches; the indicator is dismissed in the
        // fetch's onFinish. With neither, the host activity is closed.
        if (groupBuy != null) {
            initGroupBuy();
        } else if (!TextUtils.isEmpty(groupBuyId)) {
            TrusperUtils.showEmptyProgress(getContext());
            getData();
        } else {
            getActivity().finish();
        }
    }

    @Override
    protected void setEvent() {
        buyItemButton.setOnClickListener((v) -> {
            // Passes true only while the label reads "Buy Item". After a terminal status the label
            // becomes "Buy Together Again", which opens the product without the auto flag.
            groupBuy(BUTTON_BUY_ITEM.equals(buyItemButton.getText().toString()));
        });
        inviteButton.setOnClickListener((v) -> {
            if (groupBuy != null) {
                Map<String, Object> params = new HashMap<>();
                if (!TextUtils.isEmpty(groupBuyId)) {
                    params.put("Buy Together ID", String.valueOf(groupBuyId));
                }
                GlobalAnalytics.getInstance().log("INVITE_FRIENDS_BUY_TOGETHER", params);

                Intent intent = new Intent(getContext(), GroupBuyShareActivity.class);
                intent.putExtra(Constants.INTENT_GROUP_BUY, groupBuy);
                startActivity(intent);
            }
        });
        viewOrderButton.setOnClickListener((v) -> {
            if (groupBuy != null && groupBuy.getViewerOrder() != null) {
                String orderId = groupBuy.getViewerOrder().getId();
                Intent intent = new Intent(getContext(), OrderDetailActivity.class);
                intent.putExtra(Constants.INTENT_ORDER_ID, orderId);
                startActivity(intent);
            }
        });
        productLayout.setOnClickListener((v) -> {
            // Tapping the product card never requests an automatic group buy.
            groupBuy(false);
        });
        timerView.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            // The listener is installed once and persists across re-renders. This flag limits
            // expiry-triggered refetches to one for the fragment's lifetime.
            boolean refresh = false;

            @Override
            public void onChronometerTick(Chronometer chronometer) {
                if (!refresh && GroupBuyDetailFragment.this.groupBuy != null) {
                    long expired = GroupBuyDetailFragment.this.groupBuy.getExpireDate();
                    // A non-positive expiry date is treated as "no expiry" and never triggers a
                    // refetch.
                    if (expired > 0 && expired <= System.currentTimeMillis()) {
                        refresh = true;
                        GroupBuyDetailFragment.this.getData();
                    }
                }
            }
        });
        if (titleBar != null) {
            titleBar.right.setOnClickListener((v) -> {
                groupBuyTopMenuPopup.show(titleBar.right);
            });
        }
        groupBuyTopMenuPopup.setClickListener((v) -> {
            groupBuyTopMenuPopup.dismiss();
            leaveGroupBuyPopup.show(titleBar.right);
        });
        leaveGroupBuyPopup.setClickistener((v) -> {
            TrusperUtils.showToast("Leave Group tbd");
        });
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Opens product details in group-buy mode. The group buy id is attached only for a prospective
     * joiner, meaning the buy is ongoing and the viewer is neither the invitor nor already a
     * buyer. The SKU chosen by the invitor is forwarded when initGroupBuy has recorded one.
     */
    protected void groupBuy(boolean autoGroupBuy) {
        if (groupBuy != null && groupBuy.getProduct() != null) {
            Product product = groupBuy.getProduct();
            Bundle bundle = new Bundle();
            bundle.putBoolean("isGroupBuy", true);
            if (autoGroupBuy) {
                bundle.putBoolean("autoGroupBuy", true);
            }

            if (groupBuy.isOnGoing() && !isInvitor && !alreadyBought) {
                bundle.putString(Constants.INTENT_GROUP_BUY_ID, groupBuy.getId());
                Map<String, Object> params = new HashMap<>();
                if (!TextUtils.isEmpty(groupBuyId)) {
                    params.put("Buy Together ID", String.valueOf(groupBuyId));
                }
                params.put("Product ID", product.getId());
                GlobalAnalytics.getInstance().log("INVITEE_BUY_ITEM_CLICKED", params);
            }
            if (sku != null) {
                bundle.putString(Constants.INTENT_SKU_ID, sku.getId());
            }

            IntentManager.Product.openProductDetails(getContext(), 0, product.getId(), bundle);
        }
    }

    protected void getData() {
        // Called with no query parameters. On success the response replaces groupBuy and the
        // screen is re-rendered. onFinish dismisses the progress indicator that initData shows.
        ApiFactory.getTeashopApi(GroupBuyApiService.class).getGroupBuyDetail(groupBuyId, Collections.emptyMap())
                .enqueue(new BasicHttpResultResponseCallback(getActivity()) {
                    @Override
                    public void onSucceed(HttpResponseResult result, Object data) {
                        if (data instanceof GroupBuy) {
                            groupBuy = (GroupBuy)data;
                            initGroupBuy();
                        }
                    }

                    @Override
                    public void onFinish(HttpResponseResult result, Object data) {
                        TrusperUtils.dismissProgress();
                    }
                });
    }

    protected void initGroupBuy() {
        if (groupBuy != null) {
            // The product field is overwritten on every render, including with null. The product
            // views keep their old content when there is no product.
            product = groupBuy.getProduct();
            if (product != null) {
                TaImageLoader.load(getContext(), product.getImg(), productImageView);
                productNameView.setText(product.getName());
                shopNameView.setText(product.getShopName());
            }
            groupBuyPriceView.setText("$" + TrusperUtils.formatPrice3(groupBuy.getPrice()));
            // Rounds to the nearest whole percent.
            groupBuyDiscount = (int) Math.round(groupBuy.getDiscountRate() * 100.0) +"%";
            // Example: a discount rate of 0.155 gives 15.5, which rounds to 16 and produces "(16%
            // savings)" and "(16% discount earned)".
            groupBuyDiscountView.setText(String.format("(%s savings)", groupBuyDiscount));
            boughtDiscountView.setText(String.format("(%s discount earned)", groupBuyDiscount));
            double originalPrice = groupBuy.getOriginalPrice();
            // The struck-through price shows only when it is strictly higher. For example, 20.00
            // against 15.00 shows "$20..."; an equal price hides it.
            if (originalPrice > groupBuy.getPrice()) {
                originalPriceView.setText("$" + TrusperUtils.formatPrice3(originalPrice));
                originalPriceView.setVisibility(View.VISIBLE);
            } else {
                originalPriceView.setVisibility(View.GONE);
            }
            GroupBuyMember invitor = groupBuy.getInvitor();
            if (invitor != null) {
                invitedLayout.removeAllViews();
                // The invitor row is built with isInvitor=true so it shows no "you" badge. The
                // label above the row reads "You" instead.
                invitedLayout.addView(createGroupBuyMemberView(invitor, true));
                isInvitor = invitor.isCurrentUser();
                if (isInvitor) {
                    invitedLabel.setText("You");
                } else {
                    invitedLabel.setText("Invited By");
                }
                // Both isInvitor and sku are updated only when an invitor is present; otherwise
                // they keep earlier values.
                if (invitor.getSku() != null) {
                    sku = invitor.getSku();
                }
            }
            List<GroupBuyMember> prospects = groupBuy.getProspects();
            // Previous views are always cleared, so an empty or missing list shows no prospects.
            interestedLayout.removeAllViews();
            if (prospects != null && prospects.size() > 0) {
                for (GroupBuyMember gbm : prospects) {
                    interestedLayout.addView(createGroupBuyMemberView(gbm));
                }
            }
            List<GroupBuyMember> boughts = groupBuy.getBoughts();
            // Any buyer row that belongs to the current user marks alreadyBought. That flag hides
            // the buy button and changes what groupBuy() sends.
            if (boughts != null && boughts.size() > 0) {
                boughtLayout.removeAllViews();
                for (GroupBuyMember gbm : boughts) {
                    if (gbm.isCurrentUser()) {
                        alreadyBought = true;
                    }
                    boughtLayout.addView(createGroupBuyMemberView(gbm));
                }
            }
            String status = groupBuy.getStatus();
            groupBuy.getStatusStr();
            long expireDate = groupBuy.getExpireDate();
            // Visibility is set from the viewer's order first. The OPEN branch below hides the
            // button again.
            viewOrderButton.setVisibility(groupBuy.getViewerOrder() != null ? View.VISIBLE : View.GONE);
            // This is the active case: the buy expires in the future and its status is OPEN or
            // SUCCEEDED. COMPLETED and EXPIRED get the terminal branch. Any other combination
            // leaves the views as they were.
            if (expireDate > System.currentTimeMillis() && ("OPEN".equalsIgnoreCase(status) || "SUCCEEDED".equalsIgnoreCase(status))) {
                // Chronometer base is measured on the elapsedRealtime clock
                long elapseTime = System.currentTimeMillis() - SystemClock.elapsedRealtime();
                // The wall-clock expiry is converted to the elapsedRealtime timeline. Example:
                // wall clock 1,000,000, elapsedRealtime 50,000, so the offset is 950,000. An
                // expiry of 1,060,000 then gives base 110,000, and the display starts at
                // 50,000−110,000 = −60 s and rises to zero at expiry.
                long base = expireDate - elapseTime;
                timerView.setBase(base);
                timerView.start();
                timerLayout.setVisibility(View.VISIBLE);

                inviteButton.setVisibility(View.VISIBLE);
                buyItemButton.setText(BUTTON_BUY_ITEM);
                buyItemButton.setVisibility(View.VISIBLE);
                // Neither the invitor nor someone who already bought may buy again.
                if (isInvitor || alreadyBought) {
                    buyItemButton.setVisibility(View.GONE);
                }
                // Invite is offered only once the viewer has accepted the group buy.
                if (!groupBuy.isAccepted()) {
                    inviteButton.setVisibility(View.GONE);
                }
                // SUCCEEDED keeps the view-order button as set above. In OPEN it is hidden, and a
                // non-invitor who already bought keeps whatever status text was already shown.
                if ("SUCCEEDED".equalsIgnoreCase(status)) {
                    statusView.setText("This Buy Together order is complete.\nShare this deal with more friends!");
                } else {
                    viewOrderButton.setVisibility(View.GONE);
                    if (isInvitor) {
                        statusView.setText("Your order is currently pending. Get your friends involved to " +
                                "complete your Buy Together order!");
                    } else if (!alreadyBought) {
                        statusView.setText(String.format("Buy now for you and your friends to receive %s off this item!",
                                groupBuyDiscount));
                    }
                }
                // The flag is set before launching, so a later refetch cannot open a second popup.
                // Request code 100 is handled in onActivityResult.
                if (!groupBuy.isAccepted() && !TextUtils.isEmpty(inviteUid) && !invitePopupShowed) {
                    new Runnable() {
                        @Override
                        public void run() {
                            invitePopupShowed = true;
                            startActivityForResult(new Intent(getContext(), GroupBuyInvitePopupActivity.class)
                                    .putExtra("u", inviteUid)
                                    .putExtra(Constants.INTENT_GROUP_BUY, groupBuy), 100);
                        }
                    }.run();
                }
            } else if ("COMPLETED".equalsIgnoreCase(status) || "EXPIRED".equalsIgnoreCase(status)) {
                if ("COMPLETED".equalsIgnoreCase(status)) {
                    statusView.setText("This Buy Together purchase is complete");
                } else {
                    statusView.setText("This Buy Together purchase has expired");
                }
                // Changing the label moves the buy button onto the non-automatic path in its click
                // handler.
                buyItemButton.setText(BUTTON_BUY_TOGETHER_AGAIN);
                buyItemButton.setVisibility(View.VISIBLE);
                inviteButton.setVisibility(View.GONE);

                // Stopping the timer also ends the ticks that could trigger an expiry refetch.
                timerView.stop();
                timerLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Defaults isInvitor to false, so the current user's row shows the "you" badge.
     */
    protected View createGroupBuyMemberView(GroupBuyMember groupBuyMember) {
        return createGroupBuyMemberView(groupBuyMember, false);
    }

    protected View createGroupBuyMemberView(GroupBuyMember groupBuyMember, boolean isInvitor) {
        // Inflated without a parent, which is why layout params are assigned explicitly before the
        // row is returned.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_group_buy_member_item, null);
        ImageView avatar = view.findViewById(R.id.avatar);
        TextView username = view.findViewById(R.id.username);
        TextView you = view.findViewById(R.id.you);
        if (groupBuyMember != null) {
            // The tag carries the member to the click handler. A row built from a null member has
            // no tag, so clicking it does nothing.
            view.setTag(groupBuyMember);
            GroupBuyUser user = groupBuyMember.getUser();
            if (user != null) {
                username.setText(user.getName());
                TaImageLoader.load2(getContext(), user.getAvatar(), avatar);
                // The badge stays hidden unless the member has a user and is the current user in a
                // non-invitor row.
                if (groupBuyMember.isCurrentUser() && !isInvitor) {
                    you.setVisibility(View.VISIBLE);
                }
            }
        }
        view.setOnClickListener((v) -> {
            if (v.getTag() instanceof GroupBuyMember) {
                GroupBuyUser user = ((GroupBuyMember)v.getTag()).getUser();
                // A profile opens only for a positive external user id.
                if (user != null && user.getExtUserId() > 0) {
                    IntentManager.User.viewUserProfile(getContext(),user.getExtUserId());
                }
            }
        });
        view.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An OK result from the invite popup (request 100) refetches the data. RESULT_DECLINED
        // closes the host activity whatever the request code.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 100) {
                getData();
            }
        } else if (resultCode == GroupBuyInvitePopupActivity.RESULT_DECLINED) {
            getActivity().finish();
        }
    }

    @Override
    public Context getContext() {
        Context context = super.getContext();
        // Falls back to the mActivity field when super.getContext() returns null, for example
        // while detached.
        return context == null ? mActivity : context;
    }
}
