/*
 * Logs in through AccountSteps, opens settings from the main page, and drives the profile editor
 * and the address book. Each test then checks the results in the shared StubServer's store. Every
 * page is reached by clicking and then building the intent that AccountSteps.nextIntent returns,
 * and AccountSteps.settle and await give the app's requests time to finish. The photo test fakes
 * the gallery and the crop step by feeding results straight into the editor. The address test goes
 * further: it returns the add page's result to the book, finds the new row and removes it through
 * the popup. find looks up a visible TextView by its trimmed text.
 */
package com.syvemex.truspertips.activity.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.syvemex.truspertips.AccountSteps;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.stubserver.StubServer;
import com.yalantis.ucrop.UCrop;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

/**
 * Profile and addresses from the settings page: a new name and photo are saved (the photo as an asset
 * first), and an address added in the address book is kept, with the order email, and can be deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileAndAddressTest {

    /**
     * Set once in startServer. Both tests and addressesOfAnn read it, so they share one store.
     */
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AccountSteps.server();
    }

    /**
     * Logs in with the given credentials, clicks the main page's settings button, and builds the
     * settings activity from the intent that click started.
     */
    private static Activity openSettings() throws Exception {
        Activity main = AccountSteps.toMainPage("ann@example.com", "rose-petal-1");
        main.findViewById(R.id.settings).performClick();
        return AccountSteps.start(AccountSteps.nextIntent(5));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void profileNameAndPhotoAreSaved() throws Exception {
        Activity settings = openSettings();
        settings.findViewById(R.id.my_account_setting_edit_profile_info).performClick();
        Activity edit = AccountSteps.start(AccountSteps.nextIntent(5));
        AccountSteps.settle(2);
        ((EditText) edit.findViewById(R.id.first_name)).setText("Annie");
        // A photo from the device's gallery, cropped.
        File photo = File.createTempFile("avatar", ".png");
        // Writes a 4 by 4 ARGB PNG to a temp file to serve as the picked photo; PNG is lossless,
        // so the quality of 100 has no effect.
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The permissions are granted before the photo menu opens, so the shadow application
        // reports them as held to any check.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "com.example.gallery";
        gallery.activityInfo.name = "com.example.gallery.Pick";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_PICK).setType("image/*"), gallery);
        edit.findViewById(R.id.change_photo).performClick();
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        find(menu, "Choose from library").performClick();
        // The gallery pick is expected under request code 3100; any other starts made before it
        // are skipped.
        ShadowActivity.IntentForResult pick = resultRequest(edit, 3100);
        // The gallery replies with RESULT_OK and the temp file's URI as its data.
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // After the pick, the editor starts UCrop under REQUEST_CROP. The reply passes the same
        // file as the output URI, so the cropped image is the original.
        ShadowActivity.IntentForResult crop = resultRequest(edit, UCrop.REQUEST_CROP);
        shadowOf(edit).receiveResult(crop.intent, Activity.RESULT_OK,
                new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, Uri.fromFile(photo)));
        find(edit.getWindow().getDecorView(), "Save").performClick();

        // The editor finishing within the await marks the save as complete. Only then are the
        // store's fields read.
        assertTrue("profile not saved", AccountSteps.await(10, edit::isFinishing));
        Map<String, Object> ann = server.store().userByEmail("ann@example.com");
        assertEquals("Annie", ann.get("firstName"));
        // A photoUrl that contains "/asset-" shows the photo was stored as an asset before the
        // profile was saved.
        assertTrue("photo not kept: " + ann.get("photoUrl"), String.valueOf(ann.get("photoUrl")).contains("/asset-"));
    }

    @Test
    public void addressIsAddedAndDeleted() throws Exception {
        Activity settings = openSettings();
        settings.findViewById(R.id.main_setting_addresses_book).performClick();
        Activity book = AccountSteps.start(AccountSteps.nextIntent(5));
        AccountSteps.settle(2);
        book.findViewById(R.id.add_address).performClick();
        // The intent is kept so that the add page's result can be handed back to the book further
        // down.
        ShadowActivity.IntentForResult addIntent = shadowOf(book).getNextStartedActivityForResult();
        Activity add = AccountSteps.start(addIntent.intent);
        AccountSteps.settle(2);
        ((EditText) add.findViewById(R.id.street_address)).setText("9 Oak Road");
        ((EditText) add.findViewById(R.id.city)).setText("Troy");
        ((TextView) add.findViewById(R.id.state_province)).setText("New York");
        ((EditText) add.findViewById(R.id.zip_code)).setText("12180");
        ((EditText) add.findViewById(R.id.phone)).setText("5185550111");
        add.findViewById(R.id.save).performClick();
        assertTrue("address not saved", AccountSteps.await(10, add::isFinishing));

        List<Object> addresses = addressesOfAnn();
        // Two entries: the account's existing address and the new one, added at index 1.
        assertEquals(2, addresses.size());
        Map<?, ?> added = (Map<?, ?>) addresses.get(1);
        assertEquals("9 Oak Road", added.get("street"));
        assertEquals("NY", added.get("state"));
        // Saving the address also sets the account's cartEmail, which is the order email.
        assertEquals("ann@example.com", server.store().userByEmail("ann@example.com").get("cartEmail"));

        // Handing back the add page's result, as the system would, makes the book reload its list.
        shadowOf(book).receiveResult(addIntent.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        AccountSteps.settle(2);
        // The row's text puts the street on one line, then "city, state zip", joined by a newline.
        View row = find(book.getWindow().getDecorView(), "9 Oak Road\nTroy, NY 12180");
        assertNotNull("the new address is not listed", row);
        View item = row;
        // Climbs from the address text to the first ancestor whose subtree has a Delete label. The
        // loop has no bound and ends only at such an ancestor.
        while (find(item, "Delete") == null) {
            item = (View) item.getParent();
        }
        find(item, "Delete").performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Delete only opens a popup; Remove in that popup is what sends the deletion.
        find(popup, "Remove").performClick();
        assertTrue("address not deleted", AccountSteps.await(10, () -> addressesOfAnn().size() == 1));
    }

    /** The page's next request for a result with this code (earlier starts are passed over). */
    private static ShadowActivity.IntentForResult resultRequest(Activity page, int requestCode) throws Exception {
        // Each round settles once and removes one started intent, so intents with another request
        // code are dropped. There are ten rounds at most, and the assert fails only if nothing was
        // started.
        ShadowActivity.IntentForResult next = null;
        for (int i = 0; i < 10 && (next == null || next.requestCode != requestCode); i++) {
            AccountSteps.settle(1);
            next = shadowOf(page).getNextStartedActivityForResult();
        }
        assertNotNull("nothing asked for request " + requestCode, next);
        return next;
    }

    /**
     * Reads the store afresh on each call, so the await lambda sees the list change; the cast to
     * List is unchecked.
     */
    private static List<Object> addressesOfAnn() {
        return (List<Object>) server.store().userByEmail("ann@example.com").get("addresses");
    }

    /**
     * Depth-first search that returns the first TextView whose trimmed text equals the given text.
     * Only the match's own visibility is checked, not its parents'. It returns null when nothing
     * matches.
     */
    private static TextView find(View view, String text) {
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()).trim())
                && view.getVisibility() == View.VISIBLE) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
