// Stand-in for the Branch deep-link SDK: hands back the link that the opening intent carries, as a
// non-Branch link; no referral or campaign data is invented.
package io.branch.referral;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class Branch {
    private static Branch instance;

    public interface BranchReferralInitListener {
        void onInitFinished(JSONObject referringParams, BranchError error);
    }

    private Branch() {
    }

    public static synchronized Branch getInstance(Context context) {
        if (instance == null) {
            instance = new Branch();
        }
        return instance;
    }

    public static synchronized Branch getInstance() {
        return getInstance(null);
    }

    /**
     * Answers on the main thread: {"+clicked_branch_link":false,"+non_branch_link":link} when the
     * intent carries a link, else {} (no link data).
     */
    public boolean initSession(final BranchReferralInitListener callback, Uri data, Activity activity) {
        final JSONObject params = new JSONObject();
        if (data != null) {
            try {
                params.put("+clicked_branch_link", false);
                params.put("+non_branch_link", data.toString());
            } catch (JSONException e) {
                // both values are plain; nothing can fail here
            }
        }
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(() -> callback.onInitFinished(params, null));
        }
        return true;
    }

    public boolean initSession(BranchReferralInitListener callback, Activity activity) {
        return initSession(callback, activity != null && activity.getIntent() != null ? activity.getIntent().getData() : null, activity);
    }
}
