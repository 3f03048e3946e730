/*
 * Backs a list of invite candidates in which each InvitedUserData item names its own view type in
 * dataType, and getAdvanceViewType returns that value unchanged. VIEW_TYPE_FROM_FB and
 * VIEW_TYPE_FROM_MUSELY items become user rows with a photo, a name and action buttons. Every
 * other type uses the title layout and TitleViewHolder, which shows a heading, a load link or an
 * inactive-friends block. inviteChallengeMode decides which action a user row offers: add-friend
 * outside challenge mode, invite inside it. User actions leave through the Callback given to
 * setCallback.
 */
package com.syvemex.truspertips.adpater.addfriend;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.BasicAdvancedAdapter;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.api.netbean.base.MediaIdentifier;
import com.syvemex.truspertips.api.netbean.challenge.ChallengeData;
import com.syvemex.truspertips.api.netbean.user.UserData;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.image.TaImageLoader;

import java.util.List;

public class InviteFBFriendsAdapter extends BasicAdvancedAdapter<InviteFBFriendsAdapter.InvitedUserData> {
	/**
	 * An item's dataType must be one of these constants, since it is used directly as the row's
	 * view type.
	 */
	public static final int VIEW_TYPE_TITLE = 0;
	public static final int VIEW_TYPE_FROM_MUSELY = 1;
	public static final int VIEW_TYPE_FROM_FB = 2;
	public static final int VIEW_TYPE_LOAD_MORE = 3;
	public static final int VIEW_TYPE_SHOW_FB_INACTIVE = 4;
	public static final int VIEW_TYPE_SHOW_MY_INACTIVE = 5;
	public static final int VIEW_TYPE_SHOW_FB_DOWN_INACTIVE = 6;//fb好友最后隐藏item
	public static final int VIEW_TYPE_SHOW_MY_INACTIVE_HIDE = 7;//musely 好友最后隐藏item

	protected OnItemClickListener mOnItemClickListener;

	/**
	 * Read during binding by updateButtonState and at click time by onClick. Rows that are already
	 * bound keep their buttons until they are bound again.
	 */
	private boolean inviteChallengeMode;
	public void setInviteChallengeMode(boolean mode) {
		this.inviteChallengeMode = mode;
	}
	private Callback callback;

	public void setCallback(Callback callback) {
		this.callback = callback;

	}

	public interface Callback{
		void inviteFriend(InvitedUserData dat, int pos);
		void addFriend(InvitedUserData dat,int pos);
		void loadFriend(int type,int pos);
	}

	public InviteFBFriendsAdapter(Context context, List<InvitedUserData> data) {
		super(context, data);
	}

	public void setmOnItemClickListener(OnItemClickListener mOnItemClickListener) {
		this.mOnItemClickListener = mOnItemClickListener;
	}

	@Override
	protected View createItemView(ViewGroup parent, int viewType) {
		int resId;
		// Only the two user types get the user layout; TITLE, LOAD_MORE and all the
		// inactive-related types share the title layout.
		if (viewType == VIEW_TYPE_FROM_FB || viewType == VIEW_TYPE_FROM_MUSELY) {
			resId = R.layout.item_invite_friends_musely;
		} else {
			resId = R.layout.item_invite_friends_musely_title;
		}
		return LayoutInflater.from(mContext).inflate(resId, parent, false);
	}

	@Override
	protected BasicViewHolder<InvitedUserData> onCreateBasicViewHolder(View view, int viewType) {
		if (viewType == VIEW_TYPE_TITLE) {
			return new TitleViewHolder(view);
		} else if (viewType == VIEW_TYPE_FROM_FB || viewType == VIEW_TYPE_FROM_MUSELY) {
			return new InvitedUserDataViewHolder(view);
		}
		// Any type other than the user types falls through to TitleViewHolder, matching the title
		// layout that createItemView inflated for it.
		return new TitleViewHolder(view);
	}

	@Override
	protected BasicViewHolder<InvitedUserData> onCreateBasicViewHolder(View view) {
		return null;
	}

