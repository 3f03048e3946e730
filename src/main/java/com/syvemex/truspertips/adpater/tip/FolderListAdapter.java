/*
 * Shows FolderData rows through BasicAdapter, which hands each item to the holder made in
 * createViewHolder.
 */
package com.syvemex.truspertips.adpater.tip;

import android.content.Context;
import android.view.View;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.BasicAdapter;
import com.syvemex.truspertips.adpater.ViewHolderBasic;
import com.syvemex.truspertips.api.netbean.FolderData;
import com.syvemex.truspertips.utils.image.TaImageLoader;

import java.util.List;

/**
 * The user's collections to choose from: cover picture, name and number of tips.
 */
public class FolderListAdapter extends BasicAdapter<FolderData> {

    public FolderListAdapter(Context context, List<FolderData> data) {
        super(context, data);
        // Chooses the cell layout used for every folder row.
        layoutRes = R.layout.layout_vhd_cell;
    }

    public void clear() {
        // Empties the list instance given to the constructor, so the caller's list is emptied too;
        // with a null list, only the refresh happens.
        if (data != null) {
            data.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    protected ViewHolderBasic createViewHolder(View itemView) {
        return new ViewHolderBasic<FolderData>(itemView) {
            @Override
            public void setData(FolderData folder) {
                // A null entry returns early and leaves the recycled cell showing whatever it last
                // held.
                if (folder == null) {
                    return;
                }
                // Without a picture the image is cleared. The count line is built from the
                // vhd_tips_count format string with numberOfTips.
                if (folder.picture != null) {
                    TaImageLoader.load2(mContext, folder.picture.getMainURL(), (android.widget.ImageView) itemView.findViewById(R.id.image));
                } else {
                    ((android.widget.ImageView) itemView.findViewById(R.id.image)).setImageDrawable(null);
                }
                ((android.widget.TextView) itemView.findViewById(R.id.name)).setText(folder.name);
                ((android.widget.TextView) itemView.findViewById(R.id.desc)).setText(mContext.getString(R.string.vhd_tips_count, folder.numberOfTips));
            }
        };
    }
}
