/*
 * Shows one row per shop the user can review, with the ordered item names, a star rating, three
 * radio-button questions and an expandable comment box. Each ShopReview also carries row state:
 * editAble decides whether the row is expanded, reviewStr holds the draft comment, and
 * myReview.score follows the rating bar. On submit, the adapter builds an analytics map and a JSON
 * body, logs the map, and passes the JSON and the row position to OnSubmitListener. It calls the
 * modify method when the review already has an id and the create method otherwise. defaultExpand
 * opens one chosen row the first time it is bound.
 */
package com.syvemex.truspertips.adpater.marketplace;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.RequestOptions;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.model.marketplace.ShopReview;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.utils.image.TaImageLoader;
import com.syvemex.truspertips.widget.SimpleShapeView;
import com.syvemex.truspertips.widget.recycler.exRecycler.AdvancedAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopReviewsAdapter extends AdvancedAdapter<ShopReviewsAdapter.ItemView> {

    /**
     * Either the caller's own list or, if the caller passed null, a new empty list.
     */
    private List<ShopReview> list;
    private OnSubmitListener listener;
    /**
     * The position to open on its first bind; -1 means no row.
     */
    private int defaultExpand = -1;

    /**
     * Glide request options used for every shop image load.
     */
    private RequestOptions options;

    public ShopReviewsAdapter(List<ShopReview> list){
        if(list == null){
            this.list = new ArrayList<>();
        }else {
            this.list = list;
        }
        options = TaImageLoader.gettipTabOptions();
    }

    public void setOnSubmitListener(OnSubmitListener listener) {
        this.listener = listener;
    }

    public void setDefaultExpand(int defaultExpand) {
        this.defaultExpand = defaultExpand;
    }

    @Override
    protected long getAdvanceItemId(int position) {
        // Item ids come from each review's hashCode.
        return list.get(position).hashCode();
    }

    @Override
    protected int getAdvanceCount() {
        return list.size();
    }

    @Override
    protected void onBindAdvanceViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ShopReview review = list.get(position);

        final ItemView itemView = (ItemView) holder;

        // The watcher from the holder's previous bind is removed first. Otherwise the setText
        // calls below would write this row's text into the reviewStr of the review the holder
        // showed before.
        if(itemView.commentWatcher != null){
            itemView.comment.removeTextChangedListener(itemView.commentWatcher);
        }

        TaImageLoader.load2(itemView.image.getContext(), review.img, itemView.image, options);

        if(review.myReview != null && review.myReview.order != null && review.myReview.order.orderItems != null){
            StringBuilder sb = new StringBuilder();

            // Names are joined with newlines and the trailing newline is then removed. For
            // example, items A, B and C become "A\nB\nC...3 items", and the suffix is added only
            // when there are more than 2 items.
            for(ShopReview.OrderItem item : review.myReview.order.orderItems){
                sb.append(item.name);
                sb.append("\n");
            }

            int lastNewLine = sb.lastIndexOf("\n");
            if(lastNewLine >= 0){
                sb.replace(lastNewLine,sb.length(),"");
            }

            if(review.myReview.order.orderItems.size()>2){
                sb.append("..." + review.myReview.order.orderItems.size() + " items");
            }

            itemView.productListText.setText(sb.toString());
        }

        itemView.shopName.setText(review.name);

        // A non-empty review id marks an existing review. Its saved answers are loaded back into
        // the radio groups, which are cleared first.
        itemView.group1.clearCheck();
        itemView.group2.clearCheck();
        itemView.group3.clearCheck();
        if(review.myReview != null && !TextUtils.isEmpty(review.myReview.id)){
            // A new review hides the edit toggle, so its row opens only through a rating change or
            // defaultExpand.
            itemView.editReviewText.setText("Edit Review");
            itemView.editReview.setVisibility(View.VISIBLE);
            itemView.comment.setText(review.myReview.content);

            // Each has* flag says whether an answer was saved. Without it, the group stays cleared
            // from above.
            if(review.myReview.hasDeliveredOnTime){
                if(review.myReview.deliveredOnTime){
                    itemView.group1button1.setChecked(true);
                }else {
                    itemView.group1button2.setChecked(true);
                }
            }


            if(review.myReview.hasItemAsDescribed) {
                if (review.myReview.itemAsDescribed) {
                    itemView.group2button1.setChecked(true);
                } else {
                    itemView.group2button2.setChecked(true);
                }
            }

            if(review.myReview.hasPromptService){
                // Stored values 1, 0 and 2 check the first, second and third button, as submit
                // sends them. Any other value leaves the group unchecked.
                switch (review.myReview.promptService){
                    case 1:
                        itemView.group3button1.setChecked(true);
                        break;
                    case 0:
                        itemView.group3button2.setChecked(true);
                        break;
                    case 2:
                        itemView.group3button3.setChecked(true);
                        break;
                }
            }


        }else{
            itemView.editReviewText.setText("Write a Review");
            itemView.editReview.setVisibility(View.GONE);
        }

        // The old listener is removed before setRating, so the restored score does not fire it and
        // falsely expand the row and enable submit.
        itemView.ratingBar.setOnRatingBarChangeListener(null);
        // A review without myReview starts at 0 stars.
        itemView.ratingBar.setRating(review.myReview != null ? review.myReview.score : 0);

        itemView.ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Stores the whole-star part, so 3.5 is saved as 3. Any rating change also expands
                // the row and enables submit.
                review.myReview.score = (int)rating;
                itemView.contentLayout.setVisibility(View.VISIBLE);
                itemView.submit.setEnabled(true);
            }
        });

        // An expanded row rotates the triangle by 180 degrees and restores the draft from
        // reviewStr. A collapsed row clears the comment box.
        if(review.editAble){
            itemView.triangleView.setRotateDegrees(180F);
            itemView.contentLayout.setVisibility(View.VISIBLE);
            itemView.comment.setText(review.reviewStr);

        }else{
            itemView.triangleView.setRotateDegrees(0f);
            itemView.contentLayout.setVisibility(View.GONE);
            itemView.comment.setText("");
        }

        itemView.editReview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the expanded state and rebinds every row so the change shows.
                review.editAble = !review.editAble;
                notifyDataSetChanged();
            }
        });

        // A new watcher per bind keeps reviewStr in step with the comment box. It is stored in the
        // holder so the next bind can remove it.
        itemView.commentWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                review.reviewStr = s.toString();

            }
        };
        // The watcher is added only after the comment text has been set above, so those
        // programmatic changes do not reach reviewStr.
        itemView.comment.addTextChangedListener(itemView.commentWatcher);

        itemView.submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A zero rating submits nothing; the button is also disabled at the end of binding
                // in that case.
                if(itemView.ratingBar.getRating() == 0)
                    return;

                if(listener != null){
                    // The map goes only to analytics, and the JSON goes to the listener. The
                    // rating differs between them: a 4-star rating is "4.0" in the map and the
                    // integer 4 in the JSON.
                    Map<String,String> paramsMap = new HashMap<>();
                    paramsMap.put("Store ID", review.id);
                    paramsMap.put("Rating", "" + itemView.ratingBar.getRating());
                    paramsMap.put("Content", itemView.comment.getText().toString());
                    if(review.myReview.order != null){
                        paramsMap.put("Order #", review.myReview.order.orderNo);
                    }

                    JSONObject ob = new JSONObject();

                    try {
                        ob.put("shopId", review.id);

                        // When the review has no order item id of its own, the id of the first
                        // item in the order, if any, is sent.
                        if(TextUtils.isEmpty(review.myReview.orderItemId)){
                            if(review.myReview.order != null && review.myReview.order.orderItems != null
                                    && !review.myReview.order.orderItems.isEmpty()){
                                ob.put("orderItemId", review.myReview.order.orderItems.get(0).orderItemId);
                            }
                        }else {
                            ob.put("orderItemId", review.myReview.orderItemId);
                        }

                        ob.put("orderId", review.myReview.orderId);
                        ob.put("score", (int)itemView.ratingBar.getRating());

                        // Each question is sent only if one of its buttons is checked, and the
                        // values are strings "1", "0" or "2", matching the values bind maps back
                        // to buttons.
                        if(itemView.group1button1.isChecked()){
                            paramsMap.put("Delivered OnTime", "1");
                            ob.put("deliveredOnTime", "1");
                        }else if(itemView.group1button2.isChecked()){
                            paramsMap.put("Delivered OnTime", "0");
                            ob.put("deliveredOnTime", "0");
                        }

                        if(itemView.group2button1.isChecked()){
                            paramsMap.put("Item As Described", "1");
                            ob.put("itemAsDescribed", "1");
                        }else if(itemView.group2button2.isChecked()){
                            paramsMap.put("Item As Described", "0");
                            ob.put("itemAsDescribed", "0");
                        }

                        if(itemView.group3button1.isChecked()){
                            paramsMap.put("Prompt Service", "1");
                            ob.put("promptService", "1");
                        }else if(itemView.group3button2.isChecked()){
                            paramsMap.put("Prompt Service", "0");
                            ob.put("promptService", "0");
                        }else if(itemView.group3button3.isChecked()){
                            paramsMap.put("Prompt Service", "2");
                            ob.put("promptService", "2");
                        }

                        // Content is added only when it is non-blank after trimming, but it is
                        // sent untrimmed.
                        if(!TextUtils.isEmpty(itemView.comment.getText().toString().trim())){
                            ob.put("content", itemView.comment.getText().toString());
                        }

                        // Logging comes before the listener call, so a JSONException thrown
                        // earlier skips both.
                        GlobalAnalytics.getInstance().log("REVIEW_STORE", paramsMap);

                        // The same id test as in bind picks modify or create.
                        if(review.myReview != null && !TextUtils.isEmpty(review.myReview.id)){
                            listener.onModifyReview(ob.toString(),position);
                        }else {
                            listener.onCreateReview(ob.toString(),position);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        });

        // Resetting to -1 makes the forced expansion happen once, so later rebinds, such as after
        // notifyDataSetChanged, do not reopen the row.
        if(position == defaultExpand){
            defaultExpand = -1;
            itemView.contentLayout.setVisibility(View.VISIBLE);
        }

        if(itemView.ratingBar.getRating() == 0){
            itemView.submit.setEnabled(false);
        }

    }

    @Override
    protected ItemView onCreateAdvanceViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_store_reviews, parent, false);
        return new ItemView(view);
    }

    @Override
    public int getAdvanceViewType(int i) {
        // A single view type is used for all rows.
        return 0;
    }

    /**
     * Holds the row's views plus the comment watcher attached during the last bind.
     */
    class ItemView extends RecyclerView.ViewHolder{
        ImageView image;
        TextView productListText;
        TextView shopName;
        RatingBar ratingBar;
        View editReview;
        SimpleShapeView triangleView;
        TextView editReviewText;
        EditText comment;
        View submit;
        View contentLayout;
        TextWatcher commentWatcher;

        RadioGroup group1;
        RadioGroup group2;
        RadioGroup group3;

        RadioButton group1button1;
        RadioButton group1button2;

        RadioButton group2button1;
        RadioButton group2button2;

        RadioButton group3button1;
        RadioButton group3button2;
        RadioButton group3button3;

        public ItemView(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            productListText = itemView.findViewById(R.id.product_list_text);
            shopName = itemView.findViewById(R.id.shop_name);
            ratingBar = itemView.findViewById(R.id.rating_star);
            editReview = itemView.findViewById(R.id.edit_review);
            triangleView = itemView.findViewById(R.id.triangleView);
            editReviewText = itemView.findViewById(R.id.edit_button_text);
            comment = itemView.findViewById(R.id.comment);
            submit = itemView.findViewById(R.id.submit);
            contentLayout = itemView.findViewById(R.id.content_layout);

            group1 = itemView.findViewById(R.id.group1);
            group2 = itemView.findViewById(R.id.group2);
            group3 = itemView.findViewById(R.id.group3);

            group1button1 = itemView.findViewById(R.id.group1_button1);
            group1button2 = itemView.findViewById(R.id.group1_button2);

            group2button1 = itemView.findViewById(R.id.group2_button1);
            group2button2 = itemView.findViewById(R.id.group2_button2);

            group3button1 = itemView.findViewById(R.id.group3_button1);
            group3button2 = itemView.findViewById(R.id.group3_button2);
            group3button3 = itemView.findViewById(R.id.group3_button3);
        }
    }

    /**
     * Receives the JSON body as a string and the adapter position of the row that was submitted.
     */
    public interface OnSubmitListener {
        public void onCreateReview(String str, int pos);
        public void onModifyReview(String str, int pos);
    }
}
