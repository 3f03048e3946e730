/*
 * Base class for the app's pages, which ties page life-cycle to session handling and result
 * dispatch. onCreate binds the optional title bar and runs the three setup hooks. onResume marks
 * the page as latestActivity and registers for the AUTH_OUT broadcast, and onPause unregisters it,
 * so only the page in front reacts to an expired session. That page shows a dialog whose button
 * sends the main page a clear-top intent. onActivityResult hands each result to the one-shot
 * callback for its request code, then to ShareManager, then to every added fragment. Static fields
 * hand tips between pages, and helpers manage the soft keyboard and the status bar.
 */
package com.syvemex.truspertips;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.LogUtils;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.share.ShareManager;
import com.syvemex.truspertips.widget.custom.ActivityResultCallback;
import com.syvemex.truspertips.widget.dialog.CommonAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/*
 * Base Activity. A subclass sets its content view before calling super.onCreate; onCreate then
 * binds the common title bar views (when the layout has them) and runs initView, initData and
 * setEvent in that order, like BasicFragment.
 */
public abstract class BasicActivity extends FragmentActivity {

    /**
     * Taken from the runtime class, so each subclass logs under its own name without declaring a
     * tag.
     */
    protected String TAG = getClass().getSimpleName();

    // The common title bar (comment_title_*), bound in onCreate when the layout holds it.
    protected TextView title;
    protected TextView rightText;
    protected TextView leftText;
    protected ImageView back;
    protected ImageButton right;

    /**
     * When true, results are not forwarded to the fragments: hosts whose fragments start pages
     * through the activity set it before super.onCreate.
     */
    protected boolean notHandleFragmentOnActivityResult;

    /** One callback per request code; a callback runs once for its result and is removed. */
    public SparseArray<ActivityResultCallback> resultCallbackSparseArray = new SparseArray<>();

    private ShareManager.Callback shareCallback;

    /** The page the user saw last (resumed most recently); null once it is destroyed. */
    public static BasicActivity latestActivity;

    // Tips too large for an intent, kept until the page they were put for reads them.
    private static final Map<String, MessageData> largeMessageDataMap = new HashMap<>();

    /** Tips shared between the main pages; a main page clears it when it is created. */
    public static List<MessageData> tempMessageDatas = new ArrayList<>();

    /**
     * When the session-expired dialog was shown last. A logout sets it a few seconds ahead so that
     * the 401 answers of requests still on their way show no dialog.
     */
    public static long authOutDialogLastShownTime;

    public int pageSize = Constants.pageSize;

    /**
     * The application's onCreate runs before any activity is created, so the static instance is
     * already set when this field initialiser runs.
     */
    protected ChajiApplication application = ChajiApplication.getInstance();

