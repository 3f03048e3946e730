/*
 * Switches a symptoms section between two exclusive panels, age/sun spots and crepey skin, each
 * made of a content layout and a theory layout. showAgeSunSection shows one pair, hides the other
 * and checks the matching radio button. Both radio listeners call back into it, and the radio row
 * can be hidden while the panels still switch in code.
 */
package com.syvemex.truspertips.vh;

import android.view.View;
import android.widget.RadioButton;

import com.syvemex.truspertips.R;

public class NeckRxSymptomsSectionViewHolder extends CustomBaseViewHolder {

    public View rbLayout;
    public RadioButton rbAgeSunSpots;
    public RadioButton rbCrepey;

    public View ageSunSpotsLayout;
    public View crepeySkinLayout;
    public View ageSunSpotsTheoryLayout;
    public View crepeySkinTheoryLayout;

    public NeckRxSymptomsSectionViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void initView() {
        super.initView();
        rbLayout = findViewById(R.id.rb_layout);
        rbAgeSunSpots = (RadioButton) findViewById(R.id.rb_age_sun_spots);
        rbCrepey = (RadioButton) findViewById(R.id.rb_crepey);
        ageSunSpotsLayout = findViewById(R.id.sun_spots_layout);
        crepeySkinLayout = findViewById(R.id.crepey_skin_layout);
        ageSunSpotsTheoryLayout = findViewById(R.id.age_sun_spots);
        crepeySkinTheoryLayout = findViewById(R.id.crepey_skin);
        // Checking crepey and unchecking age/sun both lead to the age/sun panel being hidden.
        // showAgeSunSection sets both buttons, so the listeners fire again. CompoundButton raises
        // no change when setChecked gets the value the button already has, so the chain stops
        // after one round.
        rbAgeSunSpots.setOnCheckedChangeListener((buttonView, isChecked) -> showAgeSunSection(isChecked));
        rbCrepey.setOnCheckedChangeListener((buttonView, isChecked) -> showAgeSunSection(!isChecked));
    }

    /**
     * Only the radio row changes visibility; the panels stay as they are.
     */
    public void setRadioButtonsVisible(boolean visible) {
        rbLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    protected void showAgeSunSpotsLayout(boolean show) {
        rbAgeSunSpots.setChecked(show);
        ageSunSpotsLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        ageSunSpotsTheoryLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    protected void showCrepeySkinLayout(boolean show) {
        rbCrepey.setChecked(show);
        crepeySkinLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        crepeySkinTheoryLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Example: show=true leaves age/sun visible with its button checked, and crepey gone with its
     * button unchecked; show=false gives the reverse.
     */
    public void showAgeSunSection(boolean show) {
        showAgeSunSpotsLayout(show);
        showCrepeySkinLayout(!show);
    }
}
