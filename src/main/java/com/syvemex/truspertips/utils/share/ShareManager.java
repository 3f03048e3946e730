/*
 * Routes share requests to Facebook, Messenger, Pinterest, Twitter, Instagram, email, SMS, the
 * clipboard and the system chooser, and reports each outcome through Callback tagged with a
 * ShareToType. The Facebook paths wrap a progress indicator around an asynchronous TaFacebookUtils
 * handler and forward its message and extra. The Pinterest and Twitter composer paths store the
 * callback on a BasicActivity. onActivityResult later reads it back, fires it by request code and
 * clears it, so the host activity must forward its results here. Media shares accept a local path
 * or a network URL, and a URL is downloaded first before the method re-enters with the local file.
 */
package com.syvemex.truspertips.utils.share;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.webkit.URLUtil;

import androidx.core.content.FileProvider;

import com.facebook.share.model.ShareContent;
import com.pinterest.android.pdk.PDKClient;
import com.pinterest.pinit.PinIt;
import com.pinterest.pinit.PinItListener;
import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.share.BasicShareActivity;
import com.syvemex.truspertips.api.BasicHttpResponseHandler;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.PermissionCheckUtils;
import com.syvemex.truspertips.utils.PermissionManager;
import com.syvemex.truspertips.utils.ShareToType;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.facebook.TaFacebookUtils;
import com.syvemex.truspertips.utils.pinterest.PinterestUtil;
import com.syvemex.truspertips.utils.twitter.TwitterUtil;

import java.io.File;

public class ShareManager {

    private static final String TAG = ShareManager.class.getName();

    // Pinterest图片为空时使用的默认图片
    public static final String DEFAULT_SHARE_IMAGE_LINK = "https://static.example/share/default.png";

    /**
     * These package names are used to test installation through hasAppInstalled. The Instagram and
     * Messenger names are also handed to shareToGeneral, which pins its intent to that app.
     */
    public static final String PACKAGE_NAME_INSTAGRAM = "com.instagram.android";
    public static final String PACKAGE_NAME_PINTERESTED = "com.pinterest";
    public static final String FACEBOOK_MESSENGER_PACKAGE_NAME = "com.facebook.orca";

    /**
     * 分享结果回调
     */
    public interface Callback {
        /**
         * value1 and value2 carry platform data. The Facebook paths pass the handler's message and
         * extra. The Pinterest SDK error path passes null and the exception message. Most other
         * paths pass two nulls.
         */
        void onSuccess(ShareToType shareType, Object value1, Object value2);
        void onCancel(ShareToType shareType, Object value1, Object value2);
        void onError(ShareToType shareType, Object value1, Object value2);
    }

    /**
     * 分享结果回调简单实现
     */
    public abstract static class SimpleCallback implements Callback {

        /**
         * Success runs onSucceed and then onFinish, while cancel and error run only onFinish.
         * onFinish is therefore the one hook reached on every outcome.
         */
        @Override
        public void onSuccess(ShareToType shareType, Object value1, Object value2) {
            onSucceed(shareType, value1, value2);
            onFinish(shareType, value1, value2);
        }

        @Override
        public void onCancel(ShareToType shareType, Object value1, Object value2) {
            onFinish(shareType, value1, value2);
        }

        @Override
        public void onError(ShareToType shareType, Object value1, Object value2) {
            onFinish(shareType, value1, value2);
        }

        /**
         * Subclasses must supply onSucceed, while onFinish defaults to doing nothing.
         */
        public abstract void onSucceed(ShareToType shareType, Object value1, Object value2);
        public void onFinish(ShareToType shareType, Object value1, Object value2) {}
    }

