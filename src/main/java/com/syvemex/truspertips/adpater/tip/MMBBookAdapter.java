/*
 * Renders MediaIdentifier items as rows with a name, an optional caption and an image. The movie,
 * music and product adapters reuse this binding unchanged.
 */
package com.syvemex.truspertips.adpater.tip;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.api.netbean.base.MediaIdentifier;
import com.syvemex.truspertips.utils.image.TaImageLoader;

import java.util.List;

/**
 * The books attached to a tip: cover, title and caption of each media item.
 */
public class MMBBookAdapter extends BaseAdapter {

    protected Context mContext;
    protected List<MediaIdentifier> list;

    public MMBBookAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Stores the reference only; notify the adapter after calling this so the row count is read
     * again.
     */
    public void setValue(List<MediaIdentifier> list) {
        this.list = list;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_vhd_row, parent, false);
        }
        MediaIdentifier media = list.get(position);
        ((TextView) convertView.findViewById(R.id.name)).setText(media.getName());
        TextView descView = convertView.findViewById(R.id.desc);
        descView.setText(media.getCaption());
        // An empty caption hides the line, so a recycled row does not keep a blank or stale
        // caption showing.
        descView.setVisibility(TextUtils.isEmpty(media.getCaption()) ? View.GONE : View.VISIBLE);
        // Prefers the thumbnail URL and falls back to the main URL when the thumbnail is null or
        // empty. The loader is called either way, even if both are empty.
        String image = !TextUtils.isEmpty(media.getThumbnailURL()) ? media.getThumbnailURL() : media.getMainURL();
        TaImageLoader.load2(mContext, image, (ImageView) convertView.findViewById(R.id.image));
        return convertView;
    }
}
