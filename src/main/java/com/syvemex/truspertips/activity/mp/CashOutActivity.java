/*
 * Runs a cash-out screen where the user turns seed rewards into money sent to a linked PayPal
 * account. initView binds the views and builds two popups. initData reads the seed-to-money ratio,
 * the minimum and the fee from app config, then starts loading the linked account and the payout
 * lists. setEvent wires the buttons, text fields, paging and popup callbacks, and onResume reloads
 * the seed balance. Network results come back through BasicUIHttpResponseHandler callbacks that
 * update shared fields such as availableSeeds, hasScheduled, paypalAccount and page. The transfer
 * button's state depends on both the seed balance and the scheduled payout, and those two results
 * can arrive in either order.
 */
package com.syvemex.truspertips.activity.mp;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.BasicAdvancedAdapter;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.api.BasicUIHttpResponseHandler;
import com.syvemex.truspertips.api.netbean.profile.RewardStatusData;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.MPUserService;
import com.syvemex.truspertips.business.profile.RewardService;
import com.syvemex.truspertips.business.profile.StatusService;
import com.syvemex.truspertips.business.user.PaypalService;
import com.syvemex.truspertips.model.marketplace.PayoutHistory;
import com.syvemex.truspertips.model.marketplace.PayoutScheduled;
import com.syvemex.truspertips.model.marketplace.PaypalAccount;
import com.syvemex.truspertips.storage.TaUserPreference;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.widget.SeedMoneyViewHolder;
import com.syvemex.truspertips.widget.TitleBarViewHolder;
import com.syvemex.truspertips.widget.popupWindows.CashOutPopupWindow;
import com.syvemex.truspertips.widget.popupWindows.ChangePaypalAccountPopup;
import com.syvemex.truspertips.widget.recycler.PullLoadMoreRecyclerView;
import com.syvemex.truspertips.widget.recycler.decoration.RecyclerViewItemDecoration;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so the link, change and transfer views share one onClick, which picks
 * the action by view id.
 */
public class CashOutActivity extends BasicActivity implements View.OnClickListener {

    private Handler mHandler = new Handler();
    /**
     * Minimum seeds for a cash-out when no payout is scheduled yet, read from app config.
     */
    private long cashOutMinSeeds;
    /**
     * Seeds worth one hundredth of a currency unit, truncated to a long. With a ratio of 1000
     * seeds per unit this is 10. It is the lower bound once a payout is already scheduled.
     */
    private long cashOutMinSeedsReally;
    private long availableSeeds;
    /**
     * Seeds per one currency unit. Seed amounts are divided by it to get money for display and for
     * the popup limits.
     */
    private long seedsCurrencyConvertRatio;

    private TitleBarViewHolder titleBar;
    private View headerView;
    private SeedMoneyViewHolder seedMoneyViewHolder;
    private View linkedLayout;
    private TextView linkedEmailView;
    private TextView changeView;
    private View unLinkLayout;
    private EditText firstNameEdit;
    private EditText lastNameEdit;
    private EditText emailEdit;
    private View linkButton;
    private TextView transferButton;
    private TextView cashOutInfoView;
    private View historyHeaderLabel;

    private PayoutHistoryAdapter adapter;

    private View scheduledLayout;
    private TextView scheduledDateView;
    private TextView scheduledAmountView;
    private TextView scheduledEmailView;

    /**
     * Index of the next history page to request. 0 means the first page, which is sent without a
     * query string.
     */
    private int page;
    /**
     * Backing list for the history adapter; loads append here and then notify the adapter.
     */
    private List<PayoutHistory> data = new ArrayList<>();

    private PullLoadMoreRecyclerView pullLoadMoreRecyclerView;

    private PaypalAccount paypalAccount;
    /**
     * Set once a scheduled payout is found. It lets transfers go down to one cent's worth of seeds
     * instead of the full minimum.
     */
    private boolean hasScheduled;
    private PayoutScheduled payoutScheduled;

