/*
 * Extends the refill-cart popup from RxServiceRefillCartViewHolder by adding a note line above its
 * content. initWidget creates the note view and inserts it first in contentLayout. setDate and
 * setDosage store their values and call updateNote, which rewrites the note and hides it when
 * there is nothing to say.
 */
package com.syvemex.truspertips.widget.popupWindows;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.syvemex.truspertips.vh.RxServiceRefillCartViewHolder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Breakdown of a refill cart (every shipment and the Stay & Save reward), headed by the fill date
 * and, for a dosage change, the new dosage.
 */
public class PrescriptionRefillCartPopup extends RxServiceRefillCartViewHolder.RxServiceRefillCartV2Popup {
    private TextView noteView;
    private long date;
    private String dosage;

    public PrescriptionRefillCartPopup(Context context) {
        super(context);
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        noteView = new TextView(context);
        // 20dp, truncated to whole pixels; the top and bottom padding is half of that.
        int pad = (int) (20 * context.getResources().getDisplayMetrics().density);
        noteView.setPadding(pad, pad / 2, pad, pad / 2);
        noteView.setVisibility(View.GONE);
        // Index 0 puts the note above everything the parent built.
        contentLayout.addView(noteView, 0);
        updateNote();
    }

    public void setDate(long date) {
        this.date = date;
        updateNote();
    }

    public void setDosage(String dosage) {
        this.dosage = dosage;
        updateNote();
    }

    private void updateNote() {
        // Returns while initWidget has not yet built the note; initWidget calls updateNote itself
        // once the view exists.
        if (noteView == null) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        // The date is in epoch milliseconds, and 0 or less leaves the date line out. It is
        // formatted as abbreviated month, two-digit day and four-digit year in US English.
        if (date > 0) {
            sb.append("Fill date: ").append(new SimpleDateFormat("MMM dd, yyyy", Locale.US).format(new Date(date)));
        }
        if (!TextUtils.isEmpty(dosage)) {
            if (sb.length() > 0) {
                sb.append('\n');
            }
            sb.append("New dosage: ").append(dosage);
        }
        noteView.setText(sb);
        // With neither value set, the note is GONE and takes no space.
        noteView.setVisibility(sb.length() > 0 ? View.VISIBLE : View.GONE);
    }
}
