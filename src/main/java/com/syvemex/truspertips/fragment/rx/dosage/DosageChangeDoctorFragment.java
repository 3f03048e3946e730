/*
 * Shows the doctor who prescribed a visit and that visit's consultation period, as one step of a
 * dosage-change request. The visit comes from the "teaVisit" argument or, if that is absent, from
 * the visit API by id; a view-model signal can also trigger a fresh fetch. Each time a visit
 * arrives, updateVisit fills in the doctor card, the expiry line and the popup's fee text, and
 * publishes the visit to a list view model. Messaging opens the chat only while the visit allows
 * it and otherwise offers to extend the period. The bottom button moves on to the service options
 * screen.
 */
package com.syvemex.truspertips.fragment.rx.dosage;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.debug.DebugTools;
import com.syvemex.truspertips.fragment.enurse.ConsultationExtensionFragment;
import com.syvemex.truspertips.model.marketplace.Prescription;
import com.syvemex.truspertips.model.marketplace.Sku;
import com.syvemex.truspertips.model.teadoc.TeaDocDoctorInfoData;
import com.syvemex.truspertips.model.teadoc.TeaDocUserData;
import com.syvemex.truspertips.model.teadoc.TeaDocVisitData;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.callback.BasicHeyDoctorHttpResultResponseCallback;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.utils.image.TaImageLoader;
import com.syvemex.truspertips.vm.SingleViewModelProviders;
import com.syvemex.truspertips.vm.TeaDocVisitListViewModel;
import com.syvemex.truspertips.vm.UpdateListViewModel;
import com.syvemex.truspertips.widget.popupWindows.SimpleMessagePopup;
import com.syvemex.truspertips.widget.popupWindows.SimplePopupWindow;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class DosageChangeDoctorFragment extends BasicFragment {
    /**
     * Visit id used for the fetch, the chat, the extension screen and both view-model keys. It is
     * read from "visitId" in onCreateView, or else from the loaded visit.
     */
    protected String extId;

    protected ScrollView scrollView;
    protected TextView bottomButton;

    protected View doctorContainer;
    protected View doctorInfoBox;
    protected ImageView doctorAvatar;
    protected TextView doctorNameView;
    protected TextView doctorDomainView;
    protected TextView consultationPeriodView;
    protected ImageView consultationPeriodIcon;
    protected TextView messageDoctorButton;

    /**
     * Current visit; stays null until it is passed in or fetched, and every click handler here
     * ignores taps while it is null.
     */
    protected TeaDocVisitData teaVisit;

    @Deprecated
    protected SimpleMessagePopup consultationPeriodExpiredPopup;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Analytics logs step "Doctor" of REQUEST_PRESCRIPTION_CHANGE each time the view is
        // created.
        rootView = inflater.inflate(R.layout.fragment_dosage_change_doctor, container, false);
        Bundle arguments = getArguments();
        if (arguments != null) {
            extId = arguments.getString("visitId");
            teaVisit = (TeaDocVisitData) arguments.getSerializable("teaVisit");
        }
        // With no "visitId" argument, the id falls back to the passed visit's getI(). If neither
        // argument is present, extId stays null.
        if (TextUtils.isEmpty(extId)) {
            if (teaVisit != null) {
                extId = String.valueOf(teaVisit.getI());
            }
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("Step", "Doctor");
        GlobalAnalytics.getInstance().log("REQUEST_PRESCRIPTION_CHANGE", map);
        return rootView;
    }

    @Override
    protected void initView() {
        scrollView = findViewById(R.id.scroll);
        bottomButton = findViewById(R.id.bottom_button);
        doctorContainer = findViewById(R.id.doctor_container);
        doctorInfoBox = findViewById(R.id.doctor_info_box);
        doctorAvatar = findViewById(R.id.doctor_avatar);
        doctorNameView = findViewById(R.id.doctor_name);
        doctorDomainView = findViewById(R.id.doctor_domain);
        consultationPeriodView = findViewById(R.id.consultation_period);
        consultationPeriodIcon = findViewById(R.id.consultation_period_icon);
        messageDoctorButton = findViewById(R.id.message_doctor);

        // Cancel gets no click listener here. Only the primary button is wired below.
        consultationPeriodExpiredPopup = new SimpleMessagePopup(getContext());
        consultationPeriodExpiredPopup.setTitle("Consultation Period Expired");
        consultationPeriodExpiredPopup.titleView.setTextColor(Color.BLACK);
        consultationPeriodExpiredPopup.setDescription(Html.fromHtml("To message your doctor, extend your 60-Day consultation Period for <b>$10*.</b><br/><br/><small>*It is separate from the $10 Prescription Change fee.</small>"));
        consultationPeriodExpiredPopup.descView.setGravity(Gravity.LEFT);
        consultationPeriodExpiredPopup.setButtonText("Continue");
        consultationPeriodExpiredPopup.setButton2Text("Cancel");
        consultationPeriodExpiredPopup.button2.setBackground(null);
        consultationPeriodExpiredPopup.button2.getPaint().setUnderlineText(true);

        // Continue opens the extension screen, tagged "Dosage Change", only when a visit id is
        // known. The popup is dismissed in either case.
        consultationPeriodExpiredPopup.button.setOnClickListener((e) -> {
            if (!TextUtils.isEmpty(extId)) {
                Bundle bundle = new Bundle();
                bundle.putString("visitId", extId);
                bundle.putString("from", "Dosage Change");
                IntentManager.CommonFragment.launchFragmentIntent(getContext(), ConsultationExtensionFragment.class, bundle, 0);
            }
            consultationPeriodExpiredPopup.dismiss();
        });
    }

    @Override
    protected void initData() {
        setTitle(getContext().getResources().getText(R.string.request_dosage_change));
        // A passed visit is shown at once with no network call. Otherwise a progress indicator
        // covers the fetch and is cleared in the callback's onFinish.
        if (teaVisit == null) {
            TrusperUtils.showEmptyProgress(getContext());
            getTeaDocVisitDetail();
        } else {
            updateVisit();
        }
        // Observed with this fragment as owner and keyed by extId. A true value refetches the
        // visit, while null or false is ignored.
        SingleViewModelProviders.ofViewModel(UpdateListViewModel.class).monitorTeaDocLiveData(extId).observe(this, (e) -> {
            if (e != null && e) {
                getTeaDocVisitDetail();
            }
        });
    }

    @Override
    protected void setEvent() {
        // Debug hook on the doctor name that shows the extension popup whatever state the
        // consultation period is in.
        DebugTools.setViewDebug(doctorNameView, (e) -> {
            if (consultationPeriodExpiredPopup != null) {
                consultationPeriodExpiredPopup.show(e);
            }
        }, "Show extend popup");

        bottomButton.setOnClickListener((e) -> {
            if (teaVisit == null) return;
            // Forwards this screen's own arguments unchanged, so the next screen gets the same
            // visit id, visit and prescription.
            IntentManager.CommonFragment.launchFragmentIntent(getContext(), DosageChangeServiceOptionsFragment.class, getArguments(), 0);
        });

        consultationPeriodIcon.setOnClickListener((e) -> {
            SimplePopupWindow popupWindow = new SimplePopupWindow(getContext());
            popupWindow.setAboveMode(false);
            popupWindow.setMarginOffset(TrusperUtils.dip2px(getContext(), 30));
            // Tooltip width is the screen width less 60dp, so it does not span the full screen.
            popupWindow.setPopupWidth(getContext().getResources().getDisplayMetrics().widthPixels - TrusperUtils.dip2px(getContext(), 60));
            popupWindow.getContentTextView().setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            popupWindow.setContentText("Once the consultation period expires, you will need to extend it in order to consult with your prescribing doctor again.");
            popupWindow.showPopupAtLocation(e, 0, -5);
        });

        messageDoctorButton.setOnClickListener((e) -> {
            if (teaVisit == null) return;
            // canChat() alone decides between opening the chat and offering an extension. The
            // expiry date shown on screen is not checked here.
            if (teaVisit.canChat()) {
                messageDoctor();
            } else {
                if (consultationPeriodExpiredPopup != null) {
                    consultationPeriodExpiredPopup.show(e);
                }
            }
        });
    }

    /**
     * Opens the doctor chat for this visit with source "Prescription". Does nothing when no visit
     * id is known.
     */
    protected void messageDoctor() {
        if (!TextUtils.isEmpty(extId)) {
            Bundle bundle = new Bundle();
            bundle.putString("visitId", extId);
            IntentManager.Page.chatWithDoctorDetail(getContext(), bundle, 0, getContext(), "Prescription");
        }
    }

    protected void getTeaDocVisitDetail() {
        // The retry action handed to the callback calls this method again, so a retry repeats the
        // same request for the same extId.
        ApiFactory.getTeaDoctorApi().getVisit(extId).enqueue(new BasicHeyDoctorHttpResultResponseCallback((BasicActivity) getActivity(), () -> getTeaDocVisitDetail()) {
            @Override
            public void onSucceed(HttpResponseResult httpResponseResult, Object data) {
                if (data instanceof TeaDocVisitData) {
                    // The visit is stored even if the fragment has lost its context. Only the view
                    // update is skipped, so a later updateVisit call still finds it.
                    teaVisit = (TeaDocVisitData) data;
                    if (DosageChangeDoctorFragment.this.isContextValid()) {
                        updateVisit();
                    }
                }
            }

            @Override
            public void onFailed(HttpResponseResult httpResponseResult, Object data) {
                // HTTP 401 shows the login popup: a successful login fetches again, and the other
                // action closes this screen at once. Other failures are only reported through
                // onFinish.
                if (httpResponseResult != null && httpResponseResult.resultCode == 401) {
                    MuselyHelper.showHeyDoctorLoginPopup((BasicActivity) DosageChangeDoctorFragment.this.getActivity(), 100,
                            () -> getTeaDocVisitDetail(),
                            () -> DosageChangeDoctorFragment.this.finishInstantly());
                }
            }

            @Override
            public void onFinish(HttpResponseResult httpResponseResult, Object data) {
                // Also runs after refetches started by the view model, which never showed a
                // progress indicator.
                TrusperUtils.dismissProgress();
            }
        });
    }

    protected void updateVisit() {
        if (teaVisit == null) {
            // With no visit, the whole doctor card is hidden.
            doctorContainer.setVisibility(View.GONE);
            return;
        }
        // The fee starts as the configured change fee for the visit's category and is replaced by
        // the prescription's no-consult change SKU price when that price is positive. The cast
        // drops cents: a SKU at 12.99 makes priceValue 12, and the popup reads "$12".
        long priceValue = AppConfigHelper.getPrescriptionChangeFee(teaVisit.getRxServiceCategory());
        if (getArguments() != null) {
            Prescription prescription = (Prescription) getArguments().getSerializable("prescription");
            if (prescription != null) {
                Sku changeDosageSku = prescription.getChangeDosageWithoutDoctorConsultSku();
                if (changeDosageSku != null && changeDosageSku.getPrice() > 0d) {
                    priceValue = (long) changeDosageSku.getPrice();
                }
            }
        }
        consultationPeriodExpiredPopup.setDescription(Html.fromHtml(String.format("To message your doctor, extend your 60-Day consultation Period for <b>%s*.</b><br/><br/><small>*It is separate from the %s Prescription Change fee.</small>", "$" + AppConfigHelper.getDoctorConsultationFee(), "$" +  priceValue)));

        DebugTools.bindViewDebugData(doctorDomainView, teaVisit);
        // Pushes the loaded visit into the list view model under the same extId, so observers of
        // that entry see the latest data.
        SingleViewModelProviders.of(this).get(TeaDocVisitListViewModel.class).getLiveData(extId).setValue(teaVisit);

        long cet = teaVisit.getCet();
        // When cet is positive it holds the period's end time in epoch milliseconds. A future cet
        // renders "Expires on MM/dd/yyyy" and a past one renders a red "Expired on …". A cet of
        // zero or less shows only the title line.
        String additionalInfo = cet > 0 ? ("60-Day Consultation Period" + "<br/>" + String.format("%s <font color='#222222'>on %s</font>", cet > System.currentTimeMillis() ? TrusperUtils.getHighlightHtmlStr(false, "#222222", "Expires") : TrusperUtils.getHighlightHtmlStr(false, "#ec0e1d", "Expired"), new SimpleDateFormat("MM/dd/yyyy").format(new Date(cet)))) : "60-Day Consultation Period";
        consultationPeriodView.setText(Html.fromHtml(additionalInfo));
        // The info icon appears only when there is a date to explain.
        consultationPeriodIcon.setVisibility(cet > 0 ? View.VISIBLE : View.GONE);

        TeaDocUserData doctorData = teaVisit.getAdud();

        // Without doctor data, the name and avatar views keep whatever they showed before.
        if (doctorData != null) {
            TeaDocDoctorInfoData doctorInfoData = doctorData.getDid();
            doctorNameView.setText(doctorData.getFullName().trim());
            if (doctorInfoData != null) {
                // The avatar is loaded and shown only when the doctor info block exists.
                TaImageLoader.load2(getContext(), doctorInfoData.getPiu(), doctorAvatar);
                doctorAvatar.setVisibility(View.VISIBLE);
                String professionalUrl = doctorInfoData.getPu();
                if (!TextUtils.isEmpty(professionalUrl)) {
                    // The name opens the professional profile URL in an external browser and logs
                    // a click event. It only becomes clickable when that URL is non-empty.
                    doctorNameView.setOnClickListener((clickView) -> {
                        GlobalAnalytics.getInstance().log("CLICK_PROVIDER_DETAIL_BUTTON");
                        IntentManager.openExternalWebBrowser(getContext(), professionalUrl);
                    });
                }
            }
        }
    }
}
