package com.syvemex.truspertips.activity.profile.rewardpoints;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.utils.BuildEnvironmentManager;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.TrusperUtils;

public class RewardRulesActivity extends BasicActivity implements View.OnClickListener {
	
    private ImageButton comment_title_left;
    private ImageButton comment_title_right;
    private TextView comment_title_text;
	
	private WebView webViewRules;
    
    private RewardRulesClient client;
    
    private class RewardRulesClient extends WebViewClient {
    	 
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Each page start shows the progress indicator, which onPageFinished dismisses.
            TrusperUtils.showEmptyProgress(RewardRulesActivity.this);
        }
 
        @Override
        public void onPageFinished(WebView view, String url) {
        	TrusperUtils.dismissProgress();
        }
 
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri uri = Uri.parse(url);
            // Only links with scheme trusper, host hottip and a non-empty path are taken over;
            // every other URL gets the default WebViewClient handling.
            if (
            	uri.getScheme().equals("trusper") && 
            	uri.getHost().equals("hottip") && 
            	!TextUtils.isEmpty(uri.getPath())) {
            	
            	long tipId = Long.parseLong(uri.getPath().substring(1));
            	
            	Intent intent = IntentManager.Tip.generateNormalViewTipIntent(RewardRulesActivity.this.getActivity());
            	intent.putExtra("tipId", tipId);
            	RewardRulesActivity.this.startActivity(intent);
                
                // Returning true keeps the WebView from loading the custom-scheme URL itself.
                return true;
            }
            
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_reward_rules);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		this.comment_title_left = (ImageButton) this.findViewById(R.id.comment_title_left);
		this.comment_title_right = (ImageButton) this.findViewById(R.id.comment_title_right);
		this.comment_title_text = (TextView) this.findViewById(R.id.comment_title_text);
		
		this.webViewRules = (WebView) this.findViewById(R.id.webViewRules);
		
	}

	@Override
	protected void initData() {
		this.comment_title_right.setVisibility(View.GONE);
		this.comment_title_text.setText(R.string.musely_seeds);
		
        this.client = new RewardRulesClient();
    	this.webViewRules.setWebViewClient(this.client);
    	
        this.webViewRules.getSettings().setJavaScriptEnabled(true);
        
        // The page URL is the server address from BuildEnvironmentManager followed by "/seeds".
        this.webViewRules.loadUrl(BuildEnvironmentManager.getInstance().getTeapotMobileServerAddress() + "/seeds");
        
	}

	@Override
	protected void setEvent() {
		this.comment_title_left.setOnClickListener(this);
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
	public void onClick(View v) {
		if (v.getId() == R.id.comment_title_left)
			this.doBack();
	}
	
    private void doBack() {
    	// Same rule as the back key: go back in the web history when possible, otherwise close.
    	if (this.webViewRules.canGoBack()) {
    		this.webViewRules.goBack();
    	} else {
			this.finish();
		}
    }
    
    // The back key steps back through the web view history when possible
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (KeyEvent.KEYCODE_BACK == keyCode && webViewRules.canGoBack()) {
            webViewRules.goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
