/*
 * Shows reward-point messages in a list, each row with an HTML message, a formatted date, an
 * optional signed point amount and the related user's thumbnail. getView reuses rows through a
 * ViewHolder kept in the view tag and rewrites every field on each bind, so a reused row keeps
 * nothing from its last item.
 */
package com.syvemex.truspertips.adpater.addfriend.mlm;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.api.netbean.user.UserData;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.image.TaImageLoader;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RewardPointMessageAdapter extends BaseAdapter {

    /**
     * Holds one row's content; a new instance has an empty message and rewardPoints of -1, so it
     * shows "-" and "1" unless the caller sets the points.
     */
    public static class RewardPointMessageData {
        public String message;
        public int rewardPoints;
        public UserData userData;
        public Date date;
        public long sortKey;

        public RewardPointMessageData(){
            message = "";
            rewardPoints = -1;
        }
    }

    private List<RewardPointMessageData> list;
    private Context context;
    private RequestOptions headerOptions;

    public RewardPointMessageAdapter(Context context, List<RewardPointMessageData> rewardPointMessageDatas) {
        headerOptions = TaImageLoader.getHeaderOptions();
        this.context = context;
        // A null list is replaced by an empty one, so getCount never sees null from the
        // constructor.
        if(rewardPointMessageDatas == null) {
            this.list = new ArrayList<>();
        }else {
            this.list = rewardPointMessageDatas;
        }
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row has the same id, 0.
        return 0;
    }


    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_reward_point_message, null);
            holder.photo = view.findViewById(R.id.photo);
            holder.message = view.findViewById(R.id.message);
            holder.date = view.findViewById(R.id.date);
            holder.rewardPointsLayout = view.findViewById(R.id.reward_points_layout);
            holder.rewardPoints = view.findViewById(R.id.reward_points);
            holder.rewardPointsSign = view.findViewById(R.id.reward_points_sign);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // The message is parsed as HTML, so its markup is rendered rather than shown as text.
        holder.message.setText(Html.fromHtml(list.get(position).message));
        holder.date.setText(TrusperUtils.countDateWithoutAgo(list.get(position).date));
        // Zero points hides the whole points layout. Any other value is shown as its absolute
        // value with a separate sign: -25 shows "-" and "25", and 40 shows "+" and "40".
        if(list.get(position).rewardPoints != 0){
            holder.rewardPointsLayout.setVisibility(View.VISIBLE);
            holder.rewardPoints.setText("" + Math.abs(list.get(position).rewardPoints));
            if(list.get(position).rewardPoints < 0){
                holder.rewardPointsSign.setText("-");
            }
            else{
                holder.rewardPointsSign.setText("+");
            }
        }
        else
        {
            holder.rewardPointsLayout.setVisibility(View.GONE);
        }

        // With no user or media, any pending load is cleared and the photo view is emptied.
        if(list.get(position).userData != null && list.get(position).userData.getMediaIdentifier() != null)
        {
            // The thumbnail URL is passed as is, with header options built once in the
            // constructor.
            TaImageLoader.load2(context, list.get(position).userData.getMediaIdentifier().getThumbnailURL(),
                    holder.photo, headerOptions);
        }
        else
        {
            Glide.with(context).clear(holder.photo);
            holder.photo.setImageDrawable(null);
        }

        return view;
    }


    static final class ViewHolder {
        TextView message;
        TextView date;
        TextView rewardPoints;
        TextView rewardPointsSign;
        ImageView photo;
        LinearLayout rewardPointsLayout;
    }

}
