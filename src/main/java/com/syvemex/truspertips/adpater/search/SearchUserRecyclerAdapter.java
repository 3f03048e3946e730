/*
 * Binds UserData search results in the shared row layout. An anonymous holder finds the avatar,
 * name and occupation views once and fills them on each bind. Taps go through the base adapter's
 * item click listener.
 */
package com.syvemex.truspertips.adpater.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.BasicAdvancedAdapter;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.api.netbean.user.UserData;
import com.syvemex.truspertips.utils.image.TaImageLoader;

import java.util.List;

/**
 * Users found by a search: avatar, name and occupation; taps are reported through the adapter's
 * item click listener.
 */
public class SearchUserRecyclerAdapter extends BasicAdvancedAdapter<UserData> {

    public SearchUserRecyclerAdapter(Context context, List<UserData> objects) {
        super(context, objects);
    }

    @Override
    protected View createItemView(ViewGroup parent, int viewType) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_vhd_row, parent, false);
    }

    @Override
    protected BasicViewHolder<UserData> onCreateBasicViewHolder(View view) {
        return new BasicViewHolder<UserData>(view) {
            ImageView imageView;
            TextView nameView;
            TextView descView;

            @Override
            public void initView(View itemView) {
                imageView = findViewById(R.id.image);
                nameView = findViewById(R.id.name);
                descView = findViewById(R.id.desc);
            }

            @Override
            public void setData(UserData user) {
                super.setData(user);
                // A null user is still recorded by super.setData, but nothing in the row is
                // redrawn.
                if (user == null) {
                    return;
                }
                nameView.setText(user.getFullName());
                descView.setText(user.getOccupation());
                // The avatar is cleared when the user has none; otherwise a recycled row would
                // keep showing the previous user's picture.
                if (user.getMediaIdentifier() != null) {
                    TaImageLoader.load2(mContext, user.getMediaIdentifier().getMainURL(), imageView);
                } else {
                    imageView.setImageDrawable(null);
                }
            }
        };
    }
}
