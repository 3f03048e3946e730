/*
 * Shows the screen after a medical consultation: the all-set layout, or an incomplete layout whose
 * linked phrase leads to photo upload. initData gathers the visit, origin and multi-visit flags
 * from the arguments, picks the layout and logs a completion event. Every button and the link
 * restart the main screen and close this one. go2UploadPhotos then decides between a single
 * prescription page and the selection page, based on from, multi, expired and the visit ids.
 */
package com.syvemex.truspertips.fragment.enurse;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.debug.DebugTools;
import com.syvemex.truspertips.model.teadoc.TeaDocVisitData;
import com.syvemex.truspertips.utils.Colors;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.MuselyUtils;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FaceRxYouAreAllSetFragment extends BasicFragment {
    private View youAreAllSetLayout, incompleteLayout, whatIsNextLayout;
    private TextView allSetDescView, incompleteDescView, whatIsNextDescView, eNurseDetailButton, backHomeButton;

    /**
     * multi is derived in initData: it is true when more than one code-to-visit entry or more than
     * one rx type was passed.
     */
    protected boolean incomplete, multi, expired;
    @Deprecated
    protected boolean renew, skipDoctorConsult;
    protected TeaDocVisitData teaVisit;
    protected String visitId, from, oldVisitId;
    protected HashMap<String, String> codeVisitIdMap;
    protected List<String> rxTypes;

    @Override
    protected void initView() {
        youAreAllSetLayout = findViewById(R.id.all_set);
        allSetDescView = (TextView) findViewById(R.id.all_set_desc);

        incompleteLayout = findViewById(R.id.incomplete);
        incompleteDescView = (TextView) findViewById(R.id.incomplete_desc);

        whatIsNextLayout = findViewById(R.id.what_is_next);
        whatIsNextDescView = (TextView) findViewById(R.id.what_is_next_desc);

        eNurseDetailButton = (TextView) findViewById(R.id.enurse_detail);
        backHomeButton = (TextView) findViewById(R.id.go_back_home);
        backHomeButton.getPaint().setUnderlineText(true);

        // Turns the phrase "upload your photos" in the existing description into a pink underlined
        // link; the LinkMovementMethod set below lets the span receive taps.
        SpannableString textSpan = TrusperUtils.highlightText(null, incompleteDescView.getText().toString(), "upload your photos", new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                go2UploadPhotos();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Colors.DARK_PINK);
                ds.setUnderlineText(true);
            }
        });
        incompleteDescView.setText(textSpan);
        incompleteDescView.setMovementMethod(LinkMovementMethod.getInstance());

    }

    @Override
    protected void initData() {
        setTitleBarVisible(false);

        Bundle args = getArguments();
        if (args != null) {
            visitId = MuselyUtils.getVisitIdStr(args);
            incomplete = args.getBoolean("incomplete");
            teaVisit = (TeaDocVisitData) args.getSerializable("teaVisit");
            from = args.getString("from");

            /*not used now*/
            renew = args.getBoolean("renew");
            skipDoctorConsult = args.getBoolean("skipDoctorConsult");

            rxTypes = (ArrayList) args.getSerializable("rxTypes");
            codeVisitIdMap = (HashMap<String, String>) args.getSerializable("codesVisitIds");
            oldVisitId = args.getString("oldVisitId");
            expired = args.getBoolean("expired");
        }

        if (teaVisit != null) {
            // Falls back to the visit's own id when the arguments gave none.
            if (TextUtils.isEmpty(visitId)) {
                visitId = String.valueOf(teaVisit.getI());
            }
            // An unfinished visit forces the incomplete layout even if the argument said false; a
            // true argument is never cleared.
            if (!teaVisit.isAssetQuestFinished()) {
                incomplete = true;
            }
        }

        // Either condition alone sets multi; for example, two rx types with a null map still makes
        // it true.
        if (codeVisitIdMap != null && codeVisitIdMap.size() > 1) {
            multi = true;
        }

        if (rxTypes != null && rxTypes.size() > 1) {
            multi = true;
        }

        showIncompleteLayout(incomplete);

        // Only a checkout origin replaces the what-is-next text.
        if ("checkout".equalsIgnoreCase(from)) {
            whatIsNextDescView.setText(R.string.what_is_next_desc_first);
        }

        /*log the completed consultation*/
        HashMap<String, String> extra = new HashMap<>();
        if (teaVisit != null) {
            extra.put("Type", teaVisit.getRxTypeStr());
        }
        extra.put("Incomplete", incomplete ? "1" : "0");
        extra.put("From", getFromText());
        GlobalAnalytics.getInstance().log("COMPLETE_MEDICAL_CONSULTATION", extra);
    }

    @Override
    protected void setEvent() {
        // Both buttons restart the main screen; the detail button also passes INTENT_MAIN_ENURSE
        // as the page extra.
        backHomeButton.setOnClickListener(v -> goHome(null));

        eNurseDetailButton.setOnClickListener(v -> goHome(Constants.INTENT_MAIN_ENURSE));

        // DebugTools hooks that switch between the two layouts without changing the incomplete
        // field.
        DebugTools.setViewDebug(allSetDescView, v -> {
            showIncompleteLayout(true);
        }, "Show Incomplete");

        DebugTools.setViewDebug(incompleteDescView, v -> {
            showIncompleteLayout(false);
        }, "Show All Set");
    }

    protected void showIncompleteLayout(boolean incomplete) {
        if (incomplete) {
            incompleteLayout.setVisibility(View.VISIBLE);
            youAreAllSetLayout.setVisibility(View.GONE);
        } else {
            incompleteLayout.setVisibility(View.GONE);
            youAreAllSetLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adds the page extra only for a non-empty page, starts the main screen, then closes this one.
     */
    protected void goHome(String page) {
        Intent mainIntent = IntentManager.MainPage.generateMainIntent(getContext());
        if (!TextUtils.isEmpty(page)) {
            mainIntent.putExtra(Constants.INTENT_MAIN_PAGE, page);
        }
        startActivity(mainIntent);
        finishInstantly();
    }

    protected void go2UploadPhotos() {
        // Without a visit id, the link does nothing.
        if (!TextUtils.isEmpty(visitId)) {
            // The main screen is started before the prescription page.
            goHome(null);
            // Only a single-visit renewal opens one prescription: the current visitId when
            // expired, otherwise oldVisitId if present. Every other case goes to the selection
            // page.
            if (!multi && "renew".equalsIgnoreCase(from)) {
                if (expired && !TextUtils.isEmpty(visitId)) {
                    IntentManager.FaceRx.viewPrescriptionPage(getContext(), visitId, null, null);
                } else if (!TextUtils.isEmpty(oldVisitId)) {
                    IntentManager.FaceRx.viewPrescriptionPage(getContext(), oldVisitId, null, getTitle());
                } else {
                    IntentManager.FaceRx.viewPrescriptionSelectionPage(getContext(), null);
                }
            } else {
                IntentManager.FaceRx.viewPrescriptionSelectionPage(getContext(), null);
            }
        }
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_face_rx_you_are_all_set_layout;
    }

}