    // A 401 from our servers (RequestHeaderInterceptor) asks the visible page to sign in again.
    private final BroadcastReceiver authOutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showAuthOutDialog();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Subclasses call setContentView before super.onCreate, so the content is in place by the
        // time bindTitleBar and the hooks look up their views.
        super.onCreate(savedInstanceState);
        LogUtils.d("#Beacon - BasicActivity - onCreate", TAG);
        bindTitleBar();
        initView();
        initData();
        setEvent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set on every resume, so with several pages alive the one resumed last wins.
        latestActivity = this;
        // From TIRAMISU the flag form is used; RECEIVER_NOT_EXPORTED means other apps cannot
        // deliver AUTH_OUT to this page.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(authOutReceiver, new IntentFilter(Constants.AUTH_OUT), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(authOutReceiver, new IntentFilter(Constants.AUTH_OUT));
        }
    }

    @Override
    protected void onPause() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; catching it keeps onPause from crashing in that case.
        try {
            unregisterReceiver(authOutReceiver);
        } catch (IllegalArgumentException e) {
            LogUtils.w(TAG, "auth out receiver not registered");
        }
        super.onPause();
    }

    /** Hook for pages that refresh when shared data changed. */
    public void update(boolean needRefresh) {
    }

    private void showAuthOutDialog() {
        long now = System.currentTimeMillis();
        // The time is static, so the window is shared by all pages. For example, if a dialog was
        // shown at 10000 ms, a second 401 at 12000 ms is dropped and one at 13000 ms shows again.
        // A page that is finishing never shows the dialog.
        if (now < authOutDialogLastShownTime + 3000 || isFinishing()) {
            return;
        }
        authOutDialogLastShownTime = now;
        CommonAlertDialog dialog = new CommonAlertDialog(this);
        dialog.setTitle("Session expired");
        dialog.setContent("Please log in again.");
        dialog.setDialogMode(1);
        // Back and outside touches cannot dismiss the dialog, so the button is the only way on.
        dialog.setCancelable(false);
        dialog.setOnDialogButtonClickListener(button -> {
            dialog.dismiss();
            // The main page signs out in onNewIntent when it finds AUTH_OUT in the intent.
            Intent intent = IntentManager.MainPage.generateMainIntent(this);
            // CLEAR_TOP finishes the pages above an existing main page, and SINGLE_TOP hands it
            // this intent through onNewIntent instead of creating a second one.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra(Constants.AUTH_OUT, true);
            startActivity(intent);
        });
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        // Another page may have resumed since this one did; clearing the field unconditionally
        // would drop that page's reference.
        if (latestActivity == this) {
            latestActivity = null;
        }
        super.onDestroy();
    }

    private void bindTitleBar() {
        // Each title bar view is looked up and type-checked. A layout without it leaves the field
        // null, so subclasses must null-check before use.
        View view = findViewById(R.id.comment_title_text);
        if (view instanceof TextView) {
            title = (TextView) view;
            setTitleUpperCase(title);
        }
        view = findViewById(R.id.comment_title_right_text);
        if (view instanceof TextView) {
            rightText = (TextView) view;
        }
        view = findViewById(R.id.comment_title_left_text);
        if (view instanceof TextView) {
            leftText = (TextView) view;
        }
        view = findViewById(R.id.comment_title_left);
        if (view instanceof ImageView) {
            back = (ImageView) view;
            // By default the back arrow just finishes the page; a subclass that wants another
            // action sets its own listener on the same view in setEvent, which runs later.
            back.setOnClickListener(v -> finish());
        }
        view = findViewById(R.id.comment_title_right);
        if (view instanceof ImageButton) {
            right = (ImageButton) view;
        }
    }

    /**
     * The title bar shows its title in capitals; pages with their own font override this with an
     * empty body.
     */
    protected void setTitleUpperCase(TextView title) {
        if (title != null) {
            title.setAllCaps(true);
        }
    }

    /** Finds the views; runs in onCreate after the content view is set. */
    protected void initView() {
    }

    /** Loads what the page shows; runs after initView. */
    protected void initData() {
    }

    /** Sets the listeners; runs after initData. */
    protected void setEvent() {
    }

    protected Activity getActivity() {
        return this;
    }

    protected Context getContext() {
        return this;
    }

    /**
     * Binds the views and their listeners again, for pages that swap their layout (rotation).
     */
    protected void initViewEvent() {
        // initData is not run again, so data already loaded stays while the new views get their
        // references and listeners.
        initView();
        setEvent();
    }

    public void addOnActivityResultCallback(int requestCode, ActivityResultCallback callback) {
        // put replaces any callback already stored under the same request code, so only the latest
        // one runs.
        resultCallbackSparseArray.put(requestCode, callback);
    }

    public ShareManager.Callback getShareCallback() {
        return shareCallback;
    }

    public void setShareCallback(ShareManager.Callback shareCallback) {
        this.shareCallback = shareCallback;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The callback is removed before it runs, so a callback that registers again for the same
        // code keeps its new registration.
        ActivityResultCallback callback = resultCallbackSparseArray.get(requestCode);
        if (callback != null) {
            resultCallbackSparseArray.remove(requestCode);
            callback.onActivityResult(requestCode, resultCode, data);
        }
        // ShareManager sees every result, whether or not a callback took it.
        ShareManager.onActivityResult(this, requestCode, resultCode, data);
        if (!notHandleFragmentOnActivityResult) {
            // Every added fragment receives every result, including codes it never asked for, so
            // fragments must filter by request code.
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            for (Fragment fragment : fragments) {
                if (fragment != null && fragment.isAdded()) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    /**
     * Keeps a tip too large for an intent and returns the key to put in the intent instead.
     */
    public static String putLargeMessageData(MessageData messageData) {
        // A random UUID per call keeps entries from different callers apart in the shared static
        // map.
        String key = UUID.randomUUID().toString();
        // The map is a static HashMap reachable from any thread, so every access locks on it.
        synchronized (largeMessageDataMap) {
            largeMessageDataMap.put(key, messageData);
        }
        return key;
    }

    /**
     * Returns the tip kept under the key and forgets it; null for an unknown or null key.
     */
    public MessageData getLargeMessageDataOnce(String key) {
        if (key == null) {
            return null;
        }
        synchronized (largeMessageDataMap) {
            // remove both returns and drops the entry, so a second read with the same key gets
            // null; an entry that is never read stays in the map.
            return largeMessageDataMap.remove(key);
        }
    }

    /**
     * Whether the pending login interceptor was set by this page.
     */
    protected boolean isCurrentInterceptor() {
        // loginInterceptor.first holds the page that set the interceptor and is compared by
        // identity.
        return MuselyHelper.loginInterceptor != null
                && (MuselyHelper.loginInterceptor.first == this || MuselyHelper.loginInterceptor.first == getContext());
    }

    /**
     * Lays the page under a transparent status bar.
     */
    protected void transparentSystemUI() {
        Window window = getWindow();
        // Nothing changes before LOLLIPOP. The status bar color only takes effect with
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and FLAG_TRANSLUCENT_STATUS cleared.
        // LAYOUT_FULLSCREEN with LAYOUT_STABLE lets the content draw under the bar with stable
        // insets.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    protected void hideSoftKeyboard() {
        // Works through the focused view's window token; with no focused view, or one not attached
        // to a window, nothing happens.
        View view = getCurrentFocus();
        if (view != null) {
            IBinder binder = view.getWindowToken();
            if (binder != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(binder, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    protected void showSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard's state, so calling this while the keyboard is
        // already shown hides it.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Touching any view other than a text field hides the keyboard and the fields' cursors.
     */
    protected void setupHideKeyboardOnTouchListener(final View rootView, final EditText... editTexts) {
        rootView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // rootView is the view this listener was attached to, since each recursive call
                // attaches its own listener. A touched text field shows its cursor, while any
                // other view hides the keyboard and every given field's cursor. Returning false
                // lets the view handle the touch as usual.
                if (rootView instanceof EditText) {
                    ((EditText) rootView).setCursorVisible(true);
                } else {
                    hideSoftKeyboard();
                    if (editTexts != null) {
                        for (EditText editText : editTexts) {
                            if (editText != null) {
                                editText.setCursorVisible(false);
                            }
                        }
                    }
                }
                return false;
            }
        });
        // The recursion walks the whole tree below rootView and replaces any touch listener
        // already set on those views.
        if (rootView instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) rootView).getChildCount(); i++) {
                setupHideKeyboardOnTouchListener(((ViewGroup) rootView).getChildAt(i), editTexts);
            }
        }
    }
}
