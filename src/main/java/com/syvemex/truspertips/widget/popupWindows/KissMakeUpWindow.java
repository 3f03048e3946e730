/*
 * Message popup whose only action button depends on the perk found by getRewardStatus. With a perk
 * whose summary is above zero, the button passes the perk to the listener; otherwise it opens the
 * Reward & Status screen on its perk tab. The perk arrives asynchronously and stays null until the
 * response comes in, so getRewardStatus should run before the user can tap. The description is
 * rebuilt each time numDaysMissed changes.
 */
package com.syvemex.truspertips.widget.popupWindows;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;

import com.syvemex.truspertips.activity.profile.RewardStatusActivity;
import com.syvemex.truspertips.api.BasicHttpResponseHandler;
import com.syvemex.truspertips.api.netbean.profile.PerkData;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.profile.StatusService;
import com.syvemex.truspertips.utils.IntentManager;

import java.util.List;

/**
 * Offers the "Kiss & Makeup" perk to make up for missed daily check-ins. getRewardStatus loads the
 * user's perks; "Find a tip to apply" passes the perk to the FindATipToApplyListener, or, when the
 * user has none, opens the perks of Reward & Status with the missed days.
 */
public class KissMakeUpWindow extends SimpleMessagePopup {

    public interface FindATipToApplyListener {
        void apply(String perkCode, int perkId, String perkName);
    }

    private FindATipToApplyListener findATipToApplyListener;
    private PerkData makeUpPerk;
    private int numDaysMissed;

    public KissMakeUpWindow(Context context) {
        super(context);
        setTitle("Kiss & Makeup");
        setButton(1, "Find a tip to apply", v -> {
            // The popup closes first in both branches. If the perk exists but no listener is set,
            // the tap only closes the popup.
            close();
            // A perk summary of 0 or less is treated the same as a perk that was never loaded.
            if (makeUpPerk == null || makeUpPerk.getPerkSummary() <= 0) {
                // Without the perk the user gets one from the perks of Reward & Status, which
                // offer the check-in make-up for the missed days
                IntentManager.Reward.view(context, null, numDaysMissed, new Intent(context, RewardStatusActivity.class)
                        .putExtra(RewardStatusActivity.INTENT_OPEN_TYPE, "perk"), null);
            } else if (findATipToApplyListener != null) {
                // The perk's scope is what goes in as the perkCode argument.
                findATipToApplyListener.apply(makeUpPerk.getPerkScope(), makeUpPerk.getPerkId(), makeUpPerk.getPerkName());
            }
        }, false);
        // Buttons 2 and 3 get null text, so button 1 is the only one given an action.
        setButton2Text(null);
        setButton3Text(null);
        updateDescription();
    }

    public void setNumDaysMissed(int days) {
        this.numDaysMissed = days;
        updateDescription();
    }

    public void setFindATipToApplyListener(FindATipToApplyListener listener) {
        this.findATipToApplyListener = listener;
    }

    /** Loads the user's perks and keeps the make-up perk among them. */
    public void getRewardStatus() {
        // The Handler is created on the calling thread, so this method must be called on a thread
        // with a Looper, normally the main thread.
        StatusService.getInstance().getPerkDataList(new BasicHttpResponseHandler(new Handler()) {
            @Override
            public void onSucceed(HttpResponseResult result, Object data) {
                if (data instanceof List) {
                    for (Object o : (List) data) {
                        // The first perk whose name contains "makeup", ignoring case, is kept. A
                        // response that is not a List, or that has no match, leaves makeUpPerk
                        // unchanged.
                        if (o instanceof PerkData && ((PerkData) o).getPerkName() != null
                                && ((PerkData) o).getPerkName().toLowerCase().contains("makeup")) {
                            makeUpPerk = (PerkData) o;
                            break;
                        }
                    }
                }
            }
        });
    }

    private void updateDescription() {
        // The plural follows the count: 1 gives "1 check-in", while 0 or 3 give "check-ins".
        setDescription(String.format("You missed %d check-in%s. Apply a Kiss & Makeup perk to a tip to keep your streak.",
                numDaysMissed, numDaysMissed == 1 ? "" : "s"));
    }

    public void showDialog(View parent) {
        show(parent);
    }

    /** Confirms that the perk was applied. */
    public void showPerkAppliedSucceedDialog() {
        SimpleMessagePopup popup = new SimpleMessagePopup(context);
        popup.setTitle("Kiss & Makeup applied!");
        popup.setDescription("Your missed check-ins are made up.");
        popup.setButtonText("OK");
        popup.setButton2Text(null);
        popup.setButton3Text(null);
        // The confirmation uses this popup's root view while it is attached to a window, and
        // otherwise the Activity's decor view. If neither is available, the confirmation is not
        // shown.
        if (rootView != null && rootView.getWindowToken() != null) {
            popup.show(rootView);
        } else if (context instanceof android.app.Activity) {
            popup.show(((android.app.Activity) context).getWindow().getDecorView());
        }
    }
}
