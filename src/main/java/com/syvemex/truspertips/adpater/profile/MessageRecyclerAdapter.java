/*
 * Binds inbox messages to list rows and turns taps on those rows into navigation, analytics events
 * and answers sent to the server. The adapter only inflates the row layout and creates a
 * MessageViewHolder, which does the real work. In setData the holder picks the title text, button
 * labels and optional extra line from the message topic id. It also leaves state behind for
 * onClick: the parsed promo body in the extra text view's tag and the hasSampleProduct flag. When
 * an answer succeeds, the holder asks its MessageRemover, if one was set with setRemover, to drop
 * the row.
 */
package com.syvemex.truspertips.adpater.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.AcceptFriendPopupActivity;
import com.syvemex.truspertips.activity.WebActivity;
import com.syvemex.truspertips.activity.chat.PostDetailActivity;
import com.syvemex.truspertips.activity.group.GroupProfileActivity;
import com.syvemex.truspertips.activity.mp.CheckOutActivity;
import com.syvemex.truspertips.activity.mp.ProductReviewsActivity;
import com.syvemex.truspertips.activity.mp.ShopProfileActivity;
import com.syvemex.truspertips.activity.profile.ChallengeFirstPageActivity;
import com.syvemex.truspertips.activity.profile.MuselyCheckListActivity;
import com.syvemex.truspertips.adpater.BasicAdvancedAdapter;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.api.BasicHttpResponseHandler;
import com.syvemex.truspertips.api.netbean.challenge.ChallengeType;
import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.api.netbean.tip.MessageInfo;
import com.syvemex.truspertips.api.netbean.tip.MessagePromoBody;
import com.syvemex.truspertips.api.netbean.user.UserData;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.CartService;
import com.syvemex.truspertips.business.ViewRequestsService;
import com.syvemex.truspertips.business.manager.ServiceRequest;
import com.syvemex.truspertips.model.marketplace.CartObject;
import com.syvemex.truspertips.model.marketplace.Product;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.BuildEnvironmentManager;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.TypefaceFactory;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.utils.image.TaImageLoader;
import com.syvemex.truspertips.widget.custom.postpage.PostProductPage;
import com.syvemex.truspertips.widget.dialog.CommonAlertDialog;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Supplies the two hooks of BasicAdvancedAdapter: the inflated row view and the holder that binds
 * a MessageData into it.
 */
public class MessageRecyclerAdapter extends BasicAdvancedAdapter<MessageData> {

    public MessageRecyclerAdapter(Context context, List<MessageData> datas) {
        super(context, datas);
    }

    @Override
    protected BasicViewHolder<MessageData> onCreateBasicViewHolder(View itemView) {
        // Holders created here have no remover, so answered messages stay in the list unless
        // setRemover is called on the holder afterwards.
        return new MessageViewHolder(itemView);
    }

    @Override
    protected View createItemView(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false, so the parent only supplies layout parameters and the
        // list adds the view itself.
        return LayoutInflater.from(mContext).inflate(R.layout.item_message_new, parent, false);
    }

    /**
     * Holds one row's views and dispatches every click on them through the single onClick,
     * choosing the action by comparing the clicked view with the stored fields.
     */
    public static class MessageViewHolder extends BasicViewHolder<MessageData> {
        ImageView imgHead;
        TextView txtTitle;
        TextView txtTime;
        TextView extraMessage;
        LinearLayout attachedLayout;
        TextView button1;
        TextView button2;
        TextView whatAreSeeds;
        View mockAgent;
        /**
         * Told to remove the message after the server accepts an answer; while it is null a
         * successful answer leaves the row in place.
         */
        private MessageRemover remover;
        /**
         * Set by setData for topic 1290 when the attached product has the container view type, and
         * read by button1 to click the product view instead of buying.
         */
        boolean hasSampleProduct;


        public MessageViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Returns the holder itself so the call can be chained right after construction.
         */
        public MessageViewHolder setRemover(MessageRemover remover) {
            this.remover = remover;
            return this;
        }

