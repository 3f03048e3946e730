/*
 * Backs the photo picker grid on BasicAdvancedAdapter. Each PhotoModel's type picks the view type:
 * a negative type is kept as is, and everything else becomes 0. All view types share one cell
 * layout. The anonymous holder shows a label and no image for the camera (-1) and collage (-2)
 * tiles, and the photo with its selected mark for everything else.
 */
package com.syvemex.truspertips.adpater.helpout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.BasicAdvancedAdapter;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.model.PhotoModel;
import com.syvemex.truspertips.utils.image.TaImageLoader;

import java.util.List;

/**
 * The photo picker grid. The view type of a cell is its PhotoModel's type: -1 the camera tile, -2
 * the collage tile, otherwise a photo, which shows a check when selected (only when picking for a
 * post, or when several can be picked).
 */
public class PickPhotoAdvanceAdapter extends BasicAdvancedAdapter<PhotoModel> {

    protected boolean isPost = true;

    public PickPhotoAdvanceAdapter(Context context, List<PhotoModel> objects) {
        super(context, objects);
    }

    public void setPost(boolean post) {
        isPost = post;
    }

    @Override
    public int getAdvanceViewType(int position) {
        PhotoModel model = getItemData(position);
        // For example, a type of -1 returns -1, while types 0 and 3 both return 0; a null model
        // also returns 0.
        return model != null && model.getType() < 0 ? model.getType() : 0;
    }

    @Override
    protected View createItemView(ViewGroup parent, int viewType) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_photo_grid_item, parent, false);
    }

    @Override
    protected BasicViewHolder<PhotoModel> onCreateBasicViewHolder(View view, int viewType) {
        return new BasicViewHolder<PhotoModel>(view) {
            ImageView imageView;
            TextView labelView;
            View selectedView;

            @Override
            public void initView(View itemView) {
                imageView = findViewById(R.id.image);
                labelView = findViewById(R.id.label);
                selectedView = findViewById(R.id.selected);
            }

            @Override
            public void setData(PhotoModel data) {
                super.setData(data);
                if (data == null) {
                    return;
                }
                // Only -1 and -2 are treated as tiles; any other negative type is drawn as a
                // photo.
                if (data.getType() == -1 || data.getType() == -2) {
                    // The image is cleared so a reused photo cell does not show an old picture
                    // under the label.
                    imageView.setImageDrawable(null);
                    labelView.setText(data.getType() == -1 ? R.string.vhd_camera : R.string.vhd_collage);
                    labelView.setVisibility(View.VISIBLE);
                    selectedView.setVisibility(View.GONE);
                } else {
                    labelView.setVisibility(View.GONE);
                    TaImageLoader.loadImageUri(mContext, data.getUri(), imageView);
                    // Visibility is set both ways because holders are reused across photos.
                    selectedView.setVisibility(data.isSelected() ? View.VISIBLE : View.GONE);
                }
            }
        };
    }
}
