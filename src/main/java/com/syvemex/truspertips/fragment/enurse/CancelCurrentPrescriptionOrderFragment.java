/*
 * Lets the user cancel the pending order of a prescription, optionally after first moving its
 * refill schedule to a date picked on screen. initData reads the visit id and prescription from
 * the fragment arguments and finishes at once when no prescription is given. It then bounds the
 * picker between tomorrow and the latest refill date, or the expiry date when that is unset. Both
 * buttons end in cancelCurrentOrder, which calls the refund API with extId; the date button first
 * runs the schedule change and calls cancelCurrentOrder only from its completion runnable. The
 * fragment closes only after a refund that returns a Prescription.
 */
package com.syvemex.truspertips.fragment.enurse;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.model.marketplace.Prescription;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.teashop.FaceRXApiService;
import com.syvemex.truspertips.network.callback.BasicHttpResultResponseCallback;
import com.syvemex.truspertips.utils.LoginRunnable;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.helper.PrescriptionLogicHelper;
import com.syvemex.truspertips.vm.SingleViewModelProviders;
import com.syvemex.truspertips.vm.UpdateListViewModel;

import java.util.Calendar;
import java.util.Date;

/**
 * Hides the date picker when the prescription has no usable refill date.
 */
public class CancelCurrentPrescriptionOrderFragment extends BasicFragment {

    protected View label;
    protected View descView;
    protected DatePicker datePicker;
    protected TextView changeRefillDateButton;
    protected TextView cancelButton;

    //from parameters
    @Deprecated
    protected long initDate;
    protected String extId;
    protected Prescription prescription;

    /**
     * Picked refill date: seeded with tomorrow when the picker is shown and updated by its change
     * listener; it stays null when initData returns before the picker setup.
     */
    protected Date chosenDate;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_cancel_current_order;
    }

    @Override
    protected void initView() {
        label = findViewById(R.id.label);

        descView = findViewById(R.id.desc);

        datePicker = (DatePicker) findViewById(R.id.date_picker);
        datePicker.setVisibility(View.GONE);

        changeRefillDateButton = (TextView) findViewById(R.id.change_refill_date);

        cancelButton = (TextView) findViewById(R.id.cancel);
    }

    @Override
    protected void initData() {
        setTitle("Cancel Current Order");

        Bundle parameters = getArguments();
        if (parameters != null) {
            // The "visitId" argument wins; the prescription's external id is used only when this
            // is null or empty.
            extId = parameters.getString("visitId");
            prescription = (Prescription) parameters.getSerializable("prescription");
            initDate = parameters.getLong("date", -1);
        }

        if (TextUtils.isEmpty(extId) && prescription != null) {
            extId = prescription.getExternalId();
        }

        if (prescription == null) {
            finishInstantly();
            return;
        }

        // The calendar is moved one day ahead, so "today" here is really tomorrow at the current
        // time of day; it serves as both the picker minimum and its initial selection.
        final Calendar today = Calendar.getInstance();
        today.add(Calendar.DATE, 1);
        long todayTs = today.getTimeInMillis();

        datePicker.setMinDate(todayTs);

        long latestDate = prescription.getLatestRefillDate();

        long expireDate = prescription.getExpireDate();

        // A latest refill date of zero or less counts as unset and falls back to the expiry date;
        // e.g. a latest date of 0 and an expiry in 30 days gives a 30-day range.
        if (latestDate <= 0) {
            latestDate = expireDate;
        }

        // With neither date set, or with the bound before tomorrow, no valid date can be picked,
        // so the picker and the date button stay hidden and only cancelling remains.
        if (latestDate <= 0 || latestDate < todayTs) {
            datePicker.setVisibility(View.GONE);
            changeRefillDateButton.setVisibility(View.GONE);
            return;
        }

        datePicker.setMaxDate(latestDate);
        // Calendar.MONTH is zero-based, matching the month argument DatePicker.init expects.
        datePicker.init(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH),
                (view, year, monthOfYear, dayOfMonth) -> {
                    Calendar calendar = Calendar.getInstance();
                    // set() keeps the clock time from getInstance(), so the chosen Date is the
                    // picked day at the current time of day.
                    calendar.set(year, monthOfYear, dayOfMonth);

                    chosenDate = calendar.getTime();
                });
        // Seeds the selection with the picker's initial date, because the listener fires only when
        // the date changes.
        chosenDate = today.getTime();

        datePicker.setVisibility(View.VISIBLE);
    }

    @Override
    protected void setEvent() {
        changeRefillDateButton.setOnClickListener(view -> {
            if (chosenDate != null) {
                // The order is cancelled from the runnable handed to the helper, so
                // cancelCurrentOrder runs only when the helper invokes it, not right after this
                // call returns.
                PrescriptionLogicHelper.changeRefillSchedule(getContext(), view, prescription,
                        chosenDate, new LoginRunnable() {
                            @Override
                            public void run() {
                                cancelCurrentOrder();
                                //the resource will be changed after refund api and the finish will be called later
                            }
                        });
            } else {
                TrusperUtils.showAlertDialog("Please select a valid date.", getContext());
            }
        });

        cancelButton.setOnClickListener(view -> {
            cancelCurrentOrder();
            //the resource will be changed after refund api and the finish will be called later
        });
    }

    protected void cancelCurrentOrder() {
        // The progress shown here is dismissed in onFinish.
        TrusperUtils.showEmptyProgress(getContext(), true);
        ApiFactory.getTeashopApi(FaceRXApiService.class).refundLastOrder(extId).enqueue(new BasicHttpResultResponseCallback(getFragment()) {
            @Override
            public void onSucceed(HttpResponseResult result, Object resource) {
                // Only a Prescription body closes the screen: it replaces the local copy, posts a
                // refresh signal for this extId through the shared view model, and finishes; any
                // other body leaves the screen open.
                if (resource instanceof Prescription) {
                    prescription = (Prescription) resource;

                    SingleViewModelProviders.ofViewModel(UpdateListViewModel.class)
                            .monitorTeaDocLiveData(extId)
                            .postValue(true);

                    finishInstantly();
                }
            }

            @Override
            public void onFailed(HttpResponseResult result, Object resource) {
                // The base callback's failure handling runs before the alert dialog is shown.
                super.onFailed(result, resource);
                TrusperUtils.showApiFailedDialog(CancelCurrentPrescriptionOrderFragment.this.getContext(), "cancel failed", result);
            }

            @Override
            public void onFinish(HttpResponseResult result, Object resource) {
                TrusperUtils.dismissProgress();
            }
        });
    }
}
