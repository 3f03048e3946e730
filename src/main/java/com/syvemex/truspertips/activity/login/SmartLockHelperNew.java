/*
 * Wraps the Play services credentials client for one Activity to read, pick, save and delete
 * username/password credentials. Reads and hint picks report back through a CredentialListener
 * kept in a field, and each retrieve call replaces that field. Flows that open system UI (hint
 * picker, resolutions) deliver their outcome to the host Activity, which must pass it on to
 * onActivityResult with the same request code. A static pending pair lets one screen stash
 * credentials with saveCredentialsTemporally so that a later helper instance can store them once
 * through autoSaveCredentials.
 */
package com.syvemex.truspertips.activity.login;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialPickerConfig;
import com.google.android.gms.auth.api.credentials.CredentialRequest;
import com.google.android.gms.auth.api.credentials.CredentialRequestResponse;
import com.google.android.gms.auth.api.credentials.Credentials;
import com.google.android.gms.auth.api.credentials.CredentialsClient;
import com.google.android.gms.auth.api.credentials.CredentialsOptions;
import com.google.android.gms.auth.api.credentials.HintRequest;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.syvemex.truspertips.utils.BuildEnvironmentManager;
import com.syvemex.truspertips.utils.LogUtils;
import com.syvemex.truspertips.utils.TrusperUtils;

public class SmartLockHelperNew {

    private static final String TAG = "SmartLockHelperNew";

    @Deprecated
    public static final int RC_READ = 4370;
    public static final int RC_SAVE = 4369;
    /**
     * Serves both the hint picker and the resolution of a failed credential request, so both
     * outcomes arrive in the same branch of onActivityResult.
     */
    public static final int RC_HINT = 4371;
    /**
     * Static, so it is shared by every helper instance and outlives the Activity that set it; null
     * means nothing is waiting to be saved.
     */
    public static Pair<String, String> credential;

    @Deprecated
    public static final String ACCOUNT_MUSELY = "https://m.accounts.example";
    @Deprecated
    public static final String ACCOUNT_MUSELY_DEV = "https://dev.accounts.example";

    protected final Activity context;
    protected final CredentialsClient mCredentialsClient;
    /**
     * Read when an async task completes or a result arrives, so whichever listener is set at that
     * moment gets the credential, not necessarily the one passed with the request.
     */
    protected CredentialListener credentialListener;

    public void setCredentialListener(CredentialListener credentialListener) {
        this.credentialListener = credentialListener;
    }

    public SmartLockHelperNew(Activity context) {
        this.context = context;
        // forceEnableSaveDialog makes save requests go through a confirmation dialog, handled via
        // RC_SAVE below.
        this.mCredentialsClient = Credentials.getClient(context, new CredentialsOptions.Builder().forceEnableSaveDialog().build());
    }

    public void retrieveCredential(CredentialListener credentialListener) {
        this.credentialListener = credentialListener;

        CredentialRequest mCredentialRequest = new CredentialRequest.Builder()
                .setPasswordLoginSupported(true)
                .build();

        // The listener runs asynchronously; on success the credential goes straight to the
        // listener and no UI is shown.
        mCredentialsClient.request(mCredentialRequest).addOnCompleteListener(
                new OnCompleteListener<CredentialRequestResponse>() {
                    @Override
                    public void onComplete(@NonNull Task<CredentialRequestResponse> task) {
                        if (task.isSuccessful()) {
                            if (SmartLockHelperNew.this.credentialListener != null) {
                                SmartLockHelperNew.this.credentialListener.onCredentialBack(task.getResult().getCredential());
                            }
                            return;
                        }

                        Exception e = task.getException();
                        // A resolvable failure opens system UI under RC_HINT, so a chosen
                        // credential comes back through onActivityResult rather than this
                        // callback.
                        if (e instanceof ResolvableApiException) {
                            ResolvableApiException rae = (ResolvableApiException) e;
                            try {
                                rae.startResolutionForResult(context, RC_HINT);
                            } catch (IntentSender.SendIntentException ex) {
                                ex.printStackTrace();
                            }
                        } else if (e instanceof ApiException) {
                            LogUtils.w(TAG, "Unsuccessful credential request.");
                            ApiException ae = (ApiException) e;
                            ae.getStatusCode();
                        }
                    }
                }
        );
    }

