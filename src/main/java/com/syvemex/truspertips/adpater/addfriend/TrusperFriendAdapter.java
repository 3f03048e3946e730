/*
 * Binds a list of UserData rows into an add-friend list, one row per user, with a name, a photo
 * and a friend-status button. getView reuses rows through a ViewHolder kept in the view's tag,
 * resets the photo to a default before any remote load, and picks the button icon from the user's
 * friend status. Taps on the button go to the callback set through setCallback, along with the
 * status, row position and user; taps on the photo open that user's profile. updateListView swaps
 * the list and refreshes, while addList and setValue only swap it.
 */
package com.syvemex.truspertips.adpater.addfriend;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cqut.sortlistview.ConstractsCallBackAdd;

import com.bumptech.glide.request.RequestOptions;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.api.netbean.user.UserData;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.image.TaImageLoader;

import java.util.ArrayList;
import java.util.List;

public class TrusperFriendAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Null is allowed here: getCount reports 0 for it, so an adapter built without a list shows no
     * rows.
     */
    private List<UserData> list = null;

    private ConstractsCallBackAdd callback;
    private Drawable drawable;

    public TrusperFriendAdapter(Context mContext, List<UserData> list) {
        this.mContext = mContext;
        this.list = list;
    }

    /**
     * Clicks read this field when they happen, so a callback set after rows are bound still
     * receives them; with none set, button taps do nothing.
     */
    public void setCallback(ConstractsCallBackAdd callback) {
        this.callback = callback;
    }

    /**
     * Only replaces the reference; the shown rows change on the next notifyDataSetChanged, which
     * updateListView calls.
     */
    public void addList(List<UserData> list) {
        this.list = list;
    }

    public void updateListView(List<UserData> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public List<UserData> getList() {
        return list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final UserData mode = list.get(position);
        ViewHolder holder;
        // A null view means a new row is inflated and its child views are cached in a ViewHolder;
        // otherwise the holder saved in the tag is reused.
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.item_add_friends_trusper, null);
            holder.name = (TextView) view.findViewById(R.id.name);
            holder.tvLetter = (TextView) view.findViewById(R.id.catalog);
            holder.add = (ImageView) view.findViewById(R.id.add);
            holder.photo = (ImageView) view.findViewById(R.id.photo);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // The catalog letter header is hidden on every row.
        holder.tvLetter.setVisibility(View.GONE);
        // Missing name parts become empty strings, so a first name "Ana" with no last name shows
        // "Ana " with a trailing space.
        holder.name.setText((TextUtils.isEmpty(mode.getFirstName()) ? "" : mode.getFirstName()) + " " +
                (TextUtils.isEmpty(mode.getLastName()) ? "" : mode.getLastName()));
        // Reset first because rows are recycled: without it, a row that showed another user's
        // picture would keep that picture for a user with no image URL.
        holder.photo.setImageResource(R.drawable.defaulthead);
        String picUrl = "";
        RequestOptions options = TaImageLoader.getPictureOptions();
        // A load starts only when the media identifier exists and its large URL is non-empty;
        // otherwise the default head stays.
        if(mode.getMediaIdentifier()!=null && !TextUtils.isEmpty(mode.getMediaIdentifier().getLargeURL()))
        {
            picUrl = mode.getMediaIdentifier().getLargeURL();
            if (TextUtils.isEmpty(picUrl)) {
                picUrl = mode.getMediaIdentifier().getMainURL();
                if (!TextUtils.isEmpty(picUrl)) {
                    displayImageView(holder, picUrl, options);
                }
            } else {
                displayImageView(holder, picUrl, options);
            }
        }

        // Status is matched case-insensitively: empty or unknown gives the add icon, "f" the
        // checked icon and "a" the pending icon.
        if (TextUtils.isEmpty(mode.getFriendStatus())) {
            holder.add.setImageResource(R.drawable.friend_icon);
        }
        else if (mode.getFriendStatus().equalsIgnoreCase("f")) {
            holder.add.setImageResource(R.drawable.check_friend_icon);
        }
        else if (mode.getFriendStatus().equalsIgnoreCase("a")) {
            holder.add.setImageResource(R.drawable.pending_icon);
        }
        else
        {
            holder.add.setImageResource(R.drawable.friend_icon);
        }
        // Listeners are set again on every bind, so a recycled row reports this row's position and
        // user, not those of the row it showed before.
        holder.add.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onClick(v, mode.getFriendStatus(), position, mode);
                }
            }
        });

        holder.photo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                IntentManager.User.viewUserProfile(mContext, mode.getUserId());
            }
        });

        return view;
    }

    private void addAble(final int position, ViewHolder holder, final UserData mode) {
        holder.add.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onClick(v, mode.getFriendStatus(), position, mode);
                }
            }
        });

        holder.photo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                IntentManager.User.viewUserProfile(mContext, mode.getUserId());
            }
        });
    }

    /**
     * Loads into the holder's photo using the photo view's own context.
     */
    private void displayImageView(TrusperFriendAdapter.ViewHolder holder, final String picUrl, RequestOptions options) {
        TaImageLoader.load2(holder.photo.getContext(), picUrl, holder.photo, options);
    }

    public void setValue(ArrayList<UserData> list) {
        this.list = list;
    }

    static final class ViewHolder {
        TextView tvLetter;
        TextView name;
        ImageView photo;
        ImageView add;
    }

}