    private ChangePaypalAccountPopup changePaypalAccountPopup;
    private CashOutPopupWindow cashOutPopup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before the base onCreate runs, so the views already exist if the base
        // class looks them up during its own creation.
        setContentView(R.layout.activity_cash_out);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        headerView = findViewById(R.id.header);

        titleBar = new TitleBarViewHolder(findViewById(R.id.title_bar));
        // The title bar is drawn white on a transparent background so it sits over the screen's
        // header.
        titleBar.titleBar.setBackgroundColor(getResources().getColor(R.color.transparent));
        titleBar.title.setText("Cash out");
        titleBar.title.setAllCaps(false);
        titleBar.title.setTextColor(getResources().getColor(R.color.white));
        titleBar.back.setImageResource(R.drawable.back_button_white);

        seedMoneyViewHolder = new SeedMoneyViewHolder(findViewById(R.id.seed_money));

        linkedLayout = findViewById(R.id.linked_layout);
        linkedEmailView = (TextView) findViewById(R.id.linked_email);
        changeView = (TextView) findViewById(R.id.change);
        // Underlines the change link through its paint flag rather than through styled text.
        changeView.getPaint().setUnderlineText(true);

        unLinkLayout = findViewById(R.id.unlink_layout);
        firstNameEdit = (EditText) findViewById(R.id.first_name);
        lastNameEdit = (EditText) findViewById(R.id.last_name);
        emailEdit = (EditText) findViewById(R.id.email);
        linkButton = findViewById(R.id.link);
        transferButton = (TextView) findViewById(R.id.transfer);

        cashOutInfoView = (TextView) findViewById(R.id.cash_out_info);

        scheduledLayout = findViewById(R.id.scheduled_transfer_layout);
        scheduledDateView = (TextView) findViewById(R.id.scheduled_date);
        scheduledAmountView = (TextView) findViewById(R.id.scheduled_amount);
        scheduledEmailView = (TextView) findViewById(R.id.scheduled_email);

        historyHeaderLabel = findViewById(R.id.history_header);
        pullLoadMoreRecyclerView = (PullLoadMoreRecyclerView) findViewById(R.id.recycler);
        // The adapter is built over the data field; later loads add to that list and call
        // notifyDataSetChanged.
        adapter = new PayoutHistoryAdapter(getContext(), data);
        pullLoadMoreRecyclerView.setLinearLayout();
        pullLoadMoreRecyclerView.setAdapter(adapter);
        // Draws a one-dip gray divider between rows, converted to pixels for this device.
        pullLoadMoreRecyclerView.getRecyclerView()
                .addItemDecoration(
                        new RecyclerViewItemDecoration(
                                TrusperUtils.dip2px(getContext(), 1.0f), getResources().getColor(R.color.gray)));

