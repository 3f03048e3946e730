/*
 * Provides two holders that show a prescription's purchase choices, one-time and recurring, each
 * with a price and a selection mark. Both bind the same way: setData hides both option blocks,
 * then shows each block whose type matches a PrescriptionInfo entry and stores that entry in the
 * block's tag, so callers can read the chosen option back from the tag. Callers set the selection
 * through setSelectedByType or the two per-block setters. The second holder uses a different
 * layout, marks selection with rounded stroked backgrounds, and can also overwrite the total
 * prices directly.
 */
package com.syvemex.truspertips.adpater.delegate.vhd;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.adpater.delegate.SimpleVHDelegate;
import com.syvemex.truspertips.model.marketplace.PrescriptionInfo;
import com.syvemex.truspertips.utils.AppConfigHelper;

import java.util.List;

public class PrescriptionBuyingOptionsVHD extends SimpleVHDelegate {
    /**
     * First style, which marks selection with flat background colours.
     */
    public static class PrescriptionBuyingOptionsViewHolder extends BasicViewHolder<List<PrescriptionInfo>> {
        public View oneTimeLayout;
        public View recurrenceLayout;
        public TextView oneTimePriceView;
        public TextView recurrencePriceView;
        public TextView recurrenceMonthlyPriceView;
        public ImageView oneTimeSelectView;
        public ImageView recurrenceSelectView;
        public TextView saveDiscountView;

        /**
         * Takes a context and this holder's layout id, for use without a pre-built view; the View
         * constructor wraps an existing one.
         */
        public PrescriptionBuyingOptionsViewHolder(Context context) {
            super(context, R.layout.layout_prescription_buying_options);
        }

        public PrescriptionBuyingOptionsViewHolder(View view) {
            super(view);
        }

        @Override
        public void initView(View view) {
            oneTimeLayout = findViewById(R.id.one_time_layout);
            recurrenceLayout = findViewById(R.id.recurrence_layout);
            oneTimePriceView = (TextView) findViewById(R.id.one_time_price);
            recurrencePriceView = (TextView) findViewById(R.id.recurrence_price);
            recurrenceMonthlyPriceView = (TextView) findViewById(R.id.recurrence_monthly_price);
            oneTimeSelectView = (ImageView) findViewById(R.id.one_time_select);
            recurrenceSelectView = (ImageView) findViewById(R.id.recurrence_select);
            saveDiscountView = (TextView) findViewById(R.id.save_discount);
        }

        @Override
        public void setData(List<PrescriptionInfo> prescriptionOptions) {
            super.setData(prescriptionOptions);
            // The discount figure comes from app config; a value of 15, for example, shows "Save
            // 15%".
            saveDiscountView.setText(String.format("Save %1$d%%", AppConfigHelper.getPrescriptionSaveNumber()));
            mData = prescriptionOptions;

            // Both blocks start hidden, so an option missing from the list, or a null list, keeps
            // its block hidden.
            oneTimeLayout.setVisibility(View.GONE);
            recurrenceLayout.setVisibility(View.GONE);

            if (prescriptionOptions != null)
                for (PrescriptionInfo prescriptionOption : prescriptionOptions) {
                    prescriptionOption.getPrescriptionType();
                    // Entries of neither type are skipped. A later entry of the same type replaces
                    // the earlier one in the tag and the prices. The int cast drops the cents, so
                    // 29.99 shows as $29.
                    if (prescriptionOption.isOneTimeType()) {
                        oneTimeLayout.setTag(prescriptionOption);
                        oneTimePriceView.setText(String.format("$%d", (int) prescriptionOption.getTotalFee()));
                        oneTimeLayout.setVisibility(View.VISIBLE);
                    } else if (prescriptionOption.isRecurrenceType()) {
                        recurrenceLayout.setTag(prescriptionOption);
                        recurrencePriceView.setText(String.format("$%d", (int) prescriptionOption.getTotalFee()));
                        // The monthly price is truncated the same way; 9.5 shows as $9/mo.
                        recurrenceMonthlyPriceView.setText(String.format("$%d/mo", (int) prescriptionOption.getMonthlyTotalFee()));
                        recurrenceLayout.setVisibility(View.VISIBLE);
                    }
                }
        }

        /**
         * Selected shows a white background with the pink check; unselected shows the page
         * background colour with an empty box.
         */
        public void setOneTimeLayoutSelected(boolean selected) {
            if (selected) {
                oneTimeLayout.setBackgroundColor(mContext.getResources().getColor(R.color.white));
                oneTimeSelectView.setImageResource(R.drawable.checked_dark_pink);
            } else {
                oneTimeLayout.setBackgroundColor(mContext.getResources().getColor(R.color.page_background_color));
                oneTimeSelectView.setImageResource(R.drawable.uncheckbox);
            }
        }

        public void setRecurrenceLayoutSelected(boolean selected) {
            if (selected) {
                recurrenceLayout.setBackgroundColor(mContext.getResources().getColor(R.color.white));
                recurrenceSelectView.setImageResource(R.drawable.checked_dark_pink);
            } else {
                recurrenceLayout.setBackgroundColor(mContext.getResources().getColor(R.color.page_background_color));
                recurrenceSelectView.setImageResource(R.drawable.uncheckbox);
            }
        }

