/*
 * Looks up the box's views once. setData shows the box and the name for a doctor or hides the box
 * for null, and the show methods toggle individual parts. Every toggle goes through setVisible,
 * which ignores parts the layout does not have.
 */
package com.syvemex.truspertips.widget;

import android.view.View;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.model.teadoc.TeaDocUserData;

/**
 * Box about the doctor of a visit: name, address line, the LegitScript seal, a doctor label, a
 * link to the doctor's page (when showDoctorLink is set) and the disclaimer.
 */
public class TeaDocDoctorInfoViewHolder {
    public View rootView;
    public TextView nameView;
    public View drAddressLayout;
    public View legitScriptImage;
    public View disclaimerView;
    public View doctorLabel;
    public View doctorLink;
    /**
     * Read only inside setData, so it must be set before that call; changing it later has no
     * effect until setData runs again.
     */
    public boolean showDoctorLink = false;

    public TeaDocDoctorInfoViewHolder(View rootView) {
        this.rootView = rootView;
        nameView = rootView.findViewById(R.id.name);
        drAddressLayout = rootView.findViewById(R.id.dr_address_layout);
        legitScriptImage = rootView.findViewById(R.id.legit_script_image);
        disclaimerView = rootView.findViewById(R.id.disclaimer);
        doctorLabel = rootView.findViewById(R.id.doctor_label);
        doctorLink = rootView.findViewById(R.id.doctor_link);
    }

    public void setData(TeaDocUserData doctor) {
        // A null doctor hides the whole box and leaves the other parts as they were.
        if (doctor == null) {
            rootView.setVisibility(View.GONE);
            return;
        }
        rootView.setVisibility(View.VISIBLE);
        if (nameView != null) {
            nameView.setText(doctor.getFullName());
        }
        // The link stays hidden by default because the flag starts false.
        setVisible(doctorLink, showDoctorLink);
    }

    public void showLegitScriptImage() {
        setVisible(legitScriptImage, true);
    }

    public void showDisclaimer(boolean show) {
        setVisible(disclaimerView, show);
    }

    public void showAddressLayout(boolean show) {
        setVisible(drAddressLayout, show);
    }

    public void showDoctorLabel() {
        setVisible(doctorLabel, true);
    }

    /**
     * Hidden parts use GONE, so they take no space in the box.
     */
    private static void setVisible(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
