/*
 * Shows a popup that marks a journey check-up step as done and tells the user when to return, or
 * congratulates them once the whole journey is complete. A caller either launches it at once
 * through showCheckUpDonePopup or parks the extras in the static field so the one-argument
 * overload can launch it later. initData reads the journey progress from the intent, falling back
 * to a shared view model looked up by journey id, and fills the title and description from it.
 * Each way out (both close views and back) goes through close(), which opens the main page on the
 * e-nurse tab and then a details screen for the rx type.
 */
package com.syvemex.truspertips.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.addtip.BasicPopupActivity;
import com.syvemex.truspertips.api.netbean.journey.JourneyActionData;
import com.syvemex.truspertips.api.netbean.journey.JourneyProgressData;
import com.syvemex.truspertips.api.netbean.journey.JourneyStepData;
import com.syvemex.truspertips.api.netbean.journey.JourneyStepProgressData;
import com.syvemex.truspertips.fragment.enurse.ENurseDetailsFragment;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.vm.JourneyProgressDataListViewModel;
import com.syvemex.truspertips.vm.SingleViewModelProviders;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CheckUpDonePopupActivity extends BasicPopupActivity {

  /**
   * Pending bundle shared across all instances in the process, so a popup requested while it can't
   * be shown can be launched later by showCheckUpDonePopup(Context).
   */
  public static Bundle extras;
  private View closeButton;
  private View close;

  private TextView titleView;
  private TextView descView;
  @Deprecated
  private TextView coinsDescView;
  @Deprecated
  private TextView nextCheckupView;

  @Deprecated
  private JourneyActionData journeyActionData;
  private JourneyProgressData journeyProgressData;
  private String rxType;


  /**
   * With direct true the popup starts now and any parked bundle is dropped, so it can't be shown a
   * second time. With direct false nothing starts and the bundle waits for the one-argument
   * overload.
   */
  public static void showCheckUpDonePopup(Context context, Bundle extras, boolean direct) {
    if (direct) {
      CheckUpDonePopupActivity.extras = null;
      Intent intent = new Intent(context, CheckUpDonePopupActivity.class);
      if (extras != null) {
        intent.putExtras(extras);
      }      context.startActivity(intent);
    } else {
      CheckUpDonePopupActivity.extras = extras;
    }
  }

  /**
   * Launches the parked popup at most once: the bundle is cleared after launching, so repeated
   * calls do nothing until another one is parked.
   */
  public static void showCheckUpDonePopup(Context context) {
    if (extras != null) {
      showCheckUpDonePopup(context, extras, true);
      extras = null;
    }
  }

  @Override
  protected void initWidget() {
    super.initWidget();

    contentLayout.addView(LayoutInflater.from(this).inflate(R.layout.activity_check_up_done_popup
            , contentLayout, false));
    closeButton = findViewById(R.id.close_button);
    close = findViewById(R.id.close);
    titleView = findViewById(R.id.title);
    descView = findViewById(R.id.desc);
    coinsDescView = findViewById(R.id.coins_desc);
    coinsDescView.getPaint().setUnderlineText(true);
    coinsDescView.setVisibility(View.GONE);

    hideTopCancelView();
    nextCheckupView = findViewById(R.id.next_check_up);
    nextCheckupView.setVisibility(View.GONE);
  }

  @Override
  protected void initData() {
    Map<String, String> logMap = new HashMap<>();
    super.initData();
    // Clears any parked bundle once this popup is actually running, so a deferred request can't
    // reopen it later.
    extras = null;
    Intent intent = this.getIntent();
    if (intent != null) {
      journeyProgressData = (JourneyProgressData) intent
              .getSerializableExtra(IntentManager.IntentKey.JOURNEY_PROGRESS_DATA);
      // A missing id reads as 0, which the > 0 check below treats as "no id".
      int journeyId = intent.getIntExtra(Constants.INTENT_JOURNEY_ID
              , 0);
      rxType = intent.getStringExtra(Constants.TYPE);
      logMap.put("Type", MuselyHelper.getRxTypeStr(journeyId, rxType));

      // The view model is only a fallback. Serialized progress data in the intent takes priority,
      // and with neither this data nor an id the title and description keep their layout defaults.
      if (journeyProgressData == null && journeyId > 0) {
        journeyProgressData = SingleViewModelProviders.ofViewModel(JourneyProgressDataListViewModel.class)
                .getLiveData(journeyId).getValue();
      }

      if (journeyProgressData != null) {
        JourneyStepProgressData currentStepProgressData = journeyProgressData.getCurrentStepProgressData();

        // Title text used when there is no current step.
        String currentStepDesc = "Week 8";
        logMap.put(Constants.INTENT_JOURNEY_ID, String.valueOf(journeyProgressData.getJourneyId()));
        if (currentStepProgressData != null) {
          JourneyStepData stepData = currentStepProgressData.getStepData();
          currentStepProgressData.getTotalRewardPoints();
          currentStepDesc = stepData.getDayStr();
          logMap.put("date", currentStepDesc);
          logMap.put("stepId", String.valueOf(currentStepProgressData.getStepId()));
        }
        titleView.setText(currentStepDesc + " Done!");

        // Without a current step, or with every step completed, the else branch shows the
        // completion message instead of a return date.
        if (currentStepProgressData != null && !journeyProgressData.isJourneyAllCompleted()) {
          descView.setText("You are doing great!");
          long nextStepStartTime = journeyProgressData.getJourneyNextStartTime();
          long duration = journeyProgressData.getJourneyNextStartDuration();
          boolean spot = MuselyHelper.isSpotRxType(journeyProgressData.getJourneyRxType());
          String dayStr = TrusperUtils.getNextENurseDayStr(duration, spot);

          // If the next start is already past, the description stays "You are doing great!".
          long timeDiff = nextStepStartTime - Calendar.getInstance().getTimeInMillis();
          if (timeDiff >= 0) {
            // milliseconds in one day
            int dayDiff = Math.round(1f * timeDiff / 86400000f);
            if (dayDiff <= 1) {
              descView.setText(String.format("Great job! Come back %s for your %s check-up."
                      , "tomorrow", dayStr));
            } else {
              // Formats the next start as two-digit month/day/year in the device's default locale
              // and time zone.
              @SuppressLint("SimpleDateFormat")
              SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yy");
              descView.setText(String.format("Great job! Come back %s for your %s check-up."
                      , simpleDateFormat.format(new Date(nextStepStartTime)), dayStr));
            }
          }
        } else {
          descView.setText(String.format("Congratulations! You've completed all 8 weeks of check-ups! " +
                  "Now that you’ve gotten used to the medication, lets keep up the great work and " +
                  "continue using FaceRx to maintain your progress and see further results!"));
        }
      }
    }
  }

  @Override
  protected void setEvent() {
    super.setEvent();
    closeButton.setOnClickListener(view -> close());
    close.setOnClickListener(view -> close());
    coinsDescView.setOnClickListener(view -> {
      close();
      startActivity(new Intent(this.getActivity(), WhatAreMuselyCoinsPopup.class));
    });
  }

  @Override
  public void onBackPressed() {
    close();
  }

  /**
   * The main page is started first, with the extra selecting its e-nurse tab, and the details
   * fragment screen is launched after it. super.close() runs last, so this popup finishes only
   * once both have been started.
   */
  @Override
  protected void close() {
    Intent[] intents = new Intent[]{IntentManager.MainPage.generateMainIntent(this.getActivity())};
    intents[0].putExtra(Constants.INTENT_MAIN_PAGE, Constants.INTENT_MAIN_ENURSE);
    startActivities(intents);

    Bundle bundle = new Bundle();
    bundle.putString(Constants.TYPE, rxType);
    IntentManager.CommonFragment.launchFragmentIntent(getContext(), ENurseDetailsFragment.class, bundle, 0);
    super.close();
  }
}
