/*
 * Binds Subscription entries into list rows that all use one view type. Each row shows the first
 * item's image, name and shop. It also shows either the estimated ship date or the estimated next
 * order date, depending on the last order's status.
 */
package com.syvemex.truspertips.deprecated;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.BasicAdvancedAdapter;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.model.marketplace.Subscription;
import com.syvemex.truspertips.utils.image.TaImageLoader;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Adapter over a list of Subscription objects, using BasicAdvancedAdapter's view-holder pattern.
 */
public class SubscriptionListAdapter extends BasicAdvancedAdapter<Subscription> {
    public SubscriptionListAdapter(Context context, List<Subscription> list) {
        super(context, list);
    }

    protected View createItemView(ViewGroup viewGroup, int type) {
        // Inflated without a parent view, so the row layout's root layout parameters are not
        // applied.
        return LayoutInflater.from(mContext).inflate(R.layout.item_subcription_list, null);
    }


    protected BasicViewHolder<Subscription> onCreateBasicViewHolder(final View view, int type) {
        return new BasicViewHolder<Subscription>(view) {

            private ImageView productImg;
            private TextView productTitle;
            private TextView status;
            private TextView date;
            private TextView shopName;


            @Override
            public void initView(final View view) {
                productImg = (ImageView) view.findViewById(R.id.product_img);
                productTitle = (TextView) view.findViewById(R.id.product_title);
                shopName = (TextView) view.findViewById(R.id.shop);
                status = (TextView) view.findViewById(R.id.status);
                date = (TextView) view.findViewById(R.id.date);
            }

            @Override
            public void setData(final Subscription bean) {
                // Only the first item is shown. A subscription that is null or has no items leaves
                // the row's views as they were.
                if (bean != null && bean.getItems() != null && bean.getItems().size() > 0) {
                    Subscription.SubscriptionItem item = bean.getItems().get(0);
                    TaImageLoader.load2(productImg.getContext(), item.getProductImg(), productImg, TaImageLoader.gettipTabOptions());
                    productTitle.setText(item.getProductName());
                    // An empty or null shop name hides the "Sold by" line.
                    if (!TextUtils.isEmpty(item.getShopName())) {
                        shopName.setText("Sold by " + item.getShopName());
                        shopName.setVisibility(View.VISIBLE);
                    } else {
                        shopName.setVisibility(View.GONE);
                    }
                    // "OPEN" shows the estimated next ship date; any other status, including null,
                    // shows the estimated next order date. The "MMMM dd" pattern gives the full
                    // month name and a two-digit day.
                    if ("OPEN".equals(bean.getLastOrderStatus())) {
                        status.setText("Order will be shipped by:");
                        date.setText(new SimpleDateFormat("MMMM dd").format(bean.getEstimateNextShipDate()));
                    } else {
                        status.setText("Next order place on:");
                        date.setText(new SimpleDateFormat("MMMM dd").format(bean.getEstimateNextOrderDate()));
                    }
                }
            }
        };
    }


    /**
     * All rows share a single view type.
     */
    @Override
    public int getAdvanceViewType(int position) {
        return 1;
    }
}
