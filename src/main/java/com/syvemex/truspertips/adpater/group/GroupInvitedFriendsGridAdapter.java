/*
 * Feeds a grid of invited group members that ends in an invite-button cell. setData and addData
 * insert users just before a trailing null entry, and getView inflates the button layout for the
 * last position and a recycled avatar-and-name cell for every other position. setShowItems(false)
 * turns every cell into an empty placeholder view while the count stays the same.
 */
package com.syvemex.truspertips.adpater.group;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.profile.MarketPlaceOtherProfileActivity;
import com.syvemex.truspertips.api.netbean.user.UserData;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.image.TaImageLoader;
import com.syvemex.truspertips.widget.RoundImageView;

import java.util.ArrayList;
import java.util.List;

public class GroupInvitedFriendsGridAdapter extends BaseAdapter {

    Context context;
    List<UserData> list;
    /**
     * When false, getView returns blank views, so the grid keeps its cell count but shows nothing.
     */
    boolean showItems=true;
    RequestOptions headerOptions= TaImageLoader.getHeaderOptions();

    public GroupInvitedFriendsGridAdapter(Context context) {
        this.context=context;
    }

    public GroupInvitedFriendsGridAdapter(Context context, List<UserData> list) {
        this.context=context;
        this.list=list;
    }

    public int getCount() {
        if (list==null) return 0;
        return list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public void setData(List<UserData> list) {
        if (this.list==null) {
            this.list=new ArrayList<>();
        }else{
            this.list.clear();
        }

        // The trailing null entry is the slot for the invite button
        this.list.add(null);
        // The sentinel goes in first and the users are inserted at size minus one, just before it:
        // for users A and B the list becomes [A, B, null]. The existing list instance is reused
        // rather than replaced.
        this.list.addAll(this.list.size()-1,list);
        this.notifyDataSetChanged();
    }

    public void addData(List<UserData> list) {
        if (list==null) return;

        if (this.list==null) {
            this.list=new ArrayList<>();
            // A new list gets the sentinel first so the insert below lands before it. Adding [B]
            // to [A, null] gives [A, B, null].
            this.list.add(null);
        }

        this.list.addAll(this.list.size()-1,list);
        this.notifyDataSetChanged();
    }

    public void setShowItems(boolean showItems){
        this.showItems=showItems;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view;

        if (!showItems){
            return new View(context);
        }

        // The last position is the invite button, inflated fresh on each call and returned without
        // a ViewHolder tag.
        if(position==list.size()-1){
            view = LayoutInflater.from(context).inflate(R.layout.item_group_invite_friends_button, null);

            return view;
        }

        ViewHolder holder;

        // Only views carrying a ViewHolder tag are reused; button and placeholder views have none,
        // so a user cell is always built from a fresh inflation or an earlier user cell.
        if (convertView != null&&convertView.getTag()!=null) {
            //view初始化
            view = convertView;
            holder = (ViewHolder) view.getTag();
        } else {
            //view初始化
            view = LayoutInflater.from(context).inflate(R.layout.item_profile_grid, null);
            holder = new ViewHolder();
            //提升查询速度
            holder.layout1 = view.findViewById(R.id.layout1);
            holder.head1 = (RoundImageView) view.findViewById(R.id.head_1);
            holder.firstName1 = (TextView) view.findViewById(R.id.first_name_1);
            holder.lastName1 = (TextView) view.findViewById(R.id.last_name_1);
            view.setTag(holder);
        }

        //图片数据加载
        if (position < list.size()) {
            // Positions other than the last hold users inserted by setData or addData, so the
            // entry read here is not the null sentinel.
            UserData tipData = list.get(position);

                holder.firstName1.setText(tipData.getFirstName());
                holder.lastName1.setText(tipData.getLastName());
                if (tipData.getMediaIdentifier() != null) {
                    TaImageLoader.load2(holder.head1.getContext(), tipData.getMediaIdentifier().getMainURL(), holder.head1,headerOptions);
                } else {
                    Glide.with(holder.head1.getContext()).clear(holder.head1);
                    holder.head1.setImageDrawable(null);
                }

        }

        return view;
    }

    /**
     * 优化ListView,{@link ViewHolder}存储
     */
    class ViewHolder {
        LinearLayout layout1;
        RoundImageView head1;
        TextView firstName1;
        TextView lastName1;
    }

    class MyClickListener implements View.OnClickListener {

        UserData user;
        public MyClickListener(UserData user){
            this.user=user;
        }

        @Override
        public void onClick(View v) {
            Intent i=new Intent(context, MarketPlaceOtherProfileActivity.class);
            i.putExtra(Constants.INTENT_USER_ID, user.getUserId());
            context.startActivity(i);
        }
    }

}