    /**
     * 分享到Facebook
     * @param context
     * @param title
     * @param imageUrlString
     * @param description
     * @param urlString
     */
    public static void shareToFacebook(final Context context, String title, String imageUrlString, String description, String urlString, final Callback callback) {
        // publishPost takes an Activity, so a non-Activity context is rejected before any progress
        // is shown, and the callback is never called in that case.
        if(!(context instanceof Activity)) {
            throw new UnsupportedOperationException("Context must be an Activity.");
        }

        TaFacebookUtils.TaFacebookShareContent shareContent = new TaFacebookUtils.TaFacebookShareContent();
        shareContent.title = title;
        shareContent.imageUrlString = imageUrlString;
        shareContent.description = description;
        // The description doubles as the post message. The Messenger variant below leaves message
        // unset.
        shareContent.message = description;
        shareContent.urlString = urlString;

        // Every handler branch below dismisses this progress first, then shows a toast and
        // forwards to the callback if one was given.
        TrusperUtils.showEmptyProgress(context);

        TaFacebookUtils.getInstance().publishPost((Activity) context, shareContent, new TaFacebookUtils.TaFBPublishPostResponseHandler() {
            @Override
            public void onSuccess(String message, Object extra) {
                TrusperUtils.dismissProgress();
                TrusperUtils.showToast(context, "Share to Facebook succeed.");

                if (callback != null) {
                    callback.onSuccess(ShareToType.SHARE_TO_FB, message, extra);
                }
            }

            @Override
            public void onCancel(String message, Object extra) {
                TrusperUtils.dismissProgress();
                TrusperUtils.showToast(context, "Share to Facebook canceled.");

                if (callback != null) {
                    callback.onCancel(ShareToType.SHARE_TO_FB, message, extra);
                }
            }

            @Override
            public void onError(String message, Object extra) {
                TrusperUtils.dismissProgress();
                TrusperUtils.showToast(context, "Share to Facebook failed.");

                if (callback != null) {
                    callback.onError(ShareToType.SHARE_TO_FB, message, extra);
                }
            }
        });
    }

    /**
     * 分享到Facebook Messenger
     * @param context
     * @param title
     * @param imageUrlString
     * @param description
     * @param urlString
     */
    public static void shareToFacebookMessenger(final Context context, String title, String imageUrlString, String description, String urlString, final Callback callback) {
        // A non-Activity context is rejected here as well, before the install check or any
        // progress.
        if(!(context instanceof Activity)) {
            throw new UnsupportedOperationException("Context must be an Activity.");
        }

        TaFacebookUtils.TaFacebookShareContent shareContent = new TaFacebookUtils.TaFacebookShareContent();
        shareContent.title = title;
        shareContent.imageUrlString = imageUrlString;
        shareContent.description = description;
        shareContent.urlString = urlString;

        // When Messenger is missing, the else branch falls back to a Facebook post built from the
        // same four fields. Both paths report ShareToType.SHARE_TO_FB, not SHARE_TO_FB_MESSENGER.
        if(TaFacebookUtils.hasMessengerInstalled(context)) {
            TrusperUtils.showEmptyProgress(context);

            TaFacebookUtils.getInstance().shareToFacebookMessenger((Activity) context, shareContent, false, new TaFacebookUtils.TaFBPublishPostResponseHandler() {
                @Override
                public void onSuccess(String message, Object extra) {
                    TrusperUtils.dismissProgress();
                    TrusperUtils.showToast(context, "Share to Facebook Messenger succeed.");

                    if (callback != null) {
                        callback.onSuccess(ShareToType.SHARE_TO_FB, message, extra);
                    }
                }

                @Override
                public void onCancel(String message, Object extra) {
                    TrusperUtils.dismissProgress();
                    TrusperUtils.showToast(context, "Share to Facebook Messenger canceled.");

                    if (callback != null) {
                        callback.onCancel(ShareToType.SHARE_TO_FB, message, extra);
                    }
                }

                @Override
                public void onError(String message, Object extra) {
                    TrusperUtils.dismissProgress();
                    TrusperUtils.showToast(context, "Share to Facebook Messenger failed.");

                    if (callback != null) {
                        callback.onError(ShareToType.SHARE_TO_FB, message, extra);
                    }
                }
            });
        } else {
            // 没有安装Facebook Messenger时，分享到Facebook
            shareToFacebook(context, shareContent.title, shareContent.imageUrlString, shareContent.description , shareContent.urlString, callback);
        }
    }