	@Override
	public int getAdvanceViewType(int position) {
		return getItemData(position).dataType;
	}

	public static class InvitedUserData {
		public int dataType;
		public CharSequence titleText;

		public UserData userData;
		public boolean isFromFB;
		public boolean isInvited;
	}

	class TitleViewHolder extends BasicViewHolder<InvitedUserData> {
		TextView textView;
		TextView loadInactiveFriends;
		View inactiveFbFriend;

		public TitleViewHolder(View itemView) {
			super(itemView);
		}
		@Override
		public void initView(View view) {
			textView = (TextView)view.findViewById(R.id.text);
			loadInactiveFriends = (TextView)view.findViewById(R.id.load_inactive_friends);
			inactiveFbFriend =view.findViewById(R.id.my_inactive_facebook_friends);
			// Only the load link is wired to this holder; the heading and the inactive block
			// report no clicks.
			loadInactiveFriends.setOnClickListener(this);

		}

		@Override
		public void onClick(View view) {
			super.onClick(view);
			// Passes the row's view type and adapter position so the receiver can tell which load
			// link was tapped. callback is used without a null check, so setCallback must come
			// before such a row can be clicked.
			callback.loadFriend(getItemViewType(),getAdapterPosition());


		}

		@Override
		public void setData(InvitedUserData data) {
			if(data != null){
				// Every branch sets the visibility of all three views, because a recycled holder
				// may have shown another title variant. TITLE shows only the heading,
				// FB_DOWN_INACTIVE only the inactive block, and MY_INACTIVE_HIDE nothing. Any
				// other title type, such as LOAD_MORE, shows only the load link carrying
				// titleText.
				if(data.dataType ==VIEW_TYPE_TITLE){
					textView.setVisibility(View.VISIBLE);
					loadInactiveFriends.setVisibility(View.GONE);
					inactiveFbFriend.setVisibility(View.GONE);

					textView.setText(data.titleText);

				}else if(data.dataType ==VIEW_TYPE_SHOW_FB_DOWN_INACTIVE){
					textView.setVisibility(View.GONE);
					loadInactiveFriends.setVisibility(View.GONE);
					inactiveFbFriend.setVisibility(View.VISIBLE);

				}else if(data.dataType ==VIEW_TYPE_SHOW_MY_INACTIVE_HIDE){
					textView.setVisibility(View.GONE);

					loadInactiveFriends.setVisibility(View.GONE);
					inactiveFbFriend.setVisibility(View.GONE);

				}else{
					textView.setVisibility(View.GONE);
					loadInactiveFriends.setVisibility(View.VISIBLE);
					inactiveFbFriend.setVisibility(View.GONE);

					loadInactiveFriends.setText(data.titleText);


				}
			}
		}


	}

	class InvitedUserDataViewHolder extends BasicViewHolder<InvitedUserData> {
		ImageView photoView;
		TextView nameView;
		TextView inviteView;
		ImageView invitedView;
		ImageView addView;

		public InvitedUserDataViewHolder(View itemView) {
			super(itemView);
		}

		@Override
		public void initView(View view) {
			photoView = (ImageView) view.findViewById(R.id.photo);
			nameView = (TextView) view.findViewById(R.id.name);
			inviteView = (TextView) view.findViewById(R.id.invite);
			invitedView = (ImageView) view.findViewById(R.id.checked_icon);
			addView =(ImageView) view.findViewById(R.id.add);

			photoView.setOnClickListener(this);
			inviteView.setOnClickListener(this);
			addView.setOnClickListener(this);
		}

