/*
 * Lets the user redeem a 16-character gift card code and shows the cards already redeemed below
 * the entry form. The entry form is a header view placed above a RecyclerView. The rows come from
 * the datas list, which is filled by the redeemed-history request and gets each newly redeemed
 * card added at the front. onTextChanged cleans up typed or pasted input (dashes removed, upper
 * case, cut to 16 characters) and enables the redeem button only at full length; a code passed in
 * the launching intent is filled in at start. isRedeemed records a successful redemption so that
 * leaving by either back control returns RESULT_OK.
 */
package com.syvemex.truspertips.activity.mp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.BasicAdvancedAdapter;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.api.BasicHttpResponseHandler;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.GiftCardService;
import com.syvemex.truspertips.model.marketplace.GiftCard;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.widget.recycler.PullLoadMoreRecyclerView;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class MuselyGiftCardsActivity extends BasicActivity implements View.OnClickListener , TextWatcher {

    /**
     * The same Handler is passed to both network response handlers in this activity.
     */
    private Handler mHandler = new Handler();
    //每個Gift Card Code為4個ABCD區塊組成
    private final int CODE_MAX_LENGTH = 16;
    /**
     * Read from app config in initData and used only as the product id for the buy-gift-card page.
     */
    private String giftCardProductId;
    /**
     * Set after a successful redemption and never reset; both exit paths turn it into RESULT_OK.
     */
    private boolean isRedeemed;

    private RedeemHistoryAdapter adapter;
    /**
     * Backing list handed to the adapter's constructor; it is changed in place (clear, addAll, add
     * at 0) and never reassigned.
     */
    private List<GiftCard> datas = new ArrayList<>();

    private View back;
    private TextView title;
    private PullLoadMoreRecyclerView recyclerView;
    private View headerView;
    private View redeemHistoryLabel;
    private View redeemButton;
    private View buyGiftCard;
    private EditText giftCardCode;
    private TextView codeLength;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set first, because every findViewById in initView returns null until a
        // content view is in place.
        setContentView(R.layout.activity_musely_gift_card);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        back = findViewById(R.id.comment_title_left);
        title = (TextView) findViewById(R.id.comment_title_text);
        recyclerView = (PullLoadMoreRecyclerView) findViewById(R.id.recycler);

        // Inflated without a parent, so the header's root width attributes are not applied; the
        // post in initData sets its width afterwards.
        headerView = getLayoutInflater().inflate(R.layout.header_musely_gift_card, null);
        redeemHistoryLabel = headerView.findViewById(R.id.redeem_history_label);
        redeemButton = headerView.findViewById(R.id.redeem_button);
        buyGiftCard = headerView.findViewById(R.id.buy_gift_card);
        giftCardCode = (EditText) headerView.findViewById(R.id.gift_card_code);
        codeLength = (TextView) headerView.findViewById(R.id.code_length);


    }

    @Override
    protected void initData() {
        title.setText("Musely Gift Cards");

        SpannableString text = new SpannableString("Enter the 16 characters long gift card code.\n" + "Dash not required, i.e AAAABBBBCCCCDDDD");
        // A 13dp size (the true flag means dip) covers both hint lines, independent of the field's
        // own text size.
        text.setSpan(new AbsoluteSizeSpan(13, true), 0, text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        SpannedString ss = new SpannedString(text);
        giftCardCode.setHint(ss);

        // Posted so it runs after the header has been attached and has layout params, then
        // stretches it to the full screen width.
        headerView.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams params = headerView.getLayoutParams();
                params.width = getResources().getDisplayMetrics().widthPixels;
                headerView.setLayoutParams(params);
            }
        });

        adapter = new RedeemHistoryAdapter(this, datas);

        recyclerView.setLinearLayout();
        recyclerView.setAdapter(adapter);
        // The form is added as an adapter header, so it scrolls together with the history rows.
        adapter.addHeaderView(headerView);
        // History is one request with no paging, so load-more and pull-to-refresh are both off.
        recyclerView.setHasMore(false);
        recyclerView.setPullRefreshEnable(false);

        getRedeemedHistory();

        giftCardProductId = AppConfigHelper.getMuselyGiftCardId();
        //呼叫端傳入的gift card code
        String codeFromMRC = getIntent().getStringExtra(Constants.GIFT_CARD_CODE);
        if(!TextUtils.isEmpty(codeFromMRC)){
            // Dashes are stripped, e.g. "AAAA-BBBB-CCCC-DDDD" becomes "AAAABBBBCCCCDDDD".
            giftCardCode.setText(codeFromMRC.replace("-", ""));
            // The button is enabled here directly, without the length check that onTextChanged
            // applies.
            redeemButton.setEnabled(true);
            redeemButton.setBackgroundResource(R.drawable.round_3_muse_green_bg);
        }
    }

    @Override
    protected void setEvent() {
        redeemButton.setOnClickListener(this);
        buyGiftCard.setOnClickListener(this);
        back.setOnClickListener(this);
        giftCardCode.addTextChangedListener(this);
    }

    //查詢已兌換的gift card history
    private void getRedeemedHistory(){
        GiftCardService.getInstance().getRedeemedHistoryList(new BasicHttpResponseHandler(mHandler) {
            @Override
            public void onSucceed(HttpResponseResult result, Object data) {
                // Any other payload type leaves the list and the label unchanged.
                if (data instanceof List) {
                    List<GiftCard> list = (List<GiftCard>)data;
                    // The list is refilled in place, keeping the same list object the adapter was
                    // given.
                    datas.clear();
                    datas.addAll(list);
                    // The label is only ever shown, never hidden, so an empty result leaves it as
                    // the layout set it.
                    if (list.size() > 0) {
                        redeemHistoryLabel.setVisibility(View.VISIBLE);
                    }
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFinish(HttpResponseResult result, Object data) {
                super.onFinish(result, data);
            }
        });
    }

    private static class RedeemHistoryAdapter extends BasicAdvancedAdapter<GiftCard> {

        public RedeemHistoryAdapter(Context mContext, List<GiftCard> mDatas) {
            super(mContext, mDatas);
        }

        @Override
        protected BasicViewHolder<GiftCard> onCreateBasicViewHolder(View view, int viewType) {
            return new RewardEventDataViewHolder(view);
        }

        @Override
        protected View createItemView(ViewGroup parent, int viewType) {
            View view;
            view = LayoutInflater.from(mContext).inflate(
                    R.layout.item_gift_card_redeem_history, parent, false);
            return view;
        }

        static class RewardEventDataViewHolder extends BasicViewHolder<GiftCard> {
            TextView amount;
            TextView date;

            public RewardEventDataViewHolder(View itemView) {
                super(itemView);
            }

            @Override
            public void initView(View view) {
                amount = (TextView) view.findViewById(R.id.amount);
                date = (TextView) view.findViewById(R.id.date);
            }

            @Override
            public void setData(GiftCard data) {
                if (data != null) {
                    // No decimal digits, with US grouping: an amount of 1500 shows as "+ $1,500".
                    amount.setText("+ $" + NumberFormat.getIntegerInstance(Locale.US).format(data.getAmount()));
                    // createdAt goes through new Date(long), so it is read as epoch milliseconds
                    // and shown in the device's time zone.
                    date.setText(new SimpleDateFormat("MM/dd/yyyy").format(new Date(data.getCreatedAt())));
                }
            }
        }
    }

    private void redeemGiftCard(){

        // The text has already been cleaned by onTextChanged, so it has no dashes and is in upper
        // case.
        String code = giftCardCode.getText().toString();

        JSONObject postParams = new JSONObject();
        try {
            // Request body is a JSON object with a single "code" field.
            postParams.put("code", code);
            GiftCardService.getInstance().redeemGiftCard(postParams.toString(), new BasicHttpResponseHandler(mHandler) {
                @Override
                public void onSucceed(HttpResponseResult result, Object data) {
                    if(data instanceof GiftCard){
                        isRedeemed = true;
                        GiftCard giftCard = (GiftCard)data;
                        // Clearing the text runs onTextChanged's empty branch, which resets the
                        // counter to 16; that branch leaves the button alone, so it is disabled
                        // here.
                        giftCardCode.setText("");
                        redeemButton.setEnabled(false);
                        redeemButton.setBackgroundResource(R.drawable.round_3_light_gray_bg);
                        // Inserted at index 0 so the new card shows as the first row.
                        datas.add(0, giftCard);
                        adapter.notifyDataSetChanged();
                        showRedeemSucceedPopup(giftCard);
                    }
                }

                @Override
                public void onFailed(HttpResponseResult result, Object data) {
                    super.onFailed(result, data);
                    // A server message is shown only when the failure payload is a String.
                    if(data instanceof String){
                        TrusperUtils.showAlertDialog((String)data, getActivity());
                    }
                }

            });
        } catch (Exception e) {
        }

    }

    private void showRedeemSucceedPopup(GiftCard giftCard){
        // The message joins the raw amount to "$", unlike the grouped format used in the history
        // rows; the Runnable opens the reward page and the other action slot is null.
        TrusperUtils.getChooseDialog(getContext(),
                null,
                "$"+giftCard.getAmount()+" have been added to your account",
                "Go to reward page", "OK",
                new Runnable() {
                    @Override
                    public void run() {
                        IntentManager.Reward.view(getContext(), null, null);
                    }
                },null).show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.comment_title_left:
                // Same result handling as onBackPressed, so both exits report a redemption to the
                // caller.
                if(isRedeemed) {
                    setResult(RESULT_OK);
                }
                finish();
                break;
            case R.id.redeem_button:
                if(giftCardCode.getText()!=null) {
                    redeemGiftCard();
                }
                break;
            case R.id.buy_gift_card:
                //跳轉到商品頁面
                Intent intent = new Intent(this, ProductDetailsActivity.class);
                intent.putExtra("from", "Gift Card");
                intent.putExtra("GiftCartPage", true);
                intent.putExtra("isGiftCard", true);
                intent.putExtra(Constants.INTENT_PRODUCT_ID, giftCardProductId);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s != null && !TextUtils.isEmpty(s.toString())) {
            String content = s.toString().replace("-", "");
            int length = content.length();
            // Removed because each setText below would call onTextChanged again; it is added back
            // at the end of this branch.
            giftCardCode.removeTextChangedListener(this);
            // The counter shows what is left: typing "abcd-ef" gives content "ABCDEF" of length 6,
            // so it shows 10, and at 16 or more it is hidden.
            if (length >= CODE_MAX_LENGTH) {
                codeLength.setVisibility(View.GONE);
            }
            else {
                codeLength.setVisibility(View.VISIBLE);
                codeLength.setText("" + (CODE_MAX_LENGTH-length));
            }

            if (length < CODE_MAX_LENGTH) {
                redeemButton.setEnabled(false);
                giftCardCode.setText(content.toUpperCase());
                redeemButton.setBackgroundResource(R.drawable.round_3_light_gray_bg);
            } else if (length == CODE_MAX_LENGTH) {
                redeemButton.setEnabled(true);
                giftCardCode.setText(content.toUpperCase());
                redeemButton.setBackgroundResource(R.drawable.round_3_muse_green_bg);
            } else if (length > CODE_MAX_LENGTH) {
                redeemButton.setEnabled(true);
                // Pasting 20 characters keeps the first 16. Dashes are stripped first, so they do
                // not count towards the length.
                giftCardCode.setText(content.toUpperCase().substring(0, CODE_MAX_LENGTH));
                redeemButton.setBackgroundResource(R.drawable.round_3_muse_green_bg);
            }
            // setText moves the cursor to the start, so it is moved back to the end to let typing
            // continue to append.
            giftCardCode.setSelection(giftCardCode.getText().length());
            giftCardCode.addTextChangedListener(this);
        } else {
            // The empty branch calls no setText, so the listener stays attached, and the counter
            // shows the full 16.
            codeLength.setVisibility(View.VISIBLE);
            codeLength.setText(CODE_MAX_LENGTH+"");
        }
    }

    @Override
    public void onBackPressed() {
        if(isRedeemed) {
            // Set before super.onBackPressed finishes the activity, so the caller receives it.
            setResult(RESULT_OK);
        }
        super.onBackPressed();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    protected Activity getActivity() {
        return this;
    }

    @Override
    protected Context getContext() {
        return this;
    }
}
