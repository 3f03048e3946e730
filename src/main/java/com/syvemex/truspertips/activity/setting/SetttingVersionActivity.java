/*
 * Shows the installed app version and the latest version details fetched by UserConfigService,
 * with a button that opens the store listing when an update is available. initView() reads the
 * package version and posts message 300 after 400 ms; the handler then shows a progress indicator
 * and asks the service for the store version. The service reports back through the same handler:
 * success shows the HTML release notes and either the current-version label or the update button,
 * and failure shows the fallback text. compareVersions() decides between label and button.
 */
package com.syvemex.truspertips.activity.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.api.netbean.profile.AboutVersion;
import com.syvemex.truspertips.business.manager.ServiceRequest;
import com.syvemex.truspertips.business.profile.UserConfigService;
import com.syvemex.truspertips.utils.TrusperUtils;

public class SetttingVersionActivity extends BasicActivity implements View.OnClickListener {

	public UserConfigService userConfigService;
	private TextView text_title;
	private ImageButton text_return;
	public TextView textVersion;
	public TextView textVersion_type;
	public TextView textVersion_content;
	private Button button;
	public AboutVersion aboutVersion;
	private String versionName;
	private int versionCode;
	private TextView textNoVersionInfo;
	private RelativeLayout relativeLayoutTitle;
	private ScrollView scrollViewContent;
	/**
	 * Handles three message codes: 300 starts the request, and the service's success and failure
	 * codes update the views.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == ServiceRequest.MSG_SUCCESS) {
				TrusperUtils.dismissProgress();
				relativeLayoutTitle.setVisibility(View.VISIBLE);
				scrollViewContent.setVisibility(View.VISIBLE);
				textNoVersionInfo.setVisibility(View.GONE);
				// The result is read from the service's field, so the service must have filled
				// aboutVersion before sending the success message.
				aboutVersion = userConfigService.aboutVersion;
				textVersion_content.setText(Html.fromHtml(aboutVersion.getWbody()));
				// With no version string, neither the current-version label nor the update button
				// becomes visible.
				if (aboutVersion.getVersion() != null && !"".equals(aboutVersion.getVersion())) {
					// This compares version strings numerically part by part, so "1.10"
					// sorts after "1.9". If the installed version is equal or newer, the
					// current-version label is shown; otherwise the update button is shown.
					if (compareVersions(versionName, aboutVersion.getVersion()) >= 0) {
						textVersion_type.setVisibility(View.VISIBLE);
					} else {
						button.setVisibility(View.VISIBLE);
					}
				}
			} else if(msg.what == 300){
				TrusperUtils.showEmptyProgress(SetttingVersionActivity.this);
				userConfigService.getGooglePlayVersion(getPackageName());
			}else if(msg.what == ServiceRequest.MSG_FAILED){
				relativeLayoutTitle.setVisibility(View.VISIBLE);
				scrollViewContent.setVisibility(View.VISIBLE);
				// On failure the update button stays hidden and the content shows the
				// R.string.setting_version_on_line text.
				button.setVisibility(View.GONE);
				textVersion_content.setText(getString(R.string.setting_version_on_line));
				TrusperUtils.dismissProgress();
			}
		}
	};

	@Override
	protected Activity getActivity() {
		return null;
	}

	@Override
	protected Context getContext() {
		return null;
	}

	@Override
	protected void initView() {
		this.setContentView(R.layout.settingversionactivity);

		// The service is given this handler so its results arrive as the messages handled above.
		userConfigService = new UserConfigService(handler);

		text_title = (TextView) findViewById(R.id.comment_title_text);
		text_title.setOnClickListener(this);
		text_title.setText("ABOUT THIS VERSION");
		
		text_return = (ImageButton) findViewById(R.id.comment_title_left);
		text_return.setOnClickListener(this);
		View right=findViewById(R.id.comment_title_right);
		right.setVisibility(View.GONE);

		textVersion = (TextView) findViewById(R.id.comment_version_text);
		textVersion_type = (TextView) findViewById(R.id.comment_title_version_type);
		textVersion_content = (TextView) findViewById(R.id.comment_title_version_comtent);
		button = (Button) findViewById(R.id.comment_button);
		button.setOnClickListener(this);
		textNoVersionInfo = (TextView) findViewById(R.id.setting_version_on_line);
		relativeLayoutTitle = (RelativeLayout) findViewById(R.id.setting_verion_title);
		scrollViewContent = (ScrollView) findViewById(R.id.setting_version_content);

		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionName = info.versionName;
			versionCode = info.versionCode;
		} catch (Exception e) {
		}
		textVersion.setText("Version:" + versionName);
		// Starts the version request 400 ms after the views are set up, through the handler rather
		// than directly.
		handler.sendEmptyMessageDelayed(300, 400);
	}
	/**
	 * Splits both strings on dots and compares part by part, treating a missing part as "0", so
	 * "2" equals "2.0"; parts that are not both whole numbers compare as text, so "0-beta" sorts
	 * after "0". Returns the first nonzero difference, or 0 when all parts match.
	 */
	private static int compareVersions(String a, String b) {
		String[] pa = a.split("\\.");
		String[] pb = b.split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			String sa = i < pa.length ? pa[i].trim() : "0";
			String sb = i < pb.length ? pb[i].trim() : "0";
			int c;
			try {
				c = Long.valueOf(sa).compareTo(Long.valueOf(sb));
			} catch (NumberFormatException e) {
				c = sa.compareTo(sb);
			}
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}

	@Override
	protected void setEvent() {

	}

	@Override
	protected void initData() {

	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.comment_title_left){
			this.finish();
		}else if(v.getId() == R.id.comment_button){
			Intent intent =new Intent();
			intent.setAction("android.intent.action.VIEW");
			// Opens the store details page for this app's package name with a view intent, then
			// plays the slide-in animation.
			intent.setData(Uri.parse("https://play.google.com/store/apps/details?id="+getPackageName()));
			startActivity(intent);
			overridePendingTransition(R.anim.push_down_in, R.anim.no_change);
		}
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// The back key closes the screen directly and reports the key as consumed.
		case KeyEvent.KEYCODE_BACK:
			this.finish();
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}
}
