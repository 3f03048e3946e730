/*
 * Opens the Face Rx price page from a signed-in main page built through AccountSteps, checks that
 * the COVID-19 question mark is visible, clicks it, and checks the popup's message text and that
 * its close button finishes the popup. The class hook must start AccountSteps' server before the
 * test drives any page.
 */
package com.syvemex.truspertips.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.syvemex.truspertips.AccountSteps;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.fragment.enurse.FaceRxFeed2Fragment;
import com.syvemex.truspertips.utils.IntentManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The COVID-19 notice: on the Face Rx price view (shown while the app config's Covid19WarningEnable is on, its
 * default), the question mark opens the notice with the night cream's price; "Got it" closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class Covid19NoticeTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AccountSteps.server();
    }

    @Test
    public void questionMarkOpensTheNotice() throws Exception {
        Activity main = AccountSteps.toMainPage("ann@example.com", "rose-petal-1");
        // The older Face Rx feed page, as the Rx cart and the debug page list open it
        Activity feed = AccountSteps.start(IntentManager.CommonFragment.generateFragmentIntent(main, FaceRxFeed2Fragment.class, null));
        AccountSteps.settle(3);
        View question = feed.findViewById(R.id.covid_19_notice_question);
        // isShown is true only when the view and every ancestor are visible, so this fails if the
        // notice is switched off and its question mark is hidden.
        assertTrue(question.isShown());
        question.performClick();
        // The notice comes up as its own activity, so it is built from the next started intent
        // rather than looked up in the feed's view tree.
        Activity popup = AccountSteps.start(AccountSteps.nextIntent(5));
        assertEquals("During COVID-19, Face Rx is offered as the night cream alone, at $60 for 2 months.",
                ((TextView) popup.findViewById(R.id.covid_19_notice_message)).getText().toString());
        popup.findViewById(R.id.covid_19_notice_close).performClick();
        assertTrue(popup.isFinishing());
    }
}
