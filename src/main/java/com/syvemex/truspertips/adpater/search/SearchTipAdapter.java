/*
 * Feeds a ListView of search results that mixes tip rows with native ad rows. Whether an item
 * carries a NativeAd decides its view type, which layout is inflated and which holder fields are
 * filled. getView recycles views per type, binds through showValue and reports a campaign
 * impression on every call. The list is supplied by setValue and held by reference.
 */
package com.syvemex.truspertips.adpater.search;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.api.netbean.base.MediaIdentifier;
import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.api.netbean.user.UserData;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.image.TaImageLoader;

import java.util.List;

public class SearchTipAdapter extends BaseAdapter {

    LayoutInflater mInflater;
    RequestOptions options;
    List<MessageData> mList;

    @Override
    public int getViewTypeCount() {
        // Two recycled view types: 0 for tips and 1 for native ads. The ListView hands back only a
        // convertView of the same type, so the tag cast in getView gets the matching holder.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Requires setValue to have supplied a list that covers position.
        if (mList.get(position).getNativeAd() != null) {
            return 1;
        }

        return 0;
    }

    public SearchTipAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        options = TaImageLoader.getSearchTipOption();
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (getItemViewType(position) == 0) {
            if (convertView == null) {
                ViewHolder holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.item_search_tips, null);
                holder.image = (ImageView) convertView.findViewById(R.id.item_search_tip_image);
                holder.title = (TextView) convertView.findViewById(R.id.item_search_tip_title);
                holder.owner = (TextView) convertView.findViewById(R.id.item_search_tip_owner);
                holder.hand = (TextView) convertView.findViewById(R.id.item_search_tips_hand);
                holder.msg = (TextView) convertView.findViewById(R.id.item_search_tips_msg);
                holder.eye = (TextView) convertView.findViewById(R.id.item_search_tips_eye);
                convertView.setTag(holder);
                viewHolder = holder;
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
        } else {
            // The ad holder keeps the root view because registerViewForInteraction needs it as the
            // clickable container.
            if (convertView == null) {
                ViewHolder holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.item_search_tips_fb_ad, null);
                holder.facebookImage = (MediaView) convertView.findViewById(R.id.item_facebook_image);
                holder.facebookTitle = (TextView) convertView.findViewById(R.id.item_facebook_title);
                holder.facebookButton = (TextView) convertView.findViewById(R.id.facebook_button);
                holder.holderView = convertView;
                convertView.setTag(holder);
                viewHolder = holder;
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
        }

        MessageData data = mList.get(position);
        showValue(data, viewHolder);

        // Runs on every bind, ad rows included, so scrolling a row back into view reports it
        // again.
        TrusperUtils.reportCampaignImpression(data, "Search");

        return convertView;
    }

    private void showValue(MessageData tip, ViewHolder holder) {
        if (tip.getNativeAd() == null) {
            holder.title.setText(tip.getTitle());
            // Each counter is hidden unless it is above zero. Its text goes through numConvert
            // only when shown.
            if (tip.getFavoredNumber() > 0) {
                holder.hand.setText("" + TrusperUtils.numConvert(tip.getFavoredNumber()));
                holder.hand.setVisibility(View.VISIBLE);
            } else {
                holder.hand.setVisibility(View.GONE);
            }

            if (tip.getSharedNumber() > 0) {
                holder.eye.setVisibility(View.VISIBLE);
                holder.eye.setText("" + TrusperUtils.numConvert(tip.getSharedNumber()));
            } else {
                holder.eye.setVisibility(View.GONE);
            }

            if (tip.getCommentsNumber() > 0) {
                holder.msg.setText("" + TrusperUtils.numConvert(tip.getCommentsNumber()));
                holder.msg.setVisibility(View.VISIBLE);
            } else {
                holder.msg.setVisibility(View.GONE);
            }

            UserData userData = tip.getUserData();
            // When userData is null, owner is not written, so a recycled row keeps the previous
            // owner text.
            if (userData != null) {
                holder.owner.setText("by " + userData.getFullName());
            }
            // Uses the first media entry with a non-empty thumbnail. For entries [none, "a.jpg",
            // "b.jpg"], src becomes "a.jpg". With no such entry, an empty string is passed to the
            // loader.
            String src = "";
            List<MediaIdentifier> mediaIdentifierList = tip.getMediaIdentifierList();
            if (mediaIdentifierList != null) {
                for (MediaIdentifier identifier : mediaIdentifierList) {
                    if (!TextUtils.isEmpty(identifier.getThumbnailURL())) {
                        src = identifier.getThumbnailURL();
                        break;
                    }
                }
            }
            TaImageLoader.load2(holder.image.getContext(), src, holder.image, options);
        } else {
            NativeAd nativeAd = tip.getNativeAd();
            nativeAd.getAdCoverImage();
            holder.facebookButton.setText(nativeAd.getAdCallToAction());
            holder.facebookTitle.setText(nativeAd.getAdvertiserName());
            // Ties the ad to this row's root view and media view, so the ad SDK handles taps and
            // media display there.
            nativeAd.registerViewForInteraction(holder.holderView, holder.facebookImage);
        }
    }

    /**
     * One holder class serves both view types. Only the fields of the type that inflated it are
     * assigned; the rest stay null.
     */
    class ViewHolder {
        ImageView image;
        TextView title;
        TextView owner;
        TextView hand;
        TextView msg;
        TextView eye;

        MediaView facebookImage;
        TextView facebookTitle;
        TextView facebookButton;
        View holderView;
    }

    /**
     * Replaces the reference without notifying, so the caller must call notifyDataSetChanged
     * afterwards.
     */
    public void setValue(List<MessageData> list) {
        mList = list;
    }
}
