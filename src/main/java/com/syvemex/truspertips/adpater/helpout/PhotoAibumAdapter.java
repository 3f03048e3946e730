/*
 * Backs a list of photo albums using the generic cell layout. The image shows the album's first
 * photo, the name view shows the album name, and the desc view shows the album's count as text.
 * The constructor takes the list first and the context second, unlike the sibling photo adapter.
 */
package com.syvemex.truspertips.adpater.helpout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.model.PhotoModel;
import com.syvemex.truspertips.model.choosephoto.PhotoAibum;
import com.syvemex.truspertips.utils.image.TaImageLoader;

import java.util.List;

/**
 * The photo albums of the device: each album's first photo, name and photo count.
 */
public class PhotoAibumAdapter extends BaseAdapter {

    protected Context mContext;
    protected List<PhotoAibum> albums;

    public PhotoAibumAdapter(List<PhotoAibum> albums, Context context) {
        this.albums = albums;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        // A null album list reports zero rows.
        return albums == null ? 0 : albums.size();
    }

    @Override
    public Object getItem(int position) {
        return albums.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_vhd_cell, parent, false);
        }
        PhotoAibum album = albums.get(position);
        ImageView imageView = convertView.findViewById(R.id.image);
        // An album with no photos, or with a null list, skips the load and leaves the image view
        // as it was.
        if (album.getBitList() != null && !album.getBitList().isEmpty()) {
            TaImageLoader.loadImageUri(mContext, album.getBitList().get(0).getUri(), imageView);
        }
        ((TextView) convertView.findViewById(R.id.name)).setText(album.getName());
        ((TextView) convertView.findViewById(R.id.desc)).setText(String.valueOf(album.getCount()));
        return convertView;
    }
}
