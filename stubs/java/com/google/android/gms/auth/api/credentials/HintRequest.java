// Stand-in for Google Smart Lock for Passwords (play-services-auth): a request for sign-in hints.
package com.google.android.gms.auth.api.credentials;

public class HintRequest {
    private final CredentialPickerConfig hintPickerConfig;
    private final boolean emailAddressIdentifierSupported;

    private HintRequest(CredentialPickerConfig config, boolean emailSupported) {
        this.hintPickerConfig = config;
        this.emailAddressIdentifierSupported = emailSupported;
    }

    public static class Builder {
        private CredentialPickerConfig hintPickerConfig = new CredentialPickerConfig.Builder().build();
        private boolean emailAddressIdentifierSupported;

        public Builder setHintPickerConfig(CredentialPickerConfig config) {
            this.hintPickerConfig = config;
            return this;
        }

        public Builder setEmailAddressIdentifierSupported(boolean supported) {
            this.emailAddressIdentifierSupported = supported;
            return this;
        }

        /**
         * This stub builds with no identifier type enabled, whereas Play Services throws
         * IllegalStateException in that case.
         */
        public HintRequest build() {
            return new HintRequest(hintPickerConfig, emailAddressIdentifierSupported);
        }
    }
}
