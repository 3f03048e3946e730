/*
 * Wraps the Facebook SDK in a lazily built singleton whose constructor sets the app id, starts the
 * SDK and creates one CallbackManager. That manager is shared by login and by every share or
 * message dialog, so Activity results must reach it through the static onActivityResult. Login
 * registers a result callback, starts read-permission login and, on success, runs a Graph "me"
 * request whose result goes to the caller's handler. The share paths check for an active SDK
 * token, log in first when there is none, then show a ShareDialog or MessageDialog. A cached
 * access token is kept in step with the SDK by a token tracker.
 */
package com.syvemex.truspertips.utils.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.internal.FacebookDialogBase;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.MessageDialog;
import com.facebook.share.widget.ShareDialog;
import com.syvemex.truspertips.ChajiApplication;
import com.syvemex.truspertips.api.HttpResponseHandler;
import com.syvemex.truspertips.utils.BuildEnvironmentManager;
import com.syvemex.truspertips.utils.LogUtils;
import com.syvemex.truspertips.utils.TrusperUtils;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class TaFacebookUtils {
    private static TaFacebookUtils instance = null;

    private String TAG = "TaFacebookUtils";
    private CallbackManager callbackManager;
    /**
     * Default read permissions passed to every login this class starts for profile fetch,
     * publishing and friends.
     */
    public static String[] requestPermissions = new String[]{"public_profile", "email"};

    /**
     * Application context, so the SDK setup in the constructor does not hold on to any Activity.
     */
    private Context context = ChajiApplication.getContext();
    private AccessTokenTracker accessTokenTracker;
    private AccessToken accessToken;

    private static SharingMode SHARING_MODE = SharingMode.FB_SHARE_POPUP;

    private TaFacebookUtils() {
        FacebookSdk.setApplicationId(BuildEnvironmentManager.getInstance().getFacebookAppId());
        FacebookSdk.sdkInitialize(context);

        // Single manager that all registerCallback calls below attach to; results reach it only
        // through reportResultToCallbackManager.
        callbackManager = CallbackManager.Factory.create();

        accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(
                    AccessToken oldAccessToken,
                    AccessToken currentAccessToken) {
                // Keeps the cached token equal to the SDK's current one, including null after the
                // SDK logs out.
                accessToken = currentAccessToken;
            }
        };

        // Seeds the cache with whatever token the SDK already holds, because the tracker reports
        // only later changes.
        accessToken = AccessToken.getCurrentAccessToken();
    }

    /**
     * The first call runs the constructor, which is where the SDK gets initialised.
     */
    public static TaFacebookUtils getInstance() {
        if (instance == null) {
            instance = new TaFacebookUtils();
        }
        return instance;
    }

    public static boolean initialized() {
        return instance != null;
    }

    /**
     * Meant to be called from the host Activity's result handler; when no instance exists yet, the
     * result is ignored instead of starting the SDK only to forward it.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (TaFacebookUtils.initialized()) {
            TaFacebookUtils.getInstance().reportResultToCallbackManager(requestCode, resultCode, data);
        }
    }

    private void reportResultToCallbackManager(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Runs asynchronously and calls onSuccess for every completed request with the raw object and
     * response, so a Graph error arrives through the response rather than through onError.
     */
    private void fbFetchUserDataFromGraphRequest(AccessToken accessToken, final TaFBFetchUserDataResponseHandler callback) {
        GraphRequest request = GraphRequest.newMeRequest(
                accessToken,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(
                            JSONObject object,
                            GraphResponse response) {
                        LogUtils.v(TAG, response.toString());
                        callback.onSuccess(object, response);
                    }
                });
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,first_name,last_name,name,email,gender,birthday");
        request.setParameters(parameters);
        request.executeAsync();
    }


    /**
     * The callback is registered on the shared manager before login starts, so the later Activity
     * result routed through onActivityResult reaches it; success then chains into the Graph
     * profile fetch.
     */
    public void login(final Activity activity, List<String> permissions, final TaFBFetchUserDataResponseHandler callback) {
        // Callback registration
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                LogUtils.d(TAG, "Facebook login-READ success, " +
                        "attempt to call GraphRequest.");
                AccessToken accessToken = loginResult.getAccessToken();

                fbFetchUserDataFromGraphRequest(accessToken, callback);
            }

            @Override
            public void onCancel() {
                LogUtils.d(TAG, "Facebook login-READ canceled");
                if (callback != null) {
                    callback.onError("Facebook login-READ canceled", null);
                }
            }

            @Override
            public void onError(FacebookException exception) {
                // An authorization failure clears both the cached and the SDK session, so the next
                // attempt starts without the rejected token.
                if(exception instanceof FacebookAuthorizationException) {
                    TaFacebookUtils.logout();
                }
                // The message always starts with the fixed prefix, and the exception text is added
                // only when an exception is present.
                String errorMessage = "Facebook login-READ failed with error: ";
                if (exception != null) {
                    errorMessage += exception.getMessage();
                }
                LogUtils.d(TAG, errorMessage);
                if (callback != null) {
                    callback.onError(errorMessage, exception);
                }
            }
        });
        LoginManager.getInstance().logInWithReadPermissions(activity, permissions);
    }

    /**
     * Same register-then-login pattern with publish permissions; the runnable runs only on
     * success, while cancel and error are only logged.
     */
    @Deprecated
    public void requestPublishPermission(final Activity activity, List<String> permissions,
                                         final Runnable runnable) {
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                LogUtils.d(TAG, "Facebook login-WRITE success");
                if (loginResult != null && loginResult.getAccessToken() != null && loginResult.getAccessToken().getPermissions() != null) {
                    LogUtils.d(TAG, "Facebook login-WRITE success. " +
                            loginResult.getAccessToken().getPermissions());
                }
                // Run the follow-up action on a later loop pass rather than inside the SDK callback.
                new Handler().post(runnable);
            }

            @Override
            public void onCancel() {
                LogUtils.d(TAG, "Facebook login-WRITE canceled");
            }

            @Override
            public void onError(FacebookException exception) {
                String errorMessage = "Facebook login-WRITE failed";
                if (exception != null) {
                    errorMessage += " with error: " + exception.getMessage();
                }
                LogUtils.d(TAG, errorMessage);
            }
        });
        LoginManager.getInstance().logInWithPublishPermissions(activity, permissions);
    }

    public void getUserDataFromFacebook(Activity activity, TaFBFetchUserDataResponseHandler callback)
    {
        // Uses the cached token directly when present; otherwise login runs first and the same
        // Graph fetch follows on success.
        if (accessToken != null) {
            fbFetchUserDataFromGraphRequest(accessToken, callback);
        } else {
            login(activity, Arrays.asList(requestPermissions), callback);
        }
    }

    /**
     * Adapts the Facebook handler to HttpResponseHandler: success passes a null body with the
     * Graph response, and failure passes the exception message, or null when login was cancelled.
     */
    public void login(Activity activity, HttpResponseHandler responseHandler)
    {
        login(activity, Arrays.asList(requestPermissions), new TaFBFetchUserDataResponseHandler() {
            @Override
            public void onSuccess(JSONObject jsonObject, GraphResponse response) {
                if (responseHandler != null) {
                    responseHandler.onSuccess(null, response);
                }
            }

            @Override
            public void onError(String errorMessage, FacebookException exception) {
                if (responseHandler != null) {
                    responseHandler.onError(null, (exception != null) ? exception.getMessage() : null);
                }
            }
        });
    }

    /**
     * Package name looked up by hasMessengerInstalled to decide between Messenger and the regular
     * share path.
     */
    public static final String FACEBOOK_MESSENGER_PACKAGE_NAME = "com.facebook.orca";

    // return true if it is able to share to Facebook Messenger mobile App.
    public boolean shareToFacebookMessenger(Activity activity, TaFacebookShareContent facebookShareContent, boolean shouldPublishToFbIfNotInstalled, final TaFBPublishPostResponseHandler callback) {
        // Returns true only when Messenger is installed and the dialog can show the link; in every
        // other case it returns false, even when the flag sends the content to publishPost.
        if (hasMessengerInstalled(activity)) {
            // The progress indicator is dismissed before the dialog appears, and again on the
            // unsupported branch.
            TrusperUtils.dismissProgress();
            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(facebookShareContent.urlString))
                    .setContentDescription(
                            facebookShareContent.description)
                    .build();
            MessageDialog dialog = new MessageDialog(activity);

            if (dialog.canShow(content)) {
                dialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                        LogUtils.d(TAG, "publish to Facebook Messenger succeed.");
                        if (callback != null) {
                            callback.onSuccess("success", result);
                        }
                    }

                    @Override
                    public void onCancel() {
                        LogUtils.d(TAG, "publish canceled");
                        if (callback != null) {
                            callback.onCancel("canceled", null);
                        }
                    }

                    @Override
                    public void onError(FacebookException error) {
                        String errorMessage = "publish to Facebook Messenger failed";
                        if (error != null) {
                            errorMessage += " with error: " + error.getMessage();
                        }
                        LogUtils.d(TAG, errorMessage);
                        if (callback != null) {
                            callback.onError(errorMessage, null);
                        }
                    }
                });
                dialog.show(content);
            } else {
                TrusperUtils.showToast("Not supported to share to Facebook.");
                TrusperUtils.dismissProgress();
                return false;
            }
            return true;
        } else {
            // Without Messenger, the content goes to the regular share flow only when the caller
            // asks for it; otherwise nothing happens apart from returning false.
            if (shouldPublishToFbIfNotInstalled) {
                publishPost(activity, facebookShareContent, callback);
            }
            return false;
        }
    }

    public static boolean hasMessengerInstalled(Context context) {
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, which is the
            // only case reported as not installed.
            context.getPackageManager().getPackageInfo(FACEBOOK_MESSENGER_PACKAGE_NAME, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Checks the cached token, not the SDK's: a token counts only when its string is non-empty and
     * it has not expired.
     */
    public boolean isLoggedIn() {
        if (accessToken == null) {
            return false;
        }
        return !TextUtils.isEmpty(accessToken.getToken()) && !accessToken.isExpired();
    }

    /**
     * Static so the error handler in login can call it; it clears the cached token whenever an
     * instance exists, and asks the SDK to log out only when the SDK holds a token.
     */
    public static void logout() {
        if (TaFacebookUtils.instance != null) {
            TaFacebookUtils.instance.accessToken = null;
        }
        if (AccessToken.getCurrentAccessToken() != null) {
            LoginManager.getInstance().logOut();
        }
    }

    public void publishPost(final Activity activity,
                            final TaFacebookShareContent facebookShareContent,
                            final TaFBPublishPostResponseHandler callback)
    {
        // Uses the SDK's active-token check rather than the cached field; when no token is active,
        // the share waits until login and its Graph profile fetch have completed.
        if (AccessToken.isCurrentAccessTokenActive()) {
            shareToWallBySharePopup(activity, facebookShareContent, callback);
        } else {
            login(activity, Arrays.asList(requestPermissions), new TaFBFetchUserDataResponseHandler() {
                @Override
                public void onSuccess(JSONObject jsonObject, GraphResponse response) {
                    shareToWallBySharePopup(activity, facebookShareContent, callback);
                }

                @Override
                public void onError(String errorMessage, FacebookException exception) {
                    if (callback != null) {
                        callback.onError(errorMessage, exception);
                    }
                }
            });
        }
    }


    private void shareToWallBySharePopup(final Activity activity, TaFacebookShareContent facebookShareContent, final TaFBPublishPostResponseHandler callback) {
        // Only a null image URL gets the default link; an empty string is passed on as it is.
        if (facebookShareContent != null && facebookShareContent.imageUrlString == null) {
            facebookShareContent.imageUrlString = "https://assets.example/images/share-default.png";
        }
        String quoteText = facebookShareContent.description;
        // The quote falls back to the title when the description is null or empty, e.g.
        // description "" and title "Tip" give quote "Tip".
        if (TextUtils.isEmpty(quoteText)) {
            quoteText = facebookShareContent.title;
        }
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentTitle(facebookShareContent.title)
                .setContentDescription(facebookShareContent.description)
                .setContentUrl(Uri.parse(facebookShareContent.urlString))
                .setQuote(quoteText)
                .setImageUrl(Uri.parse(facebookShareContent.imageUrlString))
                .build();
        final ShareDialog dialog = new ShareDialog(activity);
        // When the dialog cannot show the content, only a toast appears and the callback is not
        // invoked.
        if (dialog.canShow(content)) {
            dialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {
                    LogUtils.d(TAG, "publish to Facebook succeed.");
                    if (callback != null) {
                        callback.onSuccess("success", result);
                    }
                }

                @Override
                public void onCancel() {
                    LogUtils.d(TAG, "publish canceled");
                    if (callback != null) {
                        callback.onCancel("canceled", null);
                    }
                }

                @Override
                public void onError(FacebookException error) {
                    String errorMessage = "publish to Facebook failed";
                    if (error != null) {
                        errorMessage += " with error: " + error.getMessage();
                    }
                    LogUtils.d(TAG, errorMessage);
                    if (callback != null) {
                        callback.onError(errorMessage, null);
                    }
                }
            });
            dialog.show(content);
        } else {
            TrusperUtils.showToast("Not supported.");
        }
    }

    @Deprecated
    private void getUserFriends(AccessToken accessToken, final TaFBFetchUserDataResponseHandler callback) {
        // Builds the path from the token's user id, e.g. user id "123" gives "/123/friends"; a
        // response without error passes its JSON to onSuccess, otherwise the Graph error message
        // and exception go to onError.
        GraphRequest.newGraphPathRequest(accessToken, String.format("/%s/friends", accessToken.getUserId()), new GraphRequest.Callback() {
            public void onCompleted(GraphResponse response) {
                {
                    if (response.getError() == null) {
                        callback.onSuccess(response.getJSONObject(), response);
                    } else {
                        callback.onError(response.getError().getErrorMessage(), response.getError().getException());
                    }
                }
            }
        }).executeAsync();
    }

    @Deprecated
    public void getUserFriends(final Activity activity, final TaFBFetchUserDataResponseHandler callback) {
        // A cached token is used directly; otherwise login runs first and its result supplies the
        // token.
        if (accessToken != null) {
            getUserFriends(accessToken, callback);
        } else {
            login(activity, Arrays.asList(requestPermissions), new TaFBFetchUserDataResponseHandler() {
                @Override
                public void onSuccess(JSONObject jsonObject, GraphResponse response) {
                    // If the tracker has not yet filled the cache, the token is taken from the
                    // Graph request made during login.
                    if (accessToken == null) {
                        accessToken = response.getRequest().getAccessToken();
                    }
                    getUserFriends(accessToken, callback);
                }

                @Override
                public void onError(String errorMessage, FacebookException exception) {
                    if (callback != null) {
                        callback.onError(errorMessage, exception);
                    }
                }
            });
        }
    }

    public void shareToFB(final Activity activity,
                          final boolean isMessenger,
                          final ShareContent shareContent,
                          final TaFBPublishPostResponseHandler callback) {
        // Null activity or content returns at once, without calling the callback.
        if (activity == null || shareContent == null) {
            return;
        }

        // The share step is built once so it can run either right away or after a successful
        // login.
        final Runnable shareRunnable = () -> {
            FacebookDialogBase<ShareContent, Sharer.Result> shareDialog = null;
            // Messenger and the wall share use the same dialog base type, so a single callback
            // registration covers both.
            if (isMessenger) {
                shareDialog = new MessageDialog(activity);
            } else {
                shareDialog = new ShareDialog(activity);
            }

            if (shareDialog.canShow(shareContent)) {
                shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                        LogUtils.d(TAG, "publish to Facebook succeed.");
                        if (callback != null) {
                            callback.onSuccess("success", result);
                        }
                    }

                    @Override
                    public void onCancel() {
                        LogUtils.d(TAG, "publish canceled");
                        if (callback != null) {
                            callback.onCancel("canceled", null);
                        }
                    }

                    @Override
                    public void onError(FacebookException error) {
                        String errorMessage = "publish to Facebook failed";
                        if (error != null) {
                            errorMessage += " with error: " + error.getMessage();
                        }
                        LogUtils.d(TAG, errorMessage);
                        if (callback != null) {
                            callback.onError(errorMessage, null);
                        }
                    }
                });
                // show can throw IllegalStateException; it is caught, shown as a debug toast with
                // the message in dev builds or a generic text otherwise, and reported to the
                // callback's onError.
                try {
                    shareDialog.show(shareContent);
                }
                catch (IllegalStateException e){
                    e.printStackTrace();
                    TrusperUtils.showDebugToast(BuildEnvironmentManager.getInstance().isDev() ? e.getMessage() : "Please rebuild in release mode.");
                    if(callback != null){
                        callback.onError(e.getMessage(),null);
                    }
                }
            } else {
                TrusperUtils.showToast("Not supported.");
            }
        };

        // An active token shares immediately; otherwise login must succeed first, and a login
        // failure or cancel goes to the callback's onError with the login exception.
        if (AccessToken.isCurrentAccessTokenActive()) {
            shareRunnable.run();
        } else {
            login(activity, Arrays.asList(requestPermissions), new TaFBFetchUserDataResponseHandler() {
                @Override
                public void onSuccess(JSONObject jsonObject, GraphResponse response) {
                    shareRunnable.run();
                }

                @Override
                public void onError(String errorMessage, FacebookException exception) {
                    if (callback != null) {
                        callback.onError(errorMessage, exception);
                    }
                }
            });
        }
    }

    public static void shareToLocalFacebookMessenger() {

    }

    //case - url field
    public static ShareLinkContent createShareLinkContent(String url, String quote) {
        // Link content with only a URL and a quote, ready for shareToFB.
        return new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(url))
                .setQuote(quote)
                .build();
    }

    //case - image file
    public static SharePhotoContent createSharePhotoContent(String imagePath, String caption) {
        SharePhoto photo = new SharePhoto.Builder()
                .setImageUrl(Uri.parse("file://" + imagePath))
                .setCaption(caption)
                .build();
        return new SharePhotoContent.Builder()
                .addPhoto(photo).build();
    }

    //case - video
    public static ShareVideoContent createShareVideoContent(String videoPath, String title, String description, String previewImagePath) {
        ShareVideo shareVideo = new ShareVideo.Builder()
                .setLocalUrl(Uri.parse("file://" + videoPath))
                .build();

        // The preview photo is optional: a null or empty path leaves it null in the builder.
        SharePhoto previewPhoto = null;
        if (!TextUtils.isEmpty(previewImagePath)) {
            previewPhoto = new SharePhoto.Builder()
                    .setImageUrl(Uri.parse("file://" + previewImagePath)).build();
        }

        return new ShareVideoContent.Builder()
                .setVideo(shareVideo)
                .setContentTitle(title)
                .setContentDescription(description)
                .setPreviewPhoto(previewPhoto)
                .build();
    }

    /**
     * Share results: success carries the Sharer.Result, cancel carries null, and onError gets the
     * login FacebookException or null when a dialog fails.
     */
    public interface TaFBPublishPostResponseHandler {
        void onSuccess(String successMessage, Object outData);

        void onCancel(String cancelMessage, Object outData) ;

        void onError(String errorMessage, Object exception);
    }

    /**
     * Login and Graph results; onError gets a null exception when login is cancelled.
     */
    public interface TaFBFetchUserDataResponseHandler {
        void onSuccess(JSONObject jsonObject, GraphResponse response);

        void onError(String errorMessage, FacebookException exception);
    }

    /**
     * Mutable holder filled by callers; shareToWallBySharePopup may write the default image URL
     * back into it.
     */
    public static class TaFacebookShareContent {
        /**
         * The text you want to share to wall
         */
        public String message;
        /**
         * The image you want to share to wall
         */
        public String imageUrlString;

        /**
         * The description you want to share to wall
         */
        public String description;

        /**
         * The url you want to share to wall
         */
        public String urlString;

        /**
         * The title of the url
         */
        public String title;

        /**
         * Adds only non-empty fields, using the keys message, picture, description, link and name;
         * for example, a share with only urlString and title set gives a bundle holding just
         * "link" and "name".
         */
        public Bundle toSharingBundle() {
            Bundle sharingBundle = new Bundle();
            if(!TextUtils.isEmpty(message)) {
                sharingBundle.putString("message", message);
            }
            if(!TextUtils.isEmpty(imageUrlString)) {
                sharingBundle.putString("picture", imageUrlString);
            }
            if(!TextUtils.isEmpty(description)) {
                sharingBundle.putString("description", description);
            }
            if(!TextUtils.isEmpty(urlString)) {
                sharingBundle.putString("link", urlString);
            }
            if(!TextUtils.isEmpty(title)) {
                sharingBundle.putString("name", title);
            }
            return sharingBundle;
        }
    }

    private enum SharingMode {
        CUSTOM_UI,
        FB_SHARE_POPUP
    }
}
