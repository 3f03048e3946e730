/*
 * Wraps the Android runtime-permission flow: it checks whether permissions are held, asks a
 * Fragment or Activity for the missing ones, and routes the system's answer back to the right
 * callback. doWithPermissions picks a request code, requests only the missing permissions and
 * stores the callback in a static map. The map key is the source's toString() joined with that
 * code. The host must forward its onRequestPermissionsResult to the method of the same name,
 * passing the same source object; that method looks up the callback, fires it once and removes it.
 * Below Android M, every permission counts as granted, and a separate dialog can open this app's
 * system settings page.
 */
package com.syvemex.truspertips.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.syvemex.truspertips.widget.dialog.CommonAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PermissionManager {

    private final static String TAG = PermissionManager.class.getName();
    /**
     * Created lazily by getInstance. The instance itself holds no state; all working state is
     * static.
     */
    private static PermissionManager instance;

    public interface Callback {
        void onPermissionGranted();

        void onPermissionDenied();
    }

    public abstract static class SimpleCallback implements Callback {
        @Override
        public void onPermissionDenied() {
            // no-op
        }
    }

    private PermissionManager() {
        // no-op
    }

    public static PermissionManager getInstance() {
        // Locking on the class makes concurrent first calls share one instance.
        synchronized (PermissionManager.class) {
            if (null == instance) {
                instance = new PermissionManager();
            }
            return instance;
        }
    }

    public static boolean isM() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Determine whether a permission is obtained, returning true
     *
     * @param permission permission
     */
    public static boolean hasPermission(Context context, String permission) {
        // Short-circuits to true below M, where permissions are granted at install time.
        return !isM()
                || ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Judgment to obtain multiple permissions. Even if a permission is not obtained, it will return false.
     *
     * @param permissions    Required permissions
     * @param deniedPermissions Collect denied permissions
     */
    public static boolean hasAllPermissions(Context context, String[] permissions, List<String> deniedPermissions) {
        // The loop does not stop at the first missing permission, so deniedPermissions collects
        // every missing one in input order. For example, {CAMERA, READ_CONTACTS} with only
        // READ_CONTACTS held returns false and adds CAMERA. An empty array returns true.
        boolean hasAllPermissions = true;
        for (String permission : permissions) {
            boolean hasPermission = hasPermission(context, permission);
            if (!hasPermission) {
                if (deniedPermissions != null) {
                    deniedPermissions.add(permission);
                }
                hasAllPermissions = false;
            }
        }
        return hasAllPermissions;
    }

    /**
     * Determine whether a permission needs to display a rationale interface
     *
     * @param activity    Activity
     * @param permissions A set of permissions to determine
     * @return Returns true as long as one permission is reminded to display the rationale interface
     */
    public static boolean shouldShowRequestPermissionRationale(Activity activity, String[] permissions) {
        boolean needShowRequestDialog = false;
        // The do/while(false) serves as a block that break can leave early; a null activity or an
        // empty array yields false.
        do {
            if (activity == null || permissions == null || permissions.length == 0) {
                break;
            }
            for (String permission : permissions) {
                // Stops at the first permission for which the system asks for a rationale.
                needShowRequestDialog = ActivityCompat
                        .shouldShowRequestPermissionRationale(activity, permission);
                if (needShowRequestDialog) {
                    break;
                }
            }
        } while (false);
        return needShowRequestDialog;
    }

    private static int requestCode = 0;

    /**
     * Cycles the request code through 0..255
     */
    private static void incrementRequestCode() {
        // The codes run 1, 2, …, 255, then 0, then 1 again. At 255 the reset returns without
        // incrementing, so 0 is used once per cycle, and codes stay within 0..255.
        if (requestCode >= 255) {
            requestCode = 0;
            return;
        }
        requestCode++;
    }

    /**
     * Request permission to execute the callback
     *
     * @param source     Fragment or Context
     * @param permissions Permissions you need to obtain
     * @param callback   Call back
     */
    public static void doWithPermissions(Object source, String[] permissions, Callback callback) {
        // The increment happens before use, so the first request uses code 1.
        incrementRequestCode();
        doWithPermissions(source, requestCode, permissions, callback);
    }

    /**
     * Request permission to execute the callback
     *
     * @param source      Fragment or Context
     * @param requestCode Request Code
     * @param permissions  Permissions you need to obtain
     * @param callback    Call back
     */
    private static void doWithPermissions(Object source, int requestCode, String[] permissions, Callback callback) {
        do {
            // Validation throws before the version check, so bad arguments fail on every Android
            // version.
            if (permissions == null || permissions.length == 0) {
                throw new UnsupportedOperationException("In doWithPermissions() permission can't be empty.");
            }
            if (callback == null) {
                throw new UnsupportedOperationException("In doWithPermissions() callback can't be null.");
            }
            // Below M the callback fires synchronously and nothing is stored.
            if (!isM()) {
                callback.onPermissionGranted();
                break;
            }
            boolean isFragment = source instanceof Fragment;
            if (!isFragment && !(source instanceof Context)) {
                throw new UnsupportedOperationException("In doWithPermissions() object need to be a fragment or a context.");
            }
            Context context;
            if (isFragment) {
                context = ((Fragment) source).getContext();
            } else {
                context = (Context) source;
            }
            List<String> deniedPermissions = new ArrayList<>();
            LogUtils.d(TAG, "Check permissions: " + Arrays.toString(permissions));
            boolean hasAllPermissions = hasAllPermissions(context, permissions, deniedPermissions);
            if (hasAllPermissions) {
                callback.onPermissionGranted();
                LogUtils.d(TAG, "All permissions granted");
            } else {
                if (deniedPermissions.isEmpty()) {
                    break;
                }
                // Only the missing permissions are requested, not the whole input array.
                String[] deniedPermissionArray = deniedPermissions.toArray(new String[0]);
                // The rationale result is only logged and does not change which request is made.
                boolean needShowRequestDialog
                        = shouldShowRequestPermissionRationale((context instanceof Activity) ? (Activity) context : null,
                        deniedPermissionArray);
                LogUtils.d(TAG, "Not granted permissions: " + Arrays.toString(deniedPermissionArray));
                LogUtils.d(TAG, "needShowRequestDialog:" + needShowRequestDialog);
                if (isFragment) {
                    ((Fragment) source).requestPermissions(deniedPermissionArray, requestCode);
                } else if (context instanceof Activity) {
                    ActivityCompat.requestPermissions((Activity) context, deniedPermissionArray, requestCode);
                }
                // The key is the source's toString() plus the code, so onRequestPermissionsResult
                // must receive the same object. For example, passing a Fragment here but its
                // Activity there will not match.
                callbacks.put(source.toString() + requestCode, callback);
                LogUtils.d(TAG, "Request permissions: " + Arrays.toString(deniedPermissionArray) + " with requestCode:" + requestCode);
            }
        } while (false);
    }

    private static Map<String, Callback> callbacks = new HashMap<>();

    /**
     * When requesting permission to execute the callback -> onRequestPermissionsResult
     *
     * @param source      Fragment or Context
     * @param requestCode  Request Code
     * @param permissions  Permissions you need to obtain
     * @param grantResults Results of obtaining permissions
     */
    public static void onRequestPermissionsResult(Object source, int requestCode, String[] permissions, int[] grantResults) {
        do {
            if (source == null) {
                break;
            }
            LogUtils.d(TAG,
                    "requestCode: " + requestCode + ", permissions:" + Arrays.toString(permissions) + ", grantResults: " + Arrays.toString(grantResults));
            // A result whose key has no stored callback is ignored.
            String key = source.toString() + requestCode;
            if (callbacks.containsKey(key)) {
                Callback callback = callbacks.get(key);
                if (callback == null) {
                    break;
                }
                // An empty result array starts as false and therefore counts as denied. For
                // example, [0, 0] is granted, while [0, -1] is denied because PERMISSION_DENIED is
                // -1.
                boolean permissionGranted = grantResults.length > 0;
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        permissionGranted = false;
                    }
                }
                if (permissionGranted) {
                    callback.onPermissionGranted();
                    LogUtils.d(TAG, "permissionGranted: " + Arrays.toString(permissions) + " with requestCode:" + requestCode);
                } else {
                    callback.onPermissionDenied();
                    LogUtils.d(TAG, "permissionDenied: " + Arrays.toString(permissions) + " with requestCode:" + requestCode);
                }
                // Removing the entry makes each callback fire at most once; a repeated result for
                // the same key is ignored.
                callbacks.remove(key);
            }
        } while (false);

    }

    /**
     * Show go to application settings page
     *
     * @param context context
     */
    public static void showOpenSettingDialog(final Context context) {
        // Either button dismisses the dialog; only the yes button opens this app's details page in
        // system settings.
        final CommonAlertDialog dialog = new CommonAlertDialog(context);
        dialog.setContent("App need permission to use this function");
        dialog.setDisplayTitle(false);
        dialog.setDialogMode(2);
        dialog.setBtnYesText("Setting");
        dialog.setBtnCancelText("Cancel");
        dialog.setOnDialogButtonClickListener(new CommonAlertDialog.OnDialogButtonClickListener() {
            @Override
            public void onDialogButtonClickListener(int i) {
                if (i == CommonAlertDialog.BUTTON_YES) {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.parse("package:" + context.getPackageName());
                    intent.setData(uri);
                    context.startActivity(intent);
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

}
