/*
 * Lets a buyer either request cancellation of a whole order or ask to return some quantity of a
 * single item, depending on a cancel flag in the launching intent. initData reads the order and an
 * optional item from the intent, picks the items to show and sets up the reason, condition and
 * quantity pickers; setEvent wires the pickers and dialogs. A tap on the button runs
 * checkBeforeSubmit, then a confirm dialog, then returnItems, which sends the refund request
 * through OrderRefundService. On success a return opens a dialog to choose a shipping label or
 * self-shipping, while a cancellation goes straight to ConfirmationActivity. The fields
 * orderItems, orderItem, refundItems and oro are filled in that order and are read at the end by
 * toConfirmationIntent.
 */
package com.syvemex.truspertips.activity.mp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import antistatic.spinnerwheel.adapters.ArrayWheelAdapter;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.NumberListAdapter;
import com.syvemex.truspertips.adpater.marketplace.OrderItemAdapter;
import com.syvemex.truspertips.api.HttpResponseHandler;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.api.result.MarketPlaceHttpResponseResult;
import com.syvemex.truspertips.business.OrderRefundService;
import com.syvemex.truspertips.model.marketplace.OrderItem;
import com.syvemex.truspertips.model.marketplace.OrderRefundVO;
import com.syvemex.truspertips.model.marketplace.OrderVO;
import com.syvemex.truspertips.model.marketplace.RefundItem;
import com.syvemex.truspertips.storage.TaUserPreference;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.widget.dialog.CommonAlertDialog;
import com.syvemex.truspertips.widget.dialog.MMBEditTextDialog;
import com.syvemex.truspertips.widget.dialog.PickNumberDialog;
import com.syvemex.truspertips.widget.popupWindows.WheelVerticalBottomPopupWindow;

import java.util.ArrayList;
import java.util.List;

public class ReturnItemsActivity extends BasicActivity implements View.OnClickListener {

    private ListView list;

    private OrderItemAdapter adapter;

    private TextView selectAll;

    private OrderVO order;

    private TextView selectReason, selectCondition;

    private WheelVerticalBottomPopupWindow wheelPopupWindow;

    /**
     * Items shown in the list: in return mode only the item passed in the intent, otherwise the
     * order's valid items.
     */
    private List<OrderItem> orderItems;

    /**
     * Rebuilt by returnItems before each request and read afterwards by toConfirmationIntent to
     * decide which items go to the confirmation screen.
     */
    private List<RefundItem> refundItems;

    private EditText comments;

    /**
     * After initData this is the first entry of orderItems, and it is the item whose quantity is
     * sent in return mode.
     */
    private OrderItem orderItem;

    private Button returnBtn;

    /**
     * Its text holds the chosen quantity and its tag holds a Pair of (min, max) bounds for the
     * number picker.
     */
    private TextView quantityPicker;

    /**
     * Message of the first check that failed in checkBeforeSubmit, shown when the submit button is
     * pressed.
     */
    private String errMsg;

    private String[] reasons;

    private String[] conditions;

    /**
     * Created with the activity; the request callbacks post their UI work through it.
     */
    private Handler handler = new Handler();

    private CommonAlertDialog confirmDialog;

    private MMBEditTextDialog dialog;

    private OrderRefundService refundService;

    private View returnDialogView;

    private AlertDialog returnDialog;

    private boolean isCancel;

    private TextView generateLabelView, shipMyselfView;

    /**
     * Refund record returned by a successful request; null until then, which the label option
     * checks for.
     */
    private OrderRefundVO oro;

    private View quantityLayout;