    // 分享到Facebook新版本
    public static void shareToFBNew(final Activity context, boolean showMessenger, ShareContent shareContent, final Callback callback) {
        // A null or finishing activity returns silently, with no progress and no callback.
        if (context == null || context.isFinishing()) {
            return;
        }

        TrusperUtils.showEmptyProgress(context);

        // With showMessenger true the later toast reads "Share to Facebook Messenger succeed.".
        // With false the %s is empty, giving "Share to Facebook " with a trailing space before the
        // suffix. Unlike the older methods, outcomes here use showDebugToast, and the reported
        // type follows the flag.
        final String shareToFBPrefix = String.format("Share to Facebook %s", showMessenger ? "Messenger" : "");
        final ShareToType shareType = showMessenger ? ShareToType.SHARE_TO_FB_MESSENGER : ShareToType.SHARE_TO_FB;
        TaFacebookUtils.getInstance().shareToFB(context, showMessenger, shareContent,
                new TaFacebookUtils.TaFBPublishPostResponseHandler() {
                    @Override
                    public void onSuccess(String message, Object extra) {
                        TrusperUtils.dismissProgress();
                        TrusperUtils.showDebugToast(shareToFBPrefix + " succeed.");

                        if (callback != null) {
                            callback.onSuccess(shareType, message, extra);
                        }
                    }

                    @Override
                    public void onCancel(String message, Object extra) {
                        TrusperUtils.dismissProgress();
                        TrusperUtils.showDebugToast(shareToFBPrefix + " canceled.");

                        if (callback != null) {
                            callback.onCancel(shareType, message, extra);
                        }
                    }

                    @Override
                    public void onError(String message, Object extra) {
                        TrusperUtils.dismissProgress();
                        TrusperUtils.showDebugToast(shareToFBPrefix + " failed.");

                        if (callback != null) {
                            callback.onError(shareType, message, extra);
                        }
                    }
                });
    }

    // 分享链接到Facebook新版本
    public static void shareLinkToFB(final Activity context, boolean showMessenger, String contentUrl, String quote, final Callback callback) {
        // This builds link content and hands it to shareToFBNew, which owns the progress, the
        // toasts and the callback.
        ShareContent shareContent = TaFacebookUtils.createShareLinkContent(contentUrl, quote);
        shareToFBNew(context, showMessenger, shareContent, callback);
    }

    // 分享图片到Facebook新版本
    public static void sharePhotoToFB(final Activity context, boolean showMessenger, String imagePath, String caption, final Callback callback) {
        // This follows the same route as shareLinkToFB, but builds photo content from a local
        // image path and a caption.
        ShareContent shareContent = TaFacebookUtils.createSharePhotoContent(imagePath, caption);
        shareToFBNew(context, showMessenger, shareContent, callback);
    }

    /**
     * 分享图片或视频到Facebook Messenger
     * @param context
     * @param isVideo
     */
    public static void shareMediaToFacebookMessenger(Activity context, boolean isVideo, final String fileFullName, final Callback callback) {
        // fileFullName可为本地路径或网络地址
        shareToGeneral(context, isVideo, fileFullName, FACEBOOK_MESSENGER_PACKAGE_NAME, ShareToType.SHARE_TO_FB_MESSENGER, callback);
    }

    /**
     * 分享到Pinterest，先authenticate后打开Pin it窗口【已废弃】
     */
    @Deprecated
    public static void shareToPinterestWithAuthenticated(final Activity activity, final String imageLink, final String message, final String link, final Callback callback) {
        // When the client is already authenticated, the composer opens immediately. Otherwise
        // login runs first. Only its success handler is overridden, and even that handler shares
        // only if the client is authenticated afterwards; in every other case the callback is
        // never reached.
        if (PDKClient.isAuthenticated()) {
            shareToPinterestDirectly(activity, imageLink, message, link, callback);
        } else {
            PinterestUtil.login(activity, new BasicHttpResponseHandler() {
              @Override
              public void onSucceed(HttpResponseResult result, Object extra) {
                  if (PDKClient.isAuthenticated()) {
                      shareToPinterestDirectly(activity, imageLink, message, link, callback);
                  }
              }
            });
        }
    }

    /**
     * 分享到Pinterest
     */
    public static void shareToPinterest(final Activity activity, final String imageLink, final String message, final String link, final Callback callback) {
        // Without the Pinterest app, the user sees only a long toast, and the callback receives
        // neither an error nor a cancel.
        if (PinterestUtil.pinterestInstalled(activity)) {
            shareToPinterestDirectly(activity, imageLink, message, link, callback);
        } else {
            TrusperUtils.showLongToast("No Pinterest app found.");
        }
    }

