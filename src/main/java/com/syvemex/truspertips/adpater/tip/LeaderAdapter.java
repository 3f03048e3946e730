/*
 * Lists UserData as ranked rows. getView numbers each row from its list position, so the rank
 * follows the order of the list given to setValue, not any field of the user.
 */
package com.syvemex.truspertips.adpater.tip;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.api.netbean.user.UserData;
import com.syvemex.truspertips.utils.image.TaImageLoader;

import java.util.List;

/**
 * The leader board: rank, avatar and name of each user, in list order.
 */
public class LeaderAdapter extends BaseAdapter {

    protected Context mContext;
    protected List<UserData> users;

    public LeaderAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Only stores the reference; the caller must notify the adapter before the rows redraw.
     */
    public void setValue(List<UserData> users) {
        this.users = users;
    }

    @Override
    public int getCount() {
        return users == null ? 0 : users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_vhd_row, parent, false);
        }
        // The rank is position plus one; for example, the user at position 2 shows as "3. "
        // followed by the full name, with the occupation on the second line.
        UserData user = users.get(position);
        ((TextView) convertView.findViewById(R.id.name)).setText((position + 1) + ". " + user.getFullName());
        ((TextView) convertView.findViewById(R.id.desc)).setText(user.getOccupation());
        // Clearing the image when there is no media stops a recycled row from showing another
        // user's avatar.
        if (user.getMediaIdentifier() != null) {
            TaImageLoader.load2(mContext, user.getMediaIdentifier().getMainURL(), (ImageView) convertView.findViewById(R.id.image));
        } else {
            ((ImageView) convertView.findViewById(R.id.image)).setImageDrawable(null);
        }
        return convertView;
    }
}
