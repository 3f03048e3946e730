/*
 * Shows the how-to-use instructions for one prescription type and, when hosted by
 * ENurseStartJourneyActivity, also serves as a check-up step that needs every visible instruction
 * checkbox ticked before the journey action is completed on the server. initView binds the views
 * and sets isCheckUp, and initData and setEvent rely on both. initData resolves rxType, then
 * either picks an ENurseHowToData set or inflates a custom layout, and calls updateData to fill
 * the view holders. The continue button leads to completeAction, which posts the completion,
 * stores the returned journey progress in an activity-scoped view model and moves on through next.
 */
package com.syvemex.truspertips.fragment.enurse2;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.ChajiApplication;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.ENurseStartJourneyActivity;
import com.syvemex.truspertips.api.netbean.journey.ENurseHowToData;
import com.syvemex.truspertips.api.netbean.journey.JourneyActionData;
import com.syvemex.truspertips.api.netbean.journey.JourneyCompletedActionData;
import com.syvemex.truspertips.api.netbean.journey.JourneyProgressData;
import com.syvemex.truspertips.api.netbean.journey.JourneyStepData;
import com.syvemex.truspertips.api.netbean.journey.JourneyStepProgressData;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.debug.DebugTools;
import com.syvemex.truspertips.model.marketplace.Prescription;
import com.syvemex.truspertips.model.teadoc.TeaDocVisitData;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.ApiServiceHelper;
import com.syvemex.truspertips.network.api.teapot.JourneyApiService;
import com.syvemex.truspertips.network.callback.BasicHttpResultResponseCallback;
import com.syvemex.truspertips.storage.TaPersistentPreferences;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.LoginRunnable;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.StaticHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.TypefaceFactory;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.vh.ENurseHowToInstructionViewHolder;
import com.syvemex.truspertips.vm.JourneyProgressDataListViewModel;
import com.syvemex.truspertips.vm.PrescriptionListViewModel;
import com.syvemex.truspertips.vm.SingleViewModelProviders;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

public class ENurseHowToFragment extends BasicFragment {
    protected TextView titleView;
    /**
     * layout1 holds the data-driven instruction sections; layout2 is the alternative shown when no
     * howToData applies or a custom layout has been inflated into it.
     */
    protected LinearLayout layout1;
    protected LinearLayout layout2;

    protected View simplifyLayout;
    protected TextView simplifyDescView;
    protected View sampleLayout;
    protected TextView seeSampleButton;
    protected TextView essentialView;
    protected TextView optionalView;

    protected View applyNightLayout;
    protected TextView applyNightTitleView;
    protected TextView learnMoreButton;
    protected TextView moreTextView;

    protected ENurseHowToInstructionViewHolder prepareVH;
    protected ENurseHowToInstructionViewHolder applicationVH;
    protected ENurseHowToInstructionViewHolder afterVH;

    protected View lastNoticeLayout;
    protected TextView lastNoticeTitleView;
    protected TextView lastNoticeTextView;

    protected ENurseHowToInstructionViewHolder.HowToFoldableSectionViewHolder prep1VH;
    protected ENurseHowToInstructionViewHolder.HowToFoldableSectionViewHolder prep2VH;
    protected ENurseHowToInstructionViewHolder.HowToFoldableSectionViewHolder lastVH;
    protected TextView continueButton;

    /**
     * Stays null when rxType matches none of the data-backed branches in initData, and then
     * layout2 replaces layout1.
     */
    protected ENurseHowToData howToData;

    /**
     * Read from the fragment arguments, or from the persisted journey type when the argument is
     * empty and journeyId is positive.
     */
    protected String rxType;

    /**
     * Holds only the prepare, application and after holders, so allChecked and the checkbox
     * listener cover these three; the cleanser and day holders never block the continue button.
     */
    protected List<ENurseHowToInstructionViewHolder> vhs = new ArrayList<>();;

    // region SpotCream
    @Deprecated
    protected boolean isMPlusFormula;

