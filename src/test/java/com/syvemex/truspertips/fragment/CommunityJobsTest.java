/*
 * Robolectric tests that drive the community pages as a signed-in user and check both the UI and
 * the stub server's store: posting a discussion with a photo, likes, groups, friend requests and
 * follows, blocking, a profile's friends page through a rotation, invite lists, a daily challenge,
 * notifications, and an inquiry link. signIn walks from the launcher through login to the main
 * page, and each test then opens pages from the intents the app starts, through nextIntent and
 * start. settle advances real time and main-looper time together, so that responses from the stub
 * server and the UI work they post can both finish. Views are found by their visible trimmed text,
 * and texts collects every shown string, which the tests assert on. The stub server is shared by
 * all tests and is not reset here.
 */
package com.syvemex.truspertips.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.AcceptFriendPopupActivity;
import com.syvemex.truspertips.activity.GroupsSocialActivity;
import com.syvemex.truspertips.activity.chat.PostDetailActivity;
import com.syvemex.truspertips.activity.group.GroupCreateActivity;
import com.syvemex.truspertips.activity.addfriend.MLMAddFriendsActivity;
import com.syvemex.truspertips.activity.helpout.AddPhotoPostActivity;
import com.syvemex.truspertips.business.base.UploadIntentService;
import com.syvemex.truspertips.activity.profile.MarketPlaceOtherProfileActivity;
import com.syvemex.truspertips.activity.profile.MuselyCheckListActivity;
import com.syvemex.truspertips.activity.profile.OtherFriendGroupActivity;
import com.syvemex.truspertips.activity.profile.ChannelChatActivity;
import com.syvemex.truspertips.activity.profile.NotificationsActivity;
import com.syvemex.truspertips.activity.LaunchActivity;
import com.syvemex.truspertips.stubserver.Json;
import com.syvemex.truspertips.stubserver.StubServer;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.widget.custom.MuselyExerciseCheckListItem;
import com.syvemex.truspertips.widget.recycler.PullLoadMoreRecyclerView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Community jobs as a signed-in user taps them: a new discussion with a photo, like a
 * discussion, the groups page behind "More of My Groups", a friend request and a follow from a
 * profile, a profile's friends page through a rotation, the invite lists, a daily challenge's exercise checked off, and the notifications' You
 * and News tabs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {CommunityJobsTest.PlainTabHost.class, CommunityJobsTest.PlainTabSpec.class})
public class CommunityJobsTest {
    // Registered in @Config, these shadows have no methods, so TabHost and TabSpec run their own
    // framework code in place of Robolectric's default tab shadows.
    @Implements(TabHost.class) public static class PlainTabHost extends ShadowViewGroup { }
    @Implements(TabHost.TabSpec.class) public static class PlainTabSpec { }