        // Both popups are created once and reused; their done listeners are attached in setEvent.
        changePaypalAccountPopup = new ChangePaypalAccountPopup(getContext());
        cashOutPopup = new CashOutPopupWindow(getContext());
    }

    @Override
    protected void initData() {
        seedsCurrencyConvertRatio = AppConfigHelper.getSeedsCurrencyConvertRatio();
        cashOutMinSeeds = AppConfigHelper.getMinimumCashoutSeed();
        // Float math, then truncation: a ratio of 1000 gives 1000 * 0.01 = 10 seeds.
        cashOutMinSeedsReally = (long) (seedsCurrencyConvertRatio * 0.01f);

        long cashoutTransactionFeePercentage = AppConfigHelper.getCashoutTransactionFeePercentage();

        // The minimum is shown in money by long division, so it truncates: 5500 seeds at 1000 per
        // unit shows "5".
        cashOutInfoView.setText(getString(
                R.string.cash_out_limit_notice,
                cashoutTransactionFeePercentage + "%",
                String.valueOf(cashOutMinSeeds / seedsCurrencyConvertRatio)));

        // This progress is dismissed by the onFinish of the account request and of the history
        // request, whichever finishes first.
        TrusperUtils.showEmptyProgress(getContext());
        getPayPalAccount();

        refreshPayoutList();
    }

    /**
     * Restarts history at page 0 with an empty list, then reloads both history and the scheduled
     * payout. It runs at start and after each successful cash-out.
     */
    private void refreshPayoutList() {
        page = 0;

        // Clearing and notifying first keeps the list from showing old rows while the first page
        // loads.
        data.clear();
        adapter.notifyDataSetChanged();

        getPayoutHistoryList();
        getPayoutScheduledList();
    }

    @Override
    protected void setEvent() {
        changeView.setOnClickListener(this);
        linkButton.setOnClickListener(this);
        transferButton.setOnClickListener(this);

        // One watcher is shared by all three fields, so any edit rechecks whether the link button
        // may be enabled.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateLinkButton();
            }
        };
        firstNameEdit.addTextChangedListener(textWatcher);
        lastNameEdit.addTextChangedListener(textWatcher);
        emailEdit.addTextChangedListener(textWatcher);

        // Only load-more is used, so onRefresh stays empty. Each load-more asks for the page
        // stored in the page field.
        pullLoadMoreRecyclerView.setPullRefreshEnable(false);
        pullLoadMoreRecyclerView.setOnPullLoadMoreListener(
                new PullLoadMoreRecyclerView.PullLoadMoreListener() {
                    @Override
                    public void onRefresh() {
                    }

                    @Override
                    public void onLoadMore() {
                        getPayoutHistoryList();
                    }
                });

        changePaypalAccountPopup.setOnDoneListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The done view's tag carries the new email; a tag of any other type is
                        // ignored.
                        if (v.getTag() instanceof String) {
                            changePaypal((String) v.getTag());
                        }
                    }
                });

        cashOutPopup.setOnDoneListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The popup closes before the tag is checked, so it closes even when no
                        // amount is attached.
                        cashOutPopup.dismiss();
                        if (v.getTag() instanceof Double) {
                            TrusperUtils.showEmptyProgress(getContext());
                            // The Double tag is passed unchanged to seedCashOut.
                            double amount = (Double) v.getTag();
                            RewardService.getInstance()
                                    .seedCashOut(
                                            amount,
                                            new BasicUIHttpResponseHandler(getContext(), mHandler) {
                                                @Override
                                                public void onSucceed(
                                                        HttpResponseResult result, Object data) {
                                                    // reload seeds and update list again
                                                    getSeeds();
                                                    refreshPayoutList();
                                                }

                                                @Override
                                                public void onFailed(
                                                        HttpResponseResult result, Object data) {
                                                    TrusperUtils.showAlertDialog(
                                                            "Transfer failed.", CashOutActivity.this.getContext());
                                                }

                                                @Override
                                                public void onFinish(
                                                        HttpResponseResult result, Object data) {
                                                    // Progress is cleared here rather than in onSucceed
                                                    // or onFailed, so the spinner shown before the
                                                    // request is cleared in this handler.
                                                    TrusperUtils.dismissProgress();
                                                }
                                            });
                        }
                    }
                });
    }

    /**
     * Enables linking only when first name, last name and email are all non-blank after trimming,
     * and the email passes TrusperUtils.checkEmail.
     */
    private void updateLinkButton() {
        if (TextUtils.isEmpty(firstNameEdit.getText().toString().trim())
                || TextUtils.isEmpty(lastNameEdit.getText().toString().trim())
                || TextUtils.isEmpty(emailEdit.getText().toString().trim())
                || !TrusperUtils.checkEmail(emailEdit.getText().toString().trim())) {
            linkButton.setEnabled(false);
        } else {
            linkButton.setEnabled(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the balance each time the screen comes to the front, including the first time,
        // so a balance changed elsewhere is picked up.
        getSeeds();
    }

    @Override
    protected Activity getActivity() {
        return this;
    }

    @Override
    protected Context getContext() {
        return this;
    }

    /**
     * Switches between the linked view and the sign-up fields. The transfer button is hidden while
     * no account is linked.
     */
    private void updatePaypalAccount() {
        if (paypalAccount != null) {
            linkedEmailView.setText(paypalAccount.getEmail());
            linkedLayout.setVisibility(View.VISIBLE);
            transferButton.setVisibility(View.VISIBLE);
            unLinkLayout.setVisibility(View.GONE);
        } else {
            linkedLayout.setVisibility(View.GONE);
            transferButton.setVisibility(View.GONE);
            unLinkLayout.setVisibility(View.VISIBLE);
        }
    }

    private void updatePayoutScheduledLayout() {
        if (payoutScheduled != null) {
            // The scheduled time is read as milliseconds since the epoch, as Date(long) expects,
            // and shown as month/day/year.
            scheduledDateView.setText(
                    String.format(
                            "(scheduled for %s):",
                            new SimpleDateFormat("MM/dd/yyyy")
                                    .format(new Date(payoutScheduled.getScheduledAt()))));
            scheduledAmountView.setText(
                    TrusperUtils.formatPrice3((payoutScheduled.getAmount())));
            scheduledEmailView.setText("To: " + payoutScheduled.getAccountId2());
            scheduledLayout.setVisibility(View.VISIBLE);
        } else {
            // A null payoutScheduled hides the block. This method runs in onFinish, so that
            // happens after any response.
            scheduledLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Sends two independent requests: one for the available balance and one for the pending
     * balance. Each updates its own part of seedMoneyViewHolder.
     */
    private void getSeeds() {
        StatusService.getInstance()
                .getMyStatus(
                        new BasicUIHttpResponseHandler(getActivity(), mHandler) {
                            @Override
                            public void onSucceed(HttpResponseResult result, Object data) {
                                if (data instanceof RewardStatusData) {
                                    RewardStatusData status = (RewardStatusData) data;
                                    availableSeeds = status.getRewardPointsNum();

                                    seedMoneyViewHolder.setSeeds(availableSeeds);
                                    // Same rule as onClick. With a minimum of 5000 and a one-cent
                                    // value of 10, a balance of 300 enables transfer only when a
                                    // payout is already scheduled.
                                    transferButton.setEnabled(
                                            availableSeeds >= cashOutMinSeeds
                                                    || (hasScheduled
                                                    && availableSeeds >= cashOutMinSeedsReally));

                                    // Saves the latest balance in user preferences so other parts
                                    // of the app can read the last known seed count.
                                    TaUserPreference.getInstance(CashOutActivity.this.getContext())
                                            .setLastSeeds(availableSeeds);
                                }
                            }
                        });

        RewardService.getInstance()
                .getSeedPendingBalance(
                        new BasicUIHttpResponseHandler(getActivity(), mHandler) {
                            @Override
                            public void onSucceed(HttpResponseResult result, Object data) {
                                if (data instanceof Integer) {
                                    int seeds = (Integer) data;
                                    // Pending seeds only update the display; they never take part
                                    // in the transfer rule.
                                    seedMoneyViewHolder.setPendingSeeds(seeds);
                                }
                            }
                        });
    }

    private void getPayPalAccount() {
        PaypalService.getInstance()
                .getPaypalAccount(
                        new BasicUIHttpResponseHandler(getActivity(), mHandler) {
                            @Override
                            public void onSucceed(HttpResponseResult result, Object data) {
                                // If the response is not an account, paypalAccount keeps its
                                // previous value, which is null on first load.
                                if (data instanceof PaypalAccount) {
                                    paypalAccount = (PaypalAccount) data;
                                }
                            }

                            @Override
                            public void onFinish(HttpResponseResult result, Object data) {
                                TrusperUtils.dismissProgress();

                                // The layout is refreshed on every finish, so a failed or empty
                                // response still shows the unlinked fields when no account is
                                // known.
                                updatePaypalAccount();
                            }
                        });
    }

    /**
     * Requests the next history page and appends it to data. page advances only on a successful
     * list response, so a failed load retries the same page.
     */
    private void getPayoutHistoryList() {
        String queryString = "";
        if (page > 0) {
            queryString += "page=" + page;
        }

        MPUserService.getInstance()
                .getPayoutHistoryList(
                        queryString,
                        new BasicUIHttpResponseHandler(getActivity(), mHandler) {
                            @Override
                            public void onSucceed(HttpResponseResult result, Object data) {
                                if (data instanceof List) {
                                    page++;
                                    List<PayoutHistory> dataList = (List<PayoutHistory>) data;

                                    CashOutActivity.this.data.addAll(dataList);
                                    adapter.notifyDataSetChanged();

                                    // A full page of 20 rows means more may follow. For example,
                                    // 20 rows set page to 1 and keep load-more on, then 7 rows set
                                    // page to 2 and turn it off.
                                    pullLoadMoreRecyclerView.setHasMore(dataList.size() == 20);
                                }
                            }

                            @Override
                            public void onFinish(HttpResponseResult result, Object data) {
                                pullLoadMoreRecyclerView.setPullLoadMoreCompleted();

                                TrusperUtils.dismissProgress();

                                // The history label is shown only when at least one row is loaded.
                                historyHeaderLabel.setVisibility(
                                        CashOutActivity.this.data.size() > 0 ? View.VISIBLE : View.GONE);

                                // move the header into the list once there is history to show
                                if (CashOutActivity.this.data.size() > 0
                                        && !adapter.hasHeader()
                                        && headerView.getParent() != null) {
                                    ((ViewGroup) headerView.getParent()).removeView(headerView);
                                    // The header is detached from its layout parent first because
                                    // an Android view can belong to only one parent. The hasHeader
                                    // and parent checks keep this from happening twice.
                                    adapter.addHeaderView(headerView);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        });
    }

    /**
     * Fetches the scheduled payout with an empty query string. The result also affects the
     * transfer button.
     */
    private void getPayoutScheduledList() {
        String queryString = "";
        MPUserService.getInstance()
                .getPayoutScheduledList(
                        queryString,
                        new BasicUIHttpResponseHandler(getActivity(), mHandler) {
                            @Override
                            public void onSucceed(HttpResponseResult result, Object data) {
                                if (data instanceof PayoutScheduled) {
                                    payoutScheduled = (PayoutScheduled) data;
                                    hasScheduled = true;

                                    // This only ever enables the button. It covers the case where
                                    // the balance arrived before the scheduled payout. If the
                                    // balance has not loaded yet, availableSeeds is still 0 and
                                    // getSeeds applies the rule later.
                                    if (hasScheduled
                                            && availableSeeds >= cashOutMinSeedsReally) {
                                        transferButton.setEnabled(true);
                                    }

                                    // The button text changes to show that this transfer adds to
                                    // one already scheduled.
                                    transferButton.setText("Transfer more");
                                }
                            }

                            @Override
                            public void onFinish(HttpResponseResult result, Object data) {
                                // Runs after success or failure, so the scheduled block matches
                                // whatever payoutScheduled holds now.
                                updatePayoutScheduledLayout();
                            }
                        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.link:
                linkPaypal();
                break;
            case R.id.change:
                // The change popup needs the current account, so the tap is ignored until one is
                // loaded.
                if (paypalAccount != null) {
                    changePaypalAccountPopup.show(v, paypalAccount);
                }
                break;
            case R.id.transfer:
                // Rechecks the enable rule at tap time, since the button state may have been set
                // from an earlier balance.
                if (availableSeeds >= cashOutMinSeedsReally
                        && (availableSeeds >= cashOutMinSeeds || hasScheduled)) {
                    // The popup gets a minimum and a maximum in money. With a ratio of 1000 and
                    // 12345 seeds, the maximum is floor(1234.5) / 100 = 12.34. The minimum is 0.01
                    // when a payout is scheduled, otherwise the minimum in seeds divided by the
                    // ratio using long division, for example 5000 / 1000 = 5.
                    cashOutPopup.show(
                            v,
                            hasScheduled ? 0.01 : cashOutMinSeeds / seedsCurrencyConvertRatio,
                            Math.floor(availableSeeds * 100.0f / seedsCurrencyConvertRatio) / 100.0);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sends the trimmed name and email as a JSON body to create a PayPal link. A returned account
     * switches the screen to the linked view.
     */
    private void linkPaypal() {
        hideSoftKeyboard();
        JSONObject postData = new JSONObject();
        try {
            postData.put("firstName", firstNameEdit.getText().toString().trim());
            postData.put("lastName", lastNameEdit.getText().toString().trim());
            postData.put("email", emailEdit.getText().toString().trim());
        } catch (JSONException e) {
            // A JSON error is only printed, and the request still goes out with whatever fields
            // were added.
            e.printStackTrace();
        }

        TrusperUtils.showEmptyProgress(getContext());
        PaypalService.getInstance()
                .savePayPalAccount(
                        postData.toString(),
                        new BasicUIHttpResponseHandler(getActivity(), mHandler) {
                            @Override
                            public void onSucceed(HttpResponseResult result, Object data) {
                                if (data instanceof PaypalAccount) {
                                    paypalAccount = (PaypalAccount) data;
                                    updatePaypalAccount();
                                }
                            }

                            @Override
                            public void onFailed(HttpResponseResult result, Object data) {
                                // On failure the fields keep their text, so the user can correct
                                // them and tap link again.
                                TrusperUtils.showAlertDialog("Link failed.", CashOutActivity.this.getContext());
                            }

                            @Override
                            public void onFinish(HttpResponseResult result, Object data) {
                                TrusperUtils.dismissProgress();
                            }
                        });
    }

    private void changePaypal(String email) {
        hideSoftKeyboard();

        // Nothing is sent without a linked account to update or with an empty email; the popup
        // stays open.
        if (paypalAccount == null || TextUtils.isEmpty(email)) {
            return;
        }
        TrusperUtils.showEmptyProgress(getContext());
        PaypalService.getInstance()
                .updatePayPalAccount(
                        paypalAccount.getId(),
                        email,
                        new BasicUIHttpResponseHandler(getActivity(), mHandler) {
                            @Override
                            public void onSucceed(HttpResponseResult result, Object data) {
                                if (data instanceof PaypalAccount) {
                                    paypalAccount = (PaypalAccount) data;
                                    updatePaypalAccount();
                                }

                                // The popup closes only on success, so after a failure it stays
                                // open for another try.
                                changePaypalAccountPopup.dismiss();
                            }

                            @Override
                            public void onFailed(HttpResponseResult result, Object data) {
                                TrusperUtils.showAlertDialog("Change failed.", CashOutActivity.this.getContext());
                            }

                            @Override
                            public void onFinish(HttpResponseResult result, Object data) {
                                TrusperUtils.dismissProgress();
                            }
                        });
    }

    /**
     * Lists past payouts, one row each, with amount, date and destination. A header view may be
     * added once history exists.
     */
    public static class PayoutHistoryAdapter extends BasicAdvancedAdapter<PayoutHistory> {

        public PayoutHistoryAdapter(Context context, List<PayoutHistory> dataList) {
            super(context, dataList);
        }

        @Override
        protected View createItemView(ViewGroup parent, int type) {
            // Inflates the row with no parent, so layout params come from the view holder's
            // recycler when the row is attached.
            return LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_item_payout_history, null);
        }

        @Override
        protected BasicViewHolder<PayoutHistory> onCreateBasicViewHolder(View view, int type) {
            return new BasicViewHolder<PayoutHistory>(view) {
                TextView amountView;
                TextView updateDateView;
                TextView emailView;

                // Each holder keeps its own formatter, reused for every row that holder binds.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy");

                @Override
                public void initView(View view) {
                    amountView = (TextView) view.findViewById(R.id.amount);
                    updateDateView = (TextView) view.findViewById(R.id.update_date);
                    emailView = (TextView) view.findViewById(R.id.email);
                }

                @Override
                public void setData(PayoutHistory history) {
                    super.setData(history);
                    // The base setData runs first; fields are filled only for a non-null item, so
                    // a null item leaves the row's old text.
                    if (history != null) {
                        // The amount is formatted by formatPrice3 and given a dollar sign; the
                        // scheduled block above shows its amount without one.
                        amountView.setText("$" + TrusperUtils.formatPrice3(history.getAmount()));
                        updateDateView.setText(
                                simpleDateFormat.format(new Date(history.getUpdatedAt())));
                        emailView.setText("To: " + history.getAccountId2());
                    }
                }
            };
        }

    }

}
