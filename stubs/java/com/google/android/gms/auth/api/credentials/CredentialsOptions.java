// Stand-in for Google Smart Lock for Passwords (play-services-auth): client options.
package com.google.android.gms.auth.api.credentials;

public class CredentialsOptions {
    public static final CredentialsOptions DEFAULT = new Builder().build();

    private final boolean forceEnableSaveDialog;

    private CredentialsOptions(boolean forceEnableSaveDialog) {
        this.forceEnableSaveDialog = forceEnableSaveDialog;
    }

    public static class Builder {
        private boolean forceEnableSaveDialog;

        public Builder forceEnableSaveDialog() {
            this.forceEnableSaveDialog = true;
            return this;
        }

        public CredentialsOptions build() {
            return new CredentialsOptions(forceEnableSaveDialog);
        }
    }
}
