/*
 * initData attaches an adapter over datas and starts the balance and history requests. A text
 * watcher enables Redeem only for a 16-character code. A successful redemption puts the card at
 * the top of the list, reloads the balance and sets isRedeemed, which onBackPressed turns into
 * RESULT_OK. Every request gets a BasicHttpResponseHandler built on mHandler, a Handler created
 * with the activity on the main thread.
 */
package com.syvemex.truspertips.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.BasicAdvancedAdapter;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.api.BasicHttpResponseHandler;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.api.result.MarketPlaceHttpResponseResult;
import com.syvemex.truspertips.business.GiftCardService;
import com.syvemex.truspertips.model.marketplace.GiftCard;
import com.syvemex.truspertips.utils.TrusperUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Gift card balance and activity: the balance, a field to redeem a gift card code and the gift
 * cards redeemed so far. Answers RESULT_OK when a card was redeemed.
 */
public class GiftCardBalanceAndActivity extends BasicActivity implements View.OnClickListener {

    /** Gift card codes are 16 characters long (dashes left out). */
    private static final int CODE_LENGTH = 16;

    /**
     * Hides the base class's back field, but holds the same comment_title_left view, and setEvent
     * replaces the base's finish listener on it.
     */
    private View back;
    private TextView balanceView;
    private EditText giftCardCode;
    private View redeemButton;
    private View redeemHistoryLabel;
    private RecyclerView list;
    /**
     * The adapter holds this same list, so every change is made in place and followed by
     * notifyDataSetChanged.
     */
    private final List<GiftCard> datas = new ArrayList<>();
    private BasicAdvancedAdapter<GiftCard> adapter;
    private final Handler mHandler = new Handler();
    /**
     * Set by any successful redemption and read only when the page is left.
     */
    private boolean isRedeemed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_gift_card_balance_and);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        back = findViewById(R.id.comment_title_left);
        balanceView = (TextView) findViewById(R.id.balance);
        giftCardCode = (EditText) findViewById(R.id.gift_card_code);
        redeemButton = findViewById(R.id.redeem_button);
        redeemHistoryLabel = findViewById(R.id.redeem_history_label);
        list = (RecyclerView) findViewById(R.id.list);
    }

    @Override
    protected void initData() {
        // Used without a null check, so this layout must contain the common title bar.
        title.setText(R.string.gift_card_balance_title);
        adapter = new BasicAdvancedAdapter<GiftCard>(this, datas) {
            @Override
            protected View createItemView(ViewGroup parent, int viewType) {
                return LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gift_card_redeem_history, parent, false);
            }

            @Override
            protected BasicViewHolder<GiftCard> onCreateBasicViewHolder(View view, int viewType) {
                return new RedeemedGiftCardViewHolder(view);
            }
        };
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        // The two requests run independently and may answer in either order, since each updates
        // only its own views.
        getBalance();
        getRedeemedHistory();
    }

    @Override
    protected void setEvent() {
        // Routing the back arrow through onClick to onBackPressed, instead of the base's finish,
        // lets a redemption set RESULT_OK before the page closes.
        back.setOnClickListener(this);
        redeemButton.setOnClickListener(this);
        giftCardCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Dashes are removed before the length check. For example, "1234-5678-9012-3456"
                // leaves 16 characters and enables Redeem, while 15 characters disable it; only
                // outer spaces are trimmed, so inner spaces count.
                redeemButton.setEnabled(s.toString().replace("-", "").trim().length() == CODE_LENGTH);
            }
        });
    }

    private void getBalance() {
        GiftCardService.getInstance().getGiftCardBalance(new BasicHttpResponseHandler(mHandler) {
            @Override
            public void onSucceed(HttpResponseResult result, Object data) {
                // The balance is shown only when the answer is a Double; anything else leaves the
                // view as it was.
                if (data instanceof Double) {
                    balanceView.setText(getString(R.string.gift_card_balance, (Double) data));
                }
            }
        });
    }

    private void getRedeemedHistory() {
        GiftCardService.getInstance().getRedeemedHistoryList(new BasicHttpResponseHandler(mHandler) {
            @Override
            public void onSucceed(HttpResponseResult result, Object data) {
                // Replaces the whole list, and the history label is hidden when no card has been
                // redeemed.
                if (data instanceof List) {
                    datas.clear();
                    datas.addAll((List<GiftCard>) data);
                    redeemHistoryLabel.setVisibility(datas.isEmpty() ? View.GONE : View.VISIBLE);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void redeemGiftCard() {
        JSONObject postParams = new JSONObject();
        try {
            // Normalised the same way as the text watcher, so the code sent is the one that
            // enabled the button.
            postParams.put("code", giftCardCode.getText().toString().replace("-", "").trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The progress shown here is dismissed in onFinish, whatever the outcome.
        TrusperUtils.showEmptyProgress(this);
        GiftCardService.getInstance().redeemGiftCard(postParams.toString(), new BasicHttpResponseHandler(mHandler) {
            @Override
            public void onSucceed(HttpResponseResult result, Object data) {
                if (data instanceof GiftCard) {
                    isRedeemed = true;
                    GiftCard giftCard = (GiftCard) data;
                    // Clearing the field fires the text watcher, which disables Redeem again.
                    giftCardCode.setText("");
                    // The new card goes to position 0 without reloading the history, while the
                    // balance is fetched again.
                    datas.add(0, giftCard);
                    redeemHistoryLabel.setVisibility(View.VISIBLE);
                    adapter.notifyDataSetChanged();
                    getBalance();
                    TrusperUtils.showAlertDialog(getString(R.string.gift_card_redeemed, giftCard.getAmount()), GiftCardBalanceAndActivity.this);
                }
            }

            @Override
            public void onFailed(HttpResponseResult result, Object data) {
                super.onFailed(result, data);
                // String data is shown as the message; otherwise the message comes from the
                // result's more-info field.
                TrusperUtils.showApiFailedDialog(GiftCardBalanceAndActivity.this, data instanceof String ? (String) data
                        : new MarketPlaceHttpResponseResult(result).getMoreInfo(), result);
            }

            @Override
            public void onFinish(HttpResponseResult result, Object data) {
                TrusperUtils.dismissProgress();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == back) {
            onBackPressed();
        } else if (v == redeemButton) {
            redeemGiftCard();
        }
    }

    @Override
    public void onBackPressed() {
        // With no successful redemption, the caller gets the default RESULT_CANCELED.
        if (isRedeemed) {
            setResult(Activity.RESULT_OK);
        }
        super.onBackPressed();
    }

    /** A redeemed gift card: its amount and the day it was redeemed. */
    private static class RedeemedGiftCardViewHolder extends BasicViewHolder<GiftCard> {
        TextView amount;
        TextView date;

        RedeemedGiftCardViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initView(View view) {
            amount = (TextView) view.findViewById(R.id.amount);
            date = (TextView) view.findViewById(R.id.date);
        }

        @Override
        public void setData(GiftCard data) {
            super.setData(data);
            if (data != null) {
                // The integer US format shows no decimals and groups thousands, so an amount of
                // 1500 shows as "+ $1,500".
                amount.setText("+ $" + NumberFormat.getIntegerInstance(Locale.US).format(data.getAmount()));
                // createdAt is read as epoch milliseconds and shown as month/day/year in the
                // device's time zone.
                date.setText(new SimpleDateFormat("MM/dd/yyyy").format(new Date(data.getCreatedAt())));
            }
        }
    }
}
