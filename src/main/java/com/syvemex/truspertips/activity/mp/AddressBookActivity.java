/*
 * Shows the user's saved shipping addresses and lets them add, edit, delete or pick one, handing
 * the pick back to the calling screen as an activity result. onCreate reads the caller's selection
 * and flags from the intent. getAddressesList refills the shared addressList that the adapter
 * displays and that item views consult through getAddressCount. Item clicks call back into the
 * activity to record deletions, reload the list or return an address through setAddressAndBack.
 * When checkAll is set, treatment types are fetched, and with more than one the user chooses
 * whether the address applies to all of them before the screen finishes.
 */
package com.syvemex.truspertips.activity.mp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.ChajiApplication;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.BasicAdvancedAdapter;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.api.BasicHttpResponseHandler;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.AddressService;
import com.syvemex.truspertips.debug.DebugTools;
import com.syvemex.truspertips.model.marketplace.Address;
import com.syvemex.truspertips.model.marketplace.Prescription;
import com.syvemex.truspertips.model.teadoc.TeaDocShippingAddressData;
import com.syvemex.truspertips.model.teadoc.TeaDocVisitData;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.teashop.FaceRXApiService;
import com.syvemex.truspertips.network.callback.BasicHttpResultResponseCallback;
import com.syvemex.truspertips.storage.TaUserPreference;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.utils.helper.PrescriptionLogicHelper;
import com.syvemex.truspertips.widget.TitleBarViewHolder;
import com.syvemex.truspertips.widget.custom.BasicDataView;
import com.syvemex.truspertips.widget.popupWindows.SimpleMessagePopup2;
import com.syvemex.truspertips.widget.recycler.PullLoadMoreRecyclerView;
import com.syvemex.truspertips.widget.recycler.decoration.RecyclerViewItemDecoration;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** 地址薄页面 */
public class AddressBookActivity extends BasicActivity implements View.OnClickListener {

    private TitleBarViewHolder titleBarViewHolder;
    private TextView addAddressButton;
    private PullLoadMoreRecyclerView pullLoadMoreRecyclerView;
    private View defaultAddressLayout;
    private TextView defaultAddressView;
    private AddressListAdapter adapter;

    /**
     * Cleared and refilled in place by getAddressesList, never reassigned; getAddressCount and
     * exit read its current size.
     */
    private List<Address> addressList = new ArrayList<>();
    /**
     * Created with the activity and passed to the list request's response handler in
     * getAddressesList.
     */
    private Handler handler = new Handler();
    private PrescriptionLogicHelper.AskUpdateAllAddressesPopup askUpdatePopup;
    private PrescriptionLogicHelper.AddEditAddressSucceedPopup addEditSucceedPopup;
    private SimpleMessagePopup2 removeConfirmPopup;
    private View listLayout;
    private View emptyView;
    private String addressId; //上个页面选中的comonAddress
    private Address address; //上个页面选中的comonAddress
    private TeaDocVisitData teaVisit;
    private boolean isSelectedAddressDeleted; // 上页面选中的address是否是本页面删除操作的对象

    /**
     * From the "checkAll" extra; when true, treatment types are fetched and added to the result,
     * and add/edit success uses ask mode.
     */
    protected boolean checkAll;
    /**
     * From the "currentSize" extra and only passed on to the ask-update popup.
     */
    private int currentSize;
    /**
     * Null means "not fetched yet"; setAddressAndBack fetches before deciding when it finds null.
     */
    protected List<String> treatmentTypes;

