/*
 * Bottom menu with two items whose clicks send the matching visibility constant for the stored tip
 * id. setData must run before a click for anything to be sent. setLaunchType only marks which item
 * is selected.
 */
package com.syvemex.truspertips.widget.popupWindows;

import android.content.Context;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.business.tip.TipsService;
import com.syvemex.truspertips.utils.Constants;

/**
 * Changes who can see a tip: everyone or only the user. The choice is sent through the given
 * TipsService, whose listener (set by the caller) closes the popup when the server answers.
 */
public class EditVisibilityPopupWindow extends BottomMenuBasicPopupWindow {
    private TipsService service;
    private long tipId;

    public EditVisibilityPopupWindow(Context context) {
        super(context);
        setTitleText("Who can see this tip?");
        setButtonTextColor(0xff0082fa);
        addMenu(R.id.layoutPublic, "Everyone", v -> update(Constants.MESSAGE_VISIBILITY_PUBLIC));
        addMenu(R.id.layoutPrivate, "Only me", v -> update(Constants.MESSAGE_VISIBILITY_PRIVATE));
    }

    public void setData(TipsService service, long tipId) {
        this.service = service;
        this.tipId = tipId;
    }

    /**
     * Marks the current choice. A private tip (spwd) can only be made public; launch type 3 (a
     * tip just published) hides nothing.
     */
    public void setLaunchType(int launchType, boolean isPrivate) {
        // getMenuView indexes follow the addMenu order, where 0 is Everyone and 1 is Only me, so
        // exactly one of the two is selected.
        getMenuView(0).setSelected(!isPrivate);
        getMenuView(1).setSelected(isPrivate);
    }

    private void update(String visibility) {
        // With no service, or with a tipId of 0 or less (the default before setData), a click only
        // closes the popup. Otherwise the request is sent and the popup is not dismissed here.
        if (service != null && tipId > 0) {
            service.updateTipVisibility(tipId, visibility);
        } else {
            dismiss();
        }
    }
}
