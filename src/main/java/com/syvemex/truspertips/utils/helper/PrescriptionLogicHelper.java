/*
 * Static helpers that carry out prescription changes from the UI: moving a refill date, canceling
 * a prescription, switching the refill product, changing shipping addresses, and opting in or out
 * of using rewards on refills. The nested popup classes are the dialogs these flows show. Most
 * flows follow the same pattern: check the context with contextValid, show a progress indicator,
 * enqueue a Retrofit call built through ApiFactory, and on success hand control to a popup or to a
 * caller-supplied LoginRunnable. Some flows first store the returned Prescription on that runnable
 * with setObj. Address changes run as a chain that starts from an activity result: the address
 * book, then checkState, then a token check, then changeTeaDocAddressApi.
 */
package com.syvemex.truspertips.utils.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.mp.AddressBookActivity;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.api.result.MarketPlaceHttpResponseResult;
import com.syvemex.truspertips.fragment.rx.dosage.SelectRefillDateFragment;
import com.syvemex.truspertips.model.marketplace.Address;
import com.syvemex.truspertips.model.marketplace.Prescription;
import com.syvemex.truspertips.model.teadoc.TeaDocShippingAddressData;
import com.syvemex.truspertips.model.teadoc.TeaDocVisitData;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.ApiServiceHelper;
import com.syvemex.truspertips.network.api.teashop.FaceRXApiService;
import com.syvemex.truspertips.network.callback.BasicHttpResultResponseCallback;
import com.syvemex.truspertips.storage.TaUserPreference;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.LogUtils;
import com.syvemex.truspertips.utils.LoginRunnable;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.utils.image.TaImageLoader;
import com.syvemex.truspertips.vm.SingleViewModelProviders;
import com.syvemex.truspertips.vm.UpdateListViewModel;
import com.syvemex.truspertips.widget.custom.ActivityResultCallback;
import com.syvemex.truspertips.widget.popupWindows.BasicPopup;
import com.syvemex.truspertips.widget.popupWindows.CancelPrescriptionSucceedPopup;
import com.syvemex.truspertips.widget.popupWindows.ChangeRefillDateConfirmPopup;
import com.syvemex.truspertips.widget.popupWindows.ChangeRefillProductPopup;
import com.syvemex.truspertips.widget.popupWindows.SimpleMessagePopup;
import com.syvemex.truspertips.widget.popupWindows.SimpleMessagePopup2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * A holder for static methods and popup types with no instance state; the private constructor
 * below keeps it from being instantiated.
 */
public class PrescriptionLogicHelper {
    private static final String TAG = "PrescriptionLogicHelper";

    private PrescriptionLogicHelper() {
    }

    /**
     * Returns false for null and for an Activity that is finishing; any other context, including a
     * non-Activity one, counts as valid. The public flows call this first so no popup or progress
     * dialog is built on an activity that is going away.
     */
    public static boolean contextValid(Context context) {
        if (context == null) {
            return false;
        }
        return !(context instanceof Activity) || !((Activity) context).isFinishing();
    }

    /**
     * The confirmation popup is built and wired before the request is sent, and it is shown only
     * after the server answers with a Prescription. Its single OK button dismisses it and then
     * runs runnable. If rx, parentView or newDate is null, nothing happens and no feedback is
     * given.
     */
    public static void changeRefillSchedule(Context context, final View parentView, final Prescription rx, final Date newDate, final LoginRunnable runnable) {
        if (!contextValid(context)) {
            return;
        }
        if (rx == null || parentView == null || newDate == null) {
            return;
        }
        final ChangeRefillDateConfirmPopup changeRefillDatePopup = new ChangeRefillDateConfirmPopup(context);
        changeRefillDatePopup.setRxType(rx.getRxType());
        changeRefillDatePopup.confirmButton.setText("OK");
        changeRefillDatePopup.hideCancelView();
        changeRefillDatePopup.confirmButton.setOnClickListener(v -> {
            changeRefillDatePopup.dismiss();
            if (runnable != null) {
                runnable.run();
            }
        });

        // The request is wrapped in a Runnable, and that Runnable is run straight away at the end
        // of the method, so the call is enqueued as soon as the arguments pass the checks.
        Runnable changeRefillRunnable = () -> {
            if (newDate == null) {
                return;
            }
            TrusperUtils.showEmptyProgress(context);
            HashMap<String, String> map = new HashMap<>();
            // The date is sent as a zero-padded year-month-day string, using the calendar day in
            // the device's default time zone.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            map.put("date", sdf.format(newDate));
            ApiFactory.getTeashopApi(FaceRXApiService.class)
                    .changeRefillDate(rx.getExternalId(), map)
                    .enqueue(new BasicHttpResultResponseCallback(context) {

                @Override
                public void onSucceed(HttpResponseResult result, Object data) {
                    // Only a Prescription payload counts as success here; any other payload ends
                    // silently, although onFinish still dismisses the progress indicator.
                    if (data instanceof Prescription) {
                        if (changeRefillDatePopup != null) {
                            changeRefillDatePopup.showDialog(parentView, newDate);
                        }
                    }
                }

                @Override
                public void onFailed(HttpResponseResult result, Object data) {
                    // The failure dialog appears only when a result object exists; with a null
                    // result the user just sees the progress indicator go away.
                    if (result != null) {
                        LogUtils.d(TAG, String.valueOf(result));
                        TrusperUtils.showApiFailedDialog(context, "Oops, sth wrong.", result);
                    }
                }

                @Override
                public void onFinish(HttpResponseResult result, Object data) {
                    TrusperUtils.dismissProgress();
                }
            });
        };

        changeRefillRunnable.run();
    }