    /**
     * 调用Pinterest Java SDK分享到Pinterest
     */
    public static void shareToPinterestDirectly(final Activity activity, final String imageLink, final String message, final String link, final Callback callback) {
        PinIt pinIt = new PinIt();
        // A null or empty image link falls back to DEFAULT_SHARE_IMAGE_LINK, so every pin carries
        // an image URL.
        if (!TextUtils.isEmpty(imageLink)) {
            pinIt.setImageUrl(imageLink);
        } else {
            pinIt.setImageUrl(DEFAULT_SHARE_IMAGE_LINK);
        }
        if (!TextUtils.isEmpty(message)) {
            // Newlines are removed rather than replaced by spaces, so "Great\nTips" becomes
            // "GreatTips". A null or empty message leaves the description unset.
            pinIt.setDescription(message.replace("\n", ""));
        }
        pinIt.setUrl(link);
        pinIt.setListener(new PinItListener() {
            @Override
            public void onComplete(boolean completed) {
                super.onComplete(completed);

                // 分享成功的回调在onActivityResult中按requestCode 3049处理
            }

            @Override
            public void onException(Exception e) {
                // Only the SDK exception path reports from this listener. It passes the exception
                // message in value2 and also shows that message as a toast.
                super.onException(e);

                if (callback != null) {
                    callback.onError(ShareToType.SHARE_TO_PINTEREST, null, e.getMessage());
                }

                TrusperUtils.showToast(e.getMessage());
            }
        });
        // onActivityResult recognises this flow's result by
        // PinterestContextWrapper.REQUEST_CODE_PIN_IT.
        pinIt.doPinIt(new PinterestContextWrapper(activity));

        // Only a BasicActivity can hold the callback. For any other host, the callback hears
        // nothing except SDK exceptions.
        if (callback != null && activity instanceof BasicActivity) {
            // 在com.production.truspertips.utils.share.ShareManager.onActivityResult中调用
            ((BasicActivity) activity).setShareCallback(callback);
        }
    }
    /**
     * 调用Pinterest RestfulAPI分享到Pinterest（直接创建pin）
     */
    public static void shareToPinterestImplicitly(Activity activity, String message, String boardId, String imageLink, final Callback callback) {
        // This creates the pin through PinterestUtil without opening a composer. The arguments are
        // reordered to boardId, message, imageLink. The HTTP outcome maps to onSuccess or onError,
        // with both values null.
        PinterestUtil.createDefaultPinImplicitly(activity, boardId, message, imageLink, new BasicHttpResponseHandler() {
            @Override
            public void onSucceed(HttpResponseResult result, Object extra) {
                if (callback != null) {
                    callback.onSuccess(ShareToType.SHARE_TO_PINTEREST, null, null);
                }
            }

            @Override
            public void onFailed(HttpResponseResult result, Object extra) {
                if (callback != null) {
                    callback.onError(ShareToType.SHARE_TO_PINTEREST, null, null);
                }
            }
        });
    }

    /**
     * 分享到Twitter
     * @param activity
     * @param shareText
     * @param shareImageUrl
     */
    public static void shareToTwitter(final Activity activity, final String shareText, String shareImageUrl, final String shareUrl, final Callback callback) {
        // show waiting.
        if (callback != null) {
            // The progress indicator appears only when a callback is given.
            TrusperUtils.showEmptyProgress(activity);
        }
        // A network image is downloaded to a local file first, and the composer opens from the
        // download listener. A local path or any non-http(s) value, including null, goes straight
        // to the composer.
        if (URLUtil.isNetworkUrl(shareImageUrl)) {
            TrusperUtils.getLocalImageFileFromUrl(activity, shareImageUrl, new TrusperUtils.DownloadListener() {
                @Override
                public void onLoad(String localImagePath) {
                    shareToTwitterDirectly(activity, shareText, localImagePath, shareUrl, Constants.SHARE_TWITTER, callback);
                }
            });
        } else {
            shareToTwitterDirectly(activity, shareText, shareImageUrl, shareUrl, Constants.SHARE_TWITTER, callback);
        }
    }

