/*
 * Walks the user through the actions of the current step of an eNurse journey, showing each action
 * as a fragment in one container. onCreate reads the journey progress from the intent, closes at
 * once if it or its current step is missing, and removes disabled actions from the step's list.
 * initData starts at the server's next action, or at the first one, and may open an expectation
 * page on top. go2Next and go2Previous move the shared `step` index. Stepping past the last action
 * logs completion analytics, flags the eNurse list for refresh, shows a done popup and closes.
 * Stepping before the first closes the screen. Live data keyed by journey id carries progress and
 * a cancel flag.
 */
package com.syvemex.truspertips.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.api.netbean.journey.JourneyActionData;
import com.syvemex.truspertips.api.netbean.journey.JourneyActionType;
import com.syvemex.truspertips.api.netbean.journey.JourneyProgressData;
import com.syvemex.truspertips.api.netbean.journey.JourneyStepData;
import com.syvemex.truspertips.api.netbean.journey.JourneyStepProgressData;
import com.syvemex.truspertips.debug.DebugENurseCheckupHistoryFragment;
import com.syvemex.truspertips.debug.DebugTools;
import com.syvemex.truspertips.fragment.enurse2.ENurse2CheckUpDonePopupFragment;
import com.syvemex.truspertips.fragment.enurse2.ENurse2TabFragment;
import com.syvemex.truspertips.fragment.enurse2.ENurseHowToFragment;
import com.syvemex.truspertips.fragment.enurse2.ENurseUploadPhotosV3Fragment;
import com.syvemex.truspertips.fragment.journey.JourneyClientPageFragment;
import com.syvemex.truspertips.fragment.journey.JourneyExpectationPageFragment;
import com.syvemex.truspertips.fragment.journey.JourneySurveyQuestionsFragment;
import com.syvemex.truspertips.fragment.journey.JourneyTipPageFragment;
import com.syvemex.truspertips.fragment.journey.JourneyWebPageFragment;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.RxHelper;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.vm.JourneyProgressDataListViewModel;
import com.syvemex.truspertips.vm.SingleViewModelProviders;
import com.syvemex.truspertips.vm.UpdateListViewModel;
import com.syvemex.truspertips.widget.TitleBarViewHolder;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ENurseStartJourneyActivity extends BasicActivity{

    protected TitleBarViewHolder titleBar;
    protected TextView bottomNextButton;
    protected JourneyProgressDataListViewModel jpdVM;

    protected HashMap<Long,String> answers=new HashMap<>();
    protected int journeyId;

    protected JourneyProgressData journeyProgressData;
    protected JourneyStepProgressData stepProgressData;
    protected JourneyStepData stepData;
    protected List<JourneyActionData> actionDataList;//from stepProgressData or stepData
    protected Fragment fragment;
    protected String rxType;
    /**
     * Count of checkups already done, taken from the intent or from the progress data, and
     * reported as count + 1 when this checkup completes.
     */
    protected int ppl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Cleared on entry and set to this journey's id only once every action completes, so a
        // screen that closes early leaves it null.
        ENurse2TabFragment.lastCheckUpJourneyId = null;

        notHandleFragmentOnActivityResult=true;
        journeyProgressData= (JourneyProgressData) getIntent().getSerializableExtra(IntentManager.IntentKey.JOURNEY_PROGRESS_DATA);
        rxType = getIntent().getStringExtra(Constants.TYPE);
        jpdVM= SingleViewModelProviders.of(this).get(JourneyProgressDataListViewModel.class);
        // A missing or zero extra means the count is taken from the progress data below.
        ppl = getIntent().getIntExtra("ppl" , 0);
        if(journeyProgressData!=null){

            // An rx type passed in the intent wins over the journey's own.
            if(TextUtils.isEmpty(rxType)) {
                rxType = journeyProgressData.getJourneyRxType();
            }

            // Seeds the view model with the progress passed in before the observer below is
            // attached.
            jpdVM.setValue(journeyProgressData);

            journeyId=journeyProgressData.getJourneyId();
            stepProgressData=journeyProgressData.getCurrentStepProgressData();
            // There is no current step to run, so the screen closes. The layout is still set and
            // super.onCreate still called before the return, as the platform requires.
            if(stepProgressData==null){
                finish();
                setContentView(R.layout.activity_e_nurse_start_journey);
                super.onCreate(savedInstanceState);
                return;
            }
            stepData=stepProgressData.getStepData();
            actionDataList=stepData.getActionDataList();


            if(ppl == 0) {
                ppl = journeyProgressData.getCheckupDoneCount();
            }

            // Drop disabled actions
            Iterator<JourneyActionData> actionDataIterator = actionDataList.iterator();
            while (actionDataIterator.hasNext()){
                JourneyActionData actionData = actionDataIterator.next();
                if(actionData.getDisabled() > 0){
                    actionDataIterator.remove();
                }
            }

        }else{
            // Without progress data there is nothing to show; the same close-early sequence as
            // above applies.
            finish();
            setContentView(R.layout.activity_e_nurse_start_journey);
            super.onCreate(savedInstanceState);
            return;
        }
        setContentView(R.layout.activity_e_nurse_start_journey);
        super.onCreate(savedInstanceState);

        // Copies the start time from later progress updates only while the local copy has none
        // (zero or below), so a known start time is kept.
        jpdVM.getLiveData(journeyId).observe(this, new Observer<JourneyProgressData>() {
            @Override
            public void onChanged(JourneyProgressData data) {
                if(data!=null && journeyProgressData.getJourneyStartTime()<=0){
                    journeyProgressData.setJourneyStartTime(data.getJourneyStartTime());
                }
            }
        });
    }
    @Override
    protected void initView() {
        titleBar =new TitleBarViewHolder(findViewById(R.id.title_bar));
        titleBar.title.setText("eNurse");
        bottomNextButton=findViewById(R.id.bottom_button_next);

        if(!TextUtils.isEmpty(rxType)){
            titleBar.title.setText(MuselyHelper.getENurseRxTypeTitle(getContext(), rxType));
        }

    }

    public String getTitleStr(){
        return titleBar.title.getText().toString();
    }

    /**
     * -1 means no action shown yet; go2Next increments it to 0 for the first action.
     */
    protected int step=-1;
    @Override
    protected void initData() {



        // Finds the server's next action in the filtered list: with ids [5, 7, 9] and next id 7,
        // step becomes 1. If the id is 0 or below, or was removed as disabled, step stays -1 and
        // go2Next opens index 0.
        if(stepProgressData!=null){
            int nextId=stepProgressData.getNextActionId();
            if(nextId>0 && actionDataList!=null){
                for(int i=0;i<actionDataList.size();i++){
                    JourneyActionData actionData=actionDataList.get(i);
                    if(nextId==actionData.getId()) {
                        step=i;
                        break;
                    }
                }
            }
        }

        if(step>=0) {
            changeFragment(step,null);
        }else {
            go2Next();
        }

        initData2();
    }

    protected void initData2(){

        // When the step has an expectation, its page is launched over this screen. The title falls
        // back to the rx-type title when the title bar text is empty.
        if(stepProgressData != null && stepData != null && stepData.hasExpectation()){
            Bundle extras = new Bundle();

            String title = getTitleStr();
            if (TextUtils.isEmpty(title)){
                title=MuselyHelper.getENurseRxTypeTitle(getContext(), rxType);
            }
            extras.putString(Constants.INTENT_TITLE_TEXT, title);
            extras.putInt(Constants.INTENT_JOURNEY_ID, journeyId);
            extras.putString(Constants.TYPE, rxType);
            extras.putSerializable("stepData", stepData);
            IntentManager.CommonFragment.launchFragmentIntent(getActivity(), JourneyExpectationPageFragment.class,
                    extras, 0, getActivity());
        }
    }

    @Override
    protected void setEvent() {
        // The title bar back arrow steps back one action, like the system back button.
        titleBar.back.setOnClickListener(v -> go2Previous());

        if(DebugTools.shouldShowDebugTool()){
            DebugTools.setViewDebug(titleBar.titleBar, v -> {

                Bundle extras = new Bundle();
                extras.putInt(Constants.INTENT_JOURNEY_ID, journeyId);

                IntentManager.CommonFragment.launchFragmentIntent(getContext(), DebugENurseCheckupHistoryFragment.class,
                        extras, 0);
            }, "eNurse history debug");
        }

        // The per-journey cancel flag is reset to false before observing, because LiveData
        // delivers its latest value on observe and a stale true would close the screen at once.
        MutableLiveData cancelLiveData = SingleViewModelProviders.ofViewModel(UpdateListViewModel.class)
                .getLiveData("cancel_"+journeyId);
        cancelLiveData.setValue(false);
        cancelLiveData.observe(this, new Observer<Boolean>() {
                    @Override
                    public void onChanged(Boolean cancel) {
                        // A true value closes the screen without asking the current fragment
                        // first.
                        if(cancel != null && cancel){
                            finishInstantly();
                        }
                    }
                });
    }

    /**
     * The caller must pass an index inside actionDataList; there is no range check here. Each
     * action type maps to one fragment class, and the extras carry the action, journey id, rx type
     * and step progress to it.
     */
    public void changeFragment(int step,Bundle extras){

        JourneyActionData actionData=actionDataList.get(step);
        JourneyActionType type=actionData.getType();
        actionData.getActionAttribute();
        actionData.getTargetStr();

        if(extras==null) {
            extras = new Bundle();
        }

        extras.putSerializable(IntentManager.IntentKey.JOURNEY_ACTION_DATA,actionData);
        extras.putInt(Constants.INTENT_JOURNEY_ID, journeyId);
        extras.putString(Constants.TYPE, rxType);
        extras.putSerializable(IntentManager.IntentKey.JOURNEY_STEP_PROGRESS_DATA, stepProgressData);

        Fragment fragment=null;

        switch (type) {
            case ClientAction:
                fragment =new JourneyClientPageFragment();
                break;
            case WebPage:

                // A config switch chooses the local how-to page over the web page for this action
                // type.
                if(AppConfigHelper.useLocalENurseHowToPage()){
                    fragment = new ENurseHowToFragment();
                }else{
                    fragment = new JourneyWebPageFragment();
                }
                break;
            case Picture:
                fragment=new ENurseUploadPhotosV3Fragment();
                break;
            case Tip:
                fragment= new JourneyTipPageFragment();
                break;
            case Survey:
                fragment=new JourneySurveyQuestionsFragment();
                break;
        }
        // An action type matching no case leaves the current fragment in place.
        if (fragment != null) {
            fragment.setArguments(extras);
            // Committing with state loss allowed keeps the swap from throwing when it runs after
            // the activity's state was saved.
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commitAllowingStateLoss();
        }

    }

    /**
     * Shows the next action, or completes the checkup once the last action has been passed.
     */
    public void go2Next(){
        if(actionDataList==null){
            return;
        }
        step++;
        if(step>=0) {
            if (step < actionDataList.size()) {

                Bundle extras = new Bundle();
                changeFragment(step, extras);

            } else {
                // The first two events share one parameter map; its day and step fields are filled
                // only when current step progress exists.
                Map<String,String> params = new HashMap<>();
                params.put(Constants.TYPE, MuselyHelper.getENurseTypeStr(journeyId, rxType));
                String prodId = RxHelper.getRxProductId(rxType);
                params.put("ProductId",prodId);

                if(journeyProgressData != null){
                    params.put("Day", String.valueOf(journeyProgressData.getCurrentDay()));

                    JourneyStepProgressData stepProgress = journeyProgressData.getCurrentStepProgressData();
                    if(stepProgress != null){
                        stepData = stepProgress.getStepData();
                        params.put("date", stepData.getDayStr());
                        params.put("stepId", String.valueOf(stepProgress.getStepId()));
                    }
                }
                GlobalAnalytics.getInstance().log("COMPLETE_ALL_ACTION_IN_CURRENT_JOURNEY_STEP", params);
                GlobalAnalytics.getInstance().log("COMPLETE_ENURSE_CHECK_UP", params);

                params = new HashMap<>();
                params.put(Constants.TYPE, MuselyHelper.getENurseTypeStr(journeyId, rxType));
                params.put("ProductId",prodId);
                // Reports the running total, e.g. ppl 3 is logged as "4".
                params.put("count", String.valueOf(ppl+1));

                GlobalAnalytics.getInstance().log("TOTAL_CHECKUPS_DONE_PER_USERS", params);

                ENurse2TabFragment.lastCheckUpJourneyId = String.valueOf(journeyId);

                // postValue tells observers of the eNurse list that a checkup finished, so they
                // can refresh.
                SingleViewModelProviders.ofViewModel(UpdateListViewModel.class)
                        .getLiveData("eNurseChange")
                        .postValue(true);

                // Show dialog
                ENurse2CheckUpDonePopupFragment.show(getContext(), journeyId, rxType, journeyProgressData, null);
                // Closes directly so the current fragment cannot hold the screen open after
                // completion.
                finishInstantly();

                // Clears the cached progress for this journey after the checkup completes.
                jpdVM.getLiveData(journeyId).setValue(null);
            }
        }
    }

    public void go2Previous(){
        if(actionDataList==null){
            return;
        }
        step--;
        // Stepping back from the first action gives -1, which closes the screen.
        if(step>=0 && step<actionDataList.size()) {

            Bundle extras = new Bundle();
            changeFragment(step, extras);
        }else {
            //Go to first step, so quit
            finishInstantly();
        }
    }

    @Override
    public void finish() {
        // A BasicFragment in the fragment field can veto closing by returning false from its
        // finish; any other value, including null, lets the activity finish.
        if(!(fragment instanceof BasicFragment) || ((BasicFragment)(fragment)).finish()) {
            super.finish();
        }
    }

    /**
     * Skips the fragment check in finish and always closes.
     */
    public void finishInstantly(){
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // System back steps back through the actions and closes only from the first one.
        go2Previous();
    }

    public TextView getBottomNextButton() {
        return bottomNextButton;
    }

    @Override
    protected Activity getActivity() {
        return this;
    }

    @Override
    protected Context getContext() {
        return this;
    }
}
