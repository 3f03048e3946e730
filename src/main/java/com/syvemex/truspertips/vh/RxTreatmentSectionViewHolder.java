/*
 * Holds the views of a treatment section. initView looks up the blinking banner, the treatment
 * label and button and the medication views, and setBlinkData installs a blinker that cycles text
 * and image pairs through the banner.
 */
package com.syvemex.truspertips.vh;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.widget.custom.CustomBlinkLayout;

@Deprecated
public class RxTreatmentSectionViewHolder extends CustomBaseViewHolder {
    public CustomBlinkLayout blinkLayout;
    public TextView blinkTextView;
    public ImageView blinkImageView;

    public TextView treatmentLabel;
    public TextView treatmentDetailButton;

    public View medicationLayout;
    public ImageView medicationImageView;
    public TextView medicationTextView;
    public RxTreatmentSectionViewHolder(View rootView) {
        super(rootView);

    }

    @Override
    protected void initView() {
        // The base lookups run first, before this class's own views are looked up.
        super.initView();
        blinkLayout = findViewById(R.id.blink);
        blinkTextView = findViewById(R.id.blink_text);
        blinkImageView = findViewById(R.id.blink_image);

        treatmentLabel = findViewById(R.id.treatment_label);
        treatmentDetailButton = findViewById(R.id.treatment_detail);

        medicationLayout = findViewById(R.id.medication_layout);
        medicationImageView = findViewById(R.id.medication_image);
        medicationTextView = findViewById(R.id.medication_text);
    }

    /**
     * Pairs iconRes[i] with iconTexts[i] and ignores extra entries in the longer array: 3 icons
     * and 2 texts give count 2 and show pairs 0, 1, 0, 1. A null array returns before any blinker
     * is installed, so an earlier blinker stays in place.
     */
    public void setBlinkData(int[] iconRes, String[] iconTexts) {
        if (iconRes == null || iconTexts == null) return;
        final int count = Math.min(iconRes.length, iconTexts.length);
        blinkLayout.setBlinker(new CustomBlinkLayout.Blinker() {
            // Per-blinker position, so each call to setBlinkData starts again from the first pair.
            int index = 0;
            @Override
            public void blink(View view) {
                // Wraps the index back into range, so the pairs repeat in order. If either array
                // is empty, count is 0 and there is nothing to show.
                if (count == 0) {
                    return;
                }
                if (index >= count) {
                    index = index % count;
                }
                blinkTextView.setText(iconTexts[index]);
                blinkImageView.setImageResource(iconRes[index]);
                index++;
            }
        });
    }
}
