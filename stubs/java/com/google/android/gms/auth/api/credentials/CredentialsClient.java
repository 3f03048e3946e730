// Stand-in for Google Smart Lock for Passwords (play-services-auth): Smart Lock is not available here.
// Every request, save and delete fails with an ApiException that says so, and the hint picker answers
// "cancelled".
package com.google.android.gms.auth.api.credentials;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class CredentialsClient {
    static final String NOT_AVAILABLE = "Smart Lock for Passwords is not available";

    private final Context context;
    private final CredentialsOptions options;

    CredentialsClient(Context context, CredentialsOptions options) {
        this.context = context;
        this.options = options;
    }

    private static ApiException notAvailable() {
        return new ApiException(new Status(CommonStatusCodes.API_NOT_CONNECTED, NOT_AVAILABLE));
    }

    public Task<CredentialRequestResponse> request(CredentialRequest request) {
        return Tasks.forException(notAvailable());
    }

    public Task<Void> save(Credential credential) {
        return Tasks.forException(notAvailable());
    }

    public Task<Void> delete(Credential credential) {
        return Tasks.forException(notAvailable());
    }

    /**
     * Starts {@link HintPickerActivity}, which answers RESULT_CANCELED at once.
     */
    public PendingIntent getHintPickerIntent(HintRequest request) {
        // The hint request is never used, so its picker config and email setting change nothing
        // here.
        Intent intent = new Intent(context, HintPickerActivity.class);
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
