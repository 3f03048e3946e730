/*
 * Binds a list of MessageData activity messages to item_activites rows for a ListView, reusing
 * recycled row views through ViewHolder. For each row getView picks the avatar, colors the title
 * by priority and bolds the sender's name in it, shows a body taken from JSON, the formatted time,
 * and either an attached tip or help-out panel or, for topic 250, a product or shop card parsed
 * from vendor data. Taps on the avatar and the card start other activities through the adapter's
 * context: reward rules, another user's profile, product details or shop profile.
 */
package com.syvemex.truspertips.deprecated;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.mp.ProductDetailsActivity;
import com.syvemex.truspertips.activity.mp.ShopProfileActivity;
import com.syvemex.truspertips.activity.profile.MarketPlaceOtherProfileActivity;
import com.syvemex.truspertips.activity.profile.rewardpoints.RewardRulesActivity;
import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.api.netbean.tip.MessageInfo;
import com.syvemex.truspertips.model.marketplace.Product;
import com.syvemex.truspertips.model.marketplace.Shop;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.image.TaImageLoader;

import java.text.SimpleDateFormat;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivitiseAdapter extends BaseAdapter{

    private Context context;
    /**
     * options styles tip thumbnails and product or shop images; headOptions styles the avatar.
     */
    private RequestOptions options = TaImageLoader.getMessageOption();
    private RequestOptions headOptions = TaImageLoader.getHeaderOptions();
    /**
     * Holds the caller's list itself, not a copy: getData returns it and addData appends to it, so
     * the caller sees those changes.
     */
    private List<MessageData> list;
    private SimpleDateFormat sdf = new SimpleDateFormat();

    public ActivitiseAdapter(Context context, List<MessageData> list) {
        this.context = context;
        this.list = list;
    }
    @Override
    public int getCount() {
        return list.size();
    }
    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    public List<MessageData> getData(){
        return list;
    }

    /**
     * The parameter hides the field; items go into this.list, and notifyDataSetChanged makes the
     * ListView ask for its views again.
     */
    public void addData(List<MessageData> list){
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so an item's id changes when items before it are added or
        // removed.
        return position;
    }
    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder holder ;
        // A new row is inflated only when no recycled view is offered; its child views are looked
        // up once and cached in a ViewHolder stored as the view's tag.
        if(view==null){
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_activites, null);
            holder.imgHead = (ImageView)view.findViewById(R.id.imgHead);
            holder.imgTipsHead  = (ImageView)view.findViewById(R.id.imgTipsHead);
            holder.txtTitle = (TextView)view.findViewById(R.id.txtTitle);
            holder.txtTipsTitle = (TextView)view.findViewById(R.id.txtTipsTitle);
            holder.txtTipsUser = (TextView)view.findViewById(R.id.txtTipsUser);
            holder.txtGoodNum = (TextView)view.findViewById(R.id.txtGoodNum);
            holder.txtCommentNum = (TextView)view.findViewById(R.id.txtCommentNum);
            holder.txtTime = (TextView)view.findViewById(R.id.txtTime);
            holder.txtHelpOut = (TextView)view.findViewById(R.id.txtHelpOut);
            holder.txtHelpOutUser = (TextView)view.findViewById(R.id.txtHelpOutUser);
            holder.layoutTips = (RelativeLayout)view.findViewById(R.id.layoutTips);
            holder.layoutHelpOut = (RelativeLayout)view.findViewById(R.id.layoutHelpOut);
            holder.layoutProductStore = (RelativeLayout) view.findViewById(R.id.productStoreLayout);
            holder.imgProduct = (ImageView) view.findViewById(R.id.productStoreImage);
            holder.productTitle = (TextView) view.findViewById(R.id.productTitle);
            holder.originalPrice = (TextView) view.findViewById(R.id.originalPrice);
            holder.discountPrice = (TextView) view.findViewById(R.id.discountPrice);
            holder.txtbody = (TextView)view.findViewById(R.id.txtbody);

            view.setTag(holder);
        }else{
            // A recycled view still shows the previous row, so each part set below has to be set
            // again, including hiding panels this row does not use.
            holder = (ViewHolder)view.getTag();
        }
        final MessageData messageData = list.get( position );
        // Topic 625 shows the icon URL from app config instead of the sender's avatar, falling
        // back to the bundled drawable when the URL is empty; other rows use the sender's main
        // media URL or the default head.
        if (messageData.getTopicID() == 625) {
            String url = AppConfigHelper.getIconUrlForLikeMessage();
            if (!TextUtils.isEmpty(url)) {
                TaImageLoader.load2(holder.imgHead.getContext(),
                        url,
                        holder.imgHead, headOptions);
            } else {
                holder.imgHead.setImageResource(R.drawable.thumb_up_icon);
            }
        } else if (messageData != null &&
                messageData.getUserData() != null &&
                messageData.getUserData().getMediaIdentifier() != null) {
            TaImageLoader.load2(holder.imgHead.getContext(),
                    messageData.getUserData().getMediaIdentifier().getMainURL(),
                    holder.imgHead, headOptions);
        } else {
            holder.imgHead.setImageResource(R.drawable.defaulthead);
        }

        // Title color by priority band: below 200 gray, 200 to 399 black, 400 and up the blue
        // color; for example priority 250 gives black.
        if (messageData.getPriority() < 200) {
            holder.txtTitle.setTextColor(context.getResources().getColor(R.color.txt_gray));
        } else if (messageData.getPriority() < 400) {
            holder.txtTitle.setTextColor(context.getResources().getColor(R.color.txt_black));
        } else {
            holder.txtTitle.setTextColor(context.getResources().getColor(R.color.blue_activity));
        }

        // Only the first occurrence of the sender's full name is bolded through an HTML b tag.
        // Title "Ann liked your tip" with name "Ann" gives index 0, before "" and after " liked
        // your tip", rendered as <b>Ann</b> liked your tip.
        if (messageData.getUserData() != null &&
                !TextUtils.isEmpty(messageData.getUserData().getFullName()) &&
                messageData.getTitle().contains(messageData.getUserData().getFullName())) {
            int index = messageData.getTitle().indexOf(messageData.getUserData().getFullName());
            // Clears fake bold left on a recycled TextView's paint so only the b span is bold.
            holder.txtTitle.getPaint().setFakeBoldText(false);
            if(index>-1){
                String before = messageData.getTitle().substring(0,index);
                String after = messageData.getTitle().substring(index+messageData.getUserData().getFullName().length());
                holder.txtTitle.setText(Html.fromHtml(before + "<b>" + messageData.getUserData().getFullName() + "</b>" + after));
            }else
                holder.txtTitle.setText(messageData.getTitle());

        } else {
            holder.txtTitle.setText(messageData.getTitle());
        }

        // The body is itself JSON and only its "body" field is shown: {"body":"Hi"} shows Hi,
        // while a null or missing field or text that does not parse hides the view.
        if(!TextUtils.isEmpty(messageData.getBody())){
            holder.txtbody.setVisibility(View.VISIBLE);
            try {
                JSONObject json = new JSONObject(messageData.getBody());
                if(!json.isNull("body"))
                    holder.txtbody.setText(json.getString("body"));
                else
                    holder.txtbody.setVisibility(View.GONE);

            }catch (JSONException e){
                holder.txtbody.setVisibility(View.GONE);
            }
        }else
            holder.txtbody.setVisibility(View.GONE);


        sdf.format(list.get(position).getCreatedTime());
        holder.txtTime.setText(TrusperUtils.dateConversion (list.get(position).getCreatedTime()));

        // Attached message type "t" shows the tip panel, "h" the help-out panel, and a null type
        // hides both; any other type leaves the panels as the recycled view had them.
        if(messageData.getAttachMessageData()!=null){
            if(messageData.getAttachMessageData().getMeassgesType()==null){
                holder.layoutHelpOut.setVisibility(View.GONE);
                holder.layoutTips.setVisibility(View.GONE);
            }
            else if(messageData.getAttachMessageData().getMeassgesType().equals("t")){
                holder.layoutHelpOut.setVisibility(View.GONE);
                holder.layoutTips.setVisibility(View.VISIBLE);
                // The thumbnail loads only when the media list has an entry, taking the first;
                // otherwise imgTipsHead keeps its previous image.
                if(messageData.getAttachMessageData().getMediaIdentifierList()!=null&&
                        messageData.getAttachMessageData().getMediaIdentifierList().size()>0) {
                    TaImageLoader.load2(holder.imgTipsHead.getContext(),
                            messageData.getAttachMessageData().getMediaIdentifierList().get(0).getThumbnailURL(),
                            holder.imgTipsHead, options);
                }
                holder.txtTipsTitle.setText(messageData.getAttachMessageData().getTitle());
                holder.txtTipsUser.setText(messageData.getAttachMessageData().getUserData().getFullName());
                holder.txtGoodNum.setText(TrusperUtils.numConvert(messageData.getAttachMessageData().getFavoredNumber()));
                holder.txtCommentNum.setText(TrusperUtils.numConvert(messageData.getAttachMessageData().getCommentsNumber()));
            }else if(messageData.getAttachMessageData()!=null&&
                    messageData.getAttachMessageData().getMeassgesType().equals("h")){
                holder.layoutHelpOut.setVisibility(View.VISIBLE);
                holder.layoutTips.setVisibility(View.GONE);
                holder.txtHelpOut.setText(messageData.getAttachMessageData().getBody());
                holder.txtHelpOutUser.setText(messageData.getAttachMessageData().getUserData().getFullName());
            }

        }else {
            holder.layoutHelpOut.setVisibility(View.GONE);
            holder.layoutTips.setVisibility(View.GONE);
        }

        // For topic 250 with extra info, extra.body replaces whatever body the JSON step above
        // showed, and the vendor data decides the product or shop card; all other rows hide the
        // card.
        if (messageData.getTopicID() == 250
                && messageData.getmInfo() != null && messageData.getmInfo().getExtra() != null) {
            final MessageInfo.ExtraVO extra = messageData.getmInfo().getExtra();

            // body
            if (!TextUtils.isEmpty(extra.body)) {
                holder.txtbody.setVisibility(View.VISIBLE);
                holder.txtbody.setText(extra.body);
            } else {
                holder.txtbody.setVisibility(View.GONE);
            }

            // extraData
            MessageData.VendorItemData extraData = messageData.getVendorItemData();
            if (extraData == null) {
                holder.layoutProductStore.setVisibility(View.GONE);

            } else {
                try {
                    // Action "vp" parses vid as a product and "vsd" as a shop. Any other action
                    // hides the card.
                    if ("vp".equals(extra.a)) {
                        // In both card branches visibility is set before parsing, so if
                        // extraData.vid is not valid JSON the exception is printed and the card
                        // stays visible with its previous contents.
                        holder.layoutProductStore.setVisibility(View.VISIBLE);
                        final Product product = new Product(new JSONObject(extraData.vid));
                        String urlImg = product.getImg();
                        if (!URLUtil.isValidUrl(urlImg)) {
                            urlImg = product.getImg();
                        }

                        TaImageLoader.load2(holder.imgProduct.getContext(), urlImg, holder.imgProduct, options);
                        holder.productTitle.setText(product.getName());

                        double lowPrice = product.getLowPrice();
                        double highPrice = product.getHighPrice();
                        product.getHighMsrp();
                        // A price range is shown only when the high price exceeds the low: low 5
                        // and high 12.5 give "$5.00 - $12.50", while equal prices give "$5.00".
                        // The original price is blanked in either case.
                        if (highPrice > lowPrice) {
                            holder.discountPrice.setText(
                                    String.format("$%.2f - $%.2f", lowPrice, highPrice)
                            );
                        } else {
                            holder.discountPrice.setText(String.format("$%.2f", lowPrice));
                        }
                        holder.originalPrice.setText("");

                        // A new listener is set on each bind, replacing the one from the row this
                        // view showed before, and it opens the product's details by id.
                        holder.layoutProductStore.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(context, ProductDetailsActivity.class);
                                intent.putExtra(Constants.INTENT_PRODUCT_ID, product.getId());
                                context.startActivity(intent);
                            }
                        });

                    } else if ("vsd".equals(extra.a)) {
                        holder.layoutProductStore.setVisibility(View.VISIBLE);
                        // A shop card has no prices, so both price fields are blanked.
                        final Shop shop = new Shop(new JSONObject(extraData.vid));
                        TaImageLoader.load2(holder.imgProduct.getContext(), shop.getImg(), holder.imgProduct, options);
                        holder.productTitle.setText(shop.getName());
                        holder.discountPrice.setText("");
                        holder.originalPrice.setText("");

                        holder.layoutProductStore.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(context, ShopProfileActivity.class);
                                intent.putExtra(Constants.INTENT_SHOP_ID, shop.getId());
                                context.startActivity(intent);
                            }
                        });
                    } else {
                        holder.layoutProductStore.setVisibility(View.GONE);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            holder.layoutProductStore.setVisibility(View.GONE);
        }

        // Tapping the avatar does nothing when the item has no user data, even for topic 625;
        // topic 625 opens the reward rules, and other topics open the sender's profile unless the
        // sender is the logged-in user.
        holder.imgHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("topicId>>>" + messageData.getTopicID());
                if (list.get(position).getUserData() == null) {
                    return;
                }
                if (messageData.getTopicID() == 625) {
                    Intent intent = new Intent(context, RewardRulesActivity.class);
                    context.startActivity(intent);
                } else {
                    // The sender's id is compared with the id from TrusperUtils.getUserInfo; equal
                    // ids end the tap without opening anything.
                    long userId= list.get(position).getUserData().getUserId();
                    long uId = TrusperUtils.getUserInfo(context).getId();
                    if(userId == uId) {
                        return;
                    }
                    Intent intent = new Intent(context, MarketPlaceOtherProfileActivity.class);
                    intent.putExtra(Constants.INTENT_USER_ID, userId);
                    context.startActivity(intent);
                }
            }
        });
        return view;
    }

    /**
     * Caches a row's child views so getView does not look them up again on each bind.
     */
    class ViewHolder{
        TextView txtTitle,txtTime,txtTipsTitle,txtTipsUser;
        TextView txtHelpOut,txtHelpOutUser;
        ImageView imgHead,imgTipsHead;
        TextView txtGoodNum,txtCommentNum,txtbody;
        RelativeLayout layoutTips,layoutHelpOut;
        RelativeLayout layoutProductStore;
        ImageView imgProduct;
        TextView productTitle;
        TextView discountPrice;
        TextView originalPrice;
    }
}
