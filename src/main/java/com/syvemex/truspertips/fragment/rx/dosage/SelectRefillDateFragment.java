/*
 * Lets the user pick a day on a DatePicker and returns it in milliseconds as the "date" extra of
 * an OK result. The arguments set the title, button text, starting date, allowed range and which
 * explanatory texts appear. In "popup" mode the scroll margins are removed and the in-layout title
 * is shown. The chosen value lives in the date field, updated by the picker's listener and read
 * when the next button is pressed.
 */
package com.syvemex.truspertips.fragment.rx.dosage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.CommonFragmentActivity;
import com.syvemex.truspertips.debug.DebugTools;
import com.syvemex.truspertips.utils.Constants;

import java.util.Calendar;
import java.util.LinkedHashMap;

public class SelectRefillDateFragment extends BasicFragment
{
	protected boolean popupMode;
	protected boolean dosageChange;
	protected boolean renew;
	protected boolean simple;
	/**
	 * Epoch milliseconds; a missing argument yields -1, which initData replaces with a default.
	 */
	protected long date, minDate, maxDate;
	protected ScrollView scrollView;
	protected TextView titleView;
	protected TextView nextButton;
	protected DatePicker datePicker;
	protected TextView descView;
	protected TextView desc2View;
	protected TextView desc3View;

	protected String buttonText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.fragment_select_refill_date, container, false);
		return rootView;
	}

	@Override
	protected void initView()
	{
		this.scrollView = (ScrollView)findViewById(R.id.scrollView);
		this.titleView = (TextView)findViewById(R.id.title);
		this.datePicker = (DatePicker)findViewById(R.id.date_picker);
		// Kept hidden until its range and starting date are set, then shown.
		this.datePicker.setVisibility(View.GONE);
		this.nextButton = (TextView)findViewById(R.id.next);
		this.descView = (TextView)findViewById(R.id.desc);
		this.desc2View = (TextView)findViewById(R.id.desc2);
		this.desc3View = (TextView)findViewById(R.id.desc3);
	}

	@Override
	protected void initData()
	{
		setTitle("Next Refill Order Date");

		Bundle bundle = getArguments();
		if(bundle != null) {
			String title = bundle.getString(Constants.INTENT_TITLE_TEXT);
			this.buttonText = bundle.getString("buttonText");
			this.date = bundle.getLong("date", -1);
			this.minDate = bundle.getLong("minDate", -1);
			this.maxDate = bundle.getLong("maxDate", -1);
			this.dosageChange = bundle.getBoolean("dosageChange");
			this.renew = bundle.getBoolean("renew");
			this.simple = bundle.getBoolean("simple");

			if (!TextUtils.isEmpty(title)) {
				setTitle(title);
			}

			if(!TextUtils.isEmpty(this.buttonText)) {
				this.nextButton.setText(this.buttonText);
			}

			this.popupMode = bundle.getBoolean("popup", false);
			if(this.popupMode) {
				((LinearLayout.LayoutParams)this.scrollView.getLayoutParams()).bottomMargin = 0;
				((LinearLayout.LayoutParams)this.scrollView.getLayoutParams()).topMargin = 0;
				this.rootView.setBackgroundColor(Color.WHITE);
				if(!TextUtils.isEmpty(title)) {
					this.titleView.setText(title);
				}
				this.titleView.setVisibility(View.VISIBLE);
			}
		}

		long nowMillis = Calendar.getInstance().getTimeInMillis();
		// date treats only negatives as missing, while minDate and maxDate also treat zero as
		// missing.
		if(date < 0) {
			date = nowMillis;
		}
		if(minDate <= 0) {
			minDate = nowMillis;
		}
		if(maxDate <= 0) {
			Calendar calendar = Calendar.getInstance();
			calendar.add(Calendar.YEAR, 1);
			maxDate = calendar.getTimeInMillis();
		}
		// date has to be within minDate and maxDate
		date = Math.max(minDate, date);
		// Clamping example: with minDate today and date a week ago, date becomes today; a date
		// beyond the default one-year maxDate becomes that maximum.
		date = Math.min(date, maxDate);

		// The range is set before init so the starting date lies inside it.
		this.datePicker.setMinDate(minDate);
		this.datePicker.setMaxDate(maxDate);

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(date);
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), (view, year, monthOfYear, dayOfMonth) -> {
					// Starts from the current time, so only the day changes and the returned value
					// keeps the current time of day; the picker's month is zero-based like
					// Calendar's.
					Calendar calendar1 = Calendar.getInstance();
					calendar1.set(year, monthOfYear, dayOfMonth);
					date = calendar1.getTimeInMillis();
				});

		this.datePicker.setVisibility(View.VISIBLE);

		// dosageChange is checked before renew, so its wording wins when both are set; desc3View's
		// text is never changed here.
		if(this.dosageChange) {
			this.descView.setText("Select a date for your new prescription to be filled. " +
					"You can change your refill dates or Auto-Refill status anytime before the order is placed.");
			this.desc2View.setText("Auto-Refill status will be ON once the Prescription Change request is submitted.");
			this.descView.setVisibility(View.VISIBLE);
			this.desc2View.setVisibility(View.VISIBLE);
		}
		else if(this.renew) {
			this.descView.setText("Select a date for your new prescription to be filled. " +
					"You can change your refill dates or Auto-Refill status anytime before the order is placed.");
			this.desc2View.setText("Auto-Refill status will be ON once the Prescription request is submitted.");
			this.descView.setVisibility(View.VISIBLE);
			this.desc2View.setVisibility(View.VISIBLE);
		}

		// Hides all three texts, overriding either branch above.
		if(this.simple) {
			this.descView.setVisibility(View.GONE);
			this.desc2View.setVisibility(View.GONE);
			this.desc3View.setVisibility(View.GONE);
		}
	}

	protected TextView getTitleView() {
		// Popup mode uses the in-layout title; otherwise the title bar's title is used only inside
		// CommonFragmentActivity, and null is returned elsewhere.
		return this.popupMode ? this.titleView : ((getActivity() instanceof CommonFragmentActivity) ? getTitleBarTitleView() : null);
	}

	@Override
	protected void setEvent()
	{
		this.nextButton.setOnClickListener(v -> {
			Intent intent = new Intent();
			// Returns the clamped starting date when the user never touched the picker.
			intent.putExtra("date", date);
			setResult(Activity.RESULT_OK, intent);
			finishInstantly();
		});

		// The debug menu only lowers the picker's minimum to now when it is currently later than
		// now.
		if(DebugTools.shouldShowDebugTool()) {
			DebugTools.setDebugMenusPopup(getTitleBar().title, new LinkedHashMap<String, View.OnClickListener>() {{
				put("hack minDate to today", v -> {
					if(datePicker != null && datePicker.getMinDate() > System.currentTimeMillis()) {
						datePicker.setMinDate(System.currentTimeMillis());
					}
				});
			}});
		}
	}
}
