/*
 * Runs the photo step of a journey. The bottom button opens TakeSelfiesFragment for a result, and
 * a non-empty photo list from it is kept in media and submitted. With action data the inherited
 * completeAction sends it, with the media attached through setJourneyCompletedActionData. Without
 * action data, attachPhotos adds the media to the step's progress and closes the page. The static
 * TakeSelfiesFragment.photos list is cleared on initData, onDestroy and finish so one session's
 * selection does not carry into the next.
 */
package com.syvemex.truspertips.fragment.journey;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.CommonFragmentActivity;
import com.syvemex.truspertips.api.netbean.base.MediaIdentifier;
import com.syvemex.truspertips.api.netbean.journey.JourneyCompletedActionData;
import com.syvemex.truspertips.api.netbean.journey.JourneyProgressData;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.fragment.TakeSelfiesFragment;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.ApiServiceHelper;
import com.syvemex.truspertips.network.api.teapot.JourneyApiService;
import com.syvemex.truspertips.network.callback.BasicHttpResultResponseCallback;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.RxHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.vm.SingleViewModelProviders;
import com.syvemex.truspertips.vm.UpdateListViewModel;
import com.syvemex.truspertips.widget.TitleBarViewHolder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JourneyPicturePageFragment extends JourneyPageFragment {
    /**
     * Set only from a non-empty photo result in onActivityResult; read by both submit paths.
     */
    private List<MediaIdentifier> media;
    /**
     * Comes from the "skip" argument and is forced true for optional actions; it only controls
     * whether the skip button is shown.
     */
    protected boolean skip;
    protected TextView fitTipsView;

    @Override
    protected void initView() {
        super.initView();
        // The hints layout is appended inside the parent's content area, so super.initView must
        // run first.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_face_rx_take_phots_hints, contentLayout, true);
        fitTipsView = findViewById(R.id.fit_tips);
    }

    @Override
    protected void initData() {
        super.initData();
        // Clears the shared static selection before this page starts collecting photos.
        TakeSelfiesFragment.photos.clear();
        if (actionData != null) {
            // Replaces the button text the parent set from the action.
            bottomButton.setText("Take photos");
        }
        Bundle arguments = getArguments();
        if (arguments != null) {
            skip = arguments.getBoolean("skip");
            if (isOptional) {
                skip = true;
            }
            if (skip) {
                skipButton.setVisibility(View.VISIBLE);
            } else {
                skipButton.setVisibility(View.GONE);
            }
            // Falls back to "eNurse" when no title argument is given.
            String title = arguments.getString(Constants.INTENT_TITLE_TEXT, "eNurse");
            setTitle(title);
        }
        // Without action data the page works as a standalone photo upload, with fixed texts, and
        // the title-bar back arrow closes it through onBackPressed.
        if (actionData == null) {
            if (topLabel != null) {
                topLabel.setText("Take Your Before Pics");
            }
            descView.setText("Snap some photos to track your progress!");
            descView.setVisibility(View.VISIBLE);
            if (bottomButton != null) {
                bottomButton.setText("Upload Photos");
            }
            if (getActivity() instanceof CommonFragmentActivity) {
                TitleBarViewHolder titleBar = getTitleBar();
                if (titleBar != null) {
                    titleBar.back.setOnClickListener(v -> onBackPressed());
                }
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back closes the page without submitting anything; returning true consumes the event.
        finishInstantly();
        return true;
    }

    @Override
    protected void setEvent() {
        // The parent's skip listener is kept; only the bottom button's listener is replaced below.
        super.setEvent();

        bottomButton.setOnClickListener(v -> {
            Bundle params = new Bundle();
            params.putString(Constants.INTENT_TITLE_TEXT, getTitle());
            // Day and product id are only passed when journey progress is known.
            if (journeyProgressData != null) {
                params.putString("day", String.valueOf(journeyProgressData.getCurrentDay()));
                String rxType = journeyProgressData.getJourneyRxType();
                if (!TextUtils.isEmpty(rxType)) {
                    String productId = RxHelper.getRxProductId(rxType);
                    params.putString(Constants.INTENT_PRODUCT_ID, productId);
                }
            }
            // This is the rxType field, since the local variable of the same name is scoped to the
            // block above.
            params.putString(Constants.TYPE, rxType);
            // Launched with REQ_TAKE_PHOTOS so the result comes back to onActivityResult on this
            // fragment.
            IntentManager.CommonFragment.launchFragmentIntent(getContext(), TakeSelfiesFragment.class, params,
                    REQ_TAKE_PHOTOS, getFragment());
        });
    }

    public static final int REQ_TAKE_PHOTOS = 100;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and other request codes are ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == REQ_TAKE_PHOTOS) {
            Serializable photosSer = data.getSerializableExtra("photos");
            // The "photos" extra is read as an ArrayList of MediaIdentifier; a missing or empty
            // list only shows a toast and sends nothing.
            List<MediaIdentifier> photos = (ArrayList<MediaIdentifier>) photosSer;
            if (photos != null && photos.size() > 0) {
                this.media = photos;
                completeAction();
            } else {
                TrusperUtils.showToast("Upload photos failed.");
            }
        }
    }

    @Override
    protected void completeAction() {
        // Chooses the submit path: completing the action when one exists, else attaching assets to
        // the step progress.
        if (actionData != null) {
            super.completeAction();
        } else {
            attachPhotos();
        }
    }

    @Override
    protected void setJourneyCompletedActionData(JourneyCompletedActionData completedActionData) {
        super.setJourneyCompletedActionData(completedActionData);
        // Media is attached only when present, otherwise the request carries just the action id.
        if (media != null && media.size() > 0) {
            completedActionData.setMediaIdentifierList(media);
        }
    }

    protected void attachPhotos() {
        // Needs a positive stepId and at least one photo; otherwise a toast is shown and no
        // request is made.
        if (stepId > 0 && media != null && !media.isEmpty()) {
            TrusperUtils.showEmptyProgress(getContext());
            // Builds a body shaped {"mil":{"mi":[...]}}, one simple JSON object per photo.
            JSONObject jsonObject = new JSONObject();
            JSONObject mil = new JSONObject();
            JSONArray miJA = new JSONArray();
            try {
                // The loop variable shadows the field of the same name, which is the list being
                // iterated.
                for (MediaIdentifier media : media) {
                    JSONObject jsonObj = media.toSimpleJSONObject();
                    miJA.put(jsonObj);
                }
                mil.put("mi", miJA);
                jsonObject.put("mil", mil);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            final RequestBody body = ApiServiceHelper.createJsonBody(jsonObject.toString());
            HashMap<String, String> header = new HashMap<>();
            header.put("ltz", TrusperUtils.getLocalTimeZone());
            // The event reuses the completion event name, with "optional" set to "Photos" and no
            // actionId since there is no action.
            Map<String, String> analyticsParams = new HashMap<>();
            analyticsParams.put("journeyId", String.valueOf(journeyId));
            analyticsParams.put("stepId", String.valueOf(stepId));
            analyticsParams.put("Type", MuselyHelper.getRxTypeStr(journeyId, rxType));
            analyticsParams.put("optional", "Photos");
            GlobalAnalytics.getInstance().log("COMPLETE_ACTION_IN_CURRENT_JOURNEY_STEP", analyticsParams);
            ApiFactory.getTeapotApi(JourneyApiService.class)
                    .attachAssetsToStepProgress(journeyId, stepId, body, header)
                    .enqueue(new BasicHttpResultResponseCallback(getFragment()) {

                @Override
                public void onSucceed(HttpResponseResult responseResult, Object data) {
                    super.onSucceed(responseResult, data);
                    // On success the new progress is published, an "eNurseChange" flag is posted
                    // to UpdateListViewModel, and the page closes; a payload that is not progress
                    // leaves the page open.
                    if (data instanceof JourneyProgressData) {
                        JourneyProgressData current = (JourneyProgressData) data;
                        jpdVM.getLiveData(journeyId).setValue(current);
                        SingleViewModelProviders.ofViewModel(UpdateListViewModel.class).getLiveData("eNurseChange").postValue(true);
                        finishInstantly();
                    }
                }

                @Override
                public void onFailed(HttpResponseResult responseResult, Object data) {
                    super.onFailed(responseResult, data);
                    TrusperUtils.showApiFailedDialog(JourneyPicturePageFragment.this.getContext(),
                            "Upload photos failed. Please try again later.", responseResult);
                }

                @Override
                public void onFinish(HttpResponseResult responseResult, Object data) {
                    TrusperUtils.dismissProgress();
                }
            });
        } else {
            TrusperUtils.showToast("invalid data.");
        }
    }

    /**
     * Clears the shared photo list when the page goes away.
     */
    @Override
    public void onDestroy() {
        TakeSelfiesFragment.photos.clear();
        super.onDestroy();
    }

    @Override
    public boolean finish() {
        TakeSelfiesFragment.photos.clear();
        return super.finish();
    }
}
