/*
 * Decides, for one of five fixed permission groups, whether to report success straight to a
 * caller-supplied callback or to show a PermissionDialog first. A caller builds an instance with a
 * Context and registers a callback through setPermissionCallback. It may also override the dialog
 * text per group with setPermissionHints, then calls checkPermission or the older
 * checkPermission0. Group ids map to manifest permission arrays,
 * PermissionManager.hasAllPermissions does the actual check, and the dialog's buttons lead to
 * onGranted or onDenied. The callback field is read when a result is delivered, not when the check
 * starts, so replacing it while a dialog is open redirects that result.
 */
package com.syvemex.truspertips.utils;

import android.Manifest;
import android.content.Context;
import android.util.SparseArray;

import androidx.core.util.Pair;

import com.syvemex.truspertips.widget.dialog.PermissionDialog;

public class PermissionCheckUtils {
    private static final String TAG = PermissionCheckUtils.class.getSimpleName();

    /**
     * These group ids are accepted by the check methods, and each case maps one id to its manifest
     * permissions. For example, TAKE_CAMERA_PERMISSION maps to CAMERA plus WRITE_EXTERNAL_STORAGE.
     */
    public static final int ACCOUNT_PERMISSION = 1;

    public static final int ACCESS_PHOTOS_PERMISSION = 2;

    public static final int CONTACT_PERMISSION = 3;

    public static final int TAKE_CAMERA_PERMISSION = 4;

    public static final int CALL_PHONE=5;

    /**
     * Holds a custom dialog title and content per group id, filled by setPermissionHints.
     * showPermissionDialog consults it before the built-in texts; checkPermission0 ignores it.
     */
    private SparseArray<Pair<String, String>> permissionhints = new SparseArray<>();

    public interface PermissionCallbackInterface {
        void onGranted();
        void onDenied();
    }

    /**
     * A convenience base whose onDenied does nothing, so a caller that only cares about success
     * implements onGranted alone.
     */
    public static abstract class PermissionCallback implements PermissionCallbackInterface {
        @Override
        public void onDenied() {
        }
    }

    /**
     * Serves both as the context for the permission check and as the dialog's context;
     * checkPermission returns without any callback when it is null.
     */
    private Context context;

    public PermissionCheckUtils(Context context) {
        this.context = context;
    }

    /**
     * Set the permission prompt box information
     *
     * @param permissionType
     * @param title
     * @param content
     */
    public void setPermissionHints(int permissionType, String title, String content) {
        // A second call for the same type replaces the earlier pair.
        permissionhints.put(permissionType, new Pair<String, String>(title, content));
    }

