// Stand-in for Google Smart Lock for Passwords (play-services-auth): how the hint picker looks.
package com.google.android.gms.auth.api.credentials;

public class CredentialPickerConfig {
    public interface Prompt {
        int CONTINUE = 1;
        int SIGN_IN = 2;
        int SIGN_UP = 3;
    }

    private final boolean showCancelButton;
    private final int prompt;

    private CredentialPickerConfig(boolean showCancelButton, int prompt) {
        this.showCancelButton = showCancelButton;
        this.prompt = prompt;
    }

    public static class Builder {
        private boolean showCancelButton = true;
        private int prompt = Prompt.CONTINUE;

        public Builder setShowCancelButton(boolean show) {
            this.showCancelButton = show;
            return this;
        }

        public Builder setPrompt(int prompt) {
            this.prompt = prompt;
            return this;
        }

        public CredentialPickerConfig build() {
            return new CredentialPickerConfig(showCancelButton, prompt);
        }
    }
}