    /** The device's photo library: one picture. */
    public static class Photos extends ContentProvider {
        /**
         * Set by the test before the provider is registered, and read on each query.
         */
        static String path;
        @Override public boolean onCreate() { return true; }
        /**
         * Every query, whatever its uri, projection or selection, returns the same single row: id
         * 1, the file path, and a fixed modified time.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "_data", "date_modified"});
            cursor.addRow(new Object[]{1L, path, 1700000000L});
            return cursor;
        }
        @Override public String getType(Uri uri) { return "image/png"; }
        /**
         * Writes are accepted and change nothing.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    // Set once in startServer and read by every test; its store keeps changes from one test to the
    // next.
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.shared();
        // Set before any test starts the app.
        System.setProperty("musely.server", server.root());
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)");
    }

    @Test
    public void addedDiscussionIsPostedAndShowsInTheFeed() throws Exception {
        File png = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "toner.png");
        // The cache directory may not exist yet, so it is created before the file is written.
        png.getParentFile().mkdirs();
        Files.write(png.toPath(), Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNkYAAAAAYAAjCB0C8AAAAASUVORK5CYII="));
        Photos.path = png.getAbsolutePath();
        // Registered under the authority media, so queries against the media store's content URIs
        // reach Photos.
        Robolectric.setupContentProvider(Photos.class, "media");
        // Granted up front, so the add and picker pages pass their permission checks.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity main = signIn();
        click(main.getWindow().getDecorView(), "Social");
        settle(3);
        click(main.getWindow().getDecorView(), "Add discussion");
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The page is started by the app; the test checks its class, then builds it from that same
        // intent.
        assertEquals(AddPhotoPostActivity.class.getName(), next.getComponent().getClassName());
        Activity add = start(next);
        // "Add a photo": the picker's picture, then Next
        add.findViewById(R.id.add_photo).performClick();
        // The picker was started for a result from the add page; IntentForResult keeps the intent
        // used to match the result.
        ShadowActivity.IntentForResult pickFor = shadowOf(add).getNextStartedActivityForResult();
        Activity pick = start(pickFor.intent);
        settle(2);
        RecyclerView grid = pick.findViewById(R.id.recycler);
        // The grid's last attached child is clicked; with one photo in the provider, it holds the
        // picture.
        grid.getChildAt(grid.getChildCount() - 1).performClick();
        click(pick.getWindow().getDecorView(), "Next");
        // Robolectric does not deliver results between built activities, so the picker's result
        // code and data are handed to the add page by hand.
        shadowOf(add).receiveResult(pickFor.intent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        assertTrue(add.findViewById(R.id.post_photo).isShown());
        ((EditText) add.findViewById(R.id.post_text)).setText("Does anyone use a toner with tretinoin?");
        add.findViewById(R.id.comment_title_right_text).performClick();
        settle(2);
        // The title bar's right button posts the discussion and closes the page.
        assertTrue(add.isFinishing());
        // Android runs the upload service the page started
        Intent upload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Takes started services one at a time until one targets UploadIntentService; the test
        // expects the add page to have started one.
        while (upload.getComponent() == null || !UploadIntentService.class.getName().equals(upload.getComponent().getClassName())) {
            upload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        // handleIntent runs the upload's work on this thread, so the stub store is updated when it
        // returns.
        Robolectric.buildIntentService(UploadIntentService.class, upload).create().handleIntent();
        assertTrue(server.store().received("POST", "/tp/r1/a/vtr"));
        Map<String, Object> posted = null;
        // Searches post ids 22500 to 22599 for the first one with the typed text; posted stays
        // null if none matches.
        for (long id = 22500; id < 22600 && posted == null; id++) {
            Map<String, Object> post = server.store().post(id);
            if (post != null && "Does anyone use a toner with tretinoin?".equals(post.get("text"))) posted = post;
        }
        // The post's m value must refer to an uploaded asset, path /asset-, rather than the local
        // file.
        assertTrue("no uploaded photo on " + posted, String.valueOf(posted.get("m")).contains("/asset-"));
        // pull to refresh, then scroll down the feed
        SocialHomeTabFragment social = (SocialHomeTabFragment) ((FragmentActivity) main).getSupportFragmentManager()
                .findFragmentByTag("Social");
        // A refresh followed by settle(4): 40 rounds, about 2 s of sleeping and 4 s of main-looper
        // time.
        social.refresh();
        settle(4);
        RecyclerView feed = social.recyclerView;
        List<String> seen = new ArrayList<>();
        // A RecyclerView binds only the rows on screen, so each position is scrolled into view and
        // the shown texts are collected after each scroll; seen may hold repeats.
        for (int i = 0; i < feed.getAdapter().getItemCount(); i++) {
            feed.scrollToPosition(i);
            settle(1);
            seen.addAll(texts(feed));
        }
        assertTrue(seen.toString(), seen.contains("Does anyone use a toner with tretinoin?"));
    }

    @Test
    public void likeOnADiscussionIsSaved() throws Exception {
        Activity main = signIn();
        // Post 7001 is opened directly by its id, without going through the feed.
        Activity post = start(new Intent(main, PostDetailActivity.class).putExtra(Constants.HELPOUTID, 7001L));
        settle(3);
        post.findViewById(R.id.like_button).performClick();
        settle(2);
        // After one like, the stored post 7001 must hold 7 likes.
        assertEquals(7, Json.num(server.store().post(7001), "likes", 0));
    }

    @Test
    public void moreOfMyGroupsOpensMyGroups() throws Exception {
        Activity main = signIn();
        click(main.getWindow().getDecorView(), "Social");
        settle(4);
        click(main.getWindow().getDecorView(), "More of My Groups");
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(GroupsSocialActivity.class.getName(), next.getComponent().getClassName());
        GroupsSocialActivity groups = (GroupsSocialActivity) start(next);
        settle(3);
        RecyclerView list = groups.getFragment().getView().findViewById(R.id.recycler);
        // the header and Ann's one group, in a list that fills the page
        assertEquals(2, list.getAdapter().getItemCount());
        // The list's height must equal its fragment's root view and be above zero, so it fills the
        // page and is not collapsed.
        assertEquals(groups.getFragment().getView().getHeight(), list.getHeight());
        assertTrue(list.getHeight() > 0);
        // Create a group, found by its word, is a 48dp tap target that opens the group form
        View create = find(groups.getWindow().getDecorView(), groups.getString(R.string.community_create_group));
        // 48 dp converted to pixels with the display density; at a density of 2.0 the button must
        // be at least 96 px tall.
        assertTrue(create.getHeight() >= 48 * groups.getResources().getDisplayMetrics().density);
        click(groups.getWindow().getDecorView(), groups.getString(R.string.community_create_group));
        // The form's intent must show up within two nextIntent rounds.
        assertEquals(GroupCreateActivity.class.getName(), nextIntent(2).getComponent().getClassName());
    }

    @Test
    public void friendRequestAndUnfollowFromAProfile() throws Exception {
        Activity main = signIn();
        // Dee, whom Ann follows and is not friends with
        Activity profile = start(new Intent(main, MarketPlaceOtherProfileActivity.class).putExtra(Constants.INTENT_USER_ID, 104L));
        settle(3);
        // Both clicks happen before one settle, so the two requests may be in flight together.
        profile.findViewById(R.id.friend_button).performClick();
        profile.findViewById(R.id.follow_button).performClick();
        settle(3);
        Map<String, Object> ann = server.store().user(101);
        // The friend request is pending, and the follow this user already had on user 104 is gone.
        assertTrue(Json.array(ann.get("pendingFriendIds")).contains(104L));
        assertFalse(Json.array(ann.get("followIds")).contains(104L));
    }

    @Test
    public void profileFriendsPageKeepsItsListWhenTheScreenRotates() throws Exception {
        Activity main = signIn();
        // Ben, whose one friend is Ann
        Activity profile = start(new Intent(main, MarketPlaceOtherProfileActivity.class).putExtra(Constants.INTENT_USER_ID, 102L));
        settle(3);
        // button4 opens the profile's friends page.
        profile.findViewById(R.id.button4).performClick();
        ActivityController<OtherFriendGroupActivity> friends =
                Robolectric.buildActivity(OtherFriendGroupActivity.class, nextIntent(3)).setup();
        settle(3);
        // frequency, not contains, so a row shown twice fails as surely as a missing one.
        assertEquals(1, Collections.frequency(texts(friends.get().getWindow().getDecorView()), "Ann"));
        // A rotation makes the page and its list again from saved state
        friends.recreate();
        settle(3);
        // After recreate, friends.get() is the new instance, rebuilt from saved state.
        assertEquals(1, Collections.frequency(texts(friends.get().getWindow().getDecorView()), "Ann"));
    }

    @Test
    public void blockAndUnblockFromAProfileKeepsItsSections() throws Exception {
        Activity main = signIn();
        // Ben's profile from his tip's page
        click(main.getWindow().getDecorView(), "Tips");
        settle(3);
        // The tip's row opens the tip page, and the author's name there opens the profile.
        click(main.getWindow().getDecorView(), "Spot patch overnight");
        Activity tip = start(nextIntent(5));
        settle(2);
        click(tip.getWindow().getDecorView(), "Ben Ortiz");
        Activity profile = start(nextIntent(5));
        settle(3);
        View page = profile.getWindow().getDecorView();
        // Ann follows Ben, Ben follows Ann, and they are friends
        assertEquals("1", ((TextView) profile.findViewById(R.id.followers)).getText().toString());
        assertEquals("1", ((TextView) profile.findViewById(R.id.following)).getText().toString());
        assertEquals("1", ((TextView) profile.findViewById(R.id.friends)).getText().toString());
        assertNull(find(page, "Block User"));
        // no shop is set for a profile, so no store row offers to open one
        assertNull(find(page, "Go to Ben's Store"));
        RecyclerView sections = ((PullLoadMoreRecyclerView) profile.findViewById(R.id.recycler)).getRecyclerView();
        // The section count is kept to check that blocking and unblocking neither add nor drop
        // sections.
        int items = sections.getAdapter().getItemCount();
        // the name's popup: only the rows that hold something, then block and unblock
        click(page, "Ben Ortiz");
        // The name's popup is taken from the application's shadow as the latest popup shown.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        List<String> shown = texts(popup);
        // texts also returns empty TextViews, so those are removed before the one row is compared.
        shown.removeIf(String::isEmpty);
        assertEquals("[Block this user]", shown.toString());
        click(popup, "Block this user");
        settle(2);
        assertTrue(Json.array(server.store().user(101).get("blockedIds")).contains(102L));
        // The same popup content now offers the reverse row, and a click on it lifts the block in
        // the store.
        click(popup, "Unblock this user");
        settle(3);
        assertFalse(Json.array(server.store().user(101).get("blockedIds")).contains(102L));
        // Sections are counted again, so a list rebuilt short or long after the unblock fails.
        assertEquals(items, sections.getAdapter().getItemCount());
    }

    @Test
    public void dailyChallengeExerciseIsCheckedOff() throws Exception {
        Activity main = signIn();
        // The daily challenge button is expected to start the checklist page directly.
        main.findViewById(R.id.daily_challenge).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MuselyCheckListActivity.class.getName(), next.getComponent().getClassName());
        Activity challenge = start(next);
        settle(3);
        // items collects every MuselyExerciseCheckListItem in tree order, so index 1 is the second
        // row.
        List<MuselyExerciseCheckListItem> items = items(challenge.getWindow().getDecorView(), new ArrayList<>());
        assertEquals(3, items.size());
        items.get(1).getRightLayout().performClick();
        settle(3);
        // Checking off the second row sends a PUT for challenge 2000 and exercise 22002.
        assertTrue(server.store().received("PUT", "/vch/ch/2000/ce/22002"));
        assertTrue(texts(challenge.getWindow().getDecorView()).contains("5"));
        // the rows are built again: the checked one shows its check mark, the others do not
        items = items(challenge.getWindow().getDecorView(), new ArrayList<>());
        // Only the checked row shows the done mark; the first row still offers Mark done.
        assertTrue(texts(items.get(1)).contains("\u2713 Done"));
        assertTrue(texts(items.get(0)).contains("Mark done"));
    }

    @Test
    public void notificationsShowYouAndNewsTabs() throws Exception {
        Activity main = signIn();
        // The drawer's Notifications
        main.findViewById(R.id.notifications).performClick();
        Activity page = start(nextIntent(5));
        settle(6);
        List<String> texts = texts(page.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Cara sent you a friend request."));
        assertTrue(texts.toString(), texts.contains("Ben started the discussion Best everyday lip tint."));
        // The tab strip must be shorter than the pager, so the tabs leave room for the list.
        assertTrue(page.findViewById(R.id.tab_layout).getHeight() < page.findViewById(R.id.view_pager).getHeight());
        // the title bar's back, title and right button sit in one row
        assertTrue(page.findViewById(R.id.comment_title_left).getRight() <= page.findViewById(R.id.title).getLeft()
                && page.findViewById(R.id.title).getRight() <= page.findViewById(R.id.right).getLeft());
        // accepting Cara's friend request makes friends
        click(page.getWindow().getDecorView(), "Accept");
        // Accepting adds user 103 to friendIds, removes the request's row, and starts the accept
        // popup page.
        settle(2);
        assertTrue(Json.array(server.store().user(101).get("friendIds")).contains(103L));
        assertFalse(texts(page.getWindow().getDecorView()).contains("Cara sent you a friend request."));
        Intent popup = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AcceptFriendPopupActivity.class.getName(), popup.getComponent().getClassName());
        // a tap on Ben's reply opens the discussion it was made in
        tap(find(page.getWindow().getDecorView(), "Ben replied to your discussion: A plain ceramide cream works for me."));
        // The reply row is tapped through tap, with real touch events, not performClick, so the
        // row's own touch handling opens the discussion.
        Intent discussion = nextIntent(2);
        assertEquals(PostDetailActivity.class.getName(), discussion.getComponent().getClassName());
        // The discussion is opened by id 7002, passed under HELPOUTID.
        assertEquals(7002L, discussion.getLongExtra(Constants.HELPOUTID, 0));
        // the title bar's back closes the page
        page.findViewById(R.id.comment_title_left).performClick();
        // The back button finishes the page.
        assertTrue(page.isFinishing());
    }

    @Test
    public void inquiryLinkLeftAtOnceOpensNoChatAfterwards() throws Exception {
        // Signing in first leaves the app with a session before the link is opened.
        signIn();
        // a link to Ann's inquiry chat with Ben opens the notifications' Inquiries tab, which then opens that chat
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("trusper://inquiry/601"))
                .setClassName(RuntimeEnvironment.getApplication(), LaunchActivity.class.getName()));
        // The link goes through LaunchActivity and may start other pages first; intents are taken
        // until the notifications page appears or none comes within 3 rounds.
        Intent page = nextIntent(10);
        while (page != null && !page.getComponent().getClassName().equals(NotificationsActivity.class.getName())) {
            page = nextIntent(3);
        }
        // A controller is kept so the page can be paused, stopped and destroyed by the test.
        ActivityController<NotificationsActivity> notifications = Robolectric.buildActivity(NotificationsActivity.class, page).setup();
        View root = notifications.get().getWindow().getDecorView();
        // the user goes back as soon as the inquiry shows, before the chat opens
        for (int i = 0; i < 200 && find(root, "Yes, it comes back in stock next week.") == null; i++) {
            // Steps of 20 ms of looper time, smaller than settle's 100 ms, so polling stops as
            // soon as the reply shows and before later posted work runs.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertNotNull(find(root, "Yes, it comes back in stock next week."));
        // Back is pressed, and the page is then taken through pause, stop and destroy, as on
        // leaving it.
        notifications.get().findViewById(R.id.comment_title_left).performClick();
        notifications.pause().stop().destroy();
        // Any chat opening still pending would run during this settle.
        settle(2);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Passes when no page was started, or when the next one is anything but the chat page.
        assertTrue(String.valueOf(next), next == null || !next.getComponent().getClassName().equals(ChannelChatActivity.class.getName()));
    }

    /** A finger's tap on the middle of the view, as the window dispatches it. */
    private static void tap(View view) {
        int[] at = new int[2];
        // Window coordinates, so the touch lands where the view is drawn inside the decor view.
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // DOWN and UP go to the root view at the same point, 50 ms apart, as a tap; the events are
        // not recycled.
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void inviteListsShowWhoJoinedAndWhomTheyInvited() throws Exception {
        Activity main = signIn();
        // the add-friends page, as the invite link opens it: Lena joined by Ann's invite, Omar by Lena's
        Activity add = start(new Intent(main, MLMAddFriendsActivity.class).putExtra("from", "Link"));
        settle(3);
        // Each counter reads 1: one user joined by the signed-in user's invite and one invited by
        // that user.
        assertEquals("1", ((TextView) add.findViewById(R.id.number_friends_who_joined)).getText().toString());
        assertEquals("1", ((TextView) add.findViewById(R.id.number_people_my_friends_invited)).getText().toString());
        // at the foot of the page, each counter sits in its button with its label
        ListView page = add.findViewById(R.id.channelList);
        // The counters sit at the foot of the list, so it scrolls to the last item before their
        // buttons are read.
        page.setSelection(page.getCount() - 1);
        settle(1);
        View joinedButton = add.findViewById(R.id.friend_who_joined_button);
        // The button holds exactly two texts: its counter, then its label.
        assertEquals("[1, Friends who joined]", texts(joinedButton).toString());
        assertTrue(joinedButton.getHeight() > 0);
        click(add.getWindow().getDecorView(), "Friends who joined");
        // Each button opens a page that lists the one matching user.
        Activity joined = start(nextIntent(3));
        settle(2);
        assertTrue(texts(joined.getWindow().getDecorView()).contains("Lena Voss"));
        click(add.getWindow().getDecorView(), "Who my friends invited");
        Activity theirs = start(nextIntent(3));
        settle(2);
        assertTrue(texts(theirs.getWindow().getDecorView()).contains("Omar Reyes"));
    }

    /** Launcher, then the login page as ann@example.com, then the main page. */
    private static Activity signIn() throws Exception {
        // Starts from the app's own launcher intent.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = start(launch);
        // At most 8 pages; each step settles 2 seconds and returns once the main activity is the
        // one shown.
        for (int step = 0; step < 8 && activity != null; step++) {
            settle(2);
            if (activity.getClass().getSimpleName().equals("ENurseRXMainActivity")) return activity;
            // The email login popup is checked without waiting; other pages get up to 20 rounds to
            // start the next page.
            Intent next = nextIntent(activity.getClass().getSimpleName().equals("EmailLoginPopupActivity") ? 0 : 20);
            // When no page follows and the activity has a login button, the credentials are typed
            // and the button is clicked, then up to 30 rounds are allowed for the next page.
            if (next == null && activity.findViewById(R.id.btn_login) != null) {
                ((EditText) activity.findViewById(R.id.edit_email)).setText("ann@example.com");
                ((EditText) activity.findViewById(R.id.edit_password)).setText("rose-petal-1");
                activity.findViewById(R.id.btn_login).performClick();
                next = nextIntent(30);
            }
            // A null intent ends the loop, which then fails with an AssertionError.
            activity = next == null ? null : start(next);
        }
        throw new AssertionError("main page not reached");
    }

    private static Intent nextIntent(int seconds) throws InterruptedException {
        // An intent already queued is returned without settling.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Each round is settle(1), 10 sleeps of 50 ms and 1 s of main-looper time in all, so 5
        // rounds take 5 s of looper time; null when nothing starts.
        for (int i = 0; i < seconds && next == null; i++) {
            settle(1);
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        return next;
    }

    private static Activity start(Intent intent) throws ClassNotFoundException {
        // A null intent or component throws here, failing the test.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static void settle(int seconds) throws InterruptedException {
        // settle(3) runs 30 rounds: 1.5 s of sleeping and 3 s of main-looper time.
        for (int i = 0; i < seconds * 10; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static void click(View root, String text) {
        // Fails with the text in the message when no shown view reads it.
        View v = find(root, text);
        assertNotNull("no view reads " + text, v);
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        // Unlike an exact match, the text is trimmed first, so padding spaces in a label still
        // match.
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()).trim())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // A hidden view adds nothing, and neither do its children.
        if (view.getVisibility() != View.VISIBLE) return out;
        // Every shown TextView adds its trimmed text, empty ones included, in depth-first order.
        if (view instanceof TextView) out.add(String.valueOf(((TextView) view).getText()).trim());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    private static List<MuselyExerciseCheckListItem> items(View view, List<MuselyExerciseCheckListItem> out) {
        // A matched item is not searched further, so items nested inside it are not collected.
        if (view instanceof MuselyExerciseCheckListItem) {
            out.add((MuselyExerciseCheckListItem) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) items(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }
}