    /**
     * An older all-in-one variant in which each case repeats the check-then-dialog flow inline
     * with the built-in texts only. An unknown type matches no case, so no dialog shows and
     * neither callback fires.
     */
    public void checkPermission0(int permissionType) {
        switch (permissionType) {
            case ACCOUNT_PERMISSION:
                String[] permissions1 = {Manifest.permission.GET_ACCOUNTS};
                // Passing null as the denied list means only the boolean result is wanted.
                if (PermissionManager.hasAllPermissions(context, permissions1, null)) {
                    if (permissionCallback != null)
                        permissionCallback.onGranted();
                } else {
                    PermissionDialog permissionDialog1
                            = new PermissionDialog(context);
                    // The button the user presses, not another permission check in this class,
                    // decides which callback runs. With no callback set, both buttons do nothing.
                    permissionDialog1.setOnclickListener(new PermissionDialog.PermissionOnClickListener() {
                        @Override
                        public void positiveListener() {
                            if (permissionCallback != null) {
                                permissionCallback.onGranted();
                            }
                        }

                        @Override
                        public void negativeListener() {
                            if (permissionCallback != null) {
                                permissionCallback.onDenied();
                            }
                        }
                    });
                    // The text is applied after show(); every case and showPermissionDialog use
                    // this same order.
                    permissionDialog1.show();
                    permissionDialog1.setAccountTitleAndContent();
                }
                break;
            case ACCESS_PHOTOS_PERMISSION:
                String[] permissions2 = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                if (PermissionManager.hasAllPermissions(context, permissions2, null)) {
                    if (permissionCallback != null) {
                        permissionCallback.onGranted();
                    }
                } else {
                    PermissionDialog permissionDialog2 = new PermissionDialog(context);
                    permissionDialog2.setOnclickListener(new PermissionDialog.PermissionOnClickListener() {
                        @Override
                        public void positiveListener() {
                            if (permissionCallback != null) {
                                permissionCallback.onGranted();
                            }
                        }

                        @Override
                        public void negativeListener() {
                            if (permissionCallback != null) {
                                permissionCallback.onDenied();
                            }
                        }
                    });
                    permissionDialog2.show();
                    // The photo group uses the same dialog text as the camera group, here and in
                    // showPermissionDialog.
                    permissionDialog2.setTakeCameraTitleAndContent();
                }
                break;
            case CONTACT_PERMISSION:
                String[] permissions3 = {Manifest.permission.READ_CONTACTS};
                if (PermissionManager.hasAllPermissions(context, permissions3, null)) {
                    if (permissionCallback != null) {
                        permissionCallback.onGranted();
                    }
                } else {
                    PermissionDialog permissionDialog3 = new PermissionDialog(context);
                    permissionDialog3.setOnclickListener(new PermissionDialog.PermissionOnClickListener() {
                        @Override
                        public void positiveListener() {
                            if (permissionCallback != null) {
                                permissionCallback.onGranted();
                            }
                        }

                        @Override
                        public void negativeListener() {
                            if (permissionCallback != null) {
                                permissionCallback.onDenied();
                            }
                        }
                    });
                    permissionDialog3.show();
                    permissionDialog3.setContractTitleAndContent();
                }
                break;
            case TAKE_CAMERA_PERMISSION:
                String[] permissions4 = {
                        Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                // Both permissions must be held; if either one is missing, the dialog is shown.
                if (PermissionManager.hasAllPermissions(context, permissions4, null)) {
                    if (permissionCallback != null) {
                        permissionCallback.onGranted();
                    }
                } else {
                    PermissionDialog permissionDialog4 = new PermissionDialog(context);
                    permissionDialog4.setOnclickListener(new PermissionDialog.PermissionOnClickListener() {
                        @Override
                        public void positiveListener() {
                            if (permissionCallback != null) {
                                permissionCallback.onGranted();
                            }
                        }

                        @Override
                        public void negativeListener() {
                            if (permissionCallback != null) {
                                permissionCallback.onDenied();
                            }
                        }
                    });
                    permissionDialog4.show();
                    permissionDialog4.setTakeCameraTitleAndContent();
                }
                break;
            case CALL_PHONE:
                String[] permissions5 = {
                        Manifest.permission.CALL_PHONE};
                if (PermissionManager.hasAllPermissions(context, permissions5, null)) {
                    if (permissionCallback != null) {
                        permissionCallback.onGranted();
                    }
                } else {
                    PermissionDialog permissionDialog4 = new PermissionDialog(context);
                    permissionDialog4.setOnclickListener(new PermissionDialog.PermissionOnClickListener() {
                        @Override
                        public void positiveListener() {
                            if (permissionCallback != null) {
                                permissionCallback.onGranted();
                            }
                        }

                        @Override
                        public void negativeListener() {
                            if (permissionCallback != null) {
                                permissionCallback.onDenied();
                            }
                        }
                    });
                    permissionDialog4.show();
                    permissionDialog4.setCallTitleAndContent();
                }
                break;
        }

    }

    /**
     * permission check
     *
     * @param permissionType permission type
     */
    public void checkPermission(int permissionType) {
        // Stays null for an unknown type, which decides the branch taken below.
        String[] permissions = null;
        switch (permissionType) {
            case ACCOUNT_PERMISSION:
                permissions = new String[]{Manifest.permission.GET_ACCOUNTS};
                break;
            case ACCESS_PHOTOS_PERMISSION:
                permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
                break;
            case CONTACT_PERMISSION:
                permissions = new String[]{Manifest.permission.READ_CONTACTS};
                break;
            case TAKE_CAMERA_PERMISSION:
                permissions = new String[]{
                        Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                break;
            case CALL_PHONE:
                permissions = new String[]{Manifest.permission.CALL_PHONE};
                break;
            // An unknown type is logged and then, because permissions is still null, reported as
            // granted. For example, checkPermission(9) logs and then calls onGranted.
            default:
                LogUtils.d(TAG, "checkPermission: not supported permissionType " + permissionType);
                break;
        }
        // This check comes after the switch, so the unsupported-type log still happens; a null
        // context produces neither a callback nor a dialog.
        if (context == null) {
            return;
        }
        // For example, CONTACT_PERMISSION with READ_CONTACTS already held calls onGranted at once;
        // without it, the dialog appears.
        if (permissions == null || PermissionManager.hasAllPermissions(context, permissions, null)) {
            if (permissionCallback != null)
                permissionCallback.onGranted();
        } else {
            showPermissionDialog(permissionType);
        }
    }

    /**
     * Display permission pop-up boxes
     *
     * @param permissionType permission type
     */
    public void showPermissionDialog(int permissionType) {
        // Public, so it can show the dialog without any check; the button choice reaches the
        // callback exactly as it does from checkPermission.
        PermissionDialog permissionDialog2 = new PermissionDialog(context);
        permissionDialog2.setOnclickListener(new PermissionDialog.PermissionOnClickListener() {
            @Override
            public void positiveListener() {
                if (permissionCallback != null) {
                    permissionCallback.onGranted();
                }
            }

            @Override
            public void negativeListener() {
                if (permissionCallback != null) {
                    permissionCallback.onDenied();
                }
            }
        });
        permissionDialog2.show();
        // Text supplied through setPermissionHints takes precedence, and the switch is only the
        // fallback. An unknown type with no hint gets no text set here.
        Pair<String, String> rule = permissionhints.get(permissionType, null);
        if (rule != null) {
            permissionDialog2.setTitleAndContent(rule.first, rule.second);
        } else {
            switch (permissionType) {
                case ACCOUNT_PERMISSION:
                    permissionDialog2.setAccountTitleAndContent();
                    break;
                case ACCESS_PHOTOS_PERMISSION:
                    permissionDialog2.setTakeCameraTitleAndContent();
                    break;
                case CONTACT_PERMISSION:
                    permissionDialog2.setContractTitleAndContent();
                    break;
                case TAKE_CAMERA_PERMISSION:
                    permissionDialog2.setTakeCameraTitleAndContent();
                    break;
                case CALL_PHONE:
                    permissionDialog2.setCallTitleAndContent();
                    break;
            }
        }
    }

    /**
     * Package-private and set through setPermissionCallback. It may be null, and every use checks
     * for null first.
     */
    PermissionCallbackInterface permissionCallback;

    public void setPermissionCallback(PermissionCallbackInterface permissionCallback) {
        this.permissionCallback = permissionCallback;
    }
}
