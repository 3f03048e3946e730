/*
 * Backs a grid of PhotoModel items for a plain AdapterView. Each cell loads the photo's uri into
 * its image and shows the selected mark only when the photo is selected. Views are reused through
 * convertView, so every bind sets the mark's visibility both ways.
 */
package com.syvemex.truspertips.adpater.helpout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.model.PhotoModel;
import com.syvemex.truspertips.utils.image.TaImageLoader;

import java.util.List;

/**
 * The photos of one album as a grid; a selected photo shows a check mark.
 */
public class PhotoAdappter extends BaseAdapter {

    protected Context mContext;
    protected List<PhotoModel> photos;

    public PhotoAdappter(Context context, List<PhotoModel> photos) {
        this.mContext = context;
        this.photos = photos;
    }

    @Override
    public int getCount() {
        // A null list reports zero items, so the grid never calls getItem or getView for it.
        return photos == null ? 0 : photos.size();
    }

    @Override
    public Object getItem(int position) {
        return photos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so an id follows the slot rather than the photo.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_photo_grid_item, parent, false);
        }
        PhotoModel photo = photos.get(position);
        ImageView imageView = convertView.findViewById(R.id.image);
        TaImageLoader.loadImageUri(mContext, photo.getUri(), imageView);
        convertView.findViewById(R.id.selected).setVisibility(photo.isSelected() ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
