/*
 * Shows the user's renewable prescriptions as a checkable list and passes the chosen ones, each
 * with the sku picked for it, to the renewal preview screen. initData starts the prescription
 * request; on success initLayout builds one RenewablePrescriptionViewHolder per prescription into
 * the container, and getVisits then fetches visit details that fill each row's formula line. Those
 * visit details are also cached in a shared view model, which setData reads when a row is bound.
 * The prescription whose external id matches the visit id from the arguments is moved first,
 * preselected and locked. Check changes drive updateButton, and the continue button packs the
 * selected rows into a bundle for the next fragment.
 */
package com.syvemex.truspertips.fragment.rx.renew;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.ChajiApplication;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.debug.DebugClassPage;
import com.syvemex.truspertips.debug.DebugTextView;
import com.syvemex.truspertips.debug.DebugTools;
import com.syvemex.truspertips.fragment.enurse.ChangeRefillOptionV2Fragment;
import com.syvemex.truspertips.fragment.enurse.RenewPrescriptionPrevFragment;
import com.syvemex.truspertips.model.marketplace.Prescription;
import com.syvemex.truspertips.model.marketplace.Sku;
import com.syvemex.truspertips.model.teadoc.TeaDocSkuWrapper;
import com.syvemex.truspertips.model.teadoc.TeaDocVisitData;
import com.syvemex.truspertips.model.teadoc.TeaDocVisitDataList;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.teashop.FaceRXApiService;
import com.syvemex.truspertips.network.callback.BasicHeyDoctorHttpResultResponseCallback;
import com.syvemex.truspertips.network.callback.BasicHttpResultResponseCallback;
import com.syvemex.truspertips.storage.TaUserPreference;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.MuselyUtils;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.ViewHolderContainerWrapper;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.utils.image.TaImageLoader;
import com.syvemex.truspertips.vm.SingleViewModelProviders;
import com.syvemex.truspertips.vm.TeaDocVisitListViewModel;
import com.syvemex.truspertips.widget.custom.ActivityResultCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@DebugClassPage(new_version = RenewPrescriptionSelectionV2Fragment.class)
public class RenewPrescriptionSelectionFragment extends BasicFragment {
    /**
     * One row of the list, bound to a Prescription; it also holds the sku the user ends up
     * choosing, which the continue button reads instead of the prescription's own sku.
     */
    public static class RenewablePrescriptionViewHolder extends BasicViewHolder<Prescription>{
        public CheckBox checkBox;
        public View contentLayout;
        public ImageView imageView;
        public TextView titleView;
        public TextView formulaView;
        public TextView expiredView;
        public TextView changeRefillOptionView;
        public DebugTextView debugView;

        // 当前选中的sku，用户重新选择后会更新
        public Sku sku;
        /**
         * Id of the chosen sku; it starts as the prescription's sku id and is replaced when a new
         * refill option comes back, so the picker opens on the current choice.
         */
        public String skuId;

        public RenewablePrescriptionViewHolder(Context context) {
            super(context, R.layout.layout_renew_prescription_selection_list_item);
        }

        @Override
        public void initView(View itemView) {
            // fixFullWidth runs before the views are looked up, so the row's full width is fixed
            // ahead of any binding.
            fixFullWidth();

            checkBox = findViewById(R.id.check);
            contentLayout = findViewById(R.id.content_layout);
            imageView = findViewById(R.id.image);
            titleView = findViewById(R.id.title);
            formulaView = findViewById(R.id.formula);
            expiredView = findViewById(R.id.expired_text);
            debugView = findViewById(R.id.debug);
            changeRefillOptionView = (TextView)findViewById(R.id.change_refill_option);
            changeRefillOptionView.getPaint().setUnderlineText(true);

            // Tapping anywhere on the row toggles the box, but only while it is shown and enabled,
            // so a locked preselected row or a lone row with a hidden box cannot be changed this
            // way.
            contentLayout.setOnClickListener(v -> {
                if(checkBox.getVisibility() == View.VISIBLE && checkBox.isEnabled()){
                    checkBox.setChecked(!checkBox.isChecked());
                }
            });

            // Registers a result callback under request code 100 and then opens the picker with
            // that same code; the two numbers must match or the chosen sku never reaches this row.
            changeRefillOptionView.setOnClickListener(v -> {
                if(mData != null && getContext() instanceof BasicActivity){
                    ((BasicActivity) getContext()).addOnActivityResultCallback(100,
                            new ActivityResultCallback() {
                                @Override
                                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                                    if(resultCode == Activity.RESULT_OK && data != null){
                                        String skuId = data.getStringExtra(Constants.INTENT_SKU_ID);
                                        Sku sku = (Sku) data.getSerializableExtra("sku");
                                        // A full sku in the result refreshes both the title and
                                        // the image. A result with only an id takes its sku from
                                        // the prescription's product, so continuing reads the
                                        // chosen sku.
                                        if(sku != null){
                                            RenewablePrescriptionViewHolder.this.skuId = sku.getId();
                                            updateBySku(sku);
                                        }else{
                                            // Only an id came back, so the sku is looked up in the
                                            // product; if the lookup yields null, updateBySku
                                            // returns at once and the row keeps its previous sku
                                            // while skuId already holds the new id.
                                            RenewablePrescriptionViewHolder.this.skuId = skuId;
                                            if(mData.getProduct() != null){
                                                updateBySku(mData.getProduct().getSkuBySkuId(skuId));
                                            }
                                        }
                                    }
                                }
                            });
                    ChangeRefillOptionV2Fragment.show(getContext(),
                            mData.getProductId(), skuId,
                            null, 100);
                }
            });
        }

