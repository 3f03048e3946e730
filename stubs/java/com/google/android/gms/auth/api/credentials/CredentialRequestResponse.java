// Stand-in for Google Smart Lock for Passwords (play-services-auth): the answer to a credential request.
package com.google.android.gms.auth.api.credentials;

public class CredentialRequestResponse {
    private final Credential credential;

    public CredentialRequestResponse(Credential credential) {
        this.credential = credential;
    }

    public Credential getCredential() {
        return credential;
    }
}
