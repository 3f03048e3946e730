/*
 * Renders one prescription row with a title and image, a status line, a payment-failure notice, a
 * creation date and a debug id string. The delegate stores the vertical flag and passes it to each
 * holder it creates, which uses it to pick between two layouts. timeView and debugView are
 * null-checked before use, so a layout may omit them.
 */
package com.syvemex.truspertips.adpater.delegate.vhd;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.adpater.delegate.SimpleVHDelegate;
import com.syvemex.truspertips.debug.DebugTextView;
import com.syvemex.truspertips.model.marketplace.Prescription;
import com.syvemex.truspertips.utils.image.TaImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TreatmentVHD extends SimpleVHDelegate {

    /**
     * Fixed at construction and applied to every holder this delegate creates.
     */
    private boolean vertical;

    public TreatmentVHD(boolean vertical) {
        this.vertical = vertical;
    }

    @Override
    public BasicViewHolder createItemViewHolder(ViewGroup parent) {
        return new TreatmentViewHolder(parent.getContext(), vertical);
    }

    public static class TreatmentViewHolder extends BasicViewHolder<Prescription> {

        public ImageView imageView;
        public TextView titleView;
        public TextView statusView;
        public TextView refillView;
        public TextView paymentFailView;
        public TextView timeView;
        public DebugTextView debugView;

        public TreatmentViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Without a flag the non-vertical layout is used.
         */
        public TreatmentViewHolder(Context context) {
            this(context, false);
        }

        public TreatmentViewHolder(Context context, boolean vertical) {
            super(context, vertical? R.layout.layout_treatment_list_item_2:R.layout.layout_treatment_list_item);
        }

        @Override
        public void initView(View view) {
            // Only when the inflated root has no params does it get full width and wrapped height,
            // so existing params are kept.
            if(view.getLayoutParams() == null) {
                view.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }
            imageView = (ImageView) findViewById(R.id.image);
            titleView = (TextView) findViewById(R.id.title);
            statusView = (TextView) findViewById(R.id.status);
            refillView = (TextView) findViewById(R.id.refill);
            paymentFailView = (TextView) findViewById(R.id.payment_fail);
            timeView = (TextView) findViewById(R.id.time);
            debugView = (DebugTextView) findViewById(R.id.debug);
        }

        @Override
        public void setData(Prescription data) {
            super.setData(data);
            if(data != null) {
                // A product, when present, wins; then the face, spot and neck checks run in that
                // order. The final branch clears title and image so nothing from an earlier bind
                // remains.
                if(data.getProduct() != null) {
                    titleView.setText(data.getProductName());
                    TaImageLoader.load2(mContext, data.getProductImgUrl(), imageView);
                } else if(data.isFaceRx()) {
                    titleView.setText(R.string.enurse_skin);
                    imageView.setImageResource(R.drawable.skin_regen_set_image2);
                } else if(data.isSpotRx()) {
                    titleView.setText(R.string.enurse_spot);
                    imageView.setImageResource(R.drawable.spot_cream_product);
                } else if(data.isNeckRx()) {
                    titleView.setText(R.string.enurse_neck);
                    imageView.setImageResource(R.drawable.neck_cream_product);
                } else {
                    titleView.setText("");
                    imageView.setImageDrawable(null);
                }
                statusView.setText(String.format("Prescription status: %s", data.getStatus()));

                // Refill text is always hidden here, whatever the prescription holds.
                refillView.setVisibility(View.GONE);

                // The notice appears only when payment failed and the status is active or
                // inactive; any other status hides it.
                if (data.isDidPaymentFail() && (data.isActive() || data.isInactive())) {
                    paymentFailView.setVisibility(View.VISIBLE);
                } else {
                    paymentFailView.setVisibility(View.GONE);
                }

                if (timeView != null) {
                    // The value is read as epoch milliseconds via Date(long); zero or negative
                    // hides the line. The pattern gives the full month name, a two-digit day and a
                    // four-digit year in the default locale.
                    if (data.getCreatedAt() > 0) {
                        timeView.setText("Created on: " +
                                new SimpleDateFormat("MMMM dd, yyyy").format(new Date(data.getCreatedAt())));
                        timeView.setVisibility(View.VISIBLE);
                    } else {
                        timeView.setVisibility(View.GONE);
                    }
                }
                if (debugView != null) {
                    // Produces "ref -> id(externalId)", or just "id(externalId)" when there is no
                    // reference id.
                    String prefix = data.getRefPrescriptionId();
                    debugView.setText(String.format("%s%s(%s)",
                            TextUtils.isEmpty(prefix)? "" : prefix+" -> ",
                            data.getId(),
                            data.getExternalId()));
                }
            }
        }
    }
}
