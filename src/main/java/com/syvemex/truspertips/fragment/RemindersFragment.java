/*
 * Shows reminder rows for a fixed set of skin-product features, stores each row's reminders in
 * persistent preferences under that row's reminder type, and refreshes the alarms after any
 * change. onCreateView reads the optional rxType argument and logs it. initView builds every row,
 * and initData then loads saved reminders into the rows through getData2. When rxType is given,
 * only matching rows are shown; when it is empty, every row that has saved reminders is shown.
 * Toggling or adding a reminder in a row comes back through the AddReminderListener callbacks,
 * which write the list back and call AlarmUtil.refreshAlarmReminder.
 */
package com.syvemex.truspertips.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.api.netbean.journey.JourneyActionData;
import com.syvemex.truspertips.model.marketplace.Reminder;
import com.syvemex.truspertips.storage.TaPersistentPreferences;
import com.syvemex.truspertips.utils.AlarmUtil;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.widget.custom.ENurseRemindersLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RemindersFragment extends BasicFragment implements ENurseRemindersLayout.AddReminderListener {

    /* ui */
    protected LinearLayout othersLayout;
    protected TextView descView;
    protected TextView nextButton;

    /* data */
    protected String rxType;//Skin Product to Remind

    /**
     * Holds one layout per createNewReminder call, in creation order; getData2, showReminderLayout
     * and the debug handlers all iterate it.
     */
    protected List<ENurseRemindersLayout> remindersLayoutList;
    /**
     * Non-null only when the arguments carry journey action data; this decides whether the next
     * button shows and whether getData2 seeds default reminders.
     */
    private JourneyActionData actionData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_reminders_e_nurse, container, false);

        Bundle bundle = getArguments();

        HashMap<String, String> analyticsValue = new HashMap<>();
        analyticsValue.put("From", getFromText());
        if (bundle != null) {
            rxType = bundle.getString(Constants.TYPE);
            if (!TextUtils.isEmpty(rxType)) {
                // The analytics Type is added only when an rxType argument exists, so a general
                // reminders screen logs just From.
                analyticsValue.put("Type", MuselyHelper.getENurseTypeStr(0, rxType));
            }
        }

        GlobalAnalytics.getInstance().log("SET_ENURSE_REMINDER", analyticsValue);

        return rootView;
    }

    @Override
    protected void initView() {
        remindersLayoutList = new ArrayList<>();
        othersLayout = (LinearLayout) findViewById(R.id.others);
        descView = (TextView) findViewById(R.id.desc);
        nextButton = replaceToENurseBottomNextButton(nextButton = (TextView) findViewById(R.id.next));

        //rebuild all layout
        remindersLayoutList.clear();
        // Clearing both the list and the container first means running initView again rebuilds the
        // rows instead of appending duplicates.
        othersLayout.removeAllViews();

        // The two face-rx rows pass explicit Night and Day types and labels, so they keep separate
        // stored lists while sharing one rxType; the other rows derive both from the feature.
        createNewReminder("face-rx", "Night", Constants.NIGHT_CREAM_PRODUCT_NAME);
        createNewReminder("face-rx", "Day", "The Day Cream");
        createNewReminder("spot-rx", null, null);
        createNewReminder("neck-rx", null, null);
        createNewReminder("spot-peel", null, null);
        createNewReminder("private-cream", null, null);
        createNewReminder("rosacea-rx", null, null);
        createNewReminder("rosacea-pill", null, null);
        createNewReminder("hair-pill", null, null);
        createNewReminder("hair-rx", null, null);
        createNewReminder("body-cream", null, null);
    }

    protected void createNewReminder(String mFeature, String reminderType, String useThe) {
        final ENurseRemindersLayout ENurseRemindersLayout = new ENurseRemindersLayout(getContext());
        // The type chosen here is the preferences key for this row, e.g. "spot-rx" with no type
        // stores under Reminder.convertRxTypeToReminderType("spot-rx").
        ENurseRemindersLayout.setType(TextUtils.isEmpty(reminderType) ? Reminder.convertRxTypeToReminderType(mFeature) : reminderType);
        // The label reads "Use <product> at", taking the product from useThe or else from the
        // feature's title.
        ENurseRemindersLayout.setReminderLabel(0, String.format("Use %s at", TextUtils.isEmpty(useThe) ? MuselyHelper.getENurseRxTypeTitle(getContext(), mFeature) : useThe));
        ENurseRemindersLayout.setAddReminderListener(this);
        ENurseRemindersLayout.setRxType(MuselyHelper.fixRxType(mFeature));
        remindersLayoutList.add(ENurseRemindersLayout);
        othersLayout.addView(ENurseRemindersLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void initData() {
        setTitle("Reminders");
        // The generic title is set first and replaced only when rxType maps to a non-empty feature
        // title.
        final String rxFeatureTitle = MuselyHelper.getENurseRxTypeTitle(getContext(), rxType);
        if (!TextUtils.isEmpty(rxFeatureTitle)) {
            setTitle(rxFeatureTitle);
        }

        Bundle bundle = getArguments();
        if (bundle != null) {
            // actionData must be read before getData2 runs, because getData2 uses it to decide
            // whether to seed defaults.
            actionData = (JourneyActionData) bundle.getSerializable(IntentManager.IntentKey.JOURNEY_ACTION_DATA);
        }
        if (actionData != null) {
            nextButton.setText(actionData.getButtonText());
            nextButton.setVisibility(View.VISIBLE);
        } else {
            nextButton.setVisibility(View.GONE);
            setBottomButtonLayoutVisible(false);
        }
        getData2(rxType);
        showReminderLayout(rxType);

        // With no rxType, showReminderLayout has just made every row visible, so this pass hides
        // the rows that have nothing stored.
        if (TextUtils.isEmpty(rxType)) {
            for (ENurseRemindersLayout reminders : remindersLayoutList) {
                List<Reminder> calendarEvents = reminders.getData();
                if (calendarEvents == null || calendarEvents.isEmpty()) {
                    reminders.setVisibility(View.GONE);
                }
            }
        }
    }

    protected void showReminderLayout(String rxType) {
        for (ENurseRemindersLayout reminders : remindersLayoutList) {
            // An empty rxType matches every row; otherwise MuselyHelper.isSameRxType compares the
            // row's rxType with the argument.
            if (TextUtils.isEmpty(rxType) || MuselyHelper.isSameRxType(reminders.getRxType(), rxType)) {
                reminders.setVisibility(View.VISIBLE);
            } else {
                reminders.setVisibility(View.GONE);
            }
        }
    }

    protected void getData2(String rxType) {
        for (ENurseRemindersLayout reminders : remindersLayoutList) {
            String remindersType = reminders.getType();
            final List<Reminder> data = new ArrayList<>();
            // A fresh list is built so that the defaults added below and the list handed to the
            // row are a single list.
            data.addAll(TaPersistentPreferences.getInstance(getActivity()).getCreamReminders(remindersType));
            //default and save
            if (actionData != null && !TextUtils.isEmpty(rxType) && rxType.equals(reminders.getRxType())) {
                if (data.isEmpty()) {
                    data.addAll(AppConfigHelper.getDefaultReminderArray(remindersType));
                    if (data.size() > 0) {
                        // Only the first default reminder is switched on; the rest are stored
                        // disabled.
                        data.get(0).setEnabled(true);
                    }
                }
                TaPersistentPreferences.getInstance(getActivity()).setCreamReminders(remindersType, data);
            }
            reminders.setData(data);
        }
        // Called once after every row has loaded, so alarms reflect any defaults just written.
        AlarmUtil.refreshAlarmReminder();
    }

    @Override
    protected void setEvent() {
        // Next returns RESULT_OK with an empty intent to the calling activity and closes the
        // screen.
        nextButton.setOnClickListener(v -> {
            final Intent intent = new Intent();
            getActivity().setResult(Activity.RESULT_OK, intent);
            finishInstantly();

        });

        // Debug long-press on the title bar shows each row's switch button; long-press on back
        // reveals every row, including hidden ones.
        setDebugTitleBarLongClick(v -> {
            for (ENurseRemindersLayout reminders : remindersLayoutList) {
                reminders.showSwitchButton(true);
            }
            return true;
        });
        setDebugTitleBarBackLongClick(v -> {
            for (ENurseRemindersLayout reminders : remindersLayoutList) {
                reminders.setVisibility(View.VISIBLE);
            }
            return true;
        });
    }

    @Override
    public void setReminderEnabled(View v, Reminder data, boolean isEnable) {
        // A null reminder is ignored and nothing is stored.
        if (data != null) {
            boolean isFound = false;
            final String remindersType = data.getType();
            // The stored list is looked up by the reminder's own type, not by the row's type.
            final List<Reminder> calendarEvents = TaPersistentPreferences.getInstance(getActivity()).getCreamReminders(remindersType);
            for (Reminder focusedPointCalendarEvent : calendarEvents) {
                // Matching is by uuid; only the first match is toggled.
                if (focusedPointCalendarEvent.uuid.equals(data.uuid)) {
                    focusedPointCalendarEvent.setEnabled(isEnable);
                    isFound = true;
                    break;
                }
            }
            if (!isFound) {
                // An unknown reminder is appended as passed, without applying isEnable to it.
                calendarEvents.add(data);
            }
            TaPersistentPreferences.getInstance(getActivity()).setCreamReminders(remindersType, calendarEvents);
            AlarmUtil.refreshAlarmReminder();
        }
    }

    @Override
    public void addReminder(ENurseRemindersLayout remindersLayout, Reminder AddReminderData, Reminder AddReminderFromData) {
        // AddReminderData is the entry being replaced and AddReminderFromData is its replacement;
        // the replacement is switched on and appended at the end of the list.
        List<Reminder> data = remindersLayout.getData();
        if (data == null) {
            data = new ArrayList<>();
        } else if (AddReminderData != null) {
            // Removal uses List.remove, so it depends on Reminder's equals; when the row had no
            // list, nothing is removed.
            data.remove(AddReminderData);
        }

        if (AddReminderFromData != null) {
            AddReminderFromData.setEnabled(true);
            data.add(AddReminderFromData);
        }
        remindersLayout.setData(data);
        // The whole list is saved under the row's type, then alarms are refreshed to match.
        TaPersistentPreferences.getInstance(getActivity()).setCreamReminders(remindersLayout.getType(), data);
        AlarmUtil.refreshAlarmReminder();
    }
}
