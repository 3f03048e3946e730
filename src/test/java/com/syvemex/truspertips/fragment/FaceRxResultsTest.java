package com.syvemex.truspertips.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.fragment.enurse.RxScreensBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The debug pages' FaceRx User Results: the FaceRx results block, whose first picture opens that user's result. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RxScreensBase.PlainTabHost.class, RxScreensBase.PlainTabSpec.class})
public class FaceRxResultsTest extends RxScreensBase {

    @Test
    public void resultsShowAndOpenAUsersResult() throws Exception {
        server.reset();
        Activity main = mainPage();
        main.findViewById(R.id.logo).performLongClick();
        Activity panel = next();
        tap(panel, "Pages");
        Activity pages = next();
        tap(pages, "FaceRx User Results");
        Activity results = next();
        assertNotNull(find(results.getWindow().getDecorView(), results.getString(R.string.vhd_face_rx_results)));

        results.findViewById(R.id.image1).performClick();
        Activity detail = next();
        assertEquals("RxUserResultDetailsFragment", ((FragmentActivity) detail).getSupportFragmentManager()
                .getFragments().get(0).getClass().getSimpleName());
    }
}
