/*
 * Uploads two library photos for a renewal visit under Robolectric with the RxScreens helpers,
 * then checks the stub store. Each camera tile opens a popup, and its Choose from library item
 * starts an ACTION_PICK for a result. The test answers that pick with an 8x8 PNG written to the
 * cache directory. After Upload, the visit named by the photos page's visitId extra must hold two
 * asd entries, and every question of type as must have f set to true.
 */
package com.syvemex.truspertips.fragment.enurse;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.PopupWindow;

import com.syvemex.truspertips.AccountSteps;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.stubserver.Json;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The two skin photos of a renewal visit, chosen from the library and sent to the doctor. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AccountSteps.PlainTabHost.class, AccountSteps.PlainTabSpec.class})
public class SkinPhotosTest extends AccountSteps.RxScreens {

    @Test
    public void twoPhotosUploaded() throws Exception {
        server.reset();
        // Camera and storage permissions are granted up front, so the photo flow runs with them
        // already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // The expired dark spot cream renewed: its renewal visit asks for the photos
        Activity page = renewalPhotos(detail(mainPage(), "Dark Spot Cream"));
        String visitId = page.getIntent().getStringExtra("visitId");

        List<View> cameras = new ArrayList<>();
        // Camera tiles are collected once, in view-tree order, before any photo is chosen; only
        // the first two are used.
        cameras(page.getWindow().getDecorView(), cameras);
        for (int i = 0; i < 2; i++) {
            cameras.get(i).performClick();
            AccountSteps.settle(1);
            PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            find(menu.getContentView(), "Choose from library").performClick();
            AccountSteps.settle(1);
            ShadowActivity.IntentForResult pick;
            // Other activities started for a result are skipped until the ACTION_PICK one; if none
            // is found, pick is null and reading pick.intent below throws.
            while ((pick = shadowOf(page).getNextStartedActivityForResult()) != null
                    && !Intent.ACTION_PICK.equals(pick.intent.getAction())) {
            }
            File photo = new File(page.getCacheDir(), "skin" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(photo)) {
                // An 8x8 ARGB bitmap saved as PNG gives a real image file; PNG ignores the quality
                // value of 100.
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // The picked file's URI is returned as the result data with RESULT_OK.
            shadowOf(page).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
            AccountSteps.settle(2);
        }
        tap(page, "Upload");
        AccountSteps.settle(8);

        Map<String, Object> doc = server.store().teadocUserOf(server.store().user(101));
        // The visit is read as the doctor user sees it, filtered by the visit id taken from the
        // photos page's intent.
        Map<String, Object> visit = Json.map(Json.map(Json.array(server.store().visitListJson(doc, visitId).get("list")).get(0)).get("vd"));
        assertEquals(2, Json.array(visit.get("asd")).size());
        for (Object quest : Json.array(visit.get("qtd"))) {
            // Only questions of type as are checked for the f flag.
            if ("as".equals(Json.map(quest).get("tp"))) assertEquals(true, Json.map(quest).get("f"));
        }
    }

    // Collects visible views with the camera id, depth first; a hidden view cuts off its whole
    // subtree, so tiles in folded sections are skipped.
    private static void cameras(View view, List<View> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view.getId() == R.id.camera) out.add(view);
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                cameras(((android.view.ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
