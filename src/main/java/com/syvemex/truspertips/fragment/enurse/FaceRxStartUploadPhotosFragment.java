/*
 * Shows the intro screen that comes before photo upload in the prescription visit and routes the
 * user either to the upload screen or to a "later" popup. Layout lookup in initView comes first:
 * it can swap which buttons the bottomButton and notReadyView fields point to, and setEvent then
 * attaches its click listeners to whatever those fields hold. initData reads the fragment
 * arguments into the visit fields, sends a page-view analytics event, and adjusts the progress,
 * title and text. The two click handlers pass those fields, or the raw arguments, on to the next
 * screen.
 */
package com.syvemex.truspertips.fragment.enurse;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.fragment.SaveHeyDoctorPhotoProgressPopupFragment;
import com.syvemex.truspertips.fragment.TakePhotosLaterPopupFragment;
import com.syvemex.truspertips.model.teadoc.TeaDocVisitData;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.MuselyUtils;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;

import java.util.HashMap;
import java.util.Map;

@Deprecated
public class FaceRxStartUploadPhotosFragment extends BasicFragment {

    /**
     * Passed through to the save-progress popup when photos do not come first; protected so
     * subclasses can read it.
     */
    protected boolean prescriptionDetail;
    private TextView titleView;
    private TextView descView;
    private TextView fitTipsView;
    private TextView bottomButton;
    private TextView notReadyView;
    private View bottomButtonLayout;
    private TextView bottomContinueButton;
    private TextView bottomLaterButton;

    /**
     * Taken from the arguments, or from teaVisit's id when the arguments give no positive value.
     */
    private int visitId;
    @Deprecated
    private TeaDocVisitData teaVisit;
    private String visitIdsStr;
    private boolean photoFirst;
    private boolean renew;
    protected boolean skipDoctorConsult;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_face_rx_start_upload_photos_layout, container, false);
        return rootView;
    }

    @Override
    protected void initView() {
        titleView = findViewById(R.id.title);
        descView = findViewById(R.id.desc);
        fitTipsView = findViewById(R.id.fit_tips);
        bottomButton = findViewById(R.id.bottom_button);
        notReadyView = findViewById(R.id.not_ready_yet);
        notReadyView.getPaint().setUnderlineText(true);

        bottomButtonLayout = findViewById(R.id.bottom_button_layout);
        bottomContinueButton = findViewById(R.id.bottom_button_continue);
        bottomLaterButton = findViewById(R.id.bottom_button_later);

        // 去掉 bottom Button 的显示，布局重新修改
        if (!AppConfigHelper.isTopProgressAndBottomButtonDisabled()) {
            bottomButtonLayout.setVisibility(View.VISIBLE);
            notReadyView.setVisibility(View.GONE);

            notReadyView = bottomLaterButton;
            bottomButton.setVisibility(View.GONE);
            bottomButton = bottomContinueButton;
        }
    }

    @Override
    protected void initData() {
        // Starting progress value, picked by whether photos come before the cart. The checkout
        // branch below may replace it.
        setTopProgress(AppConfigHelper.isPhotosBeforeCart() ? 70 : 78);
        setTitleBarVisible(false);
        boolean showTitle = false;
        String title = "";
        Bundle bundle = getArguments();
        if (bundle != null) {
            visitId = MuselyUtils.getVisitIdInt(bundle);
            teaVisit = (TeaDocVisitData) bundle.getSerializable("teaVisit");
            visitIdsStr = bundle.getString("visitIdsStr");
            photoFirst = bundle.getBoolean("photoFirst");
            renew = bundle.getBoolean("renew");
            skipDoctorConsult = bundle.getBoolean("skipDoctorConsult");
            title = bundle.getString("title");
            showTitle = bundle.getBoolean("showTitle");
            prescriptionDetail = bundle.getBoolean("prescriptionDetail");
        }
        // Fallback for a missing or non-positive id, so the analytics event and the popup bundle
        // still carry a visit id.
        if (visitId <= 0 && teaVisit != null) {
            visitId = teaVisit.getI();
        }

        Map<String, String> map = new HashMap<>();
        map.put("From", getFromText());
        // A non-empty visitIdsStr is logged unchanged and takes priority over the single id.
        // Otherwise the int is logged as text, for example 42 becomes "42".
        if (!TextUtils.isEmpty(visitIdsStr)) {
            map.put("Visit ID", visitIdsStr);
        } else {
            map.put("Visit ID", String.valueOf(visitId));
        }
        if (teaVisit != null) {
            map.put("Type", teaVisit.getRxTypeStr());
        }
        map.put("Is Renew", renew ? "1" : "0");
        // The skip flag is only meaningful for renewals, so it is logged only then.
        if (renew) {
            map.put("Skip Doctor Consult", skipDoctorConsult ? "1" : "0");
        }
        GlobalAnalytics.getInstance().log("VIEW_START_QUESTIONNAIRE_TAKE_PHOTO_PAGE", map);

        // Arriving from checkout means the order already exists, so the progress jumps to the
        // almost-done value and the description explains the pending photos.
        if (bundle != null && "checkout".equalsIgnoreCase(bundle.getString("from"))) {
            AppConfigHelper.shouldShowNewCheckout();

            setTopProgress(Constants.FACE_RX_TOP_PROGRESS_ALMOST_DONE);
            descView.setText(Html.fromHtml("Your oder has been placed,<br/><b>but the doctor visit is not completed</b> until photos are uploaded."));
        }

        // A renewal always counts as photo-first, which also changes how the "not ready" button
        // behaves in setEvent.
        if (renew) {
            photoFirst = true;
        }
        if (photoFirst) {
            titleView.setText("Take some photos");
        }
        if (renew) {
            setTitle("Renew Prescription");
            setTitleBarVisible(true);
            setProgressBarVisible(false);
        }
        // Runs after the renew block, so an explicit title from the arguments overrides "Renew
        // Prescription".
        if (showTitle && !TextUtils.isEmpty(title)) {
            setTitle(title);
            setTitleBarVisible(true);
            setProgressBarVisible(false);
        }
    }

    @Override
    protected void setEvent() {
        bottomButton.setOnClickListener(v -> {
            // 如果从拍照开始
            // 输出点击了 立即拍照的一个log
            if (photoFirst) {
                Map<String, String> map = new HashMap<>();
                map.put("takePictureNow", "1");
                GlobalAnalytics.getInstance().log("TAKE_PICTURE_BEFORE_PLACING_ORDER", map);
            }
            // Forwards the original arguments unchanged, so the upload screen receives the same
            // visit data this screen read.
            IntentManager.CommonFragment.launchFragmentIntent(getContext(), FaceRxUploadPhotosFragment.class, getArguments(), 0);
        });

        notReadyView.setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            // Uses the resolved visitId, which may have come from teaVisit.
            bundle.putInt("visitId", visitId);
            // 如果从拍照开始
            if (photoFirst) {
                if (getArguments() != null) {
                    // putAll runs after putInt, so an argument stored under the same "visitId" key
                    // replaces the resolved value.
                    bundle.putAll(getArguments());
                }
                IntentManager.CommonFragment.launchPopupFragmentIntent(getActivity(), TakePhotosLaterPopupFragment.class, bundle, 100);
            } else {
                bundle.putBoolean("prescriptionDetail", prescriptionDetail);
                IntentManager.CommonFragment.launchPopupFragmentIntent(getContext(), SaveHeyDoctorPhotoProgressPopupFragment.class, bundle, 0);
            }
        });
    }
}
