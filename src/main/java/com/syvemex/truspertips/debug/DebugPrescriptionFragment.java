/*
 * Shows a debug screen that edits one Prescription in place and hands it back to the caller. The
 * static launcher registers a result callback and starts the fragment with the prescription
 * serialized into its arguments. createButtons builds one checkbox per status and type string, a
 * payment-failed box and, for a prescription passed as an argument, reflective toggles for extra
 * boolean fields. If no argument arrived, it falls back to the latest value in the shared
 * PrescriptionListViewModel. Save copies the chosen status, type and payment flag onto the object,
 * pushes it into the view model's list and detail live data, and finishes with RESULT_OK carrying
 * it.
 */
package com.syvemex.truspertips.debug;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.model.marketplace.Prescription;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.vm.PrescriptionListViewModel;
import com.syvemex.truspertips.vm.SingleViewModelProviders;
import com.syvemex.truspertips.widget.custom.ActivityResultCallback;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class DebugPrescriptionFragment extends DebugToolBaseFragment {
    private TextView statusView;
    private TextView typeView;
    private TextView paymentView;
    private CheckBox paymentFailedBox;
    private Button saveButton;

    private String[] statuses = {"NEW", "SUBMITTED", "REVIEWED", "ACTIVE", "INACTIVE", "REJECTED", "CLOSED", "EXPIRED"};
    private String[] types = {"ONE_TIME", "RECURRENCE"};
    private String[] otherFields = {"renewable", "cancelable", "changeable", "switchable", "didShip", "autoRefillable", "hasNextRefill", "changeableNextRefillDate"};
    private List<CheckBox> statusList = new ArrayList<>();
    private List<CheckBox> typesList = new ArrayList<>();

    private Prescription prescription;

    /**
     * The same request code 1000 is used for the callback registration and for the launch, so the
     * result set in save() reaches this callback. A null activity makes the call a no-op.
     */
    public static void hackPrescription(BasicActivity activity, Prescription prescription, ActivityResultCallback callback) {
        if (activity != null) {
            activity.addOnActivityResultCallback(1000, callback);
            Bundle bundle = new Bundle();
            bundle.putSerializable("prescription", prescription);
            IntentManager.CommonFragment.launchFragmentIntent(activity,
                    DebugPrescriptionFragment.class, bundle, 1000);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The argument is read into the field before super.onCreateView runs; without arguments
        // the field stays null until the view-model fallback in createButtons.
        Bundle bundle = getArguments();
        if (bundle != null) {
            prescription = (Prescription) bundle.getSerializable("prescription");
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void createButtons() {
        super.createButtons();
        statusView = createTextView("Status: ");

        // Each checkbox's text is later compared exactly with getStatus() by setSelected, so these
        // strings must match the model's values character for character.
        for (int i = 0; i < statuses.length; i++) {
            statusList.add(createCheckbox(statuses[i]));
        }

        typeView = createTextView("Type: ");
        for (int i = 0; i < types.length; i++) {
            typesList.add(createCheckbox(types[i]));
        }

        paymentView = createTextView("Payment Failed: ");
        paymentFailedBox = createCheckbox("Payment Failed");

        // Reflective rows appear only for a prescription passed as an argument. This block runs
        // before the view-model fallback below, so a prescription loaded from there gets none.
        if (prescription != null && otherFields.length > 0) {
            createTextView("Other Fields:");
            // Toggling a checkbox writes the named field directly via reflection
            for (String field : otherFields) {
                // The label shows the value read reflectively, for example "renewable: true", or
                // "renewable: null" when the lookup fails. Toggling writes the boolean onto the
                // object at once rather than on Save, so the change stays on the object even if
                // the screen is left unsaved.
                createCheckbox(field + ": " + getFieldValue(field, prescription)).setOnCheckedChangeListener((compoundButton, isCheck) -> {
                    setFieldValue(field, prescription, isCheck);
                });
            }
        }

        saveButton = createButton("Save", view -> {
            save();
        });

        // Fallback when no argument was given: the latest value held by the shared
        // PrescriptionListViewModel.
        if (prescription == null) {
            PrescriptionListViewModel viewModel = SingleViewModelProviders.of(this).get(PrescriptionListViewModel.class);
            prescription = viewModel.getLatestLiveData().getValue();
        }
        if (prescription != null) {
            updatePrescription(prescription);
        } else {
            TrusperUtils.showExitAlertDialog(getActivity(), "Error", "No prescription data.",
                    "Close", null);
        }
    }

    /**
     * Syncs the labels and check states with the model. setSelected checks only an exact match, so
     * a status outside the statuses array leaves every status box unchecked, and save() then
     * refuses until one is picked.
     */
    protected void updatePrescription(Prescription prescription) {
        if (prescription == null) {
            return;
        }
        this.prescription = prescription;

        if (prescription != null) {
            statusView.setText("Status: " + this.prescription.getStatus());
            setSelected(statusList, this.prescription.getStatus());
            typeView.setText("Type: " + this.prescription.getType());
            setSelected(typesList, this.prescription.getType());
            paymentView.setText("Payment Failed: " + (this.prescription.isDidPaymentFail() ? "Yes" : "No"));
            paymentFailedBox.setChecked(this.prescription.isDidPaymentFail());

            setTitle("Prescription " + this.prescription.getExternalId());
        }

        if (getTitleBar() != null) {
            DebugTools.bindViewDebugData(getTitleBar().title, this.prescription);
        }
    }

    @Override
    protected void setEvent() {
        super.setEvent();

        DebugTools.setViewDebug(getTitleBarTitleView(), view -> {
            DebugTools.seeDebugData(getContext(), prescription);
        }, "Prescription");

        // Makes each group behave like radio buttons: checking one box unchecks the others through
        // setSelected. Unchecks are ignored, so clearing the only checked box leaves the group
        // empty, which getSelected reports as "".
        for (CheckBox checkBox :  statusList) {
            checkBox.setOnCheckedChangeListener((button, isChecked) -> {
                if (isChecked) {
                    setSelected(statusList, button.getText().toString());
                }
            });
        }

        for (CheckBox checkBox :  typesList) {
            checkBox.setOnCheckedChangeListener((button, isChecked) -> {
                if (isChecked) {
                    setSelected(typesList, button.getText().toString());
                }
            });
        }
    }

    /**
     * For is = "ACTIVE", the ACTIVE box is checked and the other seven status boxes are unchecked.
     * A null is matches nothing, so every box is cleared.
     */
    private void setSelected(List<CheckBox> list, String is) {
        for (CheckBox checkBox :list) {
            if (checkBox.getText().toString().equals(is)) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }
        }
    }

    /**
     * Returns the text of the first checked box in list order, or "" when none is checked.
     */
    private String getSelected(List<CheckBox> list) {
        for (CheckBox checkBox :list) {
            if (checkBox.isChecked()) {
                return checkBox.getText().toString();
            }
        }
        return "";
    }

    private void save() {
        String status = getSelected(statusList);
        String type = getSelected(typesList);

        // Both groups need a selection before anything is written to the prescription.
        if (TextUtils.isEmpty(status) || TextUtils.isEmpty(type)) {
            TrusperUtils.showDebugToast("Please check one!");
        } else {
            if (prescription != null) {
                prescription.setType(type);
                prescription.setStatus(status);
                prescription.setDidPaymentFail(paymentFailedBox.isChecked());
                // Updates both the view model's own value and the detail live data keyed by this
                // external id, so list and detail holders get the same edited object.
                SingleViewModelProviders.of(this).get(PrescriptionListViewModel.class).setValue(prescription);
                SingleViewModelProviders.of(this).get(PrescriptionListViewModel.class).getDetailLiveData(prescription.getExternalId()).setValue(prescription);

                Intent i = new Intent();
                i.putExtra("prescription", prescription);
                setResult(Activity.RESULT_OK, i);
                finishInstantly();
            } else {
                TrusperUtils.showDebugToast("No data.");
            }
        }
    }

    /**
     * Boxes are appended to buttonLayout in call order, so rows appear in the order createButtons
     * creates them.
     */
    protected CheckBox createCheckbox(CharSequence charSequence) {
        CheckBox btn = new CheckBox(getContext());
        btn.setText(charSequence);
        buttonLayout.addView(btn);
        return btn;
    }

    /**
     * getDeclaredField finds only fields declared on the runtime class itself, not inherited ones.
     * Any failure, such as a missing field or a null object, is printed and yields null.
     */
    protected static Object getFieldValue(String field, Object object) {
        try {
            Class clazz = object.getClass();
            Field field2 = clazz.getDeclaredField(field);
            field2.setAccessible(true);
            return field2.get(object);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The value arrives boxed, here as a Boolean, and set throws if the field's type cannot take
     * it. On failure it shows a toast and returns false; the caller in createButtons ignores the
     * result.
     */
    protected static boolean setFieldValue(String field, Object object, Object value) {
        try {
            Class clazz = object.getClass();
            Field field2 = clazz.getDeclaredField(field);
            field2.setAccessible(true);
            field2.set(object, value);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            TrusperUtils.showDebugToast("Set " + field + " to " + value + " failed.");
        }
        return false;
    }
}
