/*
 * Shows a list of invite channels, each an icon and a label in one shared row layout. InviteType
 * fixes each channel's icon and string resources, and InviteIconData carries the resolved icon id
 * and text for one row. setInvisible drops a channel from the list by its type.
 */
package com.syvemex.truspertips.adpater.addfriend;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.BasicAdapter;
import com.syvemex.truspertips.adpater.ViewHolderBasic;

import java.util.List;

public class InviteFriendsAdapter extends BasicAdapter<InviteFriendsAdapter.InviteIconData> {

	public enum InviteType {
		INVITE_FROM_MUSELY(R.drawable.musely_light_green, R.string.musely),
		INVITE_FROM_FB_MESSENGER(R.drawable.shareicon_fb_messenger, R.string.messenger),
		INVITE_FROM_EMAIL(R.drawable.shareicon_email, R.string.email),
		INVITE_FROM_MESSAGE(R.drawable.shareicon_text, R.string.text),
		INVITE_FROM_MORE(R.drawable.more_icon_gray, R.string.more_text);

		public final int iconId;
		public final int textId;

		InviteType(int iconId, int textId){
			this.iconId = iconId;
			this.textId = textId;
		}

	}

	public static class InviteIconData {
		public InviteType type;
		/**
		 * These defaults apply only through the no-argument constructor; setData then passes icon
		 * 0 straight to setImageResource.
		 */
		public int iconId = 0;
		public String text = "";

		public InviteIconData(){}

		public InviteIconData(InviteType type, int iconId, String text){
			this.type = type;
			this.iconId = iconId;
			this.text = text;

		}

		public InviteIconData(InviteType type, Context context){
			// Copies the icon id from the type and resolves its string once through the context,
			// so the row text is fixed when the item is built.
			this(type, type.iconId, context.getString(type.textId));
		}

	}

	public InviteFriendsAdapter(Context context, List<InviteIconData> data) {
		super(context, data);
	}

	@Override
	protected View createItemView(ViewGroup parent, int viewType) {
		// Every row uses the same channel row layout, whatever the view type.
		return LayoutInflater.from(mContext).inflate(R.layout.item_channel_list_item, parent, false);
	}

	@Override
	protected ViewHolderBasic<InviteIconData> createViewHolder(View view) {
		return new InviteFriendsViewHolder(view);
	}

	static class InviteFriendsViewHolder extends ViewHolderBasic<InviteIconData> {
		ImageView iconView;
		TextView textView;

		public InviteFriendsViewHolder(View view) {
			super(view);
		}

		@Override
		protected void initView(View view) {
			super.initView(view);
			iconView = view.findViewById(R.id.icon);
			textView = view.findViewById(R.id.text);
		}

		@Override
		public void setData(InviteIconData data) {
			if(data != null){
				iconView.setImageResource(data.iconId);
				textView.setText(data.text);
			}
		}
	}


	/**
	 * Removes only the first item whose type matches, then redraws. If none matches, or data is
	 * null, nothing changes and no redraw happens. The removal changes the adapter's data list in
	 * place.
	 */
	public void setInvisible(InviteType type){
		if(data != null){
			InviteIconData findData = null;
			for (InviteIconData inviteIconData : data){
				if(inviteIconData.type == type){
					findData = inviteIconData;
					break;
				}
			}
			if(findData != null){
				data.remove(findData);
				notifyDataSetChanged();
			}
		}
	}


}
