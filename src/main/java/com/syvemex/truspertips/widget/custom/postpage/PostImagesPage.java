/*
 * Lays out a post's pictures as cells in a GridLayout that is the page's root.
 * PostPageView.setData stores the post in mData and then calls bindData with the media list, which
 * rebuilds the grid, sizes each cell from the available width and loads its picture. A tap on any
 * picture opens the picture browser with the whole post.
 */
package com.syvemex.truspertips.widget.custom.postpage;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.GridLayout;
import android.widget.ImageView;

import com.syvemex.truspertips.activity.mp.MPPictuerBrowserActivity;
import com.syvemex.truspertips.api.netbean.base.MediaIdentifier;
import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.utils.image.TaImageLoader;

import java.util.List;

/**
 * The pictures of an image post in a grid (one, two or three across); a tap opens the picture
 * browser.
 */
public class PostImagesPage extends PostPageView {
    private GridLayout gridLayout;
    /**
     * Caller-set grid width in pixels; 0 means unset, and then viewWidth or the screen width is
     * used.
     */
    private int gridViewWidth;

    public PostImagesPage(Context context) {
        super(context);
        init(context);
    }

    public PostImagesPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        gridLayout = new GridLayout(context);
        setRootView(gridLayout);
    }

    public void setGridViewWidth(int width) {
        this.gridViewWidth = width;
    }

    @Override
    protected void bindData(Object content) {
        gridLayout.removeAllViews();
        if (!(content instanceof List)) {
            return;
        }
        List<?> medias = (List<?>) content;
        // At most nine pictures are shown; later items are ignored.
        int count = Math.min(medias.size(), 9);
        // One picture gets one column, two or four get two (a 2×2 block for four), any other count
        // gets three, e.g. five gives rows of three and two.
        int columns = count == 1 ? 1 : count == 2 || count == 4 ? 2 : 3;
        gridLayout.setColumnCount(columns);
        int width = gridViewWidth > 0 ? gridViewWidth : (viewWidth > 0 ? viewWidth : screenWidth);
        int space = (int) (4 * getResources().getDisplayMetrics().density);
        // The width minus the gaps between columns, split evenly: 1080 px wide with a 12 px gap
        // and three columns gives (1080 − 24) / 3 = 352 px.
        int size = (width - space * (columns - 1)) / columns;
        for (int i = 0; i < count; i++) {
            Object o = medias.get(i);
            if (!(o instanceof MediaIdentifier)) {
                continue;
            }
            ImageView image = new ImageView(mContext);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
            lp.width = size;
            // A lone picture is shown at 4:3 instead of square, e.g. 1080 × 810 px.
            lp.height = columns == 1 ? size * 3 / 4 : size;
            // Only the last column gets no right gap, so each row spans the width exactly; every
            // cell gets a bottom gap.
            lp.setMargins(0, 0, (i % columns) < columns - 1 ? space : 0, space);
            gridLayout.addView(image, lp);
            TaImageLoader.load(mContext, ((MediaIdentifier) o).getMainURL(), image, ImageView.ScaleType.CENTER_CROP);
            image.setOnClickListener(v -> {
                // The browser opens only when the bound post is a MessageData, which is passed as
                // the "medias" extra.
                if (mData instanceof MessageData) {
                    Intent intent = new Intent(mContext, MPPictuerBrowserActivity.class);
                    intent.putExtra("medias", (MessageData) mData);
                    mContext.startActivity(intent);
                }
            });
        }
    }
}
