/*
 * Shows a list of FBUserModel contacts, each row with a name, a photo and a toggle image chosen
 * from the contact's status string. Tapping the toggle changes nothing here. Instead it passes the
 * view, status, position and contact to the ConstractsCallBackAdd set through setCallback, which
 * can update the data and call updateListView to redraw. A null list shows no rows.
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
import com.syvemex.truspertips.model.FBUserModel;
import com.syvemex.truspertips.utils.image.TaImageLoader;

import java.util.ArrayList;
import java.util.List;

public class FaceBookFriendAdapter extends BaseAdapter {
    private Context mContext;

    private List<FBUserModel> list = null;
    private ConstractsCallBackAdd callback;
   private   Drawable drawable;


    public FaceBookFriendAdapter(Context mContext, List<FBUserModel> list) {
        this.mContext = mContext;
        this.list = list;
        drawable = this.mContext.getResources().getDrawable(R.drawable.add_button_normal);
        drawable.setBounds(0, 0, drawable.getIntrinsicHeight(), drawable.getIntrinsicWidth());

    }


    public void setCallback(ConstractsCallBackAdd callback) {
        this.callback = callback;
    }


    public void updateListView(List<FBUserModel> list) {
        // Replaces the backing list and redraws. Passing null empties the view, because getCount
        // treats null as zero.
        this.list = list;
        notifyDataSetChanged();
    }

    public List<FBUserModel> getList() {
        return list;
    }

    public int getCount() {
        return this.list == null ? 0 : this.list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View view, ViewGroup parent) {
        final FBUserModel contact = list.get(position);
        ViewHolder viewHolder = null;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.item_add_friends_facebook, null);
            viewHolder.name = (TextView) view.findViewById(R.id.name);
            viewHolder.add = (ImageView) view.findViewById(R.id.add);
            viewHolder.photo = (ImageView) view.findViewById(R.id.photo);
            view.setTag(viewHolder);


        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        viewHolder.name.setText(contact.getName());


        // The default head is set before any load, so a recycled row never shows the previous
        // contact's photo. The default stays when the contact has no picture URL.
        viewHolder.photo.setImageResource(R.drawable.defaulthead);
        RequestOptions pictureOptions = TaImageLoader.getPictureOptions();
        if (!TextUtils.isEmpty(contact.getPic_square())) {
            displayImageView(viewHolder, contact.getPic_square(), pictureOptions);

        }



        // Only the exact string "0" gives the unchecked image; any other status gives the checked
        // one. getStatue must return non-null here.
        if (contact.getStatue().equals("0")) {
            viewHolder.add.setImageResource(R.drawable.uncheckbox);
        } else {
            viewHolder.add.setImageResource(R.drawable.checkbox);

        }

        // The listener is rebuilt on every bind so that it captures this row's position and
        // contact rather than those of the recycled view's earlier row.
        addAble(position, viewHolder, contact);
        return view;
    }

    private void addAble(final int postion, ViewHolder viewHolder, final FBUserModel contact) {
        viewHolder.add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks made before setCallback is called are ignored.
                if (callback != null) {
                    callback.onClick(view, contact.getStatue(), postion,contact);
                }
            }
        });
    }

    private void displayImageView(ViewHolder holder, String pic, RequestOptions options) {
        TaImageLoader.load2(holder.photo.getContext(),pic, holder.photo,options);
    }

    /**
     * Unlike updateListView, this does not notify the adapter, so the new list appears only at the
     * next redraw.
     */
    public void setValue(ArrayList<FBUserModel> datas) {
        list = datas;

    }

    static final class ViewHolder {

        TextView name;
        ImageView add;
        ImageView photo;
    }

}
