/*
 * Adapts a list of share targets for an AdapterView, showing each as a single TextView with its
 * icon above its label. setData and the two-argument constructor adopt the caller's list without
 * copying it, so setInvisible removes entries from that same list.
 */
package com.syvemex.truspertips.deprecated;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.utils.ShareToType;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class ShareAddFriendsAdapter extends BaseAdapter {
	// 数据源
	private List<ShareIconData> list;
	private Context context;

	public ShareAddFriendsAdapter(Context context){
		this.context = context;
		list = new ArrayList<ShareIconData>();
	}
	public ShareAddFriendsAdapter(Context context, List<ShareIconData> data) {
		this.context = context;
		// A null list becomes an empty one, so getCount and getItem never hit a null list.
		if (data == null) {
			list = new ArrayList<ShareIconData>();
		} else {
			list = data;
		}
	}

	/**
	 * A null argument is ignored and the current list stays in place.
	 */
	public void setData(List<ShareIconData> data) {
		if (data == null) {
			return;
		}
		this.list = data;
		notifyDataSetChanged();
	}

	public List<ShareIconData> getData() {
		return list;
	}

	/**
	 * Removes only the first entry whose type is the same reference as the argument, and refreshes
	 * the view only if something was removed.
	 */
	public void setInvisible(ShareToType type) {
		if (list != null) {
			ShareIconData myShareIconData = null;
			for (ShareIconData shareIconData : list) {
				if (shareIconData.type == type) {
					myShareIconData = shareIconData;
					break;
				}
			}
			if (myShareIconData != null) {
				list.remove(myShareIconData);
				notifyDataSetChanged();
			}
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Reuses recycled rows when available. The cast below assumes the root of
		// share_addfriends_item is a TextView.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.share_addfriends_item, null);
		}

		final TextView myTextView = (TextView) convertView;
		final ShareIconData myShareIconData = (ShareIconData) getItem(position);
		// The icon goes on top; an iconId of 0 places no drawable there.
		myTextView.setCompoundDrawablesWithIntrinsicBounds(0, myShareIconData.iconId, 0, 0);
		myTextView.setText(myShareIconData.text);
		return convertView;
	}

	/**
	 * Plain holder for one share target. The no-argument form leaves type null, iconId 0 and text
	 * empty.
	 */
	public static class ShareIconData {
		public ShareToType type;
		public int iconId = 0;
		public String text = "";

		public ShareIconData() {

		}

		public ShareIconData(ShareToType thistype, int thisiconId, String thistext) {
			type = thistype;
			iconId = thisiconId;
			text = thistext;
		}

	}

}