    public void retrieveCredentialsHintsDialog(CredentialListener credentialListener) {
        this.credentialListener = credentialListener;

        // Builds a picker that offers email identifiers, shows a cancel button and uses the
        // sign-in prompt wording.
        HintRequest.Builder hintRequestBuilder = new HintRequest.Builder()
                .setHintPickerConfig(new CredentialPickerConfig.Builder()
                        .setShowCancelButton(true)
                        .setPrompt(CredentialPickerConfig.Prompt.SIGN_IN)
                        .build())
                .setEmailAddressIdentifierSupported(true);
        HintRequest hintRequest = hintRequestBuilder.build();

        PendingIntent intent = mCredentialsClient.getHintPickerIntent(hintRequest);
        try {
            // The pick is not returned here: the Activity receives it under RC_HINT and must
            // forward it to onActivityResult.
            context.startIntentSenderForResult(intent.getIntentSender(), RC_HINT, null, 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            LogUtils.w(TAG, "Could not start hint picker Intent");
            TrusperUtils.showDebugToast("Could not start hint picker Intent");
        }
    }

    @Deprecated
    protected String getCurrentAccountType() {
        // Picks the dev constant when BuildEnvironmentManager reports a dev build, otherwise the
        // other constant.
        return BuildEnvironmentManager.getInstance().isDev() ? ACCOUNT_MUSELY_DEV : ACCOUNT_MUSELY;
    }

    /**
     * Stores the pair only when both values are non-empty; otherwise it clears any pending pair,
     * so a bad call discards earlier input.
     */
    public static void saveCredentialsTemporally(String username, String password) {
        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
            credential = new Pair<>(username, password);
        } else {
            credential = null;
        }
    }

    public void autoSaveCredentials() {
        // Clears the pending pair as soon as the save is handed off, before the async result is
        // known, so a failed save is not retried by a second call.
        if (credential != null) {
            saveCredentials(credential.first, credential.second);
            credential = null;
        }
    }

    public void saveCredentials(String username, String password) {
        // An empty username or password skips the save entirely, with no toast or log.
        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
            final Credential credential = new Credential
                    .Builder(username)
                    .setPassword(password)
                    .build();

            mCredentialsClient.save(credential).addOnCompleteListener(
                    new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            if (task.isSuccessful()) {
                                TrusperUtils.showDebugToast("Credentials saved.");
                                return;
                            }

                            Exception e = task.getException();
                            LogUtils.w(TAG, "saveCredentials: " + (e != null ? e.getMessage() : ""));
                            // A resolvable failure launches the save confirmation under RC_SAVE;
                            // the outcome is reported in onActivityResult.
                            if (e instanceof ResolvableApiException) {
                                // Try to resolve the save request.
                                ResolvableApiException rae = (ResolvableApiException) e;
                                try {
                                    rae.startResolutionForResult(context, RC_SAVE);
                                } catch (IntentSender.SendIntentException ex) {
                                    // Could not resolve the request
                                    LogUtils.w(TAG, "Failed to send resolution.");
                                    TrusperUtils.showDebugToast("Save failed");
                                }
                            } else {
                                TrusperUtils.showDebugToast("Credentials saved failed");
                            }
                        }
                    }
            );
        }
    }

    /**
     * Must be called from the host Activity's own onActivityResult; any request code other than
     * RC_SAVE or RC_HINT is ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (requestCode == RC_SAVE) {
            if (resultCode == Activity.RESULT_OK) {
                LogUtils.d(TAG, "SAVE: OK");
                TrusperUtils.showToast("Credentials saved.");
            } else {
                LogUtils.d(TAG, "SAVE: Canceled by user");
            }
        } else if (requestCode == RC_HINT) {
            if (resultCode == Activity.RESULT_OK) {
                LogUtils.d(TAG, "Hint Read: OK");
                // The credential is read from the result intent's extras under
                // Credential.EXTRA_KEY, and is delivered only if a listener is currently set.
                Credential credential = data.getParcelableExtra(Credential.EXTRA_KEY);
                if (credential != null && credentialListener != null) {
                    credentialListener.onCredentialBack(credential);
                }
            } else {
                LogUtils.d(TAG, "Hint Read: NOT OK");
            }
        }
    }


    public void deleteCredential(String username) {
        if (TextUtils.isEmpty(username)) {
            return;
        }

        // The credential is built from the username alone, which the client uses to identify the
        // entry to remove.
        Credential credential = new Credential.Builder(username).build();
        mCredentialsClient.delete(credential).addOnCompleteListener(
                new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        // Only success shows feedback; a failed delete passes silently.
                        if (task.isSuccessful()) {
                            TrusperUtils.showToast("Credentials deleted.");
                        }
                    }
                });
    }

    /**
     * Receives a credential from a direct read or from a hint or resolution result.
     */
    public interface CredentialListener {
        void onCredentialBack(Credential credential);
    }
}