    /**
     * Runs as two steps. The first popup asks the user to confirm. Its main button dismisses it
     * and calls callCancelPrescriptionApi with no reason. Only after the server returns a
     * Prescription is the "order canceled" popup shown, and then runnable is run.
     */
    public static void cancelPrescriptionOrder(Context context, View parentView, Prescription prescription, LoginRunnable runnable) {
        if (!contextValid(context)) {
            return;
        }
        if (prescription == null || parentView == null) {
            return;
        }
        // The result popup is built before the question popup so that the callback r2 can capture
        // it and show it later.
        final SimpleMessagePopup cancelBeforeQuestionnaireResultPopup = new SimpleMessagePopup(context);
        cancelBeforeQuestionnaireResultPopup.setTitle("Your order has been canceled.");
        cancelBeforeQuestionnaireResultPopup.setDescription("We're processing your cancellation, expect to see your refund in the next few days.");
        cancelBeforeQuestionnaireResultPopup.setButtonText("OK");

        SimpleMessagePopup popup = new SimpleMessagePopup(context);
        popup.setTitle("Are you sure you want to cancel your prescription?");
        popup.setDescription("The refund will go back to the original payment method.");
        popup.setButtonText("Yes, I want to cancel");
        popup.setButton2Text("Go back");
        popup.button.setOnClickListener(v -> {
            popup.dismiss();
            // callCancelPrescriptionApi runs r2 only on a Prescription payload and passes that
            // payload in with setObj. r2 does not forward the payload, so the outer runnable runs
            // without it.
            LoginRunnable r2 = new LoginRunnable() {
                @Override
                public void run() {
                    cancelBeforeQuestionnaireResultPopup.show(parentView);
                    if (runnable != null) {
                        runnable.run();
                    }
                }
            };
            callCancelPrescriptionApi(context, parentView, prescription, null, r2);
        });
        popup.show(parentView);
    }

