// Stand-in for Google Smart Lock for Passwords (play-services-auth): the hint picker; with no account
// hints available here it closes at once with RESULT_CANCELED.
package com.google.android.gms.auth.api.credentials;

import android.app.Activity;
import android.os.Bundle;

public class HintPickerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