        /**
         * Finds the row's views once and registers this holder as their click listener.
         * whatAreSeeds is the exception and gets its own listener in setData, only for "wpr"
         * messages.
         */
        @Override
        public void initView(View view) {
            imgHead = (ImageView) view.findViewById(R.id.imgHead);
            txtTitle = (TextView) view.findViewById(R.id.txtTitle);
            txtTime = (TextView) view.findViewById(R.id.txtTime);
            extraMessage = (TextView) view.findViewById(R.id.extraMessage);

            attachedLayout = (LinearLayout)view.findViewById(R.id.attached_layout);
            attachedLayout.setVisibility(View.GONE);

            button1 = (TextView) view.findViewById(R.id.button1);
            button2 = (TextView) view.findViewById(R.id.button2);
            whatAreSeeds = (TextView) view.findViewById(R.id.what_are_seeds);
            mockAgent = view.findViewById(R.id.mock_agent);
            imgHead.setOnClickListener(this);
            extraMessage.setOnClickListener(this);
            button1.setOnClickListener(this);
            button2.setOnClickListener(this);
            mockAgent.setOnClickListener(this);
        }


        /**
         * Runs in a fixed order: avatar, date and title first, then the "wpr" early exit, then
         * resets and a topic-specific switch. Because holders are reused, each branch must set
         * every view it relies on.
         */
        @Override
        public void setData(MessageData data) {
            // With null data no view is changed.
            if (data == null)
                return;

            UserData userData = data.getUserData();
            String title = data.getTitle();
            String body = data.getBody();
            int topicId = data.getTopicID();
            MessageData attachedMessageData = data.getAttachMessageData();
            // The avatar is loaded only when the sender has a media identifier.
            if (userData != null && userData.getMediaIdentifier() != null) {
                TaImageLoader.load2(imgHead.getContext(), userData.getMediaIdentifier().getMainURL(), imgHead,
                        TaImageLoader.getMessageOption());
            }
            // The pattern yields a zero-padded month and day and a four-digit year separated by
            // slashes, using the default locale and time zone.
            SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy");
            txtTime.setText(formatter.format(data.getCreatedTime()));
            // Topics 50, 1290 and 1405 carry JSON in the body, which other methods here parse, so
            // those topics and 200 and 1400 show the title instead. For example, topic 100 with a
            // non-empty body shows the body, and with an empty body shows the title.
            if (TextUtils.isEmpty(body) || topicId == 200 || topicId == 1400 || topicId == 1405
                    || topicId == 50 || topicId == 1290) {
                txtTitle.setText(title);
            } else {
                txtTitle.setText(body);
            }

            // Both views start hidden on every bind, so a row reused from another message never
            // keeps them by accident.
            extraMessage.setVisibility(View.GONE);
            whatAreSeeds.setVisibility(View.GONE);
            MessageInfo info = data.getmInfo();
            // The "wpr" check comes before the topic switch, so it overrides any topic; a missing
            // info or extra counts as not "wpr".
            boolean isWPR = info!=null && info.getExtra()!=null && "wpr".equals(info.getExtra().a);
            if(isWPR){
                // The title replaces whatever the topic rule above chose.
                txtTitle.setText(title);
                // INVISIBLE rather than GONE keeps the extra line's space in the layout while
                // hiding it.
                extraMessage.setVisibility(View.INVISIBLE);
                button1.setVisibility(View.VISIBLE);
                button1.setText(R.string.reviews);
                // Only the label changes; a tap on button2 is still handled by topic, so for
                // topics other than 200, 350 and 50 it sends ACKNOWLEDGE.
                button2.setText("No Thanks");

                whatAreSeeds.setVisibility(View.VISIBLE);
                // String.format has no arguments here and returns the markup as is; Html.fromHtml
                // renders the colour and underline.
                whatAreSeeds.setText(Html.fromHtml(String.format("<font color='#73D4AB'><u>What are Coins?</u></font>")));
                whatAreSeeds.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the in-app web page at the server address with "/seeds" appended.
                        mContext.startActivity(new Intent(mContext, WebActivity.class)
                                .putExtra("weburl", BuildEnvironmentManager.getInstance().getTeapotMobileServerAddress() + "/seeds")
                                .putExtra("title", "musely coins"));
                    }
                });

