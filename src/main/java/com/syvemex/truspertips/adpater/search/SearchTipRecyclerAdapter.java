/*
 * Binds search results for a RecyclerView built on BasicAdvancedAdapter. Items carrying a NativeAd
 * get type 1 and the ad layout; all others get type 0 and the tip layout. TipItemViewHolder looks
 * up the views of both layouts and, in setData, fills either the tip fields or the ad fields. The
 * isFromShop flag, set before binding, makes tip rows show zero counts and drop the "by " prefix.
 * showShoppableFlag is stored and exposed through its accessors.
 */
package com.syvemex.truspertips.adpater.search;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.BasicAdvancedAdapter;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.api.netbean.base.MediaIdentifier;
import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.api.netbean.user.UserData;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.image.TaImageLoader;

import java.util.List;

public class SearchTipRecyclerAdapter extends BasicAdvancedAdapter<MessageData> {

    private boolean isFromShop;
    private boolean showShoppableFlag;

    public SearchTipRecyclerAdapter(Context context, List<MessageData> mList){
        super(context, mList);
    }

    @Override
    protected BasicViewHolder<MessageData> onCreateBasicViewHolder(View root) {
        return new TipItemViewHolder(root);
    }

    @Override
    protected View createItemView(ViewGroup parent, int viewType) {
        // Type 0 inflates the tip row layout; any other value gets the ad layout. Passing parent
        // with attachToRoot false lets the row take its layout params from the RecyclerView.
        if (viewType == 0) {
            return LayoutInflater.from(mContext).inflate(R.layout.item_search_tips, parent, false);
        }
        return LayoutInflater.from(mContext).inflate(R.layout.item_search_tips_fb_ad, parent, false);
    }

    public boolean isFromShop() {
        return isFromShop;
    }

    public void setFromShop(boolean fromShop) {
        isFromShop = fromShop;
    }

    public boolean isShowShoppableFlag() {
        return showShoppableFlag;
    }

    public void setShowShoppableFlag(boolean showShoppableFlag) {
        this.showShoppableFlag = showShoppableFlag;
    }

    @Override
    public int getAdvanceViewType(int position) {
        // A null item counts as a tip, type 0, rather than an ad.
        if (getItemData(position) != null && getItemData(position).getNativeAd() != null) {
            return 1;
        }
        return 0;
    }

    public class TipItemViewHolder extends BasicViewHolder<MessageData> {

        ImageView image;
        TextView title;
        TextView owner;
        TextView hand;
        TextView msg;
        TextView eye;
        View imageFlagView;

        MediaView facebookImage;
        TextView facebookTitle;
        TextView facebookButton;
        View holderView;

        public TipItemViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initView(View itemView) {
            // The holder searches for both the tip views and the ad views. Any whose ID is missing
            // from the inflated layout come back null, so setData touches only the set that
            // matches the item.
            image = (ImageView) itemView.findViewById(R.id.item_search_tip_image);
            imageFlagView = itemView.findViewById(R.id.image_flag);
            title = (TextView) itemView.findViewById(R.id.item_search_tip_title);
            owner = (TextView) itemView.findViewById(R.id.item_search_tip_owner);
            hand = (TextView) itemView.findViewById(R.id.item_search_tips_hand);
            msg = (TextView) itemView.findViewById(R.id.item_search_tips_msg);
            eye = (TextView) itemView.findViewById(R.id.item_search_tips_eye);
            facebookImage = (MediaView) itemView.findViewById(R.id.item_facebook_image);
            facebookTitle = (TextView) itemView.findViewById(R.id.item_facebook_title);
            facebookButton = (TextView) itemView.findViewById(R.id.facebook_button);
            this.holderView = itemView;
        }

        @Override
        public void setData(MessageData item) {
            // A null item leaves the holder's views exactly as they were last bound.
            if (item != null) {
                MessageData tip = item;
                if (tip.getNativeAd() == null) {

                    title.setText(tip.getTitle());
                    // Counts above zero are always shown. When the count is zero or below, the
                    // view is hidden unless isFromShop is set; for example, a favored count of 0
                    // then shows numConvert(0).
                    if (tip.getFavoredNumber() > 0) {
                        hand.setText("" + TrusperUtils.numConvert(tip.getFavoredNumber()));
                        hand.setVisibility(View.VISIBLE);
                    } else {
                        hand.setVisibility(View.GONE);
                        if (isFromShop) {
                            hand.setText("" + TrusperUtils.numConvert(tip.getFavoredNumber()));
                            hand.setVisibility(View.VISIBLE);
                        }
                    }

                    if (tip.getSharedNumber() > 0) {
                        eye.setVisibility(View.VISIBLE);
                        eye.setText("" + TrusperUtils.numConvert(tip.getSharedNumber()));
                    } else {
                        eye.setVisibility(View.GONE);
                        if (isFromShop) {
                            eye.setVisibility(View.VISIBLE);
                            eye.setText("" + TrusperUtils.numConvert(tip.getSharedNumber()));
                        }
                    }

                    if (tip.getCommentsNumber() > 0) {
                        msg.setText("" + TrusperUtils.numConvert(tip.getCommentsNumber()));
                        msg.setVisibility(View.VISIBLE);
                    } else {
                        msg.setVisibility(View.GONE);
                        if (isFromShop) {
                            msg.setText("" + TrusperUtils.numConvert(tip.getCommentsNumber()));
                            msg.setVisibility(View.VISIBLE);
                        }
                    }

                    UserData userData = tip.getUserData();
                    if (userData != null) {
                        // Shop listings show the bare full name; search rows prefix it with "by ".
                        // A null userData leaves owner unchanged.
                        if (isFromShop) {
                            owner.setText(userData.getFullName());
                        } else {
                            owner.setText("by " + userData.getFullName());
                        }

                    }
                    // Takes the first non-empty thumbnail among the media entries, or an empty
                    // string when none has one.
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
                    TaImageLoader.load2(image.getContext(), src, image, TaImageLoader.getSearchTipOption());

                    // Here an impression is reported only for tip rows, once per bind, so
                    // rebinding a row reports it again.
                    TrusperUtils.reportCampaignImpression(tip, "Search");
                    // The image flag is hidden on every tip row, whatever the shop settings.
                    imageFlagView.setVisibility(View.GONE);
                } else {
                    NativeAd nativeAd = tip.getNativeAd();
                    nativeAd.getAdCoverImage();
                    facebookButton.setText(nativeAd.getAdCallToAction());
                    facebookTitle.setText(nativeAd.getAdvertiserName());
                    // Registers the whole item view as the ad's interaction area, with the media
                    // view as its image.
                    nativeAd.registerViewForInteraction(holderView, facebookImage);
                }
            }
        }
    }
}
