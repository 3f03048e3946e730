/*
 * Offers a user who wants to stop all future refills a choice: move the next refill to another
 * date, or go ahead with the cancellation. initData reads the visit id, prescription and an
 * optional start date from the arguments, and finishes at once when there is no prescription. It
 * then bounds the picker by the prescription's earliest and latest refill dates and picks a start
 * date inside them. The date button hands the chosen date to the schedule helper, whose completion
 * runnable posts refresh signals and closes the fragment. The continue button cancels auto refill
 * through the helper and closes on completion.
 */
package com.syvemex.truspertips.fragment.enurse;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.lifecycle.MutableLiveData;

import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.model.marketplace.Prescription;
import com.syvemex.truspertips.utils.LoginRunnable;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.helper.PrescriptionLogicHelper;
import com.syvemex.truspertips.vm.SingleViewModelProviders;
import com.syvemex.truspertips.vm.UpdateListViewModel;

import java.util.Calendar;
import java.util.Date;

public class CancelPrescriptionBreakFragment extends BasicFragment {

    protected View topLayout;

    protected View label;
    protected View descView;
    protected DatePicker datePicker;
    protected TextView changeRefillDateButton;
    protected TextView continueButton;

    //from parameters
    protected long initDate;
    protected String extId;
    protected Prescription prescription;

    protected Date chosenDate;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_cancel_prescription_break, container, false);

        return rootView;
    }

    @Override
    protected void initView() {
        topLayout = findViewById(R.id.top_layout);

        label = findViewById(R.id.label);

        descView = findViewById(R.id.desc);

        datePicker = (DatePicker) findViewById(R.id.date_picker);
        datePicker.setVisibility(View.GONE);

        changeRefillDateButton = (TextView) findViewById(R.id.change_refill_date);

        continueButton = (TextView) findViewById(R.id.continue_button);
    }

    @Override
    protected void initData() {
        setTitle("Cancel All Future Refills");

        Bundle parameters = getArguments();
        if (parameters != null) {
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

        long earliestRefillDate = prescription.getEarliestRefillDate();
        long latestRefillDate = prescription.getLatestRefillDate();

        // Refill dates of zero or less count as unset and leave that side of the picker open.
        if (earliestRefillDate > 0) {
            datePicker.setMinDate(earliestRefillDate);
        }

        // The maximum is applied only when it is above the earliest date; e.g. if earliest equals
        // latest, only the minimum is set and the picker has no upper bound.
        if (latestRefillDate > 0 && latestRefillDate > earliestRefillDate) {
            datePicker.setMaxDate(latestRefillDate);
        }

        // The start is now, or the "date" argument (default -1) when that is later than now.
        Calendar today = Calendar.getInstance();
        if (initDate > today.getTimeInMillis()) {
            today.setTimeInMillis(initDate);
        }
        // Any start outside the bounds applied to the picker falls back to the earliest date, or
        // to the latest date when the earliest is unset; an unset bound is not checked.
        if ((earliestRefillDate > 0 && today.getTimeInMillis() < earliestRefillDate)
                || (latestRefillDate > 0 && latestRefillDate > earliestRefillDate
                && today.getTimeInMillis() > latestRefillDate)) {
            // Example: if now is before an earliest date ten days ahead, the picker opens on that
            // earliest day.
            today.setTimeInMillis(earliestRefillDate > 0 ? earliestRefillDate : latestRefillDate);
        }
        datePicker.init(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH),
                (view, year, monthOfYear, dayOfMonth) -> {
                    Calendar calendar = Calendar.getInstance();
                    // set() keeps the current clock time, so chosenDate is the picked day at the
                    // current time of day.
                    calendar.set(year, monthOfYear, dayOfMonth);

                    chosenDate = calendar.getTime();
                });
        // Seeds the selection with the start date, since the listener fires only when the date
        // changes.
        chosenDate = today.getTime();
        datePicker.setVisibility(View.VISIBLE);
    }

    @Override
    protected void setEvent() {
        changeRefillDateButton.setOnClickListener(view -> {
            if (chosenDate != null) {
                PrescriptionLogicHelper.changeRefillSchedule(getContext(), view, prescription,
                        chosenDate, new LoginRunnable() {
                            @Override
                            public void run() {
                                // Posts a refresh signal for this extId to observers of the shared
                                // view model.
                                MutableLiveData<Boolean> data = SingleViewModelProviders.ofViewModel(UpdateListViewModel.class)
                                        .monitorTeaDocLiveData(extId);
                                data.postValue(true);

                                // The cancel-prescription signal is posted only when getFragment()
                                // is not a ChangeRefillScheduleFragment, so a date change made
                                // from that type posts only the refresh signal.
                                if (!(getFragment() instanceof ChangeRefillScheduleFragment)) {
                                    SingleViewModelProviders.ofViewModel(UpdateListViewModel.class)
                                            .monitorCancelPrescriptionLiveData(extId)
                                            .postValue(true);
                                }

                                finishInstantly();
                            }
                        });
            } else {
                TrusperUtils.showAlertDialog("Please select a valid date.", getContext());
            }
        });

        continueButton.setOnClickListener(view -> {
            // Continue goes through the helper's auto-refill cancellation; the runnable only
            // closes the fragment and posts no view model signal here.
            PrescriptionLogicHelper.cancelAutoRefillApi(getContext(), view, prescription, new LoginRunnable() {
                @Override
                public void run() {
                    finishInstantly();
                }
            });
        });
    }
}