    private View cancelOrderTip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_return_items);
        refundService = OrderRefundService.getInstance();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        back = (ImageButton) findViewById(R.id.comment_title_left);
        right = (ImageButton) findViewById(R.id.comment_title_right);
        list = (ListView) findViewById(R.id.list);
        selectAll = (TextView) findViewById(R.id.select_all);
        quantityLayout = findViewById(R.id.quantity_layout);
        quantityPicker = (TextView) findViewById(R.id.number_text);
        selectReason = (TextView)findViewById(R.id.reason);
        selectCondition = (TextView)findViewById(R.id.condition);
        comments = (EditText) findViewById(R.id.comment);
        returnBtn = (Button) findViewById(R.id.button);
        cancelOrderTip = findViewById(R.id.cancel_order_tip);

        confirmDialog = new CommonAlertDialog(this);
        confirmDialog.setDisplayTitle(false);
        confirmDialog.setDialogMode(2);
        confirmDialog.setBtnYesText("Confirm");
        confirmDialog.setBtnCancelText("Back");

        returnDialog = new AlertDialog.Builder(getActivity()).create();
        returnDialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_return_items, null);
        generateLabelView = (TextView) returnDialogView.findViewById(R.id.generate_label);
        shipMyselfView = (TextView) returnDialogView.findViewById(R.id.ship_myself);
        returnDialog.setView(returnDialogView);
    }

    @Override
    protected void initData() {
        right.setVisibility(View.GONE);
        selectAll.setVisibility(View.GONE);
        returnBtn.setSelected(false);

        // Without an order there is nothing to act on, so the screen closes at once.
        order = (OrderVO)getIntent().getSerializableExtra(Constants.INTENT_ORDER_VO);
        if(order == null) {
            finish();
            return;
        }

        isCancel = getIntent().getBooleanExtra(Constants.INTENT_CANCEL, false);
        // Both modes load reasons from the same config source; only return mode loads product
        // conditions and shows the quantity and condition fields.
        if(isCancel) {
            title.setText("Cancel order");
            returnBtn.setText("Request Cancellation");
            cancelOrderTip.setVisibility(View.VISIBLE);
            reasons = AppConfigHelper.getOrderReturnReason(getContext());
            selectReason.setHint("Select Cancellation Reason");
            confirmDialog.setContent(getResources()
                    .getString(R.string.return_item__are_you_sure_you_want_to_cancel_this_order));
            selectAll.setEnabled(false);
            selectAll.setTextColor(getResources().getColor(R.color.gray));
            quantityLayout.setVisibility(View.GONE);
            selectCondition.setVisibility(View.GONE);
        } else {
            title.setText("Return items");
            returnBtn.setText(getResources().getString(R.string.return_this_item));
            cancelOrderTip.setVisibility(View.GONE);
            reasons = AppConfigHelper.getOrderReturnReason(getContext());
            selectReason.setHint(R.string.select_a_reason_for_return);
            conditions = AppConfigHelper.getProductConditions(getContext());
            confirmDialog.setContent(getResources()
                    .getString(R.string.return_item__are_you_sure_you_would_like_to_request_to_return_this_item));
            quantityLayout.setVisibility(View.VISIBLE);
            selectCondition.setVisibility(View.VISIBLE);
        }

        orderItem = (OrderItem) getIntent().getSerializableExtra(Constants.INTENT_ORDER_ITEM_VO);
        // A single passed-in item is used only for returns; a cancellation always covers the
        // order's valid items even when an item was passed.
        if(orderItem != null && !isCancel) {
            orderItems = new ArrayList<>();
            orderItems.add(orderItem);
        } else {
            orderItems = order.getValidOrderItems();
        }

        if(orderItems != null && orderItems.size() > 0) {
            orderItem = orderItems.get(0);
        }

        // An empty item list also closes the screen, which leaves wheelPopupWindow and dialog
        // unset for setEvent.
        if(orderItems == null || orderItems.isEmpty()) {
            finish();
            return;
        }
        // Each item is given the order's shop name before the adapter is built.
        for(OrderItem anOrderItem : orderItems) {
            anOrderItem.shop_name = order.getShopName();
        }

        wheelPopupWindow = new WheelVerticalBottomPopupWindow(this);

        adapter = new OrderItemAdapter(this, orderItems);
        list.setAdapter(adapter);

        selectReason.setVisibility(View.VISIBLE);
        comments.setVisibility(View.VISIBLE);

        dialog = new MMBEditTextDialog(getContext());

        refundItems = new ArrayList<>();

        // Sets the picker range from the refundable amount. For example, a refundable amount of 3
        // gives the bounds (1, 3) and the text "3", while 0 gives (0, 0) and "0", which
        // checkBeforeSubmit then rejects in return mode.
        if(orderItem == null || orderItem.getRefundableAmount() <= 0) {
            quantityPicker.setTag(new Pair<>(0, 0));
            quantityPicker.setText(String.valueOf(0));
        } else {
            quantityPicker.setTag(new Pair<>(1, orderItem.getRefundableAmount()));
            quantityPicker.setText(String.valueOf(orderItem.getRefundableAmount()));
        }
    }

    @Override
    protected void setEvent() {
        back.setOnClickListener(this);
        selectAll.setOnClickListener(this);
        selectReason.setOnClickListener(this);
        selectCondition.setOnClickListener(this);
        returnBtn.setOnClickListener(this);
        generateLabelView.setOnClickListener(this);
        shipMyselfView.setOnClickListener(this);
        quantityPicker.setOnClickListener(this);

        // initData closes the screen before creating these when there is nothing to show.
        if(wheelPopupWindow == null) {
            return;
        }

        // Writes the wheel's choice into whichever field opened it. Picking "Other" in cancel mode
        // opens a text dialog aimed at the reason field, so the reason holds typed text rather
        // than the word "Other".
        wheelPopupWindow.setDoneListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (wheelPopupWindow.getParentView() == selectReason) {
                    if(isCancel && "Other".equals(wheelPopupWindow.getCurrentItem())) {
                        dialog.setData(selectReason, selectReason.getText().toString());
                        dialog.show();
                        dialog.setFocusable();
                    } else {
                        selectReason.setText(wheelPopupWindow.getCurrentItem());
                    }
                } else if (wheelPopupWindow.getParentView() == selectCondition) {
                    selectCondition.setText(wheelPopupWindow.getCurrentItem());
                }

                // Re-validates after every pick so the button's selected state follows the form;
                // when the "Other" dialog opens this runs before the typed text arrives.
                checkBeforeSubmit();

                wheelPopupWindow.dismiss();
            }
        });

        comments.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        dialog.setOnDialogDoneListener(new MMBEditTextDialog.OnDialogDoneListener() {
            @Override
            public void onResult(TextView tv, String text) {
                tv.setText(text);
            }
        });

        confirmDialog.setOnDialogButtonClickListener(new CommonAlertDialog.OnDialogButtonClickListener() {
            @Override
            public void onDialogButtonClickListener(int which) {
                // Only the yes button sends the request; either button closes the dialog.
                if(which == CommonAlertDialog.BUTTON_YES) {
                    returnItems();
                }
                confirmDialog.dismiss();
            }
        });

        View view = getActivity().findViewById(android.R.id.content);
        setupHideKeyboardOnTouchListener(view, new EditText[]{comments});
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.comment_title_left:
                finish();
                break;
            case R.id.button:
                // The confirm dialog opens only when every check passes; otherwise the stored
                // errMsg is shown instead.
                if(checkBeforeSubmit()) {
                    confirmDialog.show();
                } else {
                    TrusperUtils.showAlertDialog(errMsg, getContext());
                }
                break;
            case R.id.number_text:
                final NumberListAdapter nla = new NumberListAdapter(getActivity());
                // Bounds come from the Pair tag set in initData, and the current value is parsed
                // from the field's text, which is always a number set by this class.
                if(v.getTag() instanceof Pair) {
                    Pair<Integer, Integer> range = (Pair<Integer, Integer>) v.getTag();
                    nla.setMinValue(range.first);
                    nla.setMaxValue(range.second);
                }
                nla.setCurrentValue(Integer.parseInt(quantityPicker.getText().toString()));
                final PickNumberDialog alertDialog = new PickNumberDialog(getActivity());
                final ListView listView = alertDialog.getListView();
                listView.setAdapter(nla);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // List entries are numeric strings, so the chosen value is parsed back to
                        // an int before being shown.
                        int value = Integer.parseInt((String) parent.getItemAtPosition(position));
                        quantityPicker.setText(String.valueOf(value));
                        alertDialog.dismiss();
                    }
                });
                alertDialog.show(nla.getCurrentIndex(), null);
                break;
            case R.id.generate_label:
                // Continues to the label screen only once a refund record exists; the confirmation
                // intent is reused with its target changed to ReturnLabelActivity and the order
                // and refund ids added.
                returnDialog.dismiss();
                if(oro == null) {
                    break;
                }
                Intent intent = toConfirmationIntent();
                intent.setClass(getContext(), ReturnLabelActivity.class);
                intent.putExtra(Constants.INTENT_ORDER_ID, oro.getOrderId());
                intent.putExtra(Constants.INTENT_ORDER_REFUND_ID, oro.getId());
                intent.putExtra("orderRefund", oro);
                startActivity(intent);
                finish();
                break;
            case R.id.ship_myself:
                // Goes to the confirmation screen with the items chosen for the refund, then
                // closes this screen.
                returnDialog.dismiss();
                intent = toConfirmationIntent();
                intent.putExtra("reason", "bad");
                startActivity(intent);
                finish();
                break;
            case R.id.reason:
                hideSoftKeyboard();
                // The same wheel popup serves both fields; the adapter is swapped and the field
                // passed to showDialog is what the done listener later compares against.
                wheelPopupWindow.setAdapter(new ArrayWheelAdapter<String>(this, reasons));
                wheelPopupWindow.showDialog(selectReason);
                break;
            case R.id.condition:
                hideSoftKeyboard();
                wheelPopupWindow.setAdapter(new ArrayWheelAdapter<String>(this, conditions));
                wheelPopupWindow.showDialog(selectCondition);
                break;
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure: the reason always, then, only for
     * returns, the condition and a quantity above zero. For example, a return with a reason, a
     * condition and quantity 0 fails with the quantity message. The button's selected state
     * mirrors the result.
     */
    public boolean checkBeforeSubmit() {
        if(TextUtils.isEmpty(selectReason.getText().toString().trim())) {
            errMsg = "Refund reason can't be empty";
            returnBtn.setSelected(false);
            return false;
        }

        if(!isCancel) {
            if(TextUtils.isEmpty(selectCondition.getText().toString().trim())) {
                errMsg = "Please choose a product condition";
                returnBtn.setSelected(false);
                return false;
            }

            if(Integer.parseInt(quantityPicker.getText().toString()) <= 0) {
                errMsg = "Please choose a quantity to return";
                returnBtn.setSelected(false);
                return false;
            }
        }

        returnBtn.setSelected(true);
        return true;
    }

    private void getSelectedProduct() {
        refundItems.clear();
        for(OrderItem orderItem : orderItems) {
            if(orderItem.isSelected && orderItem.refundAmount> 0
                    && orderItem.refundAmount <= orderItem.getRefundableAmount()) {
                refundItems.add(new RefundItem(orderItem.getId(), orderItem.refundAmount));
            }
        }
    }

    private void returnItems() {
        // The ship-first flag sent to the service is 1 only when the order status is exactly
        // "SHIPPED".
        int shipFirst = "SHIPPED".equals(order.getStatus()) ? 1 : 0;
        String note = comments.getText().toString();
        TrusperUtils.showEmptyProgress(getContext());

        refundItems.clear();
        // Parsed in both modes, although only return mode uses it.
        int quantity = Integer.parseInt(quantityPicker.getText().toString());
        // In cancel mode every item with some amount left is sent with its own refundable amount,
        // because the picker is hidden in this mode.
        if(isCancel) {
            for(OrderItem oi : orderItems) {
                if(oi.getRefundableAmount() > 0) {
                    refundItems.add(new RefundItem(oi.getId(), oi.getRefundableAmount()));
                }
            }
        } else {
            // A return always covers a single item, orderItem, with the quantity from the picker.
            refundItems.add(new RefundItem(orderItem.getId(), quantity));
        }
        // The cancel flag is sent as 1 or 0, and the condition is sent as null for cancellations
        // because that field is hidden in that mode.
        refundService.request(order.getId(), shipFirst, isCancel? 1: 0, selectReason.getText().toString(), note,
                isCancel? null : selectCondition.getText().toString().trim(),
                refundItems.toArray(new RefundItem[0]), new HttpResponseHandler() {
            @Override
            public void onSuccess(HttpResponseResult responseResult, Object result) {
                // The progress indicator is dismissed first; the rest is posted through the
                // handler.
                TrusperUtils.dismissProgress();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Any other result type leaves the screen as it is, with oro still unset.
                        if(result instanceof OrderRefundVO) {
                            oro = (OrderRefundVO) result;
                            // Saves the refund's update time in user preferences.
                            TaUserPreference.getInstance(getContext()).setLastBuyerOrderTimesamp(oro.getUpdatedAt());
                            // A return asks how the item goes back: a generated label or shipped by the buyer
                            if(!isCancel) {
                                returnDialog.show();
                                return;
                            }
                            startActivity(toConfirmationIntent());
                            finish();
                        }
                    }
                });
            }

            @Override
            public void onError(HttpResponseResult responseResult, Object error) {
                TrusperUtils.dismissProgress();
                final MarketPlaceHttpResponseResult mmbResp = new MarketPlaceHttpResponseResult(responseResult);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // For a return, error code 12061 shows the not-eligible-for-return message
                        // with the server's extra info; every other error shows the error text and
                        // extra info joined by a space.
                        if(!isCancel && mmbResp.getErrorCode() == 12061) {
                            TrusperUtils.showAlertDialog(getString(R.string.no_longer_eligible_for_return,
                                    mmbResp.getMoreInfo()), getContext());
                        } else {
                            TrusperUtils.showAlertDialog(mmbResp.getError() + " " + mmbResp.getMoreInfo(), getContext());
                        }
                    }
                });
            }
        });
    }

    /**
     * Builds the intent for ConfirmationActivity from the items in refundItems, the refund record
     * and the subscription extras copied from the launching intent.
     */
    private Intent toConfirmationIntent() {
        Intent intent = new Intent(getActivity(), ConfirmationActivity.class);
        intent.putExtra("shopName", order.getShopName());
        ArrayList<OrderItem> selectedItems = new ArrayList<>();
        StringBuffer ids = new StringBuffer();
        // Each id is wrapped in commas so a lookup can match whole ids only. For example, ids 12
        // and 7 give ",12,,7,", and searching for ",1," finds nothing while ",12," matches.
        for(RefundItem ri : refundItems) {
            ids.append(",");
            ids.append(ri.orderItemId);
            ids.append(",");
        }
        String s = ids.toString();
        for(OrderItem oi : orderItems) {
            // A cancellation passes every item in orderItems; a return passes only the items whose
            // ids were in the request.
            if(isCancel || s.indexOf("," + oi.getId() + ",") >= 0) {
                selectedItems.add(oi);
                if(!isCancel) {
                    // Overwrites each returned item's amount with the picker quantity, changing
                    // the shared OrderItem object itself.
                    oi.setAmount(Integer.parseInt(quantityPicker.getText().toString()));
                }
            }
        }
        intent.putExtra("orderItems", selectedItems);
        intent.putExtra("orderRefund", oro);
        intent.putExtra("subscriptionData", getIntent().getSerializableExtra("subscriptionData"));
        intent.putExtra("fromSubscriptionCancel", getIntent().getBooleanExtra("fromSubscriptionCancel", false));
        return intent;
    }

    /**
     * The activity itself serves as both the context and the activity for the helpers and dialogs
     * in the base class.
     */
    @Override
    protected Context getContext() {
        return this;
    }

    @Override
    protected Activity getActivity() {
        return this;
    }

}