    /**
     * 调用Tweet Composer分享到Twitter
     */
    public static void shareToTwitterDirectly(final Activity activity, final String shareText, final String shareImagePath, final String shareUrl, int requestCode, final Callback callback) {
        // shareToTwitter passes Constants.SHARE_TWITTER, the only Twitter request code that
        // onActivityResult recognises. Another requestCode from other callers gets no dispatch
        // there.
        activity.startActivityForResult(TwitterUtil.getTweetComposerIntent(activity, shareText, shareImagePath, shareUrl), requestCode);

        // The callback is stored after launch. Once it is dispatched, onActivityResult clears it
        // again.
        if (callback != null && activity instanceof BasicActivity) {
            // 在com.production.truspertips.utils.share.ShareManager.onActivityResult中调用
            ((BasicActivity) activity).setShareCallback(callback);
        }
    }

    /**
     * 调用Twitter RestfulAPI分享到Twitter（直接创建tweet）
     */
    public static void shareToTweetsImplicitly(final Activity activity, String shareText, final Callback callback) {
        // This posts the tweet through TwitterUtil without the composer. The HTTP outcome maps to
        // onSuccess or onError, with both values null.
        TwitterUtil.tweetsImplicitly(activity, shareText, new BasicHttpResponseHandler() {
            @Override
            public void onSucceed(HttpResponseResult result, Object extra) {
                if (callback != null) {
                    callback.onSuccess(ShareToType.SHARE_TO_TWITTER, null, null);
                }
            }

            @Override
            public void onFailed(HttpResponseResult result, Object extra) {
                if (callback != null) {
                    callback.onError(ShareToType.SHARE_TO_TWITTER, null, null);
                }
            }
        });
    }

    /**
     * 分享回调
     * @param context
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public static void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        // Only a BasicActivity that holds a stored callback gets any dispatch. Without one, every
        // result is ignored.
        if (context instanceof BasicActivity) {
            BasicActivity activity = (BasicActivity) context;
            Callback callback = activity.getShareCallback();
            if (callback == null) {
                return;
            }

            // 3046: Twitter分享, 3049: Pinterest分享
            if (requestCode == Constants.SHARE_TWITTER) {
                // RESULT_OK is reported as success, and any other result code is reported as
                // cancel.
                if (resultCode == Activity.RESULT_OK) {
                    callback.onSuccess(ShareToType.SHARE_TO_TWITTER, null, null);
                } else {
                    callback.onCancel(ShareToType.SHARE_TO_TWITTER, null, null);
                }

                // Clearing the stored callback after dispatch stops a later result from firing it
                // a second time. Unrelated request codes leave it in place.
                activity.setShareCallback(null);
            } else if (requestCode == PinterestContextWrapper.REQUEST_CODE_PIN_IT) {
                // Pinterest reports success whatever resultCode carries, because no result check
                // is made on this branch.
                callback.onSuccess(ShareToType.SHARE_TO_PINTEREST, null, null);

                activity.setShareCallback(null);
            }
        }
    }

    /**
     * 分享到Email
     * @param context
     */
    public static void shareToEmail(Context context, String subject, String content, Callback callback) {
        // This delegates with a null attachment path, which skips the attachment block entirely.
        shareToEmail(context, null, subject, content, callback);
    }

    /**
     * 分享到Email（自定义附件）
     * @param context
     * @param filePath
     * @param subject
     * @param content
     * @param callback
     */
    public static void shareToEmail(Context context, String filePath, String subject, String content, Callback callback) {
        // send a mail
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/html");
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            // Html.fromHtml turns markup in content into styled text, so "<b>Hi</b>" arrives as a
            // bold Hi.
            intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(content));

            if (!TextUtils.isEmpty(filePath)) {
                File fileIn = new File(filePath);
                Uri u;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    u = FileProvider.getUriForFile(context, context.getPackageName(), fileIn);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                } else {
                    u = Uri.fromFile(fileIn);
                }

