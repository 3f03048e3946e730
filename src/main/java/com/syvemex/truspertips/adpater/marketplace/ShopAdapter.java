/*
 * Backs a store's grid in which each ShopProfileSuperModel carries a product or a tip. One
 * anonymous holder binds both: a product shows its picture, name and low price, and a tip shows
 * its first media's main URL, its title and its author. myStore and roundProductBg change how
 * product cells look and are read at bind time, so they must be set before data is bound.
 * createDefaultItemClickListener supplies a ready click handler that opens whichever the tapped
 * item holds.
 */
package com.syvemex.truspertips.adpater.marketplace;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.BasicAdvancedAdapter;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.adpater.tip.OnTipItemClickListener;
import com.syvemex.truspertips.api.netbean.base.MediaIdentifier;
import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.model.marketplace.Product;
import com.syvemex.truspertips.model.marketplace.ShopProfileSuperModel;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.image.TaImageLoader;
import com.syvemex.truspertips.widget.recycler.exRecycler.AdvancedAdapter;

import java.util.List;

/**
 * A store's grid of tips and products (ShopProfileSuperModel). In the owner's own store each
 * product offers an "add a tip" button, reported through the AddATipClickListener.
 */
public class ShopAdapter extends BasicAdvancedAdapter<ShopProfileSuperModel> {

    public interface AddATipClickListener {
        void onAddTip(Product product);
    }

    /**
     * When true, product cells show the add-a-tip button.
     */
    protected boolean myStore;
    /**
     * When true, product cells get the rounded white background with a gray stroke; otherwise they
     * get no background.
     */
    protected boolean roundProductBg;
    protected AddATipClickListener addATipClickListener;

    public ShopAdapter(List<ShopProfileSuperModel> objects) {
        super(objects);
    }

    public void setMyStore(boolean myStore) {
        this.myStore = myStore;
    }

    public void setRoundProductBg(boolean roundProductBg) {
        this.roundProductBg = roundProductBg;
    }

    public void setAddATipClickListener(AddATipClickListener listener) {
        this.addATipClickListener = listener;
    }

    /**
     * Opens the tapped product or tip.
     */
    public AdvancedAdapter.OnItemClickListener createDefaultItemClickListener() {
        // The listener looks the model up by position at click time, so it follows later changes
        // to the list. A position with no model does nothing.
        return new AdvancedAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                ShopProfileSuperModel model = getItemData(position);
                if (model == null) {
                    return;
                }
                // The product is checked first, so a model holding both a product and a tip opens
                // the product.
                if (model.product != null) {
                    IntentManager.Product.openProductDetailsOrSampleBox(view.getContext(), 0, model.product, null);
                } else if (model.messageData != null) {
                    new OnTipItemClickListener(view.getContext()).onItemClick(model.messageData, view, position, 0);
                }
            }
        };
    }

    @Override
    protected View createItemView(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_shop_item, parent, false);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }

    @Override
    protected BasicViewHolder<ShopProfileSuperModel> onCreateBasicViewHolder(View view) {
        return new BasicViewHolder<ShopProfileSuperModel>(view) {
            ImageView imageView;
            TextView nameView;
            TextView descView;
            TextView addTipView;

            @Override
            public void initView(View itemView) {
                imageView = findViewById(R.id.image);
                nameView = findViewById(R.id.name);
                descView = findViewById(R.id.desc);
                addTipView = findViewById(R.id.add_tip);
                addTipView.setOnClickListener(v -> {
                    // mData is read at tap time, so the tap refers to whatever model the reused
                    // holder is bound to now. Tips never reach the listener, because they carry no
                    // product.
                    if (addATipClickListener != null && mData != null && mData.product != null) {
                        addATipClickListener.onAddTip(mData.product);
                    }
                });
            }

            @Override
            public void setData(ShopProfileSuperModel model) {
                super.setData(model);
                if (model == null) {
                    return;
                }
                // image stays null for a model that has neither a product nor a tip. In that case
                // no load happens and the text fields keep their old values.
                String image = null;
                if (model.product != null) {
                    Product product = model.product;
                    image = product.getImg();
                    nameView.setText(product.getName());
                    // Only the low price is shown here, even when the product also has a higher
                    // price.
                    descView.setText("$" + TrusperUtils.formatPrice(product.getLowPrice()));
                    // The background is set in both branches because cells are reused between
                    // products and tips; a resource of 0 removes it.
                    itemView.setBackgroundResource(roundProductBg ? R.drawable.round_10_white_bg_gray_stroke_d8 : 0);
                    addTipView.setVisibility(myStore ? View.VISIBLE : View.GONE);
                } else if (model.messageData != null) {
                    MessageData tip = model.messageData;
                    MediaIdentifier media = tip.getFirstMedia();
                    image = media != null ? media.getMainURL() : null;
                    nameView.setText(tip.getTitle());
                    descView.setText(tip.getUserData() != null ? tip.getUserData().getFullName() : "");
                    itemView.setBackgroundResource(0);
                    addTipView.setVisibility(View.GONE);
                }
                // An empty or missing image URL skips loading, which leaves whatever image the
                // view already had.
                if (!TextUtils.isEmpty(image)) {
                    TaImageLoader.load2(mContext, image, imageView);
                }
            }
        };
    }
}
