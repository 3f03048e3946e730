/*
 * Builds the help page from AppConfigHelper.getFaceRxFaq. Each section gets a 17sp title line
 * followed by one FaceRxFAQItemDataView per item, all appended in order to the sections container.
 * The contact button opens support.
 */
package com.syvemex.truspertips.fragment.enurse;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.model.config.FaceRxFAQ;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.widget.custom.FaceRxFAQItemDataView;

import java.util.List;

/**
 * FaceRx help ("from" names the page that opened it): the FaceRx FAQ of the app config, section by section, each
 * question opening its answer (or its link), and "Contact us" for anything else.
 */
public class FaceRxHelpListFragment extends BasicFragment {
    protected LinearLayout sectionsLayout;
    protected TextView contactButton;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_face_rx_help_list;
    }

    @Override
    protected void initView() {
        sectionsLayout = findViewById(R.id.sections);
        contactButton = findViewById(R.id.contact_us);
    }

    @Override
    protected void initData() {
        setTitle("Help");
        List<FaceRxFAQ> faq = AppConfigHelper.getFaceRxFaq();
        // With no FAQ in the config, the page shows only its title and the contact button.
        if (faq == null) {
            return;
        }
        for (FaceRxFAQ section : faq) {
            TextView titleView = new TextView(getContext());
            titleView.setText(section.title);
            titleView.setTextSize(17);
            sectionsLayout.addView(titleView);
            // A section with null items still shows its title line.
            if (section.items == null) {
                continue;
            }
            for (FaceRxFAQ.FAQItem item : section.items) {
                FaceRxFAQItemDataView itemView = new FaceRxFAQItemDataView(getContext());
                // setData gives each item view its whole FAQItem, and what the row shows is
                // decided by that view.
                itemView.setData(item);
                sectionsLayout.addView(itemView);
            }
        }
    }

    @Override
    protected void setEvent() {
        contactButton.setOnClickListener(v -> TrusperUtils.go2Support(getContext()));
    }
}
