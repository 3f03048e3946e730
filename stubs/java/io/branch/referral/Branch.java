// Stand-in for the Branch deep-link SDK: hands back the link that the opening intent carries, as a
// non-Branch link, with the link's own query parameters as its data (as Branch passes a link's
// query parameters through to the session); no referral or campaign data is invented.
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

    /**
     * Answers on the main thread: {"+clicked_branch_link":false,"+non_branch_link":link} plus each of
     * the link's query parameters (e.g. referral_code) when the intent carries a link, else {}.
     */
    public boolean initSession(final BranchReferralInitListener callback, Uri data, Activity activity) {
        final JSONObject params = new JSONObject();
        if (data != null) {
            try {
                if (data.isHierarchical()) {
                    for (String name : data.getQueryParameterNames()) {
                        params.put(name, data.getQueryParameter(name));
                    }
                }
                params.put("+clicked_branch_link", false);
                params.put("+non_branch_link", data.toString());
            } catch (JSONException e) {
                // names and values are plain strings; nothing can fail here
            }
        }
        if (callback != null) {
            // The callback always gets a null error and params built only from the link; the real
            // SDK asks Branch's servers and can report a BranchError.
            new Handler(Looper.getMainLooper()).post(() -> callback.onInitFinished(params, null));
        }
        return true;
    }
}
