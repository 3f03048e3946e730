/*
 * initData reads two extras: "cancel" removes the notification, and "reminder" picks the title and
 * body. The OK button only closes the page.
 */
package com.syvemex.truspertips.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.model.marketplace.Reminder;
import com.syvemex.truspertips.receiver.AlarmReminderReceiver;
import com.syvemex.truspertips.utils.MuselyHelper;

/**
 * The reminder that just rang ("reminder", a Reminder), shown over the app by AlarmReminderReceiver; "cancel"
 * (opened from its notification) also takes the notification away. OK closes it.
 */
public class AlarmPopupActivity extends BasicActivity {
    protected TextView titleView;
    protected TextView contentView;
    protected TextView okButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_alarm_popup);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        titleView = findViewById(R.id.alarm_title);
        contentView = findViewById(R.id.alarm_content);
        okButton = findViewById(R.id.alarm_ok);
    }

    @Override
    protected void initData() {
        if (getIntent().getBooleanExtra("cancel", false)) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Cancels using the notification id shared with AlarmReminderReceiver.
            manager.cancel(AlarmReminderReceiver.NOTIFICATION_ID);
        }
        Reminder reminder = (Reminder) getIntent().getSerializableExtra("reminder");
        String typeTitle = reminder == null ? "" : MuselyHelper.getENurseRxTypeTitle(getContext(), reminder.getType());
        // No reminder, or a type with no title, falls back to "Cream"; for example, a null
        // reminder gives the title "Cream Reminder".
        if (TextUtils.isEmpty(typeTitle)) {
            typeTitle = "Cream";
        }
        // Day reminders get a fixed title whatever their type title is; all other reminders get
        // "<type title> Reminder".
        titleView.setText(reminder != null && reminder.isDayType() ? "Day Cream Reminder" : String.format("%s Reminder", typeTitle));
        // The body comes from the first type check that matches, in the order night, day, spot,
        // neck, peel, private. Any other type gets the generic line with its type title.
        if (reminder == null) {
            contentView.setText("Time to apply!");
        } else if (reminder.isNightType()) {
            contentView.setText(R.string.night_cream_reminder_desc);
        } else if (reminder.isDayType()) {
            contentView.setText(R.string.day_cream_reminder_desc);
        } else if (reminder.isSpotType()) {
            contentView.setText(R.string.spot_cream_reminder_desc);
        } else if (reminder.isNeckType()) {
            contentView.setText(R.string.neck_cream_reminder_desc);
        } else if (reminder.isPeelType()) {
            contentView.setText(R.string.peel_cream_reminder_desc);
        } else if (reminder.isPrivateType()) {
            contentView.setText(R.string.private_cream_reminder_desc);
        } else {
            contentView.setText(String.format("Time to apply your %s! New skin is only a pump away!", typeTitle));
        }
    }

    @Override
    protected void setEvent() {
        okButton.setOnClickListener(v -> finish());
    }
}