        /**
         * Matching ignores case. Any other non-empty type unselects both blocks, and an empty or
         * null type leaves the current marks unchanged.
         */
        public void setSelectedByType(String type) {
            if (!TextUtils.isEmpty(type)) {
                setOneTimeLayoutSelected("ONE_TIME".equalsIgnoreCase(type));
                setRecurrenceLayoutSelected("RECURRENCE".equalsIgnoreCase(type));
            }
        }
    }

    /**
     * Second style on layout_prescription_buying_options_2; binding works as in the first holder,
     * but selection is shown with drawable backgrounds.
     */
    public static class PrescriptionBuyingOptions2ViewHolder extends BasicViewHolder<List<PrescriptionInfo>> {
        public View oneTimeLayout;
        public View recurrenceLayout;
        public TextView oneTimePriceView;
        public TextView recurrencePriceView;
        public TextView recurrenceMonthlyPriceView;
        public ImageView oneTimeSelectView;
        public ImageView recurrenceSelectView;
        public TextView saveDiscountView;

        public PrescriptionBuyingOptions2ViewHolder(Context context) {
            super(context, R.layout.layout_prescription_buying_options_2);
        }

        public PrescriptionBuyingOptions2ViewHolder(View view) {
            super(view);
        }

        @Override
        public void initView(View view) {
            oneTimeLayout = findViewById(R.id.one_time_layout);
            recurrenceLayout = findViewById(R.id.recurrence_layout);
            oneTimePriceView = (TextView) findViewById(R.id.one_time_price);
            recurrencePriceView = (TextView) findViewById(R.id.recurrence_price);
            recurrenceMonthlyPriceView = (TextView) findViewById(R.id.recurrence_monthly_price);
            oneTimeSelectView = (ImageView) findViewById(R.id.one_time_select);
            recurrenceSelectView = (ImageView) findViewById(R.id.recurrence_select);
            saveDiscountView = (TextView) findViewById(R.id.save_discount);
        }

        @Override
        public void setData(List<PrescriptionInfo> prescriptionOptions) {
            super.setData(prescriptionOptions);
            saveDiscountView.setText(String.format("Save %1$d%%", AppConfigHelper.getPrescriptionSaveNumber()));
            mData = prescriptionOptions;

            oneTimeLayout.setVisibility(View.GONE);
            recurrenceLayout.setVisibility(View.GONE);

            if (prescriptionOptions != null)
                for (PrescriptionInfo prescriptionOption : prescriptionOptions) {
                    prescriptionOption.getPrescriptionType();
                    // Same matching as the first holder: for each type, the last matching entry
                    // fills the tag and the prices.
                    if (prescriptionOption.isOneTimeType()) {
                        oneTimeLayout.setTag(prescriptionOption);
                        oneTimePriceView.setText(String.format("$%d", (int) prescriptionOption.getTotalFee()));
                        oneTimeLayout.setVisibility(View.VISIBLE);
                    } else if (prescriptionOption.isRecurrenceType()) {
                        recurrenceLayout.setTag(prescriptionOption);
                        recurrencePriceView.setText(String.format("$%d", (int) prescriptionOption.getTotalFee()));
                        recurrenceMonthlyPriceView.setText(String.format("$%d/mo", (int) prescriptionOption.getMonthlyTotalFee()));
                        recurrenceLayout.setVisibility(View.VISIBLE);
                    }
                }
        }

        /**
         * Overwrites the total prices after binding; a zero or negative fee leaves that label as
         * it was, so a caller can update just one. The blocks' tags and the monthly price are not
         * touched, and fees are truncated, so 49.8 shows as $49.
         */
        public void setPrescriptionPrice(double oneTimeFee, double recurrenceFee) {
            if (oneTimeFee > 0) {
                oneTimePriceView.setText(String.format("$%d", (int) oneTimeFee));
            }

            if (recurrenceFee > 0) {
                recurrencePriceView.setText(String.format("$%d", (int) recurrenceFee));
            }
        }


        /**
         * Selected gets the white rounded background with a pink stroke and the check; unselected
         * gets a gray rounded background and an empty box.
         */
        public void setOneTimeLayoutSelected(boolean selected) {
            if (selected) {
                oneTimeLayout.setBackgroundResource(R.drawable.round_3_white_bg_face_pink_stroke);
                oneTimeSelectView.setImageResource(R.drawable.checked_dark_pink);
            } else {
                oneTimeLayout.setBackgroundResource(R.drawable.round_3_grayb3_bg);
                oneTimeSelectView.setImageResource(R.drawable.uncheckbox);
            }
        }

        public void setRecurrenceLayoutSelected(boolean selected) {
            if (selected) {
                recurrenceLayout.setBackgroundResource(R.drawable.round_3_white_bg_face_pink_stroke);
                recurrenceSelectView.setImageResource(R.drawable.checked_dark_pink);
            } else {
                recurrenceLayout.setBackgroundResource(R.drawable.round_3_grayb3_bg);
                recurrenceSelectView.setImageResource(R.drawable.uncheckbox);
            }
        }

        /**
         * Same rule as the first holder: case is ignored, any other type clears both marks, and an
         * empty type changes nothing.
         */
        public void setSelectedByType(String type) {
            if (!TextUtils.isEmpty(type)) {
                setOneTimeLayoutSelected("ONE_TIME".equalsIgnoreCase(type));
                setRecurrenceLayoutSelected("RECURRENCE".equalsIgnoreCase(type));
            }
        }
    }
}
