package com.syvemex.truspertips.fragment.enurse;

import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import com.syvemex.truspertips.AccountSteps;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The eNurse details page of a treatment type, opened as the check-up done page's close opens it: the dark spot
 * cream, which has no journey on the dashboard, leaves no progress up once the dashboard has answered.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AccountSteps.PlainTabHost.class, AccountSteps.PlainTabSpec.class})
public class ENurseDetailsTest extends AccountSteps.RxScreens {

    @Test
    public void typeWithNoJourneyLeavesNoProgressUp() throws Exception {
        server.reset();
        Bundle bundle = new Bundle();
        bundle.putString(Constants.TYPE, "spot-rx");
        IntentManager.CommonFragment.launchFragmentIntent(mainPage(), ENurseDetailsFragment.class, bundle, 0);
        next();
        // the dashboard answers (the page asks for it once it is made and again when it shows)
        AccountSteps.settle(5);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());
        }
    }
}