        /**
         * Changes the formula line only when a visit is given and its dosage is non-empty; the
         * text it shows is the visit's summary category. A null visit, such as one not yet loaded,
         * leaves the line as laid out.
         */
        public void setVisit(TeaDocVisitData visitData){
            if(visitData != null){
                if(!TextUtils.isEmpty(visitData.getDosage())){
                    String dosage = visitData.getSummaryCategory();
                    formulaView.setText(dosage);
                }
            }
        }

        /**
         * Fills the row from the prescription; each call resets sku and skuId, so any earlier
         * refill choice is dropped when the row is rebound.
         */
        @Override
        public void setData(Prescription data) {
            super.setData(data);

            String visitId = data.getExternalId();
            sku = data.getSelectedSku();
            skuId = data.getSkuId();

            titleView.setText(data.getProductName());

            TaImageLoader.load2(mContext, data.getProductImgUrl(), imageView);

            // Reads whatever visit getVisits has already posted for this external id; on a first
            // load this is usually empty, and the visit request fills the row later through
            // setVisit.
            TeaDocVisitData visitData = SingleViewModelProviders.ofViewModel(TeaDocVisitListViewModel.class).getLiveData(visitId)
                    .getValue();

            setVisit(visitData);

            // The expiry date is in epoch milliseconds, and zero or less hides the line. A past
            // date reads "Expired on ..." with the word wrapped in a red highlight, and a future
            // one reads "Expires on ...". Html.fromHtml is needed so the highlight markup renders.
            long expiredDate = data.getExpireDate();
            if(expiredDate > 0){
                boolean expired = expiredDate < System.currentTimeMillis();
                String title = expired ? "Expired" : "Expires";
                String dateStr = new SimpleDateFormat("MM/dd/yyyy").format(new Date(expiredDate));
                if (expired) {
                    title = TrusperUtils.getHighlightHtmlStr(false, "#ec0e1d", title);
                }
                expiredView.setText(Html.fromHtml(String.format("%s on %s", title, dateStr)));
                expiredView.setVisibility(View.VISIBLE);
            }else{
                expiredView.setVisibility(View.GONE);
            }

            // The refill option link is shown when the prescription has another sku or is of the
            // rosacea type, and hidden only when neither holds.
            if(!data.hasAnotherSku() && ! data.isRosaceaType()) {
                changeRefillOptionView.setVisibility(View.GONE);
            }else{
                changeRefillOptionView.setVisibility(View.VISIBLE);
            }

            // The debug view may be absent from the layout, so the null check keeps rows without
            // it from failing. When present it shows the prescription chain, status, type, both
            // renew sku ids and the creation date.
            if(debugView != null){
                StringBuffer sb = new StringBuffer();
                String refPrescriptionId = data.getRefPrescriptionId();
                sb.append(String.format("%s%s(%s)\n", TextUtils.isEmpty(refPrescriptionId) ? "" : (refPrescriptionId + " -> "), data.getId(), data.getExternalId()));
                sb.append(data.getStatus() + " " + data.getType());
                sb.append("\n");
                sb.append("renewSkuId: " + data.getRenewSkuId());
                sb.append("\n");
                sb.append("renewWithoutDoctorConsultSkuId: " + data.getRenewWithoutDoctorConsultSkuId());
                sb.append("\n");
                if(data.getCreatedAt() > 0){
                    sb.append( "Created: " + new SimpleDateFormat("MM/dd/yyyy").format(new Date(data.getCreatedAt())));
                    sb.append("\n");
                }
                debugView.setText(sb.toString());
                DebugTools.bindViewDebugData(debugView, data, "Prescription");
            }
        }