    /**
     * A null argument is ignored, so an earlier list survives. Otherwise the contents are replaced
     * in place, and the list is created on first use.
     */
    public void setTreatmentTypes(List<String> treatmentTypes) {
        if (treatmentTypes != null) {
            if (this.treatmentTypes == null) {
                this.treatmentTypes = new ArrayList<>();
            }
            this.treatmentTypes.clear();
            this.treatmentTypes.addAll(treatmentTypes);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        GlobalAnalytics.getInstance().log("VIEW_ADD_SHIPPING_ADDRESS_PAGE");
        // addressId is only compared against deleted ids; address fills the header shown above the
        // list.
        addressId = getIntent().getStringExtra("addressId");
        address = (Address) getIntent().getSerializableExtra(Constants.INTENT_ADDRESS);
        teaVisit = (TeaDocVisitData) getIntent().getSerializableExtra("teaVisit");
        checkAll = getIntent().getBooleanExtra("checkAll", false);
        currentSize = getIntent().getIntExtra("currentSize", 0);
        // With no address extra, the visit's shipping address data is converted to an Address so
        // the header can still show the caller's current choice.
        if (address == null && teaVisit != null) {
            TeaDocShippingAddressData sad = teaVisit.getSad();
            if (sad != null) {
                address = sad.toAddress();
            }
        }
        setContentView(R.layout.activity_address_book);
        super.onCreate(savedInstanceState);
    }

    protected void initView() {
        titleBarViewHolder = new TitleBarViewHolder(findViewById(R.id.title_bar));
        titleBarViewHolder.title.setText(getString(R.string.general__address_book));
        addAddressButton = findViewById(R.id.add_address);
        defaultAddressLayout = findViewById(R.id.address_default_layout);
        defaultAddressView = findViewById(R.id.address_default);
        pullLoadMoreRecyclerView = findViewById(R.id.recycler);
        listLayout = findViewById(R.id.list_layout);
        emptyView = findViewById(R.id.empty_view);
        emptyView.setVisibility(View.GONE);
        // Removing the item animator means notifyDataSetChanged redraws rows without change
        // animations.
        pullLoadMoreRecyclerView.getRecyclerView().setItemAnimator(null);
        adapter = new AddressListAdapter(getContext(), addressList);
        pullLoadMoreRecyclerView.setLinearLayout();
        pullLoadMoreRecyclerView.setAdapter(adapter);
        // Rect(0, 0, 0, 10dp) leaves a 10dp gap below each row only.
        pullLoadMoreRecyclerView.getRecyclerView().addItemDecoration(new RecyclerViewItemDecoration(new Rect(0, 0, 0, TrusperUtils.dip2px(getActivity(), 10))));
        // The list has no paging; every address arrives in one request, which is why onLoadMore
        // does nothing.
        pullLoadMoreRecyclerView.setHasMore(false);
        // Both popups are built once here and reused; their button listeners are reassigned each
        // time they are shown.
        askUpdatePopup = new PrescriptionLogicHelper.AskUpdateAllAddressesPopup(getActivity());
        addEditSucceedPopup = new PrescriptionLogicHelper.AddEditAddressSucceedPopup(getActivity());
    }

    protected void initData() {
        if (address != null) {
            // Street2 is added with a ", " prefix only when non-empty, so "Street A" plus "Unit B"
            // gives "Street A, Unit B", followed by a line "City, ST zipcode".
            TrusperUtils.setTextViewHtml(defaultAddressView, String.format("<b>%s</b>" +
                            "\n%s%s" +
                            "\n%s, %s %s",
                    address.getFullName(),
                    address.getStreet(), !TextUtils.isEmpty(address.getStreet2()) ? "," + " " + address.getStreet2() : "",
                    address.getCity(), address.getState(), address.getZipcode()));
            defaultAddressLayout.setVisibility(View.VISIBLE);
        } else {
            defaultAddressLayout.setVisibility(View.GONE);
        }

        // The list always loads. With checkAll, treatment types are prefetched without a callback,
        // so a later setAddressAndBack may find them already set and skip its own fetch.
        getAddressesList();
        if (checkAll) {
            fetchAllTreatmentTypes(getActivity(), null);
        }
    }

    /**
     * Called on start, on pull-to-refresh, after an add/edit result and after a delete, so every
     * path ends with the server's current list.
     */
    public void getAddressesList() {
        TrusperUtils.showEmptyProgress(getActivity());
        AddressService.getInstance().getAddressAll(new BasicHttpResponseHandler(handler) {
            @Override
            public void onSucceed(HttpResponseResult result, Object data) {
                // 如果只有一个address，就把它设成所有的default address
                if (data instanceof ArrayList) {
                    List<Address> list = (List<Address>) data;
                    // Marking a lone address common only changes the local object, so bindData
                    // shows its radio button checked; nothing is sent to the server here.
                    if (list.size() == 1) {
                        list.get(0).setCommon(true);
                    }
                    addressList.clear();
                    addressList.addAll(list);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFinish(HttpResponseResult result, Object data) {
                // onFinish runs the shared cleanup whether or not the call succeeded.
                pullLoadMoreRecyclerView.setPullLoadMoreCompleted();
                TrusperUtils.dismissProgress();
                // Visibility follows the list's contents after the call, so a failed reload keeps
                // showing the previous addresses.
                listLayout.setVisibility(addressList.isEmpty() ? View.GONE : View.VISIBLE);
                emptyView.setVisibility(addressList.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }

    protected void setEvent() {
        titleBarViewHolder.back.setOnClickListener(this);
        addAddressButton.setOnClickListener(this);
        pullLoadMoreRecyclerView.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.PullLoadMoreListener() {
            @Override
            public void onRefresh() {
                getAddressesList();
            }

            @Override
            public void onLoadMore() {

            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Back in the title bar goes through exit so the deleted/empty result is reported, the
            // same as the system back key.
            case R.id.comment_title_left:
                exit();
                break;
            case R.id.add_address:
                // Request code 1000 is the one onActivityResult handles; item edits use it too, so
                // adds and edits share one path.
                IntentManager.CommonFragment.addEditAddress(getContext(), 1000, null);
                break;
            default:
                break;
        }
    }

    /**
     * Handles only RESULT_OK for request 1000. The returned address feeds the success popup, and
     * the list is reloaded even when no data came back.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1000) {
                // Stops if the activity is no longer usable, before any popup is shown.
                if (!TrusperUtils.isValid(getActivity())) {
                    return;
                }
                if (data != null) {
                    boolean isAddNew = data.getBooleanExtra("addNew", false);
                    Address address = (Address) data.getSerializableExtra(Constants.INTENT_ADDRESS);
                    if (address != null) {
                        addEditSucceedPopup.setAddress(address);
                        addEditSucceedPopup.setAskMode(checkAll);
                        // In ask mode (checkAll) confirming returns this address at once through
                        // setAddressAndBack; otherwise the button only closes the popup.
                        addEditSucceedPopup.yesButton.setOnClickListener(v -> {
                            if (addEditSucceedPopup.askMode) {
                                setAddressAndBack(Activity.RESULT_OK, address);
                            }
                            addEditSucceedPopup.dismiss();
                        });
                        addEditSucceedPopup.show(addAddressButton);
                    }
                }
                getAddressesList();
            }
        }
    }

    @Override
    public void onBackPressed() {
        exit();
    }

    public void checkAddressDelete(String deletedAddressId) {
        // An empty or null caller id never matches, so the flag stays false when the caller had no
        // selection.
        if (!TextUtils.isEmpty(addressId) && addressId.equals(deletedAddressId)) {
            isSelectedAddressDeleted = true;
        }
    }

    /**
     * A result is set only when the caller's address was deleted here or no addresses remain. The
     * null address extra tells the caller to clear its selection. Otherwise no result is set and
     * Android reports RESULT_CANCELED.
     */
    private void exit() {
        if (isSelectedAddressDeleted || addressList.isEmpty()) {
            Intent intent = new Intent();
            intent.putExtra(Constants.INTENT_ADDRESS, (Serializable) null);
            setResult(RESULT_OK, intent);
        }
        AddressBookActivity.this.finish();
    }

    /**
     * Each row is a BasicDataView whose own click handler dispatches on which child was tapped and
     * reaches the activity through mContext.
     */
    public static class AddressListAdapter extends BasicAdvancedAdapter<Address> {

        public AddressListAdapter(Context context, List<Address> list) {
            super(context, list);
        }

        @Override
        protected BasicViewHolder<Address> onCreateBasicViewHolder(View view, int viewType) {
            return super.onCreateBasicViewHolder(view, viewType).autoSetDataInView(true);
        }

        @Override
        protected View createItemView(ViewGroup parent, int viewType) {
            // Every row inflates item_address_new and binds one Address.
            return new BasicDataView<Address>(parent.getContext(), R.layout.item_address_new) {
                private LinearLayout addressLayout;
                @Deprecated
                private RadioButton defaultView;
                private TextView addressName;
                private TextView addressDetail;
                private LinearLayout buttonLayout;
                private TextView shipToThisAddress;
                private TextView edit;
                private TextView delete;

                @Override
                protected void initView() {
                    // RecyclerView layout params make each row span the full list width with
                    // wrap-content height.
                    setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    addressLayout = findViewById(R.id.address_layout);
                    defaultView = findViewById(R.id.default_view);
                    addressName = findViewById(R.id.address_name);
                    addressDetail = findViewById(R.id.address_detail);
                    buttonLayout = findViewById(R.id.button_layout);
                    shipToThisAddress = findViewById(R.id.ship_to_this_address);
                    edit = findViewById(R.id.edit);
                    delete = findViewById(R.id.delete);

                    // The row itself listens on four children; onClick tells them apart by
                    // identity.
                    addressLayout.setOnClickListener(this);
                    shipToThisAddress.setOnClickListener(this);
                    edit.setOnClickListener(this);
                    delete.setOnClickListener(this);
                }

                @Override
                protected void bindData(Address address) {
                    if (address != null) {
                        addressName.setText(address.getFullName());
                        addressDetail.setText(String.format("%s%s" +
                                        "\n%s, %s %s",
                                address.getStreet(), !TextUtils.isEmpty(address.getStreet2()) ? "," + " " + address.getStreet2() : "",
                                address.getCity(), address.getState(), address.getZipcode()));
                        defaultView.setChecked(address.isCommon());
                        buttonLayout.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onClick(View v) {
                    // Guards every branch, since the row may be clicked before data is bound.
                    if (mData == null) {
                        return;
                    }
                    // Tapping a non-default row only checks its radio locally; no request is made
                    // and the list data is unchanged.
                    if (v == addressLayout && !mData.isCommon()) {
                        defaultView.setChecked(true);
                    } else if (v == edit) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable(Constants.INTENT_ADDRESS, mData);
                        IntentManager.CommonFragment.addEditAddress(getContext(), 1000, bundle);
                    } else if (v == delete) {
                        // With one address or fewer in the activity's list, deletion is refused
                        // unless debug tools are on. For example, a count of 1 shows "Remove
                        // Failed" and no request is sent.
                        if (mContext instanceof AddressBookActivity && ((AddressBookActivity) mContext).getAddressCount() <= 1 && !DebugTools.shouldShowDebugTool()) {
                            // 删除的是唯一的地址的话，不让删除
                            SimpleMessagePopup2 simpleMessagePopup2 = new SimpleMessagePopup2(getContext());
                            simpleMessagePopup2.setTitle("Remove Failed");
                            simpleMessagePopup2.descView.setGravity(Gravity.LEFT);
                            simpleMessagePopup2.setDescription("This is your default shipping address. To remove, first select a different shipping address as your default option.");
                            simpleMessagePopup2.setButtonText("OK");
                            simpleMessagePopup2.setCancelViewVisible(false);
                            simpleMessagePopup2.show(delete);
                        } else {
                            SimpleMessagePopup2 popup = new SimpleMessagePopup2(getContext());
                            popup.setTitle("Remove Address");
                            if (mData != null) {
                                // The confirmation shows the address being removed in the popup
                                // description.
                                PrescriptionLogicHelper.setShowGeneralAddress(popup.descView, mData);
                                popup.descView.setVisibility(View.VISIBLE);
                            }
                            popup.setButton(0, "Remove", v1 -> {
                                if (mData != null) {
                                    // The reload sits in onFinish, which the handler calls whether
                                    // or not the request succeeded, and it is posted to the delete
                                    // view to run on the UI thread.
                                    AddressService.getInstance().deleteAddress(mData.getId(), new BasicHttpResponseHandler() {
                                        @Override
                                        public void onSucceed(HttpResponseResult result, Object data) {
                                        }

                                        @Override
                                        public void onFinish(HttpResponseResult result, Object data) {
                                            delete.post(() -> {
                                                if (mContext instanceof AddressBookActivity) {
                                                    ((AddressBookActivity) mContext).checkAddressDelete(mData.getId());
                                                    ((AddressBookActivity) mContext).getAddressesList();
                                                }
                                            });
                                        }
                                    });
                                }
                            }, true);
                            popup.setButton2Text("Cancel");
                            popup.show(delete);
                        }
                    } else if (v == shipToThisAddress) {
                        // The default is updated with a null handler, so the screen returns the
                        // address without waiting for or checking the server's reply.
                        AddressService.getInstance().setDefaultAddress(mData.getId(), null);

                        if (mContext instanceof AddressBookActivity) {
                            ((AddressBookActivity) mContext).setAddressAndBack(RESULT_OK, mData);
                        }
                    }
                }
            };
        }
    }

    /**
     * Without checkAll or with a null address, it finishes at once with the address. With checkAll
     * and unknown types, it fetches them and calls itself again. Two or more types show the
     * all/only-this popup, which finishes from either button; zero or one type finishes directly.
     */
    protected void setAddressAndBack(int resultCode, Address address) {
        if (address != null && checkAll) {
            if (treatmentTypes == null) {
                fetchAllTreatmentTypes(getContext(), () -> {
                    // If the fetch produced nothing, an empty list replaces null so the second
                    // pass finishes directly instead of fetching again. For example, no
                    // prescriptions returned gives size 0 and a direct finish.
                    if (treatmentTypes == null) {
                        treatmentTypes = new ArrayList<>();
                    }
                    setAddressAndBack(resultCode, address);
                });
                return;
            } else if (treatmentTypes.size() > 1) {
                askUpdatePopup.setAddress(address);
                askUpdatePopup.setCurrentSize(currentSize);
                askUpdatePopup.allButton.setOnClickListener(v -> {
                    setResult(RESULT_OK, new Intent().putExtra(Constants.INTENT_ADDRESS, address)
                            .putExtra("all", true)
                            .putExtra("treatmentTypes", (ArrayList<String>) treatmentTypes));
                    AddressBookActivity.this.finish();
                    askUpdatePopup.dismiss();
                });
                askUpdatePopup.onlyThisButton.setOnClickListener(v -> {
                    setResult(RESULT_OK, new Intent().putExtra(Constants.INTENT_ADDRESS, address)
                            .putExtra("all", false)
                            .putExtra("treatmentTypes", (ArrayList<String>) treatmentTypes));
                    AddressBookActivity.this.finish();
                    askUpdatePopup.dismiss();
                });
                // The popup is anchored to the window's content root, not to a list row.
                askUpdatePopup.show(getActivity().findViewById(android.R.id.content));
                return;
            }
        }
        Intent intent = new Intent().putExtra(Constants.INTENT_ADDRESS, address);
        if (checkAll) {
            // Added whenever checkAll is set, so the value is null when the address was null and
            // no fetch ran.
            intent.putExtra("treatmentTypes", (ArrayList<String>) treatmentTypes);
        }
        setResult(resultCode, intent);
        finish();
    }

    /**
     * Reports true before initView has created the list, so a caller treats the list as busy
     * rather than dereferencing null.
     */
    public boolean isComputingLayout() {
        if (pullLoadMoreRecyclerView == null) {
            return true;
        }
        return pullLoadMoreRecyclerView.getRecyclerView().isComputingLayout();
    }

    /**
     * Read by each row before deleting, to stop the last address from being removed.
     */
    protected int getAddressCount() {
        return addressList.size();
    }

    /**
     * Requests the latest prescription per product for the stored tea-doctor user id with no extra
     * parameters. onSucceed collects each product name without removing duplicates, so the count
     * follows the prescriptions returned. onFinish calls the optional callback whether or not the
     * request succeeded.
     */
    public void fetchAllTreatmentTypes(Context context, Runnable callback) {
        HashMap<String, String> params = new HashMap<>();
        ApiFactory.getTeashopApi(FaceRXApiService.class)
                .getLatestPrescriptionsPerProduct(String.valueOf(TaUserPreference.getInstance(ChajiApplication.getInstance()).getTeaDoctorUserId()), params)
                .enqueue(new BasicHttpResultResponseCallback(context) {
                    @Override
                    public void onFinish(HttpResponseResult result, Object data) {
                        super.onFinish(result, data);
                        if (callback != null) {
                            callback.run();
                        }
                    }

                    @Override
                    public void onSucceed(HttpResponseResult result, Object data) {
                        if (data instanceof List) {
                            List<Prescription> list = (List<Prescription>) data;
                            // An empty or non-list payload leaves treatmentTypes as it was,
                            // possibly null.
                            if (!list.isEmpty()) {
                                List<String> treatmentTypes = new ArrayList<>();
                                for (Prescription prescription : list) {
                                    treatmentTypes.add(prescription.getProductName());
                                }
                                setTreatmentTypes(treatmentTypes);
                            }
                        }
                    }
                });
    }

    @Override
    protected Activity getActivity() {
        return AddressBookActivity.this;
    }

    @Override
    protected Context getContext() {
        return AddressBookActivity.this;
    }
}
