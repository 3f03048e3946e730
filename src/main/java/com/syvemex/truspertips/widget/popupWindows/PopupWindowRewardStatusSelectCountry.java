/*
 * Shows a drop-down list of country names and reports the chosen name together with its code.
 * setData stores two maps keyed by list position. It then installs an inner adapter that acts as
 * both the list's data source and its item click handler. showDialog opens the list just below an
 * anchor view, and a release above or below the list closes it. Each selection goes to the
 * listener set through setOnCountrySelectListener, and the popup stays open afterward.
 */
package com.syvemex.truspertips.widget.popupWindows;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.utils.TrusperUtils;

import java.util.Map;

/**
 * Country selection Entrance
 */
public class PopupWindowRewardStatusSelectCountry extends PopupWindow {

	private View mMenuView;
	private ListView listView;
	private LinearLayout popLayout;
	private Context context;
	/**
	 * Both maps are keyed by row position. The names map's keys must run from 0 to its size minus
	 * 1, and the codes map must hold the same keys. Otherwise rows show or report null.
	 */
	private Map<Integer, String> countryNamesMap;
	private Map<Integer, String> countryCodesMap;
	private OnCountrySelectListener countrySelectListener;

	public PopupWindowRewardStatusSelectCountry(Context context) {
		super(context);
		initView(context);
	}

	public PopupWindowRewardStatusSelectCountry(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public PopupWindowRewardStatusSelectCountry(Context context,
			AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}

	private void initView(Context context) {
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.popupwindow_select_country, null);
		popLayout = (LinearLayout) mMenuView.findViewById(R.id.popLayout);
		listView = (ListView) mMenuView.findViewById(R.id.lvSelcetCountry);
	}

	/**
	* Set the country to display and the country code contrast
	*/
	public void setData(Map<Integer, String> countryNamesMap, Map<Integer, String> countryCodesMap) {
		this.countryCodesMap = countryCodesMap;
		this.countryNamesMap = countryNamesMap;
		// Each call builds a new adapter, so calling setData again replaces the rows. getCount
		// reads the names map, so showing after setData with a null names map throws.
		CountrySelectAdapter adapter = new CountrySelectAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(adapter);
	}

	public void showDialog(View parent) {
		this.setContentView(mMenuView);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(context.getResources().getColor(R.color.all_transparent));
		this.setBackgroundDrawable(dw);
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Bounds of the list inside its parent. A release outside this vertical span
				// closes the popup, and every touch on the container is consumed.
				int top = listView.getTop();
				int bottom = listView.getBottom();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < top || y > bottom) {
						dismiss();
					}
				}
				return true;
			}
		});
		// The positive 5dp offset leaves a small gap between the list and the anchor.
		this.showAsDropDown(parent,0, TrusperUtils.dip2px(context, 5));
	}

	public void setOnCountrySelectListener(OnCountrySelectListener listener) {
		this.countrySelectListener = listener;
	}

	private class CountrySelectAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

		public int getCount() {
			// The row count comes from the names map alone. For names {0: A, 1: B} there are two
			// rows, whatever the codes map holds.
			return countryNamesMap.size();
		}

		public Object getItem(int position) {
			return countryNamesMap.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * A new row view is inflated on every call; convertView is never reused.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View item = View.inflate(context, R.layout.item_select_country, null);
			TextView tvCountry = (TextView) item.findViewById(R.id.tvCountry);
			tvCountry.setText(countryNamesMap.get(position));
			return item;
		}

		/**
		 * Looks up the name and code at the tapped position, so tapping row 1 reports names.get(1)
		 * with codes.get(1). Nothing is reported when no listener is set.
		 */
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (countrySelectListener != null) {
				String selectName = countryNamesMap.get(position);
				String selectCode = countryCodesMap.get(position);
				countrySelectListener.onCountrySelect(selectName, selectCode);
			}
		}
	}

	public interface OnCountrySelectListener {
		void onCountrySelect(String countryName, String countryCode);
	}
}