                // Returning here skips the resets below, so attachedLayout, the extra text colour,
                // its tag and hasSampleProduct are reset here before returning.
                attachedLayout.setVisibility(View.GONE);
                extraMessage.setTextColor(mContext.getResources().getColor(R.color.txt_black));
                extraMessage.setTag(null);
                hasSampleProduct=false;
                return;
            }

            // Clearing the tag keeps a promo body stored for an earlier message bound to this
            // holder from being copied or bought from the current one.
            attachedLayout.setVisibility(View.GONE);
            extraMessage.setTextColor(mContext.getResources().getColor(R.color.txt_black));
            extraMessage.setTag(null);
            hasSampleProduct=false;
            // the buttons and extra text depend on the message topic
            switch (topicId) {
                // Challenge invites: the body is parsed as JSON, and the extra link appears only
                // for a daily or weekly challenge type. For any other type, or a body that is not
                // JSON, it stays hidden while Join and Clear still show.
                case 50:
                    button1.setVisibility(View.VISIBLE);
                    button1.setText(R.string.join);
                    button2.setText(R.string.clear);
                    extraMessage.setTextColor(mContext.getResources().getColor(R.color.musely_green));
                    extraMessage.getPaint().setUnderlineText(true);
                    extraMessage.setTypeface(TypefaceFactory.get(mContext, TypefaceFactory.Type.CONTENT, TypefaceFactory.Thickness.SEMI_BOLD));
                    try {
                        JSONObject jsonObject = new JSONObject(body);
                        if (!jsonObject.isNull("challenge_type")) {
                            String type = jsonObject.getString("challenge_type");
                            if (ChallengeType.DAILY_EXERCISE.equalsName(type)) {
                                extraMessage.setText(R.string.what_is_daily_checkin);
                                extraMessage.setVisibility(View.VISIBLE);
                            } else if (ChallengeType.WEEKLY_EXERCISE.equalsName(type)) {
                                extraMessage.setText(R.string.what_is_weekly_checkin);
                                extraMessage.setVisibility(View.VISIBLE);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // These topics show View only when an attached message exists, because a button1
                // tap on them ends in goToDefault, which does nothing without one.
                case 100:
                case 1235:
                case 1240:
                case 1245:
                    if(attachedMessageData!= null){
                        button1.setVisibility(View.VISIBLE);
                        button1.setText(R.string.view);
                    } else {
                        button1.setVisibility(View.GONE);
                    }

                    button2.setText(R.string.clear);
                    break;
                // Invitations: button1 accepts and button2 asks for confirmation before ignoring.
                case 200:
                case 350:
                    button1.setVisibility(View.VISIBLE);
                    button1.setText(R.string.accept);
                    button2.setText(R.string.ignore);
                    break;
                // View opens the shop profile named in the JSON body.
                case 1405:
                    button1.setVisibility(View.VISIBLE);
                    button1.setText(R.string.view);
                    button2.setText(R.string.clear);
                    break;
                // Its place before case 1290 does not matter; default applies only when no other
                // label matches.
                default:
                    button1.setVisibility(View.GONE);
                    button2.setText(R.string.clear);
                    break;
                // Promo messages: the body is parsed into a MessagePromoBody, whose text is shown
                // with bold_field highlighted and which is stored in the tag for onClick. If
                // parsing fails the exception is swallowed, so the extra line stays hidden and the
                // tag stays null.
                case 1290:
                    button1.setVisibility(View.VISIBLE);
                    button1.setText(R.string.redeem_now);
                    button2.setText(R.string.clear);


                    if(!TextUtils.isEmpty(body)) {
                        try {
                            MessagePromoBody promoBody = new MessagePromoBody(new JSONObject(body));
                            if (!TextUtils.isEmpty(promoBody.body)) {
                                extraMessage.setTextColor(mContext.getResources().getColor(R.color.gray));
                                SpannableString commentSpanned = TrusperUtils.highlightText(null, promoBody.body, promoBody.bold_field, mContext.getResources().getColor(R.color.txt_black), TypefaceFactory.get(mContext, TypefaceFactory.Type.CONTENT, TypefaceFactory.Thickness.SEMI_BOLD), TrusperUtils.dip2px(mContext, 18));
                                extraMessage.setTag(promoBody);
                                // When highlighting returns null, the plain promo text is shown
                                // instead.
                                if (commentSpanned != null)
                                    extraMessage.setText(commentSpanned);
                                else {
                                    extraMessage.setText(promoBody.body);
                                }
                                extraMessage.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                        }
                    }

                    // A new PostProductPage is built on each bind, and removeAllViews runs first
                    // so it replaces any product view left from an earlier message.
                    if(data.getVendorItemData()!=null) {
                        Product product = data.getVendorItemData().product;
                        if (product != null) {
                            if(Product.ViewType.CONTAINER.equals(product.getViewType())){
                                hasSampleProduct=true;
                            }
                            PostProductPage productView = new PostProductPage(mContext);
                            productView.setData(data, product);
                            attachedLayout.removeAllViews();
                            attachedLayout.addView(productView);
                            attachedLayout.setVisibility(View.VISIBLE);
                        }
                    }

                    break;
            }
        }

        /**
         * Acts on mData, the message currently bound to this holder, so a click always reflects
         * the latest bind.
         */
        @Override
        public void onClick(View v) {
            // Clicks before any data is bound are ignored.
            if (mData == null)
                return;

            final MessageData data = mData;
            int topicId = data.getTopicID();
            if (v == imgHead) {
                // Only friend requests make the avatar open the sender's profile; other topics
                // ignore the tap.
                if (topicId == 200) {
                    IntentManager.User.viewUserProfile(mContext, data.getUserData().getUserId());
                }
                return;
            } else if (v == extraMessage) {
                // Topic 50 opens the challenge's first page, and topic 1290 copies the promo code,
                // but only when setData managed to store a promo body in the tag.
                if(topicId==50){
                    goToCheckinPage(data, true);
                } else if(topicId==1290 && extraMessage.getTag() instanceof MessagePromoBody){
                    MessagePromoBody promoBody = (MessagePromoBody) extraMessage.getTag();
                    TrusperUtils.showToast("Copied promo code to clipboard");
                    TrusperUtils.copy(promoBody.promo_code, mContext);
                }
                return;
            } else if (v == button1) {
                // Every button1 branch that logs analytics shares these params, which are keyed by
                // message ID.
                Map<String, String> params = new HashMap<>();
                params.put("Message ID", data.getMessageID() + "");
                switch (topicId) {
                    // The popup opens and, through the fall-through, ACCEPT is also sent, so both
                    // happen for a friend request.
                    case 200: {
                        GlobalAnalytics.getInstance().log("ACCEPT_FRIEND_REQUEST");
                        mContext.startActivity(new Intent(mContext, AcceptFriendPopupActivity.class)
                                .putExtra(Constants.INTENT_USER, (Serializable) data.getUserData()));
                    }
                    // falls through: the request is accepted as well
                    case 350:
                        params.put("Action", "Accept");
                        GlobalAnalytics.getInstance().log("ACKNOWLEDGE_MESSAGE", params);
                        answerInboundRequest(data, "ACCEPT");
                        break;
                    // The answer is sent asynchronously, and the checklist page opens without
                    // waiting for it.
                    case 50:
                        answerInboundRequest(data, "ACCEPT");
                        GlobalAnalytics.getInstance().log("ACCEPT_CHALLENGE_INVITE", params);
                        goToCheckinPage(data, false);
                        break;
                    // Depends on the tag stored by setData; if the promo body could not be parsed,
                    // the tap does nothing.
                    case 1290:
                        if(!(extraMessage.getTag() instanceof MessagePromoBody))
                            return;

                        final MessagePromoBody promoBody = (MessagePromoBody) extraMessage.getTag();
                        // For a sample product the tap copies the promo code through
                        // extraMessage's click handler, then clicks the root view reached from the
                        // attached product page instead of starting a purchase.
                        if(hasSampleProduct){
                            extraMessage.performClick();
                            if(attachedLayout.getChildCount() > 0){
                                attachedLayout.getChildAt(0).getRootView().performClick();
                            }

                            return;
                        }

                        // Rx products go through MuselyHelper; every other product is sent as a
                        // buy-now request for one unit of the SKU with the promo code.
                        if(MuselyHelper.isRxProduct(null, promoBody.sku_id)){
                            MuselyHelper.buyRxProduct(mContext, null, promoBody.sku_id, true, true);
                        } else {
                            Map<String, String> paraMap = new HashMap<String, String>();
                            paraMap.put("skuId", promoBody.sku_id);
                            paraMap.put("amount", "1");
                            paraMap.put("promoCode", promoBody.promo_code);
                            CartService.getInstance().buyNow(paraMap, new BasicHttpResponseHandler(new Handler()) {
                                @Override
                                public void onSucceed(HttpResponseResult result, Object content) {
                                    if (content instanceof CartObject) {
                                        Map<String, Object> params = new HashMap<>();
                                        params.put("From", "Buy Now");
                                        params.put("Product IDs", new String[]{promoBody.product_id});
                                        GlobalAnalytics.getInstance().log("PROCEED_TO_CHECKOUT", params);
                                        Intent intent = new Intent(MessageViewHolder.this.mContext, CheckOutActivity.class);
                                        intent.putExtra("CartData", (Serializable) content);
                                        intent.putExtra("buyNow", true);
                                        intent.putExtra("buyNowSkuId", promoBody.sku_id);
                                        intent.putExtra("buyNowProductId", promoBody.product_id);
                                        intent.putExtra("buyNowAmount", 1);
                                        intent.putExtra("buyNowPromoterId", "");
                                        intent.putExtra("promoCode", promoBody.promo_code);
                                        intent.putExtra("from", "Buy Now");
                                        intent.putExtra(Constants.INTENT_PROMOTER_ID, "");
                                        mContext.startActivity(intent);
                                    }
                                }

                                // A failure does nothing beyond what onFinish does.
                                @Override
                                public void onFailed(HttpResponseResult result) {

                                }

                                @Override
                                public void onFinish(HttpResponseResult result, Object content) {
                                    TrusperUtils.dismissProgress();
                                }
                            });
                        }

                        break;
                    case 1405:
                        goToShopProfilePage(data);
                        break;
                    // For any other topic a "wpr" message opens the review screen for order item
                    // extra.i; everything else goes to the attached message.
                    default:
                        MessageInfo info = data.getmInfo();
                        if(info!=null && info.getExtra()!=null){
                            MessageInfo.ExtraVO extra = info.getExtra();
                            if("wpr".equals(extra.a)){
                                Intent wprIntent = new Intent(mContext, ProductReviewsActivity.class);
                                wprIntent.putExtra("orderItemId", extra.i);
                                mContext.startActivity(wprIntent);
                            } else {
                                goToDefault(data);
                            }
                        } else {
                            goToDefault(data);
                        }
                        break;
                }
            } else if (v == button2) {
                Map<String, String> params = new HashMap<>();
                params.put("Message ID", data.getMessageID() + "");
                int id = data.getTopicID();
                switch (id) {
                    // The Ignore analytics event is logged before the dialog, but REJECT is sent
                    // only when the user picks yes.
                    case 200:
                    case 350:
                        params.put("Action", "Ignore");
                        GlobalAnalytics.getInstance().log("ACKNOWLEDGE_MESSAGE", params);
                        CommonAlertDialog dialog = new CommonAlertDialog(mContext);
                        dialog.setTitle(mContext.getString(R.string.confirmation));
                        dialog.setContent(mContext.getString(R.string.are_you_sure_to_ignore_this_invitation));
                        dialog.setDialogMode(2);
                        dialog.setOnDialogButtonClickListener(new CommonAlertDialog.OnDialogButtonClickListener() {
                            @Override
                            public void onDialogButtonClickListener(int id) {
                                if (id == CommonAlertDialog.BUTTON_YES)
                                    answerInboundRequest(mData, "REJECT");
                            }
                        });
                        dialog.show();
                        break;
                    // Challenge invites are rejected immediately, without a confirmation dialog.
                    case 50:
                        answerInboundRequest(data, "REJECT");
                        GlobalAnalytics.getInstance().log("REJECT_CHALLENGE_INVITE", params);
                        break;
                    // All other topics are acknowledged, which removes the row once the server
                    // confirms.
                    default:
                        params.put("Action", "Clear");
                        GlobalAnalytics.getInstance().log("ACKNOWLEDGE_MESSAGE", params);
                        answerInboundRequest(data, "ACKNOWLEDGE");
                        break;
                }
            } else if (v == mockAgent) {
                int id = data.getTopicID();
                switch (id) {
                    case 50:
                        goToCheckinPage(data, false);
                        break;
                    case 350:
                        // A group profile opens only for a positive group id.
                        if (data.getGroupID() > 0) {
                            Intent detailIntent = new Intent(mContext, GroupProfileActivity.class);
                            detailIntent.putExtra(Constants.INTENT_GROUP_ID, data.getGroupID());
                            mContext.startActivity(detailIntent);
                        }
                        break;
                    case 1240:
                        Intent contestFrontIntent = new Intent(mContext, WebActivity.class);
                        contestFrontIntent.putExtra("title", "Prizes & Winners");
                        contestFrontIntent.putExtra("weburl", AppConfigHelper.getLOContestPrizesUrl());
                        mContext.startActivity(contestFrontIntent);
                        break;
                    case 1245:
                        Intent contestIntent = new Intent(mContext, WebActivity.class);
                        contestIntent.putExtra("title", "Top 70 Tips");
                        contestIntent.putExtra("weburl", AppConfigHelper.getLOContestTopUrl());
                        mContext.startActivity(contestIntent);
                        break;
                    case 1235:
                        Intent hotTipsIntent = new Intent(mContext, WebActivity.class);
                        String hotTipsUrl = AppConfigHelper.getHotTipsUrl();
                        hotTipsIntent.putExtra("title", "hot tips");
                        // The message ID is wrapped in literal braces, so message 42 produces the
                        // hot tips URL followed by "?ref={42}".
                        hotTipsIntent.putExtra("weburl", hotTipsUrl + "?ref={" + data.getMessageID() + "}");
                        mContext.startActivity(hotTipsIntent);
                        break;
                    case 1230:
                        // Opens the reward history page built by IntentManager with a null second
                        // argument.
                        Intent intent = IntentManager.Reward.getRewardHistoryPageIntent(mContext, null);
                        mContext.startActivity(intent);
                        break;
                    case 1405:
                        goToShopProfilePage(data);
                        break;
                    default:
                        goToDefault(data);
                        break;
                }
            }
        }

        /**
         * Reads the shop id from the string field "i" of the JSON body. A missing, null or empty
         * id does nothing, and a body that is not JSON only prints the exception.
         */
        private void goToShopProfilePage(MessageData data) {
            String bodyStr = data.getBody();
            try {
                JSONObject body = new JSONObject(bodyStr);
                if (!body.isNull("i")) {
                    String id = body.getString("i");
                    if (!TextUtils.isEmpty(id)) {
                        Intent detailIntent = new Intent(mContext, ShopProfileActivity.class);
                        detailIntent.putExtra(Constants.INTENT_SHOP_ID, id);
                        mContext.startActivity(detailIntent);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Opens the attached message by its type code: "t" goes to the tip viewer, and "h" or "ch"
         * go to the post detail page with the attached message's ID. Any other type, or no
         * attached message, does nothing, and no analytics event is logged in that case.
         */
        private void goToDefault(MessageData data) {
            MessageData attachedMD = data.getAttachMessageData();
            if (attachedMD == null)
                return;
            String type = attachedMD.getMeassgesType();
            Map<String, String> params = new HashMap<>();
            if ("t".equals(type)) {
                params.put("Action", "View");
                GlobalAnalytics.getInstance().log("ACKNOWLEDGE_MESSAGE", params);
                IntentManager.Tip.view(mContext, attachedMD, "Message Page", mContext, null);
            } else if ("h".equals(type) || "ch".equals(type)) {
                params.put("Action", "View");
                GlobalAnalytics.getInstance().log("ACKNOWLEDGE_MESSAGE", params);
                Intent intent = new Intent(mContext, PostDetailActivity.class);
                intent.putExtra("helpOutId", attachedMD.getMessageID());
                if ("ch".equals(type))
                    intent.putExtra("isChallengeType", true);
                mContext.startActivity(intent);
            }
        }

        /**
         * Shows a progress indicator and sends the answer with the message ID through
         * ViewRequestsService; the result arrives on a Handler bound to the calling thread's
         * looper. On failure the progress is only dismissed and the row stays.
         */
        private void answerInboundRequest(final MessageData messageData, final String answer) {
            TrusperUtils.showEmptyProgress(mContext);
            new ViewRequestsService(new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    TrusperUtils.dismissProgress();
                    if (msg.what == ServiceRequest.MSG_SUCCESS) {
                        // Accepting a message that carries a positive group id also opens that
                        // group's profile.
                        if (messageData != null && messageData.getGroupID() > 0 && "ACCEPT".equals(answer)) {
                            Intent detailIntent = new Intent(mContext, GroupProfileActivity.class);
                            detailIntent.putExtra(Constants.INTENT_GROUP_ID, messageData.getGroupID());
                            mContext.startActivity(detailIntent);
                        }
                        // The position is read when the response arrives, not when the button was
                        // tapped, so it follows any row moves in between.
                        if (remover != null)
                            remover.removeMessage(mData, getAdapterPosition());
                    }
                }
            }).answerInboundRequest(answer, messageData.getMessageID());
        }

        /**
         * Needs a positive challenge_id in the JSON body; otherwise nothing opens. The first-page
         * route opens ChallengeFirstPageActivity with "to" naming the checklist screen, while the
         * direct route opens the checklist, and both pass the id.
         */
        private void goToCheckinPage(MessageData data, boolean toFirstPage) {
            try {
                JSONObject jsonObject=new JSONObject(data.getBody());
                if (!jsonObject.isNull("challenge_id")) {
                    long challengeId = jsonObject.getLong("challenge_id");
                    if(challengeId>0) {
                        Intent intent = null;
                        if(toFirstPage) {
                            intent = new Intent(mContext, ChallengeFirstPageActivity.class);
                            intent.putExtra("to", "MuselyCheckListActivity");
                        } else {
                            intent = new Intent(mContext, MuselyCheckListActivity.class);
                        }
                        intent.putExtra("id", challengeId);
                        mContext.startActivity(intent);
                    }
                }

            }catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Implemented by whoever owns the list, to drop the answered message; it receives the
         * bound data and the holder's adapter position.
         */
        public interface MessageRemover {
            void removeMessage(MessageData data, int position);
        }
    }
}
