/*
 * initData adds one tappable text row per FAQ folder id from AppConfigHelper. Each row opens that
 * folder's question list with its id and name, and "Contact us" opens support.
 */
package com.syvemex.truspertips.activity;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.TrusperUtils;

/**
 * The FAQ: its tip folders named by the app config (popular questions, FaceRx, SpotRx, NeckRx), each opening the
 * folder's questions, and "Contact us".
 */
public class FAQMainActivity extends BasicActivity {
    protected LinearLayout foldersLayout;
    protected TextView contactButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_faq_main);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        foldersLayout = findViewById(R.id.folders);
        contactButton = findViewById(R.id.contact_us);
    }

    @Override
    protected void initData() {
        // title is null when the layout has no common title bar.
        if (title != null) {
            title.setText(R.string.enurse_faq);
        }
        // The rows appear in the order of these calls.
        addFolder(AppConfigHelper.getFaqPopularFolderId(), getString(R.string.enurse_faq_popular));
        addFolder(AppConfigHelper.getFaqSkinFolderId(), getString(R.string.enurse_faq_face_rx));
        addFolder(AppConfigHelper.getFaqSpotFolderId(), getString(R.string.enurse_faq_spot_rx));
        addFolder(AppConfigHelper.getFaqNeckFolderId(), getString(R.string.enurse_faq_neck_rx));
    }

    /**
     * Rows are built in code: setTextSize(16) is in sp, and the 24 padding is in pixels, top and
     * bottom.
     */
    protected void addFolder(long folderId, String name) {
        TextView folderView = new TextView(getContext());
        folderView.setText(name);
        folderView.setTextSize(16);
        folderView.setPadding(0, 24, 0, 24);
        folderView.setOnClickListener(v -> IntentManager.FAQ.viewFAQListPage(getContext(), folderId, name, null));
        foldersLayout.addView(folderView);
    }

    @Override
    protected void setEvent() {
        contactButton.setOnClickListener(v -> TrusperUtils.go2Support(getContext()));
    }
}