    /**
     * Order matters because the first entry contained in the formula string wins: "HQ Free+" must
     * come before "HQ Free" and "Erase No HC" before "Erase". For example, "HQ Free+ Spot Cream"
     * matches "HQ Free+", not "HQ Free".
     */
    @Deprecated
    protected List<String> spotRxFormulas = Arrays.asList(
            "HQ Free+", "HQ Free", "Nurture", "Erase No HC", "Erase", "M+"
    );
    // endregion

    // region FaceRx
    protected RadioGroup rgFaceRx;
    /**
     * Night, cleanser and day buttons map to tabs 0, 1 and 2 in showFaceRxTab.
     */
    protected RadioButton rbNight;
    protected RadioButton rbCleanser;
    protected RadioButton rbDay;

    /**
     * Shown only on the night tab (tab 0); the cleanser and day tabs show their own holders
     * instead.
     */
    protected View contentLayout;


    protected ENurseHowToInstructionViewHolder cleanserVH;
    protected ENurseHowToInstructionViewHolder dayVH;
    // endregion

    // region check up
    protected JourneyActionData actionData;
    protected JourneyStepData stepData;
    protected JourneyStepProgressData stepProgressData;
    protected int stepId;
    /**
     * Comes from the arguments; used to look up a missing rxType and to key the journey-progress
     * live data.
     */
    protected int journeyId;

    protected View guideLayout;
    protected TextView gotItButton;

    /**
     * True only when the host activity is ENurseStartJourneyActivity; it controls the checkboxes,
     * the guide overlay, the continue button and how next() leaves.
     */
    protected boolean isCheckUp;

    // endregion

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the fragment container attaches the returned view.
        rootView = inflater.inflate(R.layout.fragment_enurse_how_to_layout, container, false);