        /**
         * Makes a newly chosen sku the row's current one; a null sku changes nothing. The title
         * and image change only when the sku has a non-empty spec1 or image, so otherwise the
         * product name and picture stay.
         */
        public void updateBySku(Sku sku){
            if(sku == null){
                return;
            }
            this.sku = sku;
            this.skuId = sku.getId();
            String spec1 = sku.getSpec1();
            if(!TextUtils.isEmpty(spec1)){
                titleView.setText(spec1);
            }

            String img = sku.getImg();
            if(!TextUtils.isEmpty(img)){
                TaImageLoader.load2(mContext, img, imageView);
            }
        }

        /**
         * A hidden box counts as checked, which keeps a single-row list selected even though its
         * box is gone.
         */
        public boolean isChecked(){
            if(checkBox.getVisibility() == View.VISIBLE){
                return checkBox.isChecked();
            }
            return true;
        }

        /**
         * Returns an empty string when no prescription is bound, so a lookup by this id finds no
         * visit instead of failing.
         */
        public String getExternalId(){
            if(mData != null){
                return mData.getExternalId();
            }
            return "";
        }
    }

    protected TextView tipView;
    protected TextView selectedLabel;
    protected View visitFeeLayout;
    protected TextView visitLabel;
    protected TextView visitValueView;
    protected TextView button;
    protected LinearLayout itemLayout;

    /**
     * The list from the last successful request; initLayout sorts it in place.
     */
    protected List<Prescription> prescriptions;
    protected ViewHolderContainerWrapper<RenewablePrescriptionViewHolder> container;
    /**
     * Visit id taken from the arguments; the matching prescription is moved first and locked as
     * selected.
     */
    protected String extId;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_renew_prescription_selection;
    }

    @Override
    protected void initView() {
        tipView = findViewById(R.id.tip);
        selectedLabel = findViewById(R.id.selected_label);
        visitFeeLayout = findViewById(R.id.visit_fee_layout);
        visitLabel = findViewById(R.id.visit_fee_label);
        visitValueView = findViewById(R.id.visit_fee_value);
        button = findViewById(R.id.continue_button);
        itemLayout = findViewById(R.id.item_layout);

        container = new ViewHolderContainerWrapper<>(itemLayout);
    }

    /**
     * The progress shown here is dismissed in the request's onFinish, whichever way the request
     * ends.
     */
    @Override
    protected void initData() {
        Bundle bundle = getArguments();
        if(bundle != null){
            extId = MuselyUtils.getVisitIdStr(bundle);
        }

        setTitle("Renew Prescription");

        Map<String, String> dataMap = new HashMap<>();
        dataMap.put("Step", "Selection");
        GlobalAnalytics.getInstance().log("RENEW_PRESCRIPTION", dataMap);

        TrusperUtils.showEmptyProgress(getContext());
        getRenewablePrescriptions();
    }

    @Override
    protected void setEvent() {
        // Starts from a copy of this fragment's arguments so the preview screen also receives
        // them, such as the visit id, and then adds the three collections built from the selected
        // rows.
        button.setOnClickListener(v -> {
            Bundle data = new Bundle();
            if(getArguments() != null){
                data.putAll(getArguments());
            }

            List<RenewablePrescriptionViewHolder> selected = getSelectedItems();

            // 数据对象
            Map<String, String> codesVisitIdsOld = new LinkedHashMap<>();
            List<Prescription> prescriptions = new ArrayList<>();
            List<TeaDocSkuWrapper> skuWrappers = new ArrayList<>();
            for(RenewablePrescriptionViewHolder holder : selected){
                Prescription prescription = holder.getData();
                if(prescription == null){
                    continue;
                }
                prescriptions.add(prescription);
                String visitId = prescription.getExternalId();
                String code = prescription.getRxServiceCategory();
                // The row's sku, not the prescription's, so a refill option picked on the row is
                // what gets renewed. A row without a sku still adds its category and visit to the
                // map below but adds no sku wrapper.
                Sku sku = holder.sku;
                if(sku != null){
                    // A selected sku with no stock, an amount of zero or less, stops the whole
                    // continue: a dialog offers contact with support and nothing is launched, even
                    // if other selected rows are in stock.
                    if(sku.getAmount() <= 0){
                        TrusperUtils.dismissProgress();
                        TrusperUtils.getChooseDialog(getContext(),
                                prescription.getProductName(),
                                "The treatment you are trying to renew is out of stock, please contact support to renew.",
                                "Cancel",
                                "Contact support", null,
                                () -> {
                                    TrusperUtils.contactMusely(getContext());
                        }).show();
                        return;
                    }

                    TeaDocSkuWrapper skuWrapper = new TeaDocSkuWrapper(sku);
                    // The sku's own code wins; when it is empty the wrapper takes the
                    // prescription's service category, so the wrapper and the map key below always
                    // use the same code.
                    if(!TextUtils.isEmpty(skuWrapper.code)){
                        code = skuWrapper.code;
                    }else{
                        skuWrapper.code = code;
                    }
                    skuWrapper.setOldVisitId(visitId);
                    skuWrappers.add(skuWrapper);
                }

                // Keyed by code, so two selections with the same code keep one entry: the later
                // visit id replaces the earlier one, while the key stays where it was first
                // inserted.
                codesVisitIdsOld.put(code, visitId);
            }
            // The casts fit Bundle.putSerializable; LinkedHashMap is a HashMap, so the entry order
            // goes along with the map.
            data.putSerializable("codesVisitIdsOld", (HashMap) codesVisitIdsOld);
            data.putSerializable("prescriptions", (ArrayList) prescriptions);
            data.putSerializable("skuWrappers", (ArrayList) skuWrappers);
            IntentManager.CommonFragment
                    .launchFragmentIntent(getContext(), RenewPrescriptionPrevFragment.class, data, 0);
        });
    }

    /**
     * Rebuilds every row from the prescriptions list; with nothing to show it only alerts and
     * leaves the container as it was.
     */
    protected void initLayout(){
        if(prescriptions == null || prescriptions.isEmpty()){
            TrusperUtils.showAlertDialog("No renewable treatment",getContext());
            return;
        }

        // 按visit id排序，优先把传过来的这个放到第一个
        Collections.sort(prescriptions, (prescription, t1) -> {
            // This comparator puts a prescription whose external id equals extId ahead of the one
            // it is compared with and reports every other pair as equal; since Collections.sort is
            // stable, the others keep the server's order.
            if(!TextUtils.isEmpty(extId) && extId.equals(prescription.getExternalId())){
                return -1;
            }
            return 0;
        });

        container.clear();
        for(Prescription prescription : prescriptions){
            RenewablePrescriptionViewHolder holder = new RenewablePrescriptionViewHolder(getContext());
            LinearLayout.LayoutParams layoutParams =
                    new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.bottomMargin = TrusperUtils.dip2px(getContext(), 20);
            holder.itemView.setLayoutParams(layoutParams);
            holder.setData(prescription);

            // Set before the rows are checked below, so each of those setChecked calls also
            // refreshes the label and the button.
            holder.checkBox.setOnCheckedChangeListener((compoundButton, b) -> {
                updateButton();
            });

            // The preselected row stays checked and disabled; a disabled box ignores both the row
            // tap and direct taps, so this prescription is always part of the selection.
            if(!TextUtils.isEmpty(extId) && extId.equals(prescription.getExternalId())){
                // 预选的则调整样式
                holder.checkBox.setChecked(true);
                holder.checkBox.setButtonDrawable(R.drawable.checkbox_checked_disabled);
                holder.checkBox.setEnabled(false); // 禁用，用户不能取消预选的这一项
            }

            container.add(holder);
        }

        // The tip and count label appear only when there is a real choice. With exactly one row
        // its box is hidden, and both isChecked and getSelectedItems treat that row as selected.
        if(container.size() > 1){
            tipView.setVisibility(View.VISIBLE);
            selectedLabel.setVisibility(View.VISIBLE);
        }else{
            tipView.setVisibility(View.GONE);
            selectedLabel.setVisibility(View.GONE);
            if(container.size() == 1){
                container.get(0).checkBox.setVisibility(View.GONE);
            }
        }

        // 默认全部选中
        for(RenewablePrescriptionViewHolder holder : container){
            holder.checkBox.setChecked(true);
        }

        updateButton();
    }

    /**
     * Counts the selected rows and enables the button only for a count above zero: 1 gives "1
     * treatment selected", 2 gives "2 treatments selected".
     */
    protected void updateButton(){
        List<RenewablePrescriptionViewHolder> selected = getSelectedItems();
        int count = selected == null ? 0 : selected.size();
        selectedLabel.setText(String.format("%d treatment%s selected", count, count > 1 ? "s" :""));
        button.setEnabled(count > 0);
    }

    protected List<RenewablePrescriptionViewHolder> getSelectedItems(){
        List<RenewablePrescriptionViewHolder> result = new ArrayList<>();
        // A single row is always returned as selected, whatever its box state, because that box is
        // hidden and cannot be changed.
        if(container.size() == 1){
            result.add(container.get(0));
            return result;
        }
        for(RenewablePrescriptionViewHolder holder : container){
            if(holder.isChecked()){
                result.add(holder);
            }
        }
        return result;
    }

    /**
     * Requests the renewable prescriptions for the stored doctor-service user id; the id is sent
     * as a string.
     */
    protected void getRenewablePrescriptions(){
        TaUserPreference pref = TaUserPreference.getInstance(ChajiApplication.getInstance());
        long userId = pref.getTeaDoctorUserId();
        ApiFactory.getTeashopApi(FaceRXApiService.class)
                .getRenewablePrescriptions(String.valueOf(userId))
                .enqueue(new BasicHttpResultResponseCallback(getFragment()){
                    @Override
                    public void onSucceed(HttpResponseResult result, Object data) {
                        // Builds the rows before asking for visits, so the holders are already in
                        // the container when the visit response arrives. A non-list result builds
                        // nothing.
                        if(data instanceof List){
                            prescriptions = (List<Prescription>) data;
                            initLayout();
                            getVisits(prescriptions);
                        }
                    }

                    @Override
                    public void onFailed(HttpResponseResult result, Object data) {
                        super.onFailed(result, data);
                    }

                    @Override
                    public void onFinish(HttpResponseResult result, Object data) {
                        // Closes the progress shown in initData on success and on failure alike.
                        TrusperUtils.dismissProgress();
                    }
                });
    }

    /**
     * Fetches visit details for the external ids of all prescriptions in one request; an empty or
     * null list sends nothing.
     */
    protected void getVisits(List<Prescription> prescriptions){
        if(prescriptions == null || prescriptions.isEmpty()){
            return;
        }

        List<String> ids = new ArrayList<>();
        for(Prescription prescription : prescriptions){
            ids.add(prescription.getExternalId());
        }

        // 求的都是引用，后续变化，响应数据过来的时候，肯定已经在容器里了，直接通过容器拿到数据
        Map<String, String> params = new HashMap<>();
        params.put("n", "100");
        params.put("idt", "1");
        // The external ids go as one comma-joined value, e.g. ids "11" and "12" become "11,12".
        params.put("i", TextUtils.join(",", ids));
        ApiFactory.getTeaDoctorApi()
                .getMyVisitList(params)
                .enqueue(new BasicHeyDoctorHttpResultResponseCallback((BasicActivity)getActivity(),
                        () -> getVisits(prescriptions)){
                    @Override
                    public void onSucceed(HttpResponseResult result, Object data) {
                        if(data instanceof TeaDocVisitDataList){
                            List<TeaDocVisitData> dataList = ((TeaDocVisitDataList) data).getList();
                            TeaDocVisitListViewModel vm =
                                    SingleViewModelProviders.ofViewModel(TeaDocVisitListViewModel.class);
                            // An empty visit list leaves every row as setData left it.
                            if(dataList == null || dataList.isEmpty()){
                                return;
                            }
                            Map<String, TeaDocVisitData> dataMap = new HashMap<>();
                            for(TeaDocVisitData visitData : dataList){
                                String visitIdStr = String.valueOf(visitData.getI());
                                dataMap.put(visitIdStr, visitData);
                                // Posting caches each visit in the shared view model for later
                                // bindings, but postValue delivers later on the main thread, so
                                // the rows are filled from dataMap below rather than read back
                                // from the live data.
                                vm.getLiveData(visitIdStr).postValue(visitData);
                            }
                            // 按视图容器处理一遍
                            for(RenewablePrescriptionViewHolder holder : container){
                                // Rows are matched by external id; a row whose visit was not
                                // returned gets null, which setVisit ignores.
                                TeaDocVisitData visitData = dataMap.get(holder.getExternalId());
                                holder.setVisit(visitData);
                            }
                        }
                    }
                });
    }
}
