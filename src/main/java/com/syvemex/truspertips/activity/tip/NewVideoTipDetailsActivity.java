/*
 * Full-screen host that shows NewVideoTipDetailFragment with all the intent extras as its
 * arguments. In pick mode, finishing returns the tip id and a picked flag to the caller.
 */
package com.syvemex.truspertips.activity.tip;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.fragment.tip.NewVideoTipDetailFragment;
import com.syvemex.truspertips.utils.Constants;

public class NewVideoTipDetailsActivity extends BasicActivity {

    /**
     * Starts from the "isPicked" extra; it is public, so other code can change it before finish()
     * reports it.
     */
    public boolean isTipPicked;

    private NewVideoTipDetailFragment videoTipDetailFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added, so they are set ahead of the
        // base onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        transparentSystemUI();
    }

    @Override
    protected void initData() {
        isTipPicked = getIntent().getBooleanExtra("isPicked", false);
    }

    @Override
    protected void initView() {
        videoTipDetailFragment = new NewVideoTipDetailFragment();
        videoTipDetailFragment.setArguments(getIntent().getExtras());
        // The fragment replaces the activity's root content view.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, videoTipDetailFragment).commit();
    }

    @Override
    protected void setEvent() {

    }

    @Override
    protected Activity getActivity() {
        return this;
    }

    @Override
    protected Context getContext() {
        return this;
    }

    @Override
    public void finish() {
        // Every path that calls finish() sets the result, so the caller gets RESULT_OK, the tip id
        // (0 if absent) and the picked flag.
        if (getIntent().getBooleanExtra("pickMode", false)) {
            Intent data = new Intent();
            data.putExtra(Constants.INTENT_TIP_ID, getIntent().getLongExtra(Constants.INTENT_TIP_ID, 0));
            data.putExtra("isPicked", isTipPicked);
            setResult(Activity.RESULT_OK, data);
        }
        super.finish();
    }

    public void shrinkMinimum() {
        // Delegates only while the fragment is attached, so calls before initView or after removal
        // are ignored.
        if (videoTipDetailFragment != null && videoTipDetailFragment.isAdded()) {
            videoTipDetailFragment.shrinkMinimum();
        }
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
    }

}
