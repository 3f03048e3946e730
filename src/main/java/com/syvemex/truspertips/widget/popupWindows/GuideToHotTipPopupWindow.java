/*
 * Anchored popup with two text items. The first closes the popup and opens the guide URL from the
 * app config in a web view; the second, the discard-draft item, starts hidden. Both setters use
 * the field assigned in initWidget, which is null until that method runs.
 */
package com.syvemex.truspertips.widget.popupWindows;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.IntentManager;

/**
 * Menu of the tip editor's top-right button: a guide to writing a great tip, and "Discard draft"
 * (id discard_draft_layout) when the caller shows it.
 */
public class GuideToHotTipPopupWindow extends AnchoredPopup {
    private TextView discardDraftButton;

    public GuideToHotTipPopupWindow(Context context) {
        super(context);
    }

    @Override
    protected void initWidget() {
        addText("How to write a great tip").setOnClickListener(v -> {
            dismiss();
            IntentManager.WebView.view(context, AppConfigHelper.getGuideToGoodTipUrl(), null);
        });
        discardDraftButton = addText("Discard draft");
        discardDraftButton.setId(R.id.discard_draft_layout);
        // A top padding of 10 dp separates this item from the guide item above it.
        discardDraftButton.setPadding(0, dp(10), 0, 0);
        discardDraftButton.setVisibility(View.GONE);
    }

    public void setDiscardDraftButtonClickListener(View.OnClickListener listener) {
        discardDraftButton.setOnClickListener(listener);
    }

    public void setDiscardDraftButtonVisibility(int visibility) {
        discardDraftButton.setVisibility(visibility);
    }
}
