/*
 * The seek bar's progress runs from 0 to max-1 and is read as that value plus one second, and
 * every move rewrites the message through showSeconds. Done and Cancel both close the dialog. Only
 * Done passes the seconds to the PositiveOnClickListener, which must be set before the tap.
 */
package com.syvemex.truspertips.widget.dialog;

import android.content.Context;
import android.widget.SeekBar;

/**
 * Picks how many seconds (1 to max) a caption lasts with a seek bar; Done reports the choice.
 */
public class ChoiceCaptionTimeDialog extends CommonAlertDialog {

    public interface PositiveOnClickListener {
        void onPositiveClick(int progress);
    }

    private final SeekBar seekBar;
    private PositiveOnClickListener positiveOnClickListener;

    public ChoiceCaptionTimeDialog(Context context) {
        super(context);
        setTitle("Caption duration");
        seekBar = new SeekBar(context);
        seekBar.setPadding(40, 20, 40, 20);
        setCustomView(seekBar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                showSeconds();
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        setDialogMode(2);
        setBtnYesText("Done");
        // Installed through super so this dialog owns the buttons; a later call to
        // setOnDialogButtonClickListener on it would replace this handler, and the positive
        // listener would no longer fire.
        super.setOnDialogButtonClickListener(button -> {
            dismiss();
            if (button == BUTTON_YES && positiveOnClickListener != null) {
                positiveOnClickListener.onPositiveClick(getSeconds());
            }
        });
        // Starts with a one-second range so the message is filled even if the caller never sets a
        // max.
        setMax(1);
    }

    /** Longest duration in seconds; at least 1. */
    public void setMax(int max) {
        // Example: setMax(5) makes the bar's max 4 and selects 4 on the next line, which reads as
        // 5 seconds; a max of 0 or less gives bar max 0 and so exactly 1 second.
        seekBar.setMax(Math.max(0, max - 1));
        // Every call resets the choice to the longest duration.
        seekBar.setProgress(seekBar.getMax());
        showSeconds();
    }

    private int getSeconds() {
        return seekBar.getProgress() + 1;
    }

    private void showSeconds() {
        int s = getSeconds();
        // Example: 1 gives "1 second" and 3 gives "3 seconds".
        setContent(String.format("%d second%s", s, s == 1 ? "" : "s"));
    }

    public void setPositiveOnClickListener(PositiveOnClickListener listener) {
        this.positiveOnClickListener = listener;
    }
}
