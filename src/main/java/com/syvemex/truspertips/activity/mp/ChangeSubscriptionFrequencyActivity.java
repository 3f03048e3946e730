/*
 * Lets the user edit a subscription's item quantity, delivery interval and next order date in a
 * popup, then hands the choices back to the caller as an activity result. initWidget reads the
 * subscription extra and builds the views, wheel popups and date dialog. initData fills them from
 * the subscription and sets the allowed date range. setEvent wires clicks and the popups' Done
 * buttons to the shared interval, quantity and date fields. onClick opens the matching picker and,
 * on confirm, packs those three fields with the subscription id and reactivate flag into the
 * result and finishes.
 */
package com.syvemex.truspertips.activity.mp;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import antistatic.spinnerwheel.adapters.ArrayWheelAdapter;
import antistatic.spinnerwheel.adapters.ArrayWheelNumberAdapter;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.addtip.BasicPopupActivity;
import com.syvemex.truspertips.model.marketplace.SubscribeInfo;
import com.syvemex.truspertips.model.marketplace.Subscription;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.widget.popupWindows.WheelNumberVerticalBottomPopupWindow;
import com.syvemex.truspertips.widget.popupWindows.WheelVerticalBottomPopupWindow;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class ChangeSubscriptionFrequencyActivity extends BasicPopupActivity {

    private TextView titleView;

    private View sendMeLayout;
    private View quantityItem;
    private TextView quantityValue;
    private View intervalItem;
    private TextView intervalValue;
    private View intervalIcon;
    private View dateLayout;
    private TextView dateView;

    private TextView goBackView;
    private TextView confirmView;

    /**
     * Read from the launching intent; initData finishes the activity when it is null, and the
     * confirm branch relies on it being set.
     */
    private Subscription subscription;

    /**
     * Raw interval value as sent back in the result; the label shows it with underscores turned
     * into spaces.
     */
    private String interval = "";
    /**
     * Starts at 1, matching the wheel's minimum, and is replaced by the first subscription item's
     * amount or a wheel choice.
     */
    private int quantity = 1;
    /**
     * Chosen next order date: set from the subscription, possibly moved to the earliest allowed
     * date, and changed by the date dialog.
     */
    private Calendar date = Calendar.getInstance();
    private WheelVerticalBottomPopupWindow intervalPopup;
    private WheelNumberVerticalBottomPopupWindow quantityPopup;
    private ArrayWheelNumberAdapter quantityAdapter;
    private DatePicker datePicker;
    private DatePickerDialog datePickerDialog;

    @Override
    protected void initWidget() {
        // The subscription is taken from the intent before the base setup runs, so it is already
        // set during super.initWidget.
        subscription = (Subscription) getIntent().getSerializableExtra("subscription");
        super.initWidget();
        contentLayout.addView(LayoutInflater.from(this).inflate(R.layout.activity_change_subscription_frequency, null));
        // The base popup's cancel view is hidden, so leaving goes through the go-back view
        // instead.
        cancelView.setVisibility(View.GONE);

        titleView = findViewById(R.id.title);

        sendMeLayout = findViewById(R.id.send_me_layout);
        quantityItem = findViewById(R.id.quantity_item);
        quantityValue = findViewById(R.id.quantity_value);

        intervalItem = findViewById(R.id.interval_item);
        intervalValue = findViewById(R.id.interval_value);
        intervalIcon = findViewById(R.id.interval_icon);
        dateLayout = findViewById(R.id.date_layout);
        dateView = findViewById(R.id.date);

        goBackView = findViewById(R.id.go_back);
        confirmView = findViewById(R.id.confirm);

        intervalPopup = new WheelVerticalBottomPopupWindow(getContext());
        quantityPopup = new WheelNumberVerticalBottomPopupWindow(getContext());
        quantityAdapter = new ArrayWheelNumberAdapter(getContext());
        // The wheel starts at 1; its upper bound is set in initData from the matching subscribe
        // info's limit.
        quantityAdapter.setMinValue(1);
        quantityPopup.setAdapter(quantityAdapter);

        Calendar calendar = Calendar.getInstance();
        // The dialog starts on today's date here, but onClick re-initializes its picker with the
        // current date field before each show.
        datePickerDialog = new DatePickerDialog(getContext(), DatePickerDialog.THEME_DEVICE_DEFAULT_DARK, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                date.set(year, month, day);
                // Example: picking March 5 shows "March 05 th"; the " th" suffix is appended for
                // every day.
                dateView.setText(new SimpleDateFormat("MMMM dd").format(date.getTime()) + " th");
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePicker = datePickerDialog.getDatePicker();
    }

    @Override
    protected void initData() {
        super.initData();
        // The reactivate flag only changes the title here; onClick copies it unchanged into the
        // result.
        if (getIntent().getBooleanExtra("reactivate", false)) {
            titleView.setText("Reactivate this subscription");
        }
        // Without a subscription there is nothing to edit, so the popup closes before any field is
        // read.
        if (subscription == null) {
            finish();
            return;
        }

        interval = subscription.getIntervalType();
        String selectedSubscriptionType = subscription.getType();

        // The quantity row stays hidden unless the subscription has a non-null first item.
        sendMeLayout.setVisibility(View.GONE);
        List<Subscription.SubscriptionItem> subscriptionItems = subscription.getItems();
        List<String> intervals = null;
        if (subscriptionItems != null && subscriptionItems.size() > 0) {
            Subscription.SubscriptionItem subscriptionItem = subscriptionItems.get(0);
            if (subscriptionItem != null) {
                sendMeLayout.setVisibility(View.VISIBLE);
                quantity = subscriptionItem.getAmount();
                List<SubscribeInfo> subscribeInfoList = subscriptionItem.getSubscribeInfoList();
                if (subscribeInfoList != null && subscribeInfoList.size() > 0) {
                    // Picks the first subscribe info whose type equals the subscription's type; it
                    // supplies the interval choices and the quantity wheel's maximum. With no type
                    // or no match, intervals stays null and the interval row is disabled below.
                    for (SubscribeInfo subscribeInfo : subscribeInfoList) {
                        if (!TextUtils.isEmpty(selectedSubscriptionType)
                                && selectedSubscriptionType.equals(subscribeInfo.getType())) {
                            intervals = subscribeInfo.getAvailableIntervals();
                            quantityAdapter.setMaxValue(subscribeInfo.getQuantityLimit());
                            break;
                        }
                    }
                }
            }
        }
        quantityValue.setText(String.valueOf(quantity));
        // Example: an interval of "A_B" is shown as "A B".
        intervalValue.setText(interval == null ? "" : interval.replace("_", " "));
        date.setTime(subscription.getEstimateNextOrderDate());

        // A choice is offered only when there are at least two intervals; with one or none the row
        // is greyed out and made unclickable.
        if (intervals != null && intervals.size() > 1) {
            ArrayWheelAdapter intervalAdapter = new ArrayWheelAdapter<String>(getContext(), intervals.toArray(new String[0])) {

                // The wheel shows the same underscore-free text as the label, while the Done
                // listener reads the raw value through getCurrentItemData.
                @Override
                public CharSequence getItemText(int index) {
                    CharSequence text = super.getItemText(index);
                    if (text != null) {
                        return text.toString().replace("_", " ");
                    }
                    return text;
                }
            };
            intervalPopup.setAdapter(intervalAdapter);
        } else {
            intervalItem.setClickable(false);
            intervalItem.setEnabled(false);
            intervalIcon.setVisibility(View.INVISIBLE);
            intervalItem.setBackgroundResource(R.drawable.round_3_light_gray_bg);
        }

        // The earliest allowed date defaults to tomorrow, with the time of day kept from now.
        Calendar minDate = Calendar.getInstance();
        minDate.add(Calendar.DATE, 1);
        // When the last order is still open, the earliest date becomes the last order date plus
        // the configured number of days, and the selected date is forced to it. Example: with 5
        // configured days, an order on day D gives a range of D+5 to D+35.
        if ("OPEN".equalsIgnoreCase(subscription.getLastOrderStatus())) {
            int lowestDays = AppConfigHelper.getCurrentOrderAfterDays();
            minDate.setTime(subscription.getLastOrderDate());
            minDate.add(Calendar.DATE, lowestDays);
            date.setTime(minDate.getTime());
        }
        datePicker.setMinDate(minDate.getTimeInMillis());
        // The latest allowed date is 30 days after the earliest one.
        minDate.add(Calendar.DATE, 30);
        datePicker.setMaxDate(minDate.getTimeInMillis());
        dateView.setText(new SimpleDateFormat("MMMM dd").format(date.getTime()) + " th");
    }

    @Override
    protected void setEvent() {
        super.setEvent();
        quantityItem.setOnClickListener(this);
        intervalItem.setOnClickListener(this);
        dateLayout.setOnClickListener(this);
        goBackView.setOnClickListener(this);
        confirmView.setOnClickListener(this);

        quantityPopup.setDoneListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label takes the wheel text even if parsing fails, in which case quantity
                // keeps its previous value.
                quantityValue.setText(quantityPopup.getCurrentItem());
                try {
                    quantity = Integer.parseInt(quantityPopup.getCurrentItem());
                } catch (NumberFormatException e) {
                }
                quantityPopup.dismiss();
            }
        });
        intervalPopup.setDoneListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // interval keeps the raw item data for the result, while the label gets the
                // displayed text.
                interval = intervalPopup.getCurrentItemData();
                intervalValue.setText(intervalPopup.getCurrentItem());
                intervalPopup.dismiss();
            }
        });
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view == quantityItem) {
            // Pre-selects the wheel from the label text, so it opens on the last shown quantity.
            quantityPopup.setCurrentItem(quantityValue.getText().toString());
            quantityPopup.showDialog(view);
        } else if (view == intervalItem) {
            intervalPopup.showDialog(view);
            intervalPopup.setCurrentItem(interval);
        } else if (view == dateLayout) {
            // Passing the dialog as the change listener keeps it in sync with the picker, and init
            // moves the picker to the currently chosen date rather than the dialog's starting
            // date.
            datePicker.init(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH), datePickerDialog);
            datePickerDialog.show();
        } else if (view == goBackView) {
            close();
        } else if (view == confirmView) {
            // The caller receives the date as epoch milliseconds, the interval in its raw form and
            // the reactivate flag it passed in.
            Intent res = new Intent();
            res.putExtra("reactivate", getIntent().getBooleanExtra("reactivate", false));
            res.putExtra("subscriptionId", subscription.getId());
            res.putExtra("interval", interval);
            res.putExtra("quantity", quantity);
            res.putExtra("nextOrderDate", date.getTimeInMillis());
            setResult(Activity.RESULT_OK, res);
            finish();
        }
    }
}