    /**
     * Cancels a prescription by its external id. On success it posts true to three LiveData
     * channels, logs an analytics event, and hands the returned Prescription to runnable through
     * setObj before running it. Failure shows a dialog, and onFinish always dismisses the progress
     * indicator.
     */
    public static void callCancelPrescriptionApi(Context context, View parentView, Prescription prescription, String cancelMessage, LoginRunnable runnable) {
        if (!contextValid(context)) {
            return;
        }
        if (prescription == null || parentView == null) {
            return;
        }

        TrusperUtils.showEmptyProgress(context);

        // The plain cancel call is always created first and is replaced when a reason is present.
        // A Retrofit Call sends nothing until it is enqueued, so the discarded call never reaches
        // the server.
        Call<MarketPlaceHttpResponseResult> call = ApiFactory.getTeashopApi(FaceRXApiService.class)
                .cancelPrescription(prescription.getExternalId());

        // A null or empty cancelMessage keeps the plain endpoint. Otherwise the reason goes in a
        // JSON body shaped like {"reason": cancelMessage}.
        if (!TextUtils.isEmpty(cancelMessage)) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("reason", cancelMessage);
            } catch (JSONException e) {
                // If put throws, the stack trace is printed and the body is built from whatever
                // obj holds at that point.
                e.printStackTrace();
            }
            RequestBody body = ApiServiceHelper.createJsonBody(obj.toString());
            call = ApiFactory.getTeashopApi(FaceRXApiService.class).cancelPrescriptionWithReason(prescription.getExternalId(), body);
        }

        call.enqueue(new BasicHttpResultResponseCallback(context) {
            @Override
            public void onSucceed(HttpResponseResult result, Object data) {
                if (data instanceof Prescription) {
                    Prescription rx = (Prescription) data;

                    // The two per-prescription channels are keyed by the external id of the
                    // Prescription the server returned, not the one passed in. postValue lets
                    // LiveData observers receive the update on the main thread.
                    SingleViewModelProviders.ofViewModel(UpdateListViewModel.class)
                            .monitorTeaDocLiveData(rx.getExternalId()).postValue(true);

                    //需要给页面发通知
                    SingleViewModelProviders.ofViewModel(UpdateListViewModel.class)
                            .monitorCancelPrescriptionLiveData(rx.getExternalId()).postValue(true);

                    // The "eNurseChange" channel is global and not tied to one prescription, so
                    // every observer of that key is told that something changed.
                    SingleViewModelProviders.ofViewModel(UpdateListViewModel.class).getLiveData("eNurseChange").postValue(true);


                    // The event always carries Type, taken from the returned prescription, and
                    // carries reason only when the caller gave one.
                    HashMap<String, Object> eventProperties = new HashMap<>();

                    if (!TextUtils.isEmpty(cancelMessage)) {
                        eventProperties.put("reason", cancelMessage);
                    }

                    eventProperties.put("Type", rx.getRxTypeStr());
                    GlobalAnalytics.getInstance().log("CANCEL_AUTO_REFILL", eventProperties);

                    if (runnable != null) {
                        runnable.setObj(rx);
                        runnable.run();
                    }
                }
            }

            @Override
            public void onFailed(HttpResponseResult result, Object data) {
                TrusperUtils.showApiFailedDialog(context, "Oops, cancel failed. Please try again later.", result);
            }

            @Override
            public void onFinish(HttpResponseResult result, Object data) {
                TrusperUtils.dismissProgress();
            }
        });
    }

    /**
     * Convenience overload that cancels without a reason.
     */
    public static void cancelAutoRefillApi(Context context, View parentView, Prescription rx, LoginRunnable runnable) {
        cancelAutoRefillApi(context, parentView, rx, null, runnable);
    }

    /**
     * After a successful cancel, shows CancelPrescriptionSucceedPopup. The caller's runnable
     * becomes that popup's dismiss listener, so it runs when the user closes the popup, not right
     * after the API call succeeds. The context and null checks happen in
     * callCancelPrescriptionApi.
     */
    public static void cancelAutoRefillApi(Context context, View parentView, Prescription rx, String cancelMessage, LoginRunnable runnable) {
        final CancelPrescriptionSucceedPopup cancelPrescriptionSucceedPopup = new CancelPrescriptionSucceedPopup(context);
        cancelPrescriptionSucceedPopup.setDismissListener(runnable);

        LoginRunnable runnable1 = new LoginRunnable() {
            @Override
            public void run() {
                cancelPrescriptionSucceedPopup.show(parentView);
            }
        };
        callCancelPrescriptionApi(context, parentView, rx, cancelMessage, runnable1);
    }

    /**
     * Single-treatment variant: no success popup, no product names, and a treatment count of 1.
     */
    public static void changeAddress(BasicActivity activity, TeaDocVisitData data, LoginRunnable runnable) {
        changeAllAddress(activity, data, runnable, false, "");
    }

    /**
     * Passes a treatment count of 1, which AddressBookActivity receives as "currentSize".
     */
    public static void changeAllAddress(BasicActivity activity, TeaDocVisitData data, LoginRunnable runnable, boolean showPopup, String productNames) {
        changeAllAddress(activity, data, runnable, showPopup, productNames, 1);
    }

    /**
     * Uses the merged visit ids string as the visit id when it is non-empty; otherwise it falls
     * back to String.valueOf(getI()). It registers a result handler under request code 400 and
     * then launches AddressBookActivity with that same code. When the book returns RESULT_OK with
     * an Address, the state is validated first, a valid token is ensured second, and the address
     * is submitted last.
     */
    public static void changeAllAddress(BasicActivity activity, TeaDocVisitData data, LoginRunnable runnable, boolean showPopup, String productNames, int treatmentSize) {
        if (!contextValid(activity)) {
            return;
        }
        if (data == null) {
            return;
        }
        String visitId = data.getMergedVisitIdsStr();
        if (TextUtils.isEmpty(visitId)) {
            visitId = String.valueOf(data.getI());
        }
        final String refinedVisitId = visitId;

        // The key 400 must match the request code passed to IntentManager.launchIntent at the end
        // of this method; otherwise the handler would never receive the address book's result.
        activity.resultCallbackSparseArray.put(400, (requestCode, resultCode, data1) -> {
            if (resultCode == Activity.RESULT_OK) {
                if (requestCode == 400) {
                    if (data1 != null) {
                        Address address = (Address) data1.getSerializableExtra(Constants.INTENT_ADDRESS);
                        // "all" tells whether the user chose to apply the address to every
                        // treatment. "treatmentTypes" lists the treatment names, and those names
                        // are used only for the success popup when all treatments are updated.
                        boolean applyAll = data1.getBooleanExtra("all", false);
                        List<String> types = (List<String>) data1.getSerializableExtra("treatmentTypes");

                        if (address != null) {
                            LoginRunnable runnable2 = new LoginRunnable() {
                                @Override
                                public void run() {
                                    MuselyHelper.doWithValidHeyDoctorToken(activity, 0, new Runnable() {
                                        @Override
                                        public void run() {
                                            // submitRunnable shows the optional success popup
                                            // first and then calls super.run(), so whatever the
                                            // base LoginRunnable does with the wrapped caller
                                            // runnable happens after the popup appears.
                                            LoginRunnable submitRunnable = new LoginRunnable(runnable) {
                                                @Override
                                                public void run() {
                                                    if (showPopup) {
                                                        UpdateAllAddressesSucceedPopup updateAllAddressesSucceedPopup = new UpdateAllAddressesSucceedPopup(activity);

                                                        setShowGeneralAddress(updateAllAddressesSucceedPopup.infoView, address);
                                                        // When only some treatments changed, productNames is
                                                        // split on the pipe character. For example, "A|B"
                                                        // gives two bullet lines. A single name "A" has size
                                                        // 1, and with only set to true it uses the
                                                        // single-treatment layout that reads "of A".
                                                        updateAllAddressesSucceedPopup.setTypes(applyAll ? types : Arrays.asList(productNames.split("\\|")), !applyAll);
                                                        updateAllAddressesSucceedPopup.show(activity.findViewById(android.R.id.content));
                                                    }
                                                    super.run();
                                                }
                                            };
                                            // applyAll and showPopup decide the "us" query value
                                            // in changeTeaDocAddressApi.
                                            changeTeaDocAddressApi(activity, address, refinedVisitId, submitRunnable, applyAll, showPopup);
                                        }
                                    }, null);
                                }
                            };
                            // The chain after this point runs only if the server accepts the
                            // chosen state for the visit's service category. If not, checkState
                            // shows an error dialog and the address is never submitted.
                            checkState(activity, address.getState(), data.getRxServiceCategory(), runnable2);
                        }
                    }
                }
            }
        });
        // These extras give the address book the visit, tell it whether to offer the apply-to-all
        // choice, and pass the number of treatments involved.
        Intent intent = new Intent(activity, AddressBookActivity.class);
        intent.putExtra("teaVisit", data);
        intent.putExtra("checkAll", showPopup);
        intent.putExtra("currentSize", treatmentSize);
        IntentManager.launchIntent(activity, intent, activity, 400);
    }

    /**
     * Builds a three-line string: full name; street, with ", street2" added only when street2 is
     * non-empty; then "city, state zip". For example, street "1 Main St" with street2 "Apt 2"
     * gives "1 Main St, Apt 2". A null view or a null address leaves the view unchanged.
     */
    public static void setShowGeneralAddress(TextView textView, Address address) {
        if (textView == null) {
            return;
        }
        if (address == null) {
            return;
        }
        TrusperUtils.setTextViewHtml(textView, String.format("%s\n%s%s\n%s, %s %s",
                address.getFullName(),
                address.getStreet(), !TextUtils.isEmpty(address.getStreet2()) ? ", " + address.getStreet2() : "",
                address.getCity(), address.getState(), address.getZipcode()));
    }

    /**
     * Sends "sc" (the rx code for serviceCategory) and "s" (the state) to the doctor address info
     * endpoint. Any success runs runnable without looking at the payload. An empty state returns
     * before any request, so runnable never runs and no message is shown.
     */
    public static void checkState(Context context, String state, String serviceCategory, LoginRunnable runnable) {
        if (!contextValid(context)) {
            return;
        }

        if (TextUtils.isEmpty(state)) {
            return;
        }
        // No onFinish is overridden here, so on success the progress indicator stays up for the
        // next step of the chain. Only the failure path dismisses it in this method.
        TrusperUtils.showEmptyProgress(context);
        Map<String, String> map = new HashMap<>();
        map.put("sc", MuselyHelper.getRxCode(serviceCategory));
        map.put("s", state);
        ApiFactory.getTeaDoctorApi().getDoctorAddressInfo(map).enqueue(new BasicHttpResultResponseCallback(context) {
            @Override
            public void onSucceed(HttpResponseResult result, Object data) {
                if (runnable != null) {
                    runnable.run();
                }
            }

            @Override
            public void onFailed(HttpResponseResult result, Object data) {
                super.onFailed(result, data);
                TrusperUtils.dismissProgress();

                String defaultMsg = "Invalid state";
                if (result != null) {
                    // 400 keeps the "Invalid state" text, 403 shows the no-service message, and
                    // any other code shows the connection message. A null result also keeps
                    // "Invalid state".
                    switch (result.resultCode) {
                        case 400:
                            break;
                        case 403:
                            defaultMsg = "We currently do not provide service in the state you have selected, please contact support@mail.example for more details.";
                            break;
                        default:
                            defaultMsg = "Can't connect to the server. Please check the internet connection";
                            break;
                    }
                }
                TrusperUtils.showApiFailedDialog(context, defaultMsg, result);
            }
        });
    }

    /**
     * Converts the Address into TeaDocShippingAddressData and posts its JSON for the visit id. If
     * the address, the visit id, the converted data or the JSON is missing, it returns silently
     * and the runnable is never run.
     */
    public static void changeTeaDocAddressApi(Context context, Address address, String visitId, LoginRunnable runnable, boolean applyAll, boolean showPopup) {
        if (!contextValid(context)) {
            return;
        }
        if (address == null || TextUtils.isEmpty(visitId)) {
            return;
        }

        TeaDocShippingAddressData shippingAddressData = TeaDocShippingAddressData.fromAddress(address);
        if (shippingAddressData == null) {
            return;
        }

        JSONObject object = shippingAddressData.toJSONObject(true);
        if (object == null) {
            return;
        }

        RequestBody body = ApiServiceHelper.createJsonBody(object.toString());
        HashMap<String, String> map = new HashMap<>();
        // applyAll takes precedence and sends "u". showPopup alone sends "sc". With both false, no
        // "us" parameter is sent.
        if (applyAll) {
            map.put("us", "u");
        } else if (showPopup) {
            map.put("us", "sc");
        }
        ApiFactory.getTeaDoctorApi().submitAllShippingAddress(visitId, map, body).enqueue(new BasicHttpResultResponseCallback(context) {
            @Override
            public void onSucceed(HttpResponseResult result, Object data) {
                // The payload type only changes the log line; runnable runs on every success.
                if (data instanceof TeaDocShippingAddressData) {
                    LogUtils.d(TAG, "submitShippingAddress succeed.");
                }
                if (runnable != null) {
                    runnable.run();
                }
            }

            @Override
            public void onFailed(HttpResponseResult result, Object data) {
                // On failure the runnable is not run, and the user sees only a debug toast.
                // Progress is dismissed here because this callback has no onFinish.
                LogUtils.d(TAG, "submitShippingAddress failed: " + result);
                TrusperUtils.showDebugToast("Update failed.");
                TrusperUtils.dismissProgress();
            }
        });
    }

    /**
     * Switches the refill to targetSku. If firstTime is true, a confirmation popup is shown and
     * the API is called only from that popup's done action. Otherwise the API is called at once,
     * and a success popup is shown after the server returns a Prescription. In that case the
     * caller's runnable runs when the success popup is dismissed. Null rx or parentView, or an
     * empty targetSku, makes the method do nothing.
     */
    public static void customRefillRxProduct(Context context, View parentView, Prescription rx, String targetSku, boolean firstTime, LoginRunnable runnable) {
        if (!contextValid(context)) {
            return;
        }
        if (rx == null || parentView == null) {
            return;
        }

        if (TextUtils.isEmpty(targetSku)) {
            return;
        }
        // r2 wraps the caller's runnable through the LoginRunnable constructor, so the confirm
        // path hands it on instead of running it directly.
        LoginRunnable r2 = new LoginRunnable(runnable);

        if (firstTime) {
            ChangeRefillProductPopup popup = new ChangeRefillProductPopup(context);
            popup.setDoneRunnable(() -> {
                callRefillRxProductApi(context, parentView, rx, targetSku, r2);
            });

            popup.showConfirmDialog(parentView, rx);
            return;
        }

        RefillOptionChangedSucceedPopup cancelPrescriptionSucceedPopup = new RefillOptionChangedSucceedPopup(context);
        cancelPrescriptionSucceedPopup.descView.setTextSize(16);

        // The description is HTML: "<br/>" breaks lines, and the product name, read from the
        // "name" entry in the runnable's extra bundle, is shown large and bold when it exists.
        String desc = "You changed your refill to:<br/>";

        if (runnable != null) {
            Bundle bundle = runnable.getExtra();
            if (bundle != null) {
                String name = bundle.getString("name");
                if (!TextUtils.isEmpty(name)) {
                    desc += String.format("<big><b>%s</b></big>", name);
                }
            }
        }

        if (rx != null) {
            // nextDate is epoch milliseconds; DateFormat.format accepts a Number as milliseconds.
            // The date comes from the rx passed in, so it reflects the prescription as it was
            // before the change. A value of 0 or less leaves the date line out.
            long nextDate = rx.getNextPlannedDate();
            if (nextDate > 0) {
                desc += String.format("<br/>Next refill date: <b>%s</b>", new SimpleDateFormat("MM/dd/yyyy").format(nextDate));
            }
        }
        cancelPrescriptionSucceedPopup.setDescription(Html.fromHtml(desc));
        cancelPrescriptionSucceedPopup.setButton(1, "OK", null, true);
        // RefillOptionChangedSucceedPopup runs this from its overridden dismiss, so the caller is
        // notified however the popup gets closed.
        cancelPrescriptionSucceedPopup.setDoneRunnable(runnable);
        LoginRunnable r = new LoginRunnable() {
            @Override
            public void run() {
                cancelPrescriptionSucceedPopup.show(parentView);
            }
        };
        callRefillRxProductApi(context, parentView, rx, targetSku, r);
    }

    /**
     * Performs no context or null checks, so rx must be non-null. On a Prescription payload it
     * stores the returned prescription on runnable with setObj and then runs it. onFinish
     * dismisses the progress indicator in every case.
     */
    public static void callRefillRxProductApi(Context context, View parentView, Prescription rx, String targetSkuId, LoginRunnable runnable) {
        TrusperUtils.showEmptyProgress(context);

        HashMap<String, String> map = new HashMap<>();
        map.put("skuId", targetSkuId);
        ApiFactory.getTeashopApi(FaceRXApiService.class).refillProductOnly(rx.getExternalId(), map)
                .enqueue(new BasicHttpResultResponseCallback(context) {

            @Override
            public void onSucceed(HttpResponseResult result, Object data) {
                if (data instanceof Prescription) {
                    // This local rx is the server's updated prescription and shadows the method
                    // parameter.
                    Prescription rx = (Prescription) data;

                    if (runnable != null) {
                        runnable.setObj(rx);
                        runnable.run();
                    }
                }
            }

            @Override
            public void onFailed(HttpResponseResult result, Object data) {
                TrusperUtils.showApiFailedDialog(context, "Oops, change failed.", result);
            }

            @Override
            public void onFinish(HttpResponseResult result, Object data) {
                TrusperUtils.dismissProgress();
            }
        });
    }

    /**
     * Registers callback under the request code before launching SelectRefillDateFragment, so the
     * result has a handler waiting when it comes back. isPopup chooses between the popup and the
     * full-screen launcher. A request code of 0 or less becomes 100; for example, -1 or 0 both use
     * 100.
     */
    public static void selectANewDate(BasicActivity activity, ActivityResultCallback callback, Bundle bundle, int requestCode, boolean isPopup) {
        if (activity == null) {
            return;
        }
        if (callback == null) {
            return;
        }
        if (requestCode <= 0) {
            requestCode = 100;
        }

        activity.addOnActivityResultCallback(requestCode, callback);
        if (isPopup) {
            IntentManager.CommonFragment.launchPopupFragmentIntent(activity, SelectRefillDateFragment.class, bundle, requestCode);
        } else {
            IntentManager.CommonFragment.launchFragmentIntent(activity, SelectRefillDateFragment.class, bundle, requestCode);
        }
    }

    /**
     * Sends autoLoad equal to isChecked for the stored doctor-side user id, and returns early when
     * that id is 0 or less. On success, opting in loads the latest prescriptions and lists them in
     * a popup, while opting out shows a confirmation message. On failure the switch is flipped
     * back.
     */
    public static void setOptInOut(Activity context, boolean isChecked, CompoundButton buttonView) {
        if (!contextValid(context)) {
            return;
        }
        long id = TaUserPreference.getInstance(context).getTeaDoctorUserId();
        if (id <= 0) {
            return;
        }

        TrusperUtils.showEmptyProgress(context);

        HashMap<String, Object> objectHashMap = new HashMap<>();
        objectHashMap.put("autoLoad", isChecked);
        // Popups are anchored to the switch when one is given; otherwise they use the activity's
        // content root.
        View parentView = buttonView != null ? buttonView : context.findViewById(android.R.id.content);

        ApiFactory.getTeashopApi(FaceRXApiService.class).updateAutoLoadCoin(String.valueOf(id), objectHashMap)
                .enqueue(new BasicHttpResultResponseCallback(context) {
            @Override
            public void onSucceed(HttpResponseResult result, Object data) {
                TrusperUtils.showToast("Update succeed.");
                if (isChecked) {
                    // Progress is shown again while the prescription list loads; this branch does
                    // not dismiss it itself.
                    TrusperUtils.showEmptyProgress(context, true);
                    MuselyHelper.getLatestPrescriptionsPerProduct(context, new LoginRunnable() {
                        @Override
                        public void run() {
                            super.run();
                            // If obj does not hold a List, no popup appears. The filter keeps only
                            // prescriptions that are both active and of the recurrence type. The
                            // popup is shown even when nothing passes the filter; in that case
                            // setPrescriptions returns early and the popup keeps its layout text.
                            if (obj instanceof List) {
                                List<Prescription> list = (List<Prescription>) obj;
                                List<Prescription> targetList = new ArrayList<>();
                                if (!list.isEmpty()) {
                                    for (Prescription rx : list) {
                                        if (rx.isActive() && rx.isRecurrenceType())
                                            targetList.add(rx);
                                    }
                                }
                                UseRewardsOnRefillsSucceedPopup popup = new UseRewardsOnRefillsSucceedPopup(context);
                                popup.setPrescriptions(targetList);
                                popup.show(parentView);
                            }
                        }
                    });
                } else {
                    TrusperUtils.dismissProgress();
                    SimpleMessagePopup2 simpleMessagePopup2 = new SimpleMessagePopup2(context);
                    simpleMessagePopup2.setTitle("You’re No Longer Using\nRewards on Refills");
                    simpleMessagePopup2.setDescription("You’ve successfully opted out of using Rewards on all future refills.");
                    simpleMessagePopup2.setDescriptionLeftGravity();

                    simpleMessagePopup2.button.setVisibility(View.GONE);
                    simpleMessagePopup2.show(parentView);
                }
            }

            @Override
            public void onFailed(HttpResponseResult result, Object data) {
                super.onFailed(result, data);
                TrusperUtils.showApiFailedDialog(context, "Failed, please try again later", result);
                if (buttonView != null) {
                    // setChecked notifies the button's change listener when the state changes, so
                    // any listener that calls this method must be able to handle this revert.
                    buttonView.setChecked(!isChecked);
                }
                TrusperUtils.dismissProgress();
            }

            // Left empty because each branch above dismisses or re-shows the progress indicator
            // itself.
            @Override
            public void onFinish(HttpResponseResult result, Object data) {
            }
        });
    }


    /**
     * A popup that warns when a new fill date falls soon after the last refill. Yes runs runnable
     * and then dismisses; No only dismisses. setRefillDate writes to the views found in
     * initWidget, and shouldShow uses the dates it stores together with limitDays.
     */
    public static class DosageChangeCheckLastOrderDatePopup extends BasicPopup {

        public DosageChangeCheckLastOrderDatePopup(Context context) {
            super(context, true);
        }

        @Override
        protected void initWidget() {
            super.initWidget();
            inflateContentView(R.layout.popupwindows_dosage_change_check_last_order_layout);

            titleView = (TextView) findViewById(R.id.title);
            lastRefillView = (TextView) findViewById(R.id.last_refill);
            askView = (TextView) findViewById(R.id.ask);
            infoView = (TextView) findViewById(R.id.info);

            yesButton = (TextView) findViewById(R.id.yes);
            yesButton.setOnClickListener(v -> {
                if (runnable != null) {
                    runnable.run();
                }
                dismiss();
            });

            noButton = (TextView) findViewById(R.id.no);
            noButton.getPaint().setUnderlineText(true);
            noButton.setOnClickListener(v -> {
                dismiss();
            });
        }

        public TextView titleView;

        @Deprecated
        public TextView lastRefillView;
        public TextView askView;
        public TextView infoView;
        public TextView yesButton;
        public TextView noButton;

        public Runnable runnable;

        public DosageChangeCheckLastOrderDatePopup setRunnable(Runnable runnable) {
            this.runnable = runnable;
            return this;
        }

        protected long lastRefillDate;
        protected long currentDate;
        protected boolean switchMode;
        /**
         * The number of whole days under which the warning applies. Switch mode lowers it to 25,
         * and setSwitchMode(false) does not put it back to 30.
         */
        protected int limitDays = 30;

        public void setSwitchMode(boolean switchMode) {
            this.switchMode = switchMode;
            if (switchMode) {
                this.limitDays = 25;
            }
        }

        /**
         * A currentDate of 0 or less is replaced with the current time before the question text is
         * formatted. The title measures the time from the last refill to now, not to currentDate.
         * For example, a refill 3 days ago gives "Order placed 3 days ago". One whole day gives "1
         * day ago". Zero whole days gives "today" only when the refill fell after today's
         * midnight; a refill 10 hours ago, before midnight, reads "1 day ago". A last refill in
         * the future leaves the title unchanged.
         */
        public void setRefillDate(long lastRefillDate, long currentDate) {
            this.lastRefillDate = lastRefillDate;
            this.currentDate = currentDate;

            if (currentDate <= 0) {
                this.currentDate = System.currentTimeMillis();
            }
            this.askView.setText(Html.fromHtml(String.format("Are you sure you want to place your next fill order on <b>%s</b>?", new SimpleDateFormat("MM/dd/yyyy").format(this.currentDate))));

            if (lastRefillDate > 0) {
                long diff = Calendar.getInstance().getTimeInMillis() - lastRefillDate;
                if (diff > 0) {
                    int days = diffDays(diff);
                    if (days >= 0) {
                        String day;
                        if (days > 1) {
                            day = days + " days ago";
                        } else {
                            boolean today = isToday(lastRefillDate);
                            day = today ? "today" : "1 day ago";
                        }
                        this.titleView.setText("Order placed " + day);
                    }
                }
            } else {
                this.lastRefillView.setVisibility(View.GONE);
            }
        }

        /**
         * Counts whole days in the absolute difference, rounding down. For example, 47 hours gives
         * 1, and minus 50 hours gives 2.
         */
        public int diffDays(long diff) {
            return (int) (Math.abs(diff) / (1000 * 3600 * 24));
        }

        /**
         * True only when time lies between the start of the current day and now; any future time
         * returns false.
         */
        public boolean isToday(long time) {
            Calendar calendar = Calendar.getInstance();
            if (time <= calendar.getTimeInMillis()) {
                // Calendar.HOUR_OF_DAY is the 24-hour field, so clearing it sets the cut-off to
                // midnight at the start of the current day.
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);

                if (time >= calendar.getTimeInMillis()) {
                    return true;
                }
            }
            return false;
        }

        /**
         * True only when both dates are set, currentDate is not earlier than lastRefillDate, and
         * the gap is fewer than limitDays whole days. With the default 30, a gap of 29.9 days
         * counts as 29 and shows the warning, while exactly 30 days does not. In switch mode the
         * cut-off is 25.
         */
        public boolean shouldShow() {
            if (lastRefillDate <= 0) {
                return false;
            }
            if (currentDate <= 0) {
                return false;
            }
            if (currentDate < lastRefillDate) {
                return false;
            }
            int diffDays = diffDays(currentDate - lastRefillDate);

            if (diffDays >= limitDays) {
                return false;
            }
            return true;
        }
    }

    /**
     * Shows the chosen address in the title and exposes the two buttons. No click listeners are
     * set here, so the caller must attach them.
     */
    public static class AskUpdateAllAddressesPopup extends BasicPopup {
        public AskUpdateAllAddressesPopup(Context context) {
            super(context, true);
        }

        @Override
        protected void initWidget() {
            super.initWidget();
            inflateContentView(R.layout.popupwindows_ask_update_all_addresses_layout);

            titleView = (TextView) findViewById(R.id.title);

            allButton = (TextView) findViewById(R.id.all_button);
            onlyThisButton = (TextView) findViewById(R.id.only_this_button);
            onlyThisButton.getPaint().setUnderlineText(true);
        }

        public TextView titleView;

        public TextView allButton;
        public TextView onlyThisButton;

        public void setAddress(Address address) {
            setShowGeneralAddress(titleView, address);
        }

        /**
         * Only a count above 1 switches the label to the plural wording; 0 or 1 keeps the layout's
         * own text.
         */
        public void setCurrentSize(int currentSize) {
            if (currentSize > 1) {
                onlyThisButton.setText("No, Only These Treatments");
            }
        }
    }

    /**
     * A result popup for adding or editing an address. No dismisses it, and Yes gets no listener
     * here, so the caller must attach one. setAskMode decides whether it asks a follow-up question
     * or just reports success.
     */
    public static class AddEditAddressSucceedPopup extends BasicPopup {
        public AddEditAddressSucceedPopup(Context context) {
            super(context, true);
        }

        @Override
        protected void initWidget() {
            super.initWidget();
            inflateContentView(R.layout.popupwindows_add_edit_address_succeed_layout);

            iconView = (ImageView) findViewById(R.id.icon);
            titleView = (TextView) findViewById(R.id.title);
            askView = (TextView) findViewById(R.id.ask);
            infoView = (TextView) findViewById(R.id.info);

            yesButton = (TextView) findViewById(R.id.yes);

            noButton = (TextView) findViewById(R.id.no);
            noButton.getPaint().setUnderlineText(true);
            noButton.setOnClickListener(v -> {
                dismiss();
            });
        }

        public ImageView iconView;
        public TextView titleView;
        public TextView askView;
        public TextView infoView;

        public TextView yesButton;
        public TextView noButton;

        public void setTitle(String title) {
            titleView.setText(title);
        }

        public void setAddress(Address address) {
            setShowGeneralAddress(infoView, address);
        }

        public boolean askMode;

        /**
         * In ask mode the question and the Yes/No pair are shown and the icon is hidden. Otherwise
         * the question and No are hidden, Yes reads Close, and the icon is shown.
         */
        public void setAskMode(boolean askMode) {
            this.askMode = askMode;

            if (askMode) {
                this.askView.setVisibility(View.VISIBLE);
                this.yesButton.setText("Yes");
                this.noButton.setVisibility(View.VISIBLE);
                this.iconView.setVisibility(View.GONE);
            } else {
                this.askView.setVisibility(View.GONE);
                this.yesButton.setText("Close");
                this.noButton.setVisibility(View.GONE);

                this.iconView.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * The description stays empty until setName is called. The first button runs yesRunnable, if
     * one is set, and the second button only carries the "Go back" text with no action.
     */
    public static class CancelRosaceaConfirmPopup extends SimpleMessagePopup2 {
        private Runnable yesRunnable;

        public CancelRosaceaConfirmPopup(Context context) {
            super(context);
            setTitle("Cancel Confirmation");
            descView.setText("");

            setButton(1, "Continue With Cancellation", (v) -> {
                if (yesRunnable != null) {
                    yesRunnable.run();
                }
            }, true);
            setButton(2, "Go back", null, true);
        }

        public void setYesRunnable(Runnable yesRunnable) {
            this.yesRunnable = yesRunnable;
        }

        public void setName(String name) {
            // The name is inserted as given; a null name would print as "null".
            descView.setText(String.format("By canceling all future refills for %s, you are also canceling future refills of The Rosacea Pill.", name));
        }
    }

    /**
     * The overridden dismiss runs doneRunnable after the popup is closed, on every dismiss call,
     * no matter which control caused it.
     */
    public static class RefillOptionChangedSucceedPopup extends SimpleMessagePopup2 {
        public RefillOptionChangedSucceedPopup(Context context) {
            super(context);
            setTitle("Refill Option updated!");

            setIconView(R.drawable.feed_selected);
            hideCancelView();
        }

        private Runnable doneRunnable;

        public void setDoneRunnable(Runnable doneRunnable) {
            this.doneRunnable = doneRunnable;
        }

        @Override
        public void dismiss() {
            super.dismiss();

            if (doneRunnable != null) {
                doneRunnable.run();
            }
        }
    }

    /**
     * Holds two alternative layouts, one for a single treatment and one for a list. showOnlyLayout
     * keeps exactly one of them visible, and infoView shows the address.
     */
    public static class UpdateAllAddressesSucceedPopup extends BasicPopup {
        public UpdateAllAddressesSucceedPopup(Context context) {
            super(context, true);
        }

        @Override
        protected void initWidget() {
            super.initWidget();
            inflateContentView(R.layout.popupwindows_update_all_addresses_succeed_layout);

            allLayout = findViewById(R.id.all);
            allTypesView = (TextView) findViewById(R.id.all_types);

            onlyLayout = findViewById(R.id.only);
            onlyTypeView = (TextView) findViewById(R.id.only_type);

            closeButton = (TextView) findViewById(R.id.close);

            infoView = (TextView) findViewById(R.id.info);

            hideCancelView();
            closeButton.setOnClickListener(v -> {
                dismiss();
            });
        }

        public View allLayout;
        public TextView allTypesView;

        public View onlyLayout;
        public TextView onlyTypeView;

        public TextView infoView;

        public TextView closeButton;

        public void setInfo(String info) {
            TrusperUtils.setTextViewHtml(infoView, info);
        }

        /**
         * Once set to a non-empty value it is kept, so later setTypes calls in single mode reuse
         * the first type name.
         */
        protected String onlyType = "";

        /**
         * A null or empty list changes nothing. With only set and exactly one type, it shows the
         * single-treatment text; an empty type name drops the "of" part. Otherwise each type
         * becomes a "· type" line; for example, ["A","B"] gives "· A\n· B\n".
         */
        public void setTypes(List<String> types, boolean only) {
            if (types != null && !types.isEmpty()) {
                String text = "";
                if (only && types.size() == 1) {
                    if (TextUtils.isEmpty(onlyType)) {
                        onlyType = types.get(0);
                    }
                    onlyTypeView.setText(String.format("All future refills %s will be charged to:", !TextUtils.isEmpty(onlyType) ? "of " + onlyType : ""));
                    showOnlyLayout(true);
                } else {
                    for (String type : types) {
                        text += String.format("\u00b7 %s\n", type);
                    }
                    allTypesView.setText(text);
                    showOnlyLayout(false);
                }
            }
        }

        public void showOnlyLayout(boolean show) {
            this.onlyLayout.setVisibility(show ? View.VISIBLE : View.GONE);
            this.allLayout.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * A popup listing the treatments that will use rewards automatically; rows are added by
     * setPrescriptions.
     */
    public static class UseRewardsOnRefillsSucceedPopup extends BasicPopup {

        public UseRewardsOnRefillsSucceedPopup(Context context) {
            super(context, true);
        }

        @Override
        protected void initWidget() {
            super.initWidget();
            inflateContentView(R.layout.popupwindows_use_rewards_on_refills_layout);

            titleView = (TextView) findViewById(R.id.title);
            descView = (TextView) findViewById(R.id.desc);

            itemsLayout = (LinearLayout) findViewById(R.id.items_layout);
        }

        public TextView titleView, descView;
        public LinearLayout itemsLayout;

        /**
         * Appends one full-width row per prescription and makes the list visible. A null or empty
         * list leaves both the description and the list as the layout defines them. Calling it
         * twice appends the rows again.
         */
        public void setPrescriptions(List<Prescription> prescriptions) {
            if (prescriptions == null) {
                return;
            }
            if (prescriptions.isEmpty()) {
                return;
            }
            descView.setText("You’ve opted in to use Rewards automatically on all future refills of the following treatments.");
            for (Prescription rx : prescriptions) {
                ItemViewHolder itemViewHolder = new ItemViewHolder(context);
                itemViewHolder.setData(rx);

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                itemViewHolder.itemView.setLayoutParams(layoutParams);

                itemsLayout.addView(itemViewHolder.itemView);
            }
            itemsLayout.setVisibility(View.VISIBLE);
        }

        /**
         * One row of the list: the product name, the image loaded through TaImageLoader, and the
         * next fill date.
         */
        public static class ItemViewHolder extends BasicViewHolder<Prescription> {
            public ItemViewHolder(Context context) {
                super(context, R.layout.popupwindows_use_rewards_on_refills_item_layout);
            }

            @Override
            public void initView(View view) {
                imageView = (ImageView) findViewById(R.id.image);
                nameView = (TextView) findViewById(R.id.name);
                nextFillView = (TextView) findViewById(R.id.next_fill);
            }

            public ImageView imageView;
            public TextView nameView, nextFillView;

            @Override
            public void setData(Prescription data) {
                super.setData(data);
                if (data == null) {
                    return;
                }
                nameView.setText(data.getProductName());

                TaImageLoader.load2(getContext(), data.getProductImgUrl(), imageView);

                long nextDate = data.getNextPlannedDate();
                // A next planned date of 0 or less leaves the next-fill view with whatever text it
                // already has.
                if (nextDate > 0) {
                    TrusperUtils.setTextViewHtml(nextFillView, String.format("Next fill: %s", new SimpleDateFormat("MM/dd/yyyy").format(new Date(nextDate))));
                }
            }
        }
    }

}