        return rootView;
    }

    @Override
    protected void initView() {
        titleView = findViewById(R.id.title);
        layout1 = findViewById(R.id.layout1);
        layout2 = findViewById(R.id.layout2);

        simplifyLayout = findViewById(R.id.simplify_layout);
        simplifyDescView = findViewById(R.id.simplify_desc);

        sampleLayout = findViewById(R.id.sample_layout);
        seeSampleButton = findViewById(R.id.see_sample);
        essentialView = findViewById(R.id.essential);
        optionalView = findViewById(R.id.optional);

        applyNightLayout = findViewById(R.id.apply_night_layout);
        applyNightTitleView = findViewById(R.id.apply_night_title);
        learnMoreButton = findViewById(R.id.learn_more);
        moreTextView = findViewById(R.id.more_text);


        contentLayout  = findViewById(R.id.content_layout);

        prepareVH = new ENurseHowToInstructionViewHolder(findViewById(R.id.section_prepare));
        applicationVH = new ENurseHowToInstructionViewHolder(findViewById(R.id.section_application));
        afterVH = new ENurseHowToInstructionViewHolder(findViewById(R.id.section_after));

        lastNoticeLayout = findViewById(R.id.last_notice_layout);
        lastNoticeTitleView = findViewById(R.id.last_notice_title);
        lastNoticeTextView = findViewById(R.id.last_notice_text);

        prep1VH = new ENurseHowToInstructionViewHolder.HowToFoldableSectionViewHolder(findViewById(R.id.prep1));
        prep2VH = new ENurseHowToInstructionViewHolder.HowToFoldableSectionViewHolder(findViewById(R.id.prep2));
        lastVH = new ENurseHowToInstructionViewHolder.HowToFoldableSectionViewHolder(findViewById(R.id.last));
        continueButton = findViewById(R.id.continue_button);
        // The button stays enabled; its background color, not its enabled state, shows whether all
        // boxes are ticked, and the click handler checks again.
        continueButton.setEnabled(true);
        // Hides the host's own bottom button so this fragment's continue button is the only way
        // forward during a check-up.
        if(getActivity() instanceof ENurseStartJourneyActivity){
            ((ENurseStartJourneyActivity)getActivity()).getBottomNextButton().setVisibility(View.GONE);
        }

        // region faceRx
        rgFaceRx = findViewById(R.id.rg);
        rbNight = findViewById(R.id.rb_night);
        rbCleanser = findViewById(R.id.rb_cleanser);
        rbDay = findViewById(R.id.rb_day);

        cleanserVH = new ENurseHowToInstructionViewHolder(findViewById(R.id.cleanser_application));
        dayVH = new ENurseHowToInstructionViewHolder(findViewById(R.id.day_application));
        // endregion

        // region check up
        guideLayout = findViewById(R.id.guide_layout);
        gotItButton = findViewById(R.id.got_it);

        isCheckUp = getActivity() instanceof ENurseStartJourneyActivity;
        // Outside a journey there is nothing to complete, so the button is hidden.
        continueButton.setVisibility(isCheckUp ? View.VISIBLE : View.GONE);
        // endregion

        vhs.clear();
        // Cleared first so a repeated initView does not add the same holders twice.
        vhs.addAll(Arrays.asList(prepareVH, applicationVH, afterVH));
        // One shared runnable, so ticking any box in any of the three holders refreshes the button
        // color.
        Runnable r = () -> {
            updateButton();
        };
        for (ENurseHowToInstructionViewHolder vh : vhs) {
            vh.checkedChangedRunnable = r;
            // Checkboxes appear only in check-up mode.
            vh.setCheckboxVisible(isCheckUp);
        }
    }

    @Override
    protected void initData() {
        Bundle b = getArguments();
        if(b != null){
            rxType = b.getString(Constants.TYPE);

            actionData = (JourneyActionData) b.getSerializable(IntentManager.IntentKey.JOURNEY_ACTION_DATA);
            journeyId = b.getInt(Constants.INTENT_JOURNEY_ID);
            rxType = b.getString(Constants.TYPE);
            stepId = b.getInt("stepId");
            // Falls back to the journey type stored for this journeyId when no explicit type was
            // passed.
            if(TextUtils.isEmpty(rxType) && journeyId > 0){
                rxType = TaPersistentPreferences.getInstance(ChajiApplication.getInstance()).getJourneyTypeStr(journeyId);
            }

            // When step progress is present, stepData and stepId come from it and replace the
            // stepId argument.
            if(stepProgressData != null) {
                stepData = stepProgressData.getStepData();
                stepId = stepData.getId();
                if (stepProgressData.getStepStartTime() <= 0) {
                    System.currentTimeMillis();
                }
            }

        }

        // Sets a default title first; some later branches override it with setTitle.
        setTitle(MuselyHelper.getENurseRxTypeTitle(getContext(), rxType));
        if(MuselyHelper.isFaceRxType(rxType)) {
            howToData = ENurseHowToData.getSkinRegenerationSetHowToData();
            // The face set adds cleanser and day tabs, both hidden at first, and opens on the
            // night tab.
            if(howToData != null) {
                cleanserVH.setData(howToData.cleanserApplication);
                dayVH.setData(howToData.dayApplication);

                cleanserVH.setVisilibity(View.GONE);
                dayVH.setVisilibity(View.GONE);
                rgFaceRx.setVisibility(View.VISIBLE);
                // Night is checked before showFaceRxTab(0) so the typeface loop there bolds the
                // night button.
                rbNight.setChecked(true);

                // faceRx only
                showFaceRxTab(0);
            }

            setSampleText(Constants.NIGHT_CREAM_PRODUCT_NAME);
            applyNightTitleView.setText(String.format("%s should only be applied at night", Constants.NIGHT_CREAM_PRODUCT_NAME));
        } else if(MuselyHelper.isSpotRxType(rxType)){
            howToData = ENurseHowToData.getSpotCreamHowToData();

            setSampleText("The Spot Cream");
            applyNightTitleView.setText(String.format("%s should only be applied at night", "The Spot Cream"));

            // The formula is cached in StaticHelper.spotRxFormula, so the visit is fetched only
            // while that cache is empty and a spot prescription exists.
            if(!TextUtils.isEmpty(StaticHelper.spotRxFormula)) {
                setSpotRxFormulas(StaticHelper.spotRxFormula);
            } else {
                Prescription p = SingleViewModelProviders.ofViewModel(PrescriptionListViewModel.class).getSpotRxPrescription();
                if (p != null) {
                    checkVisitDetail(p.getExternalId(), new LoginRunnable() {
                        @Override
                        public void run() {
                            super.run();
                            if (obj instanceof TeaDocVisitData) {
                                TeaDocVisitData data = (TeaDocVisitData) obj;
                                // The summary dosage is preferred; the requested dosage is used
                                // only when the summary is empty.
                                String formular = data.getSummaryDosage();
                                if (TextUtils.isEmpty(formular)) {
                                    formular = data.getRequestedDosage();
                                }

                                // Cached for later visits before the apply-night text is updated.
                                StaticHelper.spotRxFormula = formular;
                                setSpotRxFormulas(StaticHelper.spotRxFormula);
                            }
                        }
                    });
                }
            }
        } else if(MuselyHelper.isNeckRxType(rxType)) {
            howToData = ENurseHowToData.getNeckCreamHowToData();
            setSampleText("The Neck Cream");
            applyNightTitleView.setText(String.format("%s should only be applied at night", "The Neck Cream"));
        } else if(MuselyHelper.isSpotPeelType(rxType)) {
            howToData = ENurseHowToData.getSpotPeelHowToData();
            setSampleText("The Spot Peel");
            // The peel and private cream types hide both the apply-night and simplify sections.
            applyNightLayout.setVisibility(View.GONE);
            simplifyLayout.setVisibility(View.GONE);
        } else if(MuselyHelper.isPrivateCreamType(rxType)) {
            howToData = ENurseHowToData.getPrivateCreamHowToData();
            setSampleText("The Private Cream");
            applyNightLayout.setVisibility(View.GONE);
            simplifyLayout.setVisibility(View.GONE);
        } else {
            // Every remaining type hides the sample and apply-night sections; the pill types
            // inflate a custom layout and leave howToData null.
            seeSampleButton.setVisibility(View.GONE);
            sampleLayout.setVisibility(View.GONE);
            applyNightLayout.setVisibility(View.GONE);

            if(MuselyHelper.isRosaceaPillType(rxType)){
                setTitle("The Rosacea Pill");
                inflateCustomLayout(R.layout.layout_enurse_how_to_rosacea_pill);
            }else if(MuselyHelper.isRosaceaType(rxType)){
                setTitle("The Rosacea Mask + The Rosacea Cream");
                howToData = ENurseHowToData.getRosaceaRxHowToData();

                simplifyDescView.setText("When using FaceRx medications, it is recommended to simplify your skincare routine. " +
                        "However, if you incorporate other products, apply The Rosacea Cream after cleansing & toning, and before serum & moisturizer.");
                // Only the notice title is hidden; updateData still shows the notice text when the
                // data has any.
                lastNoticeTitleView.setVisibility(View.GONE);
            }else if(MuselyHelper.isHairPillType(rxType)){
                setTitle("The Hair Pill");
                inflateCustomLayout(R.layout.layout_enurse_how_to_hair_pill);
            }else if(MuselyHelper.isHairLossType(rxType)){
                setTitle("The Hair Solution");
                howToData = ENurseHowToData.getHairSolutionHowToData();

                simplifyLayout.setVisibility(View.GONE);
                lastNoticeTitleView.setVisibility(View.GONE);
            }else if(MuselyHelper.isBodyCreamType(rxType)){
                setTitle("The Body Cream");
                howToData = ENurseHowToData.getBodyCreamHwoToData();

                simplifyDescView.setText("When using FaceRx medications, it is recommended to simplify your skincare routine. " +
                        "However, if you incorporate other products, apply The Body Cream after cleansing and before moisturizer.");
            }
        }

        // Covers types that matched no branch: layout2 is shown even if nothing was inflated into
        // it. For the pill types inflateCustomLayout has already made this switch.
        if(howToData == null){
            layout1.setVisibility(View.GONE);
            layout2.setVisibility(View.VISIBLE);
        }

        // Called even with null data so the continue button color is still set.
        updateData();

        if(isCheckUp) {
            guideLayout.setVisibility(View.VISIBLE);
        }
    }

    protected void inflateCustomLayout(int layoutId){
        // layout2 is passed only to resolve layout params; attach is false because the view is
        // added on the next line with full width and wrapped height.
        View v = LayoutInflater.from(getContext()).inflate(layoutId, layout2, false);
        layout2.addView(v, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        layout2.setVisibility(View.VISIBLE);
        layout1.setVisibility(View.GONE);
    }

    protected void showCheckboxes(boolean isShow){
        // Unlike vhs, this list includes the cleanser and day holders, so their checkboxes show
        // too; the null check guards holders not yet built.
        List<ENurseHowToInstructionViewHolder> vhs = Arrays.asList(prepareVH, applicationVH, afterVH, cleanserVH, dayVH);
        for (ENurseHowToInstructionViewHolder vh : vhs) {
            if(vh != null) {
                vh.setCheckboxVisible(isShow);
            }
        }
    }

    @Deprecated
    protected void setSpotRxFormulas(String formulas){
        if(!TextUtils.isEmpty(formulas)){
            isMPlusFormula = formulas.contains("M+") && !formulas.contains("&");
            if(isMPlusFormula){
                applyNightTitleView.setText("Your prescribed formula (M+) should only be applied at night.");
                moreTextView.setText(R.string.apply_spot_for_formula_m_plus);
            } else {
                String desc = "";
                // For "M+ & Erase" the list is scanned in order and "Erase" is found before "M+",
                // so desc becomes "Erase".
                for (String f : spotRxFormulas) {
                    if(formulas.contains(f)){
                        desc = f;
                        break;
                    }
                }

                if(TextUtils.isEmpty(desc)){
                    if(!formulas.contains("(")) {
                        desc = desc.replace("Spot Cream", "").trim();
                    }
                }
                // The parentheses and trailing space are added only for a non-empty desc, so the
                // sentence keeps single spacing. "Erase" gives "Start your prescribed formula
                // (Erase) by applying once, nightly."; no match gives "Start your prescribed
                // formula by applying once, nightly."
                String formula = TextUtils.isEmpty(desc) ? desc : "(" + desc + ") ";
                applyNightTitleView.setText(String.format("Start your prescribed formula %sby applying once, nightly.", formula));
                moreTextView.setText(R.string.apply_spot_for_formula_others);
            }
        }
    }

    /**
     * Fetches a visit by its external id and, only when the response is TeaDocVisitData, passes it
     * to nextAction through setObj and runs it. Other responses and failures are left to the base
     * callback, and nextAction does not run.
     */
    protected void checkVisitDetail(String visitId, LoginRunnable nextAction){
        ApiFactory.getTeaDoctorApi().getVisit(visitId).enqueue(new BasicHttpResultResponseCallback(getFragment()) {
            @Override
            public void onSucceed(HttpResponseResult result, Object returnedData) {
                if(returnedData instanceof TeaDocVisitData){
                    TeaDocVisitData vd = (TeaDocVisitData) returnedData;
                    if(nextAction != null){
                        nextAction.setObj(vd);
                        nextAction.run();
                    }
                }
            }
        });
    }

    @Override
    protected void setEvent() {
        // In debug builds, the title view gets a tool that shows the check-up UI (guide, continue
        // button and all checkboxes) outside a journey.
        if (DebugTools.shouldShowDebugTool()) {
            DebugTools.setViewDebug(titleView, (v)->{
                guideLayout.setVisibility(View.VISIBLE);
                continueButton.setVisibility(View.VISIBLE);
                showCheckboxes(true);
            }, "Show checkboxes");
        }

        seeSampleButton.setOnClickListener(v->{
            // Toggles based on current visibility, so each tap flips the section and its arrow.
            showSampleLayout(sampleLayout.getVisibility() != View.VISIBLE);
        });
        learnMoreButton.setOnClickListener(v->{
            showMoreInApplyNightLayout(moreTextView.getVisibility() != View.VISIBLE);
        });

        gotItButton.setOnClickListener(v->{
            guideLayout.setVisibility(View.GONE);
        });

        continueButton.setOnClickListener(v->{
            // Blocks with an alert until every visible holder in vhs is fully checked; the gray
            // color alone does not stop the tap.
            if(!allChecked()){
                TrusperUtils.showAlertDialog("Please check all checkboxes before continuing.", getContext());
                return;
            }

            // Only a check-up with action data reports completion; every other case closes the
            // screen.
            if(isCheckUp && actionData != null) {
                completeAction();
            } else {
                finishInstantly();
            }
        });

        // Maps radio ids to tab indices; an unrecognised id leaves the current tab as it is.
        rgFaceRx.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(checkedId == R.id.rb_night){
                    showFaceRxTab(0);
                } else if(checkedId == R.id.rb_cleanser){
                    showFaceRxTab(1);
                } else if(checkedId == R.id.rb_day){
                    showFaceRxTab(2);
                }
            }
        });
    }

    /**
     * Hides all three contents first and then shows one, so exactly one is visible for indices 0
     * to 2 and none for any other index.
     */
    protected void showFaceRxTab(int tabIndex){
        contentLayout.setVisibility(View.GONE);
        cleanserVH.setVisilibity(View.GONE);
        dayVH.setVisilibity(View.GONE);

        if(tabIndex == 0){
            contentLayout.setVisibility(View.VISIBLE);
        } else if(tabIndex == 1){
            cleanserVH.setVisilibity(View.VISIBLE);
        } else if(tabIndex == 2){
            dayVH.setVisilibity(View.VISIBLE);
        }

        // Bolds the checked button with the semi-bold typeface and sets the others to regular, so
        // the selected tab stands out.
        for (RadioButton rb : Arrays.asList(rbNight, rbCleanser, rbDay)) {
            if(rb.isChecked()){
                rb.setTypeface(TypefaceFactory.getNormalSemiBoldType(getContext()));
            } else {
                rb.setTypeface(TypefaceFactory.getNormalRegularType(getContext()));
            }
        }
    }

    /**
     * The product name is shown bold inside both the essential and the optional routine lists,
     * which are rendered as HTML.
     */
    protected void setSampleText(String nightCreamText){
        TrusperUtils.setTextViewHtml(essentialView, String.format("<b><u>Essential</u></b><br/>Cleanser<br/><b>%s</b><br/>Moisturizer<br/>SPF", nightCreamText));
        TrusperUtils.setTextViewHtml(optionalView, String.format("<b><u>Optional</u></b><br/>Cleanser<br/>Toner<br/><b>%s</b><br/>Serum<br/>Moisturizer<br/>SPF", nightCreamText));
    }

    /**
     * The arrow points up while the section is open and down while it is closed.
     */
    protected void showSampleLayout(boolean isShow){
        if(isShow){
            sampleLayout.setVisibility(View.VISIBLE);
            seeSampleButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_up_pink_small, 0);
        }else {
            sampleLayout.setVisibility(View.GONE);
            seeSampleButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down_pink_small, 0);
        }
    }

    protected void showMoreInApplyNightLayout(boolean isShow) {
        if(isShow){
            moreTextView.setVisibility(View.VISIBLE);
            learnMoreButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_up_pink_small, 0);
        }else {
            moreTextView.setVisibility(View.GONE);
            learnMoreButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down_pink_small, 0);
        }
    }

    /**
     * Fills the foldable sections and the three instruction holders from howToData. The
     * last-notice block is shown only when its text is non-empty, and checkboxes follow isCheckUp.
     */
    protected void updateData() {
        if(howToData != null) {
            prep1VH.setData(howToData.pre1);
            prep2VH.setData(howToData.pre2);
            lastVH.setData(howToData.last);

            prepareVH.setData(howToData.prepare);
            applicationVH.setData(howToData.application);
            afterVH.setData(howToData.after);

            if(!TextUtils.isEmpty(howToData.lastNoticeText)) {
                TrusperUtils.setTextViewHtml(lastNoticeTextView, howToData.lastNoticeText);
                lastNoticeLayout.setVisibility(View.VISIBLE);
            } else {
                lastNoticeLayout.setVisibility(View.GONE);
            }

            showCheckboxes(isCheckUp);
        }

        // Runs even without data, so the button color always matches the current checkbox state.
        updateButton();
    };

    /**
     * Only visible holders count, so hidden sections cannot block continuing; with no visible
     * holder the result is true.
     */
    protected boolean allChecked(){
        for (ENurseHowToInstructionViewHolder vh : vhs) {
            if(vh.isVisible() && !vh.allChecked()){
                return false;
            }
        }

        return true;
    }

    protected void updateButton(){
        // Pink when every visible box is ticked, gray otherwise.
        continueButton.setBackgroundColor(getResources().getColor(allChecked() ? R.color.dark_pink : R.color.grayD8));
    }


    protected void completeAction(){
        // The progress indicator is dismissed in onFinish, after success or failure.
        TrusperUtils.showEmptyProgress(getContext());
        JourneyCompletedActionData data = new JourneyCompletedActionData();
        data.setActionId(actionData.getId());

        // The body carries only the action id in the wrapped JSON format; the "ltz" header sends
        // the local time zone.
        String content = data.toJSONWithWrapper().toString();
        RequestBody body = ApiServiceHelper.createJsonBody(content);
        Map<String, String> headers = new HashMap<>();
        headers.put("ltz", TrusperUtils.getLocalTimeZone());


        Map<String, String> params = new HashMap<>();
        params.put("journeyId", String.valueOf(actionData.journeyId));
        params.put("stepId", String.valueOf(actionData.stepId));
        params.put("actionId", String.valueOf(actionData.getId()));
        params.put("actionType", actionData.getType().toNameString());
        params.put("Type", MuselyHelper.getRxTypeStr(journeyId, rxType));
        // The analytics event is logged before the request, so it is recorded even if the request
        // then fails.
        GlobalAnalytics.getInstance().log("COMPLETE_ACTION_IN_CURRENT_JOURNEY_STEP", params);

        ApiFactory.getTeapotApi(JourneyApiService.class).completeAction(actionData.journeyId, actionData.stepId, body, headers)
                .enqueue(new BasicHttpResultResponseCallback(getFragment()) {
            @Override
            public void onSucceed(HttpResponseResult result, Object returnedData) {
                super.onSucceed(result, returnedData);
                if(returnedData instanceof JourneyProgressData){
                    JourneyProgressData journeyProgress = (JourneyProgressData) returnedData;
                    // Publishes the new progress to the activity-scoped live data for journeyId so
                    // other observers of this journey update.
                    SingleViewModelProviders.of(getActivity()).get(JourneyProgressDataListViewModel.class).getLiveData(journeyId).setValue(journeyProgress);
                }
                // Runs even when the response is not JourneyProgressData, so a success always
                // advances.
                next();
            }

            @Override
            public void onFailed(HttpResponseResult result, Object returnedData) {
                super.onFailed(result, returnedData);
                // A 409 shows an exit dialog for an expired check-up session; any other failure
                // shows a retry message.
                if(result != null && result.getResultCode() == 409){
                    TrusperUtils.showExitAlertDialog(getActivity(), "", "Your check-up session has expired.", "OK", null);
                } else {
                    TrusperUtils.showApiFailedDialog(getContext(), "Submit failed, please try again later.", result);
                }
            }

            @Override
            public void onFinish(HttpResponseResult result, Object returnedData) {
                TrusperUtils.dismissProgress();
            }
        });
    }

    protected void next(){
        // Inside the journey activity this moves to the next step; anywhere else it closes the
        // screen.
        if(isCheckUp && getActivity() instanceof ENurseStartJourneyActivity){
            ((ENurseStartJourneyActivity)getActivity()).go2Next();
        } else {
            finishInstantly();
        }
    }


}
