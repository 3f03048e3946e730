/*
 * Lists the reminders of one treatment type as Switch rows under a label, followed by an "add"
 * text. bindData rebuilds the rows from the reminder list. Row toggles and new times picked in a
 * TimePickerDialog go out through AddReminderListener, and the view does not change its own list.
 * The listener, type and rxType are stored by setters and are read only when the user acts.
 */
package com.syvemex.truspertips.widget.custom;

import android.app.TimePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.model.marketplace.Reminder;

import java.util.ArrayList;
import java.util.List;

/**
 * The reminders of one treatment kind: a label, one switch per reminder time (switching reports
 * setReminderEnabled) and "Add a reminder" (reports addReminder).
 */
public class ENurseRemindersLayout extends BasicDataView<List<Reminder>> {

    public interface AddReminderListener {
        void setReminderEnabled(View v, Reminder data, boolean isEnable);

        void addReminder(ENurseRemindersLayout remindersLayout, Reminder addReminderData, Reminder addReminderFromData);
    }

    /**
     * Holds one Switch per reminder. showSwitchButton walks these children.
     */
    private LinearLayout rowsLayout;
    private TextView labelView;
    private AddReminderListener addReminderListener;
    /**
     * The type copied onto every reminder made by pickTime.
     */
    private String type;
    private String rxType;

    public ENurseRemindersLayout(Context context) {
        super(context);
        build(context);
    }

    public ENurseRemindersLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        build(context);
    }

    private void build(Context context) {
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(VERTICAL);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        box.setPadding(pad, pad, pad, pad);
        labelView = new TextView(context);
        labelView.setTextSize(16);
        rowsLayout = new LinearLayout(context);
        rowsLayout.setOrientation(VERTICAL);
        TextView add = new TextView(context);
        add.setText(R.string.enurse_add_reminder);
        add.setPadding(0, pad, 0, 0);
        // A tap on the add text opens the time picker.
        add.setOnClickListener(v -> pickTime());
        box.addView(labelView);
        box.addView(rowsLayout);
        box.addView(add);
        setRootView(box);
        setRootViewClickable(false);
    }

    @Override
    protected void initView() {
    }

    /** "+ Add a reminder": the user picks a time (from the last reminder's) and a new daily reminder of this type is added. */
    protected void pickTime() {
        // mData is the list bound through setData. With no reminders, the picker opens at 21:00.
        Reminder last = mData == null || mData.isEmpty() ? null : mData.get(mData.size() - 1);
        new TimePickerDialog(getContext(), (picker, hour, minute) -> {
            if (addReminderListener != null) {
                Reminder reminder = new Reminder();
                reminder.setType(type);
                reminder.setHour(hour);
                reminder.setMinute(minute);
                // The new reminder is handed over with null as the first reminder argument and the
                // built one as the second. The list is updated only if the listener sets new data.
                reminder.setEveryDay();
                addReminderListener.addReminder(this, null, reminder);
            }
        }, last == null ? 21 : last.getHour(), last == null ? 0 : last.getMinute(), false).show();
    }

    /**
     * Remembered so that rows rebuilt by bindData get the same enabled state as rows that already
     * exist.
     */
    private boolean switchButtonsVisible = true;

    /** Shows or hides the on/off switch of every reminder (the times stay shown). */
    public void showSwitchButton(boolean show) {
        this.switchButtonsVisible = show;
        for (int i = 0; i < rowsLayout.getChildCount(); i++) {
            // Each row's enabled state is set, not its visibility, so a disabled switch stays
            // drawn but ignores touches.
            rowsLayout.getChildAt(i).setEnabled(show);
        }
    }

    public void setAddReminderListener(AddReminderListener listener) {
        this.addReminderListener = listener;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setRxType(String rxType) {
        this.rxType = rxType;
    }

    public String getRxType() {
        return rxType;
    }

    /** The label of the list (index 0 is the only one). */
    public void setReminderLabel(int index, String label) {
        // The index is ignored and the single label is always set.
        labelView.setText(label);
    }

    @Override
    public void setData(List<Reminder> data) {
        // A null list becomes an empty one before it reaches the base class.
        super.setData(data == null ? new ArrayList<>() : data);
    }

    @Override
    protected void bindData(List<Reminder> data) {
        // Every bind rebuilds the rows, so earlier switches and their listeners are dropped.
        rowsLayout.removeAllViews();
        if (data == null) {
            return;
        }
        for (final Reminder reminder : data) {
            Switch row = new Switch(getContext());
            row.setText(reminder.getTimeStr());
            // The checked state is set before the listener is attached, so binding never reports a
            // change.
            row.setChecked(reminder.isEnabled());
            row.setEnabled(switchButtonsVisible);
            row.setOnCheckedChangeListener((CompoundButton button, boolean checked) -> {
                // isPressed limits reports to changes made by the user's touch, so other
                // programmatic setChecked calls are not sent to the listener.
                if (addReminderListener != null && button.isPressed()) {
                    addReminderListener.setReminderEnabled(button, reminder, checked);
                }
            });
            rowsLayout.addView(row);
        }
    }
}