                intent.putExtra(Intent.EXTRA_STREAM, u);
            }

            // Success is reported once the mail app opens, not when the mail is sent. Any
            // exception, such as no app for the intent or a file outside the FileProvider roots,
            // shows the no_email toast and reports an error.
            context.startActivity(intent);

            if (callback != null) {
                callback.onSuccess(ShareToType.SHARE_TO_EMAIL, null, null);
            }
        } catch (Exception e) {
            e.printStackTrace();

            TrusperUtils.showToast(context.getString(R.string.no_email));

            if (callback != null) {
                callback.onError(ShareToType.SHARE_TO_EMAIL, null, null);
            }
        }
    }

    /**
     * 分享到Message
     */
    public static void shareToMessage(Context context, String content, Callback callback) {
        // send a message
        try {
            // The sms: URI with an sms_body extra opens a messaging app with the text filled in.
            // Success again means only that the app opened, and a failure to start shows the
            // no_msg toast and reports an error.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:"));
            intent.putExtra("sms_body", content);
            context.startActivity(intent);

            if (callback != null) {
                callback.onSuccess(ShareToType.SHARE_TO_MESSAGE, null, null);
            }
        } catch (Exception e) {
            e.printStackTrace();

            TrusperUtils.showToast(context.getString(R.string.no_msg));

            if (callback != null) {
                callback.onError(ShareToType.SHARE_TO_MESSAGE, null, null);
            }
        }
    }

    /**
     * 分享到拷贝链接
     */
    public static void shareToCopyLink(Context context, String link, Callback callback) {
        // The callback reports success unconditionally once the copy call returns.
        TrusperUtils.showToast(context.getString(R.string.copy_clip));

        // copy to clipboard.
        TrusperUtils.copy(link, context);

        if (callback != null) {
            callback.onSuccess(ShareToType.SHARE_TO_COPYLINK, null, null);
        }
    }

    /**
     * 分享到其他
     */
    public static void shareToOthers(Context context, String subject, String content, Callback callback) {
        Intent it = new Intent();
        it.setAction(Intent.ACTION_SEND);
        it.putExtra(Intent.EXTRA_SUBJECT, subject);
        it.putExtra(Intent.EXTRA_TEXT, content);
        // FLAG_ACTIVITY_NEW_TASK lets a non-Activity context, such as an application context,
        // start the chooser.
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        it.setType("text/plain");
        Intent shareIt = Intent.createChooser(it, context.getString(R.string.share_to));
        context.startActivity(shareIt);
    }

    /**
     * 检测是否安装Instagram
     */
    public static boolean hasInstagramInstalled(Context context) {
        return hasAppInstalled(context, PACKAGE_NAME_INSTAGRAM);
    }

    /**
     * 检测是否安装Pinterest
     */
    public static boolean hasPinterestInstalled(Context context) {
        return hasAppInstalled(context, PACKAGE_NAME_PINTERESTED);
    }

    /**
     * 检测是否安装APP
     */
    public static boolean hasAppInstalled(Context context, String packageName) {
        // getPackageInfo throws NameNotFoundException for an absent package, which becomes false.
        // Flags 0 request no extra package details.
        PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 分享图片或视频到Instagram
     * @param context
     * @param isVideo
     * @param fileFullName
     * @param callback
     */
    public static void shareToInstagramWithPermission(final Context context, final boolean isVideo, final String fileFullName, final Callback callback) {
        // Two gates run in order. PermissionCheckUtils first checks the photos permission, and
        // only on that grant does PermissionManager ask for WRITE_EXTERNAL_STORAGE. The share
        // starts only after both are granted, and no other path here calls the callback.
        PermissionCheckUtils permissionCheckUtils = new PermissionCheckUtils(context);
        permissionCheckUtils.setPermissionCallback(new PermissionCheckUtils.PermissionCallback() {
            @Override
            public void onGranted() {
                PermissionManager.doWithPermissions(context, new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionManager.SimpleCallback() {
                    @Override
                    public void onPermissionGranted() {
                        shareToInstagram(context, isVideo, fileFullName, callback);
                    }
                });
            }
        });
        // The check starts only after the permission callback is set, so the grant branch is wired
        // before any result can arrive.
        permissionCheckUtils.checkPermission(PermissionCheckUtils.ACCESS_PHOTOS_PERMISSION);
    }

    /**
     * 分享图片或视频到Instagram
     * @param context
     * @param isVideo
     * @param fileFullName
     * @param callback
     */
    public static void shareToInstagram(Context context, boolean isVideo, String fileFullName, final Callback callback) {
        // fileFullName可为本地路径或网络地址
        shareToGeneral(context, isVideo, fileFullName, PACKAGE_NAME_INSTAGRAM, ShareToType.SHARE_TO_INSTAGRAM, callback);
    }


    /**
     * 分享图片或视频到普通APP
     * @param context
     * @param isVideo
     * @param fileFullName
     * @param callback
     */
    public static void shareToGeneralWithPermission(final Context context, final boolean isVideo, final String fileFullName, final String packageName, final ShareToType shareToType, final Callback callback) {
        // This is the same two-stage permission chain as the Instagram variant, ending in
        // shareToGeneral with the caller's package and share type.
        PermissionCheckUtils permissionCheckUtils = new PermissionCheckUtils(context);
        permissionCheckUtils.setPermissionCallback(new PermissionCheckUtils.PermissionCallback() {
            @Override
            public void onGranted() {
                PermissionManager.doWithPermissions(context, new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionManager.SimpleCallback() {
                    @Override
                    public void onPermissionGranted() {
                        shareToGeneral(context, isVideo, fileFullName, packageName, shareToType, callback);
                    }
                });
            }
        });
        permissionCheckUtils.checkPermission(PermissionCheckUtils.ACCESS_PHOTOS_PERMISSION);
    }

    /**
     * 分享图片或视频到IG、FB Messenger等APP
     * @param context
     * @param isVideo
     * @param fileFullName
     * @param packageName
     * @param callback
     */
    public static void shareToGeneral(final Context context, final boolean isVideo, final String fileFullName, final String packageName, final ShareToType shareToType, final Callback callback) {
        // A null or empty path returns at once, with no toast and no callback.
        if (TextUtils.isEmpty(fileFullName)) {
            return;
        }

        // A URL is downloaded to a fresh local path, taken from TrusperUtils' video or photo file
        // name. This method then runs again with that path, which is not a network URL, so the
        // second pass reaches the intent branch.
        if (URLUtil.isNetworkUrl(fileFullName)) {
            // 先下载到本地，再分享本地文件
            final String suffix;
            if (isVideo) {
                suffix = TrusperUtils.getVideoFileNameTime().getAbsolutePath();
            } else {
                suffix = TrusperUtils.getPhotoFileName().getAbsolutePath();
            }
            TrusperUtils.showEmptyProgress(context);
            TrusperUtils.getLocalMediaFileFromUrl(fileFullName, suffix, new TrusperUtils.DownloadListener() {
                @Override
                public void onLoad(String localFileFullName) {
                    TrusperUtils.dismissProgress();
                    // Existence is checked inside the listener, and the re-share or the network
                    // toast is posted to the BasicShareActivity handler. The re-share uses suffix,
                    // the path requested for the download. Any other context type ends here with
                    // the progress dismissed and no share or callback.
                    final boolean exists = new File(localFileFullName).exists();

                    if (context instanceof BasicShareActivity) {
                        ((BasicShareActivity) context).mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (exists) {
                                    shareToGeneral(context, isVideo, suffix, packageName, shareToType, callback);
                                } else {
                                    TrusperUtils.showToast("share failed due to network.");
                                }
                            }
                        });
                    }
                }
            });
            return;
        }

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType(isVideo ? "video/*" : "image/*");

        Uri uri;

        File mediaFile = new File(fileFullName);
        // As in shareToEmail, a FileProvider content URI is used from API 24, and the raw file URI
        // below that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getPackageName(), mediaFile);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(mediaFile);
        }

        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        // A package name restricts the intent to that app, so the chooser lists only its targets.
        // An empty name leaves every matching app on offer.
        if (!TextUtils.isEmpty(packageName)) {
            shareIntent.setPackage(packageName);
        }

        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            // Success is reported as soon as the chooser opens. An ActivityNotFoundException is
            // caught and only logged, so the callback is not called in that case.
            Intent chooserIntent = Intent.createChooser(shareIntent, context.getString(R.string.share_to));
            context.startActivity(chooserIntent);

            if (callback != null) {
                callback.onSuccess(shareToType, null, null);
            }
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

}
