/*
 * Shows image search results one picture per row, loading each result's link with TaImageLoader.
 * The list grows page by page through addData.
 */
package com.syvemex.truspertips.adpater.addtip;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.BasicAdapter;
import com.syvemex.truspertips.adpater.ViewHolderBasic;
import com.syvemex.truspertips.api.netbean.addtip.GoogleSearchImage;
import com.syvemex.truspertips.utils.image.TaImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Image search results, one picture per row; pages of results are appended with addData.
 */
public class GoogleImageAdapter extends BasicAdapter<GoogleSearchImage> {

    public GoogleImageAdapter(Context context, List<GoogleSearchImage> data) {
        super(context, data);
        layoutRes = R.layout.layout_google_image_item;
    }

    public void addData(List<GoogleSearchImage> more) {
        // An empty or null page changes nothing and triggers no redraw.
        if (more == null || more.isEmpty()) {
            return;
        }
        // The list is created on the first append, so the adapter can start with no data.
        if (data == null) {
            data = new ArrayList<>();
        }
        // New results go after the existing ones, then all rows are redrawn.
        data.addAll(more);
        notifyDataSetChanged();
    }

    @Override
    protected ViewHolderBasic createViewHolder(View itemView) {
        return new ViewHolderBasic<GoogleSearchImage>(itemView) {
            ImageView imageView;

            @Override
            protected void initView(View view) {
                imageView = view.findViewById(R.id.image);
            }

            @Override
            public void setData(GoogleSearchImage image) {
                // A null result loads nothing.
                if (image != null) {
                    TaImageLoader.load2(mContext, image.getLink(), imageView);
                }
            }
        };
    }
}