		@Override
		public void setData(InvitedUserData data) {
			if (data != null && data.userData != null) {
				UserData userData = data.userData;
				// Missing name parts become empty but the space stays, so a first name of "Ann"
				// with no last name gives "Ann ", and neither part gives " ".
				nameView.setText((TextUtils.isEmpty(userData.getFirstName()) ? "" : userData.getFirstName())
						+ " " + (TextUtils.isEmpty(userData.getLastName()) ? "" : userData.getLastName()));
				MediaIdentifier mediaIdentifier = userData.getMediaIdentifier();
				if (mediaIdentifier != null) {

					// The main URL is preferred; an empty one falls back to the large URL.
					String url = mediaIdentifier.getMainURL();
					if (TextUtils.isEmpty(url)) {
						url = mediaIdentifier.getLargeURL();
					}


					RequestOptions pictureOptions = TaImageLoader.getPictureOptions();

					TaImageLoader.load2(photoView.getContext(),url, photoView,pictureOptions);
				} else {
					// With no media identifier, any pending Glide load is cleared and the image
					// removed, so a recycled row does not keep another user's photo.
					Glide.with(photoView.getContext()).clear(photoView);
					photoView.setImageDrawable(null);
				}
				long userId =userData.getUserId();
				// The invite view is tagged with the user id, boxed as a Long.
				inviteView.setTag(userId);

				// updateButtonState works from mData, not from the data argument.
				updateButtonState();
			}
		}

		@Override
		public void onClick(View view) {
			// Clicks do nothing until the holder has data that includes a user.
			if (mData != null && mData.userData != null) {
				if (view == photoView) {
					IntentManager.User.viewUserProfile(photoView.getContext(), mData.userData.getUserId());
				} else if (view == inviteView) {
					// Invite clicks act only in challenge mode and only with a callback set.
					if(callback!=null && inviteChallengeMode)
						callback.inviteFriend(mData,getAdapterPosition());
				}else if(view==addView){
					// Add clicks act only outside challenge mode, where callback is used without a
					// null check.
					if(!inviteChallengeMode)
					callback.addFriend(mData,getAdapterPosition());
				}
			}
		}

		private void updateButtonState() {
			// All three controls are hidden first so a recycled row starts clean. Then exactly one
			// is shown, or none when mData or its userData is null.
			addView.setVisibility(View.GONE);
			inviteView.setVisibility(View.GONE);
			invitedView.setVisibility(View.GONE);
			if (mData != null && mData.userData != null) {

				if(!inviteChallengeMode){
					addView.setVisibility(View.VISIBLE);
					String friendStatus = mData.userData.getFriendStatus();
					addView.setEnabled(true);
					// Friend status is matched ignoring case. "f" shows the friend check and
					// disables the button, and "a" shows pending but stays clickable. Anything
					// else, null included, shows the add icon.
					if ("f".equalsIgnoreCase(friendStatus)) {
						addView.setImageResource(R.drawable.check_friend_icon);
						addView.setEnabled(false);
					} else if ("a".equalsIgnoreCase(friendStatus)) {
						addView.setImageResource(R.drawable.pending_icon);
					} else {
						addView.setImageResource(R.drawable.friend_icon);
					}
				}else{
					inviteView.setVisibility(View.VISIBLE);
					// Challenge state wins over isInvited: a user with progress above 0 gets the
					// disabled in-challenge label even if invited. Otherwise an invited user has
					// the button swapped for the check icon, and everyone else gets an enabled
					// invite button.
					ChallengeData challengeData = mData.userData.getChallengeData();

					// user is already in a challenge
					if (challengeData != null && challengeData.getCurrentProgress() > 0) {
						inviteView.setText(R.string.in_challenge);
						// Resource 0 removes the background drawable, so the label has no button
						// outline.
						inviteView.setBackgroundResource(0);
						inviteView.setEnabled(false);
					} else if (mData.isInvited) {
						inviteView.setVisibility(View.GONE);
						invitedView.setVisibility(View.VISIBLE);
					} else {
						inviteView.setText(R.string.invite);
						inviteView.setBackgroundResource(R.drawable.round_3_white_bg_muse_green_stroke);
						inviteView.setEnabled(true);
					}
				}

			}
		}
	}

	public interface OnItemClickListener {
		void onItemClick(View view, int position);
	}
}
