/*
 * Lets the user review the refill items passed in the arguments, change each item's next fill date
 * through a date-picker screen, drop items, and return the remaining items to the caller. initData
 * builds one row per TeaDocSkuWrapper and wires its edit and remove links. onEditFillDate clamps
 * the item's date into a min/max window and launches the picker with request code 100. On a
 * positive result it writes the new date into the row's data object and, when renewing, checkDate
 * may warn about a recent open or shipped order. The next button collects the data of the rows
 * still shown and returns them as a RESULT_OK result. initData relies on nextButton and vhs, which
 * are created in initView.
 */
package com.syvemex.truspertips.fragment.rx;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.fragment.rx.dosage.SelectRefillDateFragment;
import com.syvemex.truspertips.model.marketplace.OrderVO;
import com.syvemex.truspertips.model.marketplace.Prescription;
import com.syvemex.truspertips.model.marketplace.Sku;
import com.syvemex.truspertips.model.teadoc.TeaDocSkuWrapper;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.MuselyUtils;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.ViewHolderContainerWrapper;
import com.syvemex.truspertips.utils.image.TaImageLoader;
import com.syvemex.truspertips.widget.custom.ActivityResultCallback;
import com.syvemex.truspertips.widget.popupWindows.SimpleMessagePopup2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class ConfirmMultiRefillsFragment extends BasicFragment {

    /**
     * Current visit id from the arguments; any row whose visitId equals it gets no remove link.
     */
    protected String       extId;
    /**
     * Wrappers from the "data" argument, one row per entry; stays null when the argument is
     * missing, and then no rows are built.
     */
    protected List<TeaDocSkuWrapper> datas;
    protected ScrollView   scrollView;
    protected TextView     descView, desc2View;
    protected LinearLayout itemsLayout;
    protected TextView     nextButton;
    protected SimpleMessagePopup2 checkLastOrderStatusPopup;

    /**
     * Rows currently shown in itemsLayout; removing a row drops it here, and only rows still held
     * here are returned by the next button.
     */
    protected ViewHolderContainerWrapper<ConfirmDateItemViewHolder> vhs;

    @Deprecated
    protected boolean dosageChange, renew;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_confirm_multi_refills, container, false);
        return rootView;
    }

    @Override
    protected void initView() {

        scrollView = (ScrollView) findViewById(R.id.scrollView);
        descView = (TextView) findViewById(R.id.desc);
        desc2View = (TextView) findViewById(R.id.desc2);

        itemsLayout = (LinearLayout) findViewById(R.id.items_layout);
        vhs = new ViewHolderContainerWrapper<>(itemsLayout);

        nextButton = (TextView) findViewById(R.id.next);

        // Single popup reused by checkDate, which overwrites its title, description and buttons on
        // each check.
        checkLastOrderStatusPopup = new SimpleMessagePopup2(getContext());
        checkLastOrderStatusPopup.setTitle("Pending Prescription");
        checkLastOrderStatusPopup.setButton(1, "Continue", null, true);
        checkLastOrderStatusPopup.setDescriptionLeftGravity();
        checkLastOrderStatusPopup.setButton2Style();
    }

    @Override
    protected void initData() {
        setTitle("Next Refill Order Date");

        Bundle bundle = getArguments();

        if (bundle != null) {
            String title = bundle.getString(Constants.INTENT_TITLE_TEXT);
            String buttonText = bundle.getString("buttonText");
            extId = MuselyUtils.getVisitIdStr(bundle);
            datas = (ArrayList<TeaDocSkuWrapper>) bundle.getSerializable("data");
            dosageChange = bundle.getBoolean("dosageChange");
            // renew defaults to true when the argument is absent; it is passed on to the picker
            // and decides whether checkDate runs after a date change.
            renew = bundle.getBoolean("renew", true);

            if (!TextUtils.isEmpty(title)) {
                setTitle(title);
            }

            if (!TextUtils.isEmpty(buttonText)) {
                nextButton.setText(buttonText);
            }

        }

        // Clears earlier rows so a repeated initData call does not add duplicates.
        vhs.clear();
        if (datas != null && !datas.isEmpty()) {
            for (int i = 0; i < datas.size(); i++) {
                ConfirmDateItemViewHolder vh = new ConfirmDateItemViewHolder(getContext());

                // Each lambda captures its own vh, so the edit and remove links act only on their
                // row.
                vh.editView.setOnClickListener(view -> {
                    onEditFillDate(vh);
                });

                vh.removeView.setOnClickListener(view -> {
                    vhs.remove(vh);
                    // Disables the next button once no rows remain. Example: with two rows where
                    // one belongs to the current visit, that row has no remove link, so the button
                    // stays enabled.
                    nextButton.setEnabled(vhs.size() > 0);
                });

                vh.setData(datas.get(i), i);
                vhs.add(vh);

                // the item belonging to the current visit cannot be removed
                String otherExtId = datas.get(i).visitId;
                // extId is checked first, so a missing current visit id hides no remove links.
                if (!TextUtils.isEmpty(extId) && (extId.equals(otherExtId))) {
                    vh.removeView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Opens the refill date picker for one row. A chosen date is written into that row's data
     * object and redisplayed. When renew is set, checkDate then runs against the item's old
     * prescription.
     */
    protected void onEditFillDate(ConfirmDateItemViewHolder vh) {

        if (vh == null || vh.getData() == null) {
            return;
        }

        final TeaDocSkuWrapper data = vh.getData();
        long dateLong = data.date;
        long minDate = data.minDate;
        long maxDate = data.maxDate;
        Prescription oldPrescription = data.oldPrescription;

        // Fallback window when the item has no bounds: from two days from now to one year from
        // now.
        if (minDate <= 0) {
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DAY_OF_MONTH, 2);
            minDate = c.getTimeInMillis();
        }
        if (maxDate <= 0) {
            Calendar c = Calendar.getInstance();
            c.add(Calendar.YEAR, 1);
            maxDate = c.getTimeInMillis();
        }

        // Clamps the stored date into the window. Example: a stored date of 0 becomes minDate, so
        // the picker opens on the earliest allowed day; a date past maxDate becomes maxDate.
        dateLong = Math.max(minDate, dateLong);
        dateLong = Math.min(maxDate, dateLong);

        Bundle bundle = new Bundle();

        if (dateLong > 0) {
            bundle.putLong("date", dateLong);
        }
        if (minDate > 0) {
            bundle.putLong("minDate", minDate);
        }
        if (maxDate > 0) {
            bundle.putLong("maxDate", maxDate);
        }

        bundle.putBoolean("renew", renew);
        bundle.putBoolean("simple", true);
        bundle.putString("buttonText", "Change Refill Date");

        String title = vh.nameView.getText().toString();
        if (!TextUtils.isEmpty(title)) {
            bundle.putString(Constants.INTENT_TITLE_TEXT, title);
        }

        // The result callback is registered before the picker is launched, under the same request
        // code 100. If the host is not a BasicActivity, the picker still opens but its result
        // changes nothing here.
        if (getActivity() instanceof BasicActivity) {
            ((BasicActivity)getActivity()).addOnActivityResultCallback(100, new ActivityResultCallback() {
                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data1) {
                    // The item's date changes only when the picker returns a positive date.
                    if (resultCode == Activity.RESULT_OK && data1 != null) {
                        // This local shadows the outer dateLong and holds the date returned by the
                        // picker; 0 means no date was returned.
                        long dateLong = data1.getLongExtra("date", 0);
                        if (dateLong > 0) {
                            data.date = dateLong;
                            vh.setNextFillDate(dateLong);
                            if (renew) {
                                // Uses the oldPrescription captured when the edit link was
                                // clicked.
                                checkDate(oldPrescription, dateLong, vh);
                            }
                        }
                    }
                }
            });
        }

        // The request code here must match the 100 used to register the callback above.
        IntentManager.CommonFragment.launchPopupFragmentIntent(getContext(), SelectRefillDateFragment.class, bundle,
                                                               100);
    }

    /**
     * Warns before a refill date is kept if the prescription's last order is still OPEN, at any
     * age, or was SHIPPED no more than 15 days ago. It returns silently when there is no
     * prescription, no positive date, no last order, or when TrusperUtils.isValid rejects the
     * activity.
     */
    protected void checkDate(Prescription prescription, long date, ConfirmDateItemViewHolder vh) {

        if (prescription == null || date <= 0) {
            return;
        }

        OrderVO order = prescription.getLastOrder();
        String status;

        if (order == null) {
            return;
        }

        if (!TrusperUtils.isValid(getActivity())) {
            return;
        }

        status = order.getStatus();

        // Cancel reopens the picker for the same row, so the user can choose another date.
        checkLastOrderStatusPopup.setButton(2, "Cancel", v -> onEditFillDate(vh), true);

        if ("OPEN".equalsIgnoreCase(status)) {

            long createDate = order.getCreatedAt();
            if (createDate > 0) {
                long now = Calendar.getInstance().getTimeInMillis();

                // Whole days between now and the creation time, truncated. Example: an order
                // created 36 hours ago gives 1.
                int days = (int) (Math.abs(now - createDate) / 86400000L);

                if (days >= 0) {
                    checkLastOrderStatusPopup.setTitle("Pending Prescription");

                    checkLastOrderStatusPopup.setDescription(Html.fromHtml(String.format("Your last order was placed <b>%d days ago</b>. Are you sure you want the next refill to be placed on <b>%s</b>?", days, new SimpleDateFormat("MM/dd/yyyy").format(new Date(date)))));
                    // Only this branch resets button 1 to "Yes, Continue"; the shipped branch
                    // keeps whatever label button 1 already has.
                    checkLastOrderStatusPopup.setButton(1, "Yes, Continue", null, true);

                    checkLastOrderStatusPopup.show(rootView);
                    return;
                }

            }

        } else if ("SHIPPED".equalsIgnoreCase(status)) {

            long shippedAt = order.getShippedAt();

            if (shippedAt > 0) {
                long now = Calendar.getInstance().getTimeInMillis();

                int days = (int) (Math.abs(now - shippedAt) / 86400000L);

                // Example: shipped 10 days ago shows the popup; shipped 16 days ago shows nothing.
                if (days >= 0 && days <= 15) {
                    checkLastOrderStatusPopup.setTitle("Refill Recently Shipped");

                    checkLastOrderStatusPopup.setDescription(Html.fromHtml(String.format("Your last order was shipped <b>%d days ago</b>. Are you sure you want the next refill to be placed on <b>%s</b>?", days, new SimpleDateFormat("MM/dd/yyyy").format(new Date(date)))));

                    checkLastOrderStatusPopup.show(rootView);
                }
            }

        }

    }

    @Override
    protected void setEvent() {

        // Returns the data of the remaining rows in display order, skipping rows without data, as
        // a RESULT_OK result under "data", then closes immediately.
        nextButton.setOnClickListener(v -> {

            if (vhs.isEmpty()) {
                return;
            }

            ArrayList<TeaDocSkuWrapper> refills = new ArrayList<>();
            Iterator<ConfirmDateItemViewHolder> iterator = vhs.iterator();

            while (iterator.hasNext()) {
                ConfirmDateItemViewHolder vh = iterator.next();
                TeaDocSkuWrapper data = vh.getData();
                if (data != null) {
                    refills.add(data);
                }

            }

            Intent intent = new Intent();
            intent.putExtra("data", refills);
            setResult(Activity.RESULT_OK, intent);
            finishInstantly();
        });
    }

    /**
     * One refill row: product name, image, next fill date, and edit and remove links that the
     * fragment wires up.
     */
    public static class ConfirmDateItemViewHolder extends BasicViewHolder<TeaDocSkuWrapper> {

        public TextView  nameView;
        public ImageView imageView;
        public TextView  editView;
        public TextView  removeView;
        public TextView  nextFillView;
        public TextView label;

        /**
         * Shared MM/dd/yyyy formatter used by every row for the next fill text.
         */
        public static SimpleDateFormat dateFormat;

        static {
            dateFormat = new SimpleDateFormat("MM/dd/yyyy");
        }

        public ConfirmDateItemViewHolder(Context context) {
            super(context, R.layout.layout_confirm_multi_refill_date_item);
        }

        public ConfirmDateItemViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initView(View rootView) {
            nameView = (TextView) findViewById(R.id.name);
            imageView = (ImageView) findViewById(R.id.image);
            nextFillView = (TextView) findViewById(R.id.next_fill);

            label = (TextView) findViewById(R.id.label);

            editView = (TextView) findViewById(R.id.edit);
            removeView = (TextView) findViewById(R.id.remove);

            editView.getPaint().setUnderlineText(true);
            removeView.getPaint().setUnderlineText(true);

            // The label is always made visible, whatever the layout's default.
            label.setVisibility(View.VISIBLE);
        }

        @Override
        public void setData(TeaDocSkuWrapper data) {
            super.setData(data);

            if (data != null) {
                String title = null, imageSrc = null;
                Sku sku = data.sku;

                if (sku != null) {
                    title = sku.getSpec1();
                    imageSrc = sku.getImage(1);

                }

                // Falls back to the old prescription's name and image when the sku is missing or
                // lacks them. That fallback needs oldPrescription to be set.
                Prescription oldPrescription = data.oldPrescription;

                if (TextUtils.isEmpty(title)) {
                    title = oldPrescription.getProductName();
                }

                if (TextUtils.isEmpty(imageSrc)) {
                    imageSrc = oldPrescription.getProductImgUrl();
                }

                nameView.setText(title);
                TaImageLoader.load2(getContext(), imageSrc, imageView);
                setNextFillDate(data.date);
            }

        }

        /**
         * A non-positive time leaves the previous next fill text unchanged.
         */
        public void setNextFillDate(long timeInMills) {
            if (timeInMills > 0) {
                TrusperUtils.setTextViewHtml(nextFillView, String.format("Next fill: <b>%s</b>", dateFormat.format(new Date(timeInMills))));
            }
        }

    }
}
