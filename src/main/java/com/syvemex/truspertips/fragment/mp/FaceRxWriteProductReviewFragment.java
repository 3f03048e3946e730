/*
 * Runs a screen for writing or editing a product review, with a star rating, free text counted
 * against 1000 characters, and a draggable grid of up to eight photos. initData reads the
 * arguments, fetches the product if only an id was given, and updateProduct fills the views and
 * rebuilds the photo list, which ends with the add-photo item. On submit, uploadPhotosBeforeSubmit
 * sends each local photo to uploadOnePhoto on a network thread, and mHandler gathers the results
 * on its looper before submit posts the review as JSON. Deleting goes through a confirm popup, and
 * leaving with unsaved changes goes through a leave popup.
 */
package com.syvemex.truspertips.fragment.mp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.URLUtil;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.helpout.PickPhotoActivity;
import com.syvemex.truspertips.activity.mp.MPPictuerBrowserActivity;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.adpater.BasicViewHolderImpl;
import com.syvemex.truspertips.adpater.delegate.BasicCommonAdapter;
import com.syvemex.truspertips.adpater.delegate.ItemData;
import com.syvemex.truspertips.adpater.delegate.SimpleVHDelegate;
import com.syvemex.truspertips.api.netbean.base.MediaIdentifier;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.api.result.MarketPlaceHttpResponseResult;
import com.syvemex.truspertips.business.base.MediaService;
import com.syvemex.truspertips.business.manager.NetworkThreadManager;
import com.syvemex.truspertips.debug.DebugTools;
import com.syvemex.truspertips.model.addtip.ImageSource;
import com.syvemex.truspertips.model.marketplace.ImageReview;
import com.syvemex.truspertips.model.marketplace.OrderItemComment;
import com.syvemex.truspertips.model.marketplace.Product;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.ApiServiceHelper;
import com.syvemex.truspertips.network.api.teashop.ProductApiService;
import com.syvemex.truspertips.network.callback.BasicHttpResultResponseCallback;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.TypefaceFactory;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.utils.image.TaImageLoader;
import com.syvemex.truspertips.vh.FaceRxProductReviewProductViewHolder;
import com.syvemex.truspertips.widget.AspectRatioRoundImageView;
import com.syvemex.truspertips.widget.popupWindows.SimpleMessagePopup;
import com.syvemex.truspertips.widget.recycler.FullyGridLayoutManager;
import com.syvemex.truspertips.widget.recycler.moveSwipeItem.ItemTouchHelperAdapter;
import com.syvemex.truspertips.widget.recycler.moveSwipeItem.SimpleItemTouchHelperCallback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * Holds the review form state. A non-null myReview switches the screen into edit mode, which uses
 * the modify endpoint and shows the delete button.
 */
public class FaceRxWriteProductReviewFragment extends BasicFragment {

    protected String productId;
    protected String shopId;
    /**
     * Existing review being edited, taken from the arguments or else from product.getMyReview();
     * null means a new review.
     */
    protected OrderItemComment myReview;
    protected Product product;

    protected FaceRxProductReviewProductViewHolder productVH;
    protected View ratingLayout;
    protected RatingBar ratingBar;

    protected View photoLayout;
    protected RecyclerView photoContainer;
    protected View photoAddView;
    protected ItemTouchHelper mItemTouchHelper;
    /**
     * Adapter over data; it also acts as the ItemTouchHelperAdapter that the drag helper calls
     * back into.
     */
    protected PhotoAdapter photoAdapter;

    protected View reviewLayout;
    protected EditText reviewEdit;
    protected TextView reviewLengthView;

    @Deprecated
    protected CheckBox consentCheckbox;

    protected TextView submitButton;

    /**
     * Mixed list of PhotoData entries followed by addPhotoItemData, shared with photoAdapter. Its
     * indexes are the keys used in uploadImages and needUploadImages.
     */
    protected List data = new ArrayList();

    /**
     * Sentinel item for the add-photo cell; it is recognised by identity in the click handler and
     * by its tag in the adapter registration.
     */
    protected ItemData addPhotoItemData = new ItemData("Add Photo");
    /**
     * Photo limit; the list may hold maxCount photos plus the add item, so its size is at most 9.
     */
    protected int maxCount = 8;

    /**
     * Data index to remote image URL for photos ready to send. SparseArray iterates keys in
     * ascending order, so submit emits URLs in grid order.
     */
    protected SparseArray<String> uploadImages = new SparseArray<String>();
    /**
     * Data index to local path for uploads still pending, or to "failed" once that upload has
     * failed.
     */
    protected SparseArray<String> needUploadImages = new SparseArray<String>();

    protected TextView deleteButton;

    protected SimpleMessagePopup leavePopup;
    protected DeleteReviewConfirmPopup deletePopup;

    protected TextView termsConditionsView;

    /**
     * Delegate that builds photo cells and hands each one the obj it was given via setObj, here
     * the fragment, so the close button can reach removePhoto.
     */
    private static class PhotoDataVHD extends SimpleVHDelegate {

        public PhotoDataVHD(String tag) {
            super(tag);
        }

        @Override
        public BasicViewHolder createItemViewHolder(ViewGroup root) {
            PhotoDataVH vh = new PhotoDataVH(root.getContext());
            vh.obj = obj;
            return vh;
        }

        /**
         * A single photo cell: it shows the image and a close button and hides the add icon.
         */
        public static class PhotoDataVH extends BasicViewHolder<PhotoData> {

            public AspectRatioRoundImageView imageView;
            public ImageView closeView;
            public ImageView addView;

            public PhotoDataVH(Context ctx) {
                super(ctx, R.layout.layout_face_rx_write_product_review_add_photo_item);
            }

            @Override public void initView(View v) {
                int width = getContext().getResources().getDisplayMetrics().widthPixels;
                // Square cell side is (screen width minus 80 dp) / 3. For example, if 80 dp
                // converts to 240 px on a 1080 px wide screen, each cell is 280 px.
                int size = (width - TrusperUtils.dip2px(getContext(), 80)) / 3;
                v.setLayoutParams(new FrameLayout.LayoutParams(size, size));
                imageView = (AspectRatioRoundImageView) findViewById(R.id.image);
                imageView.setAspectRadio(1);
                closeView = (ImageView) findViewById(R.id.close);
                addView = (ImageView) findViewById(R.id.add);
                // The close tap removes the bound item through the fragment. It does nothing if
                // obj is not that fragment.
                closeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (obj instanceof FaceRxWriteProductReviewFragment) {
                            ((FaceRxWriteProductReviewFragment) obj).removePhoto(mData);
                        }
                    }
                });
                enableBindDebugData = false;
            }

            /**
             * A null item leaves the cell as inflated and skips image loading.
             */
            @Override public void setData(PhotoData data) {
                super.setData(data);
                if (null == data) {
                    return;
                }

                addView.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
                closeView.setVisibility(View.VISIBLE);
                // getPhoto gives the remote URL once one is set, otherwise the local path, so the
                // same cell shows both uploaded and freshly picked images.
                TaImageLoader.load2(getContext(), data.getPhoto(), imageView);
            }

        }

    }

    /**
     * Adapter that supports drag reordering only. Swipe is disabled, so onItemDismiss is never
     * needed.
     */
    private static class PhotoAdapter extends BasicCommonAdapter implements ItemTouchHelperAdapter {

        public PhotoAdapter(Context context, List list) {
            super(context, list);
        }

        /**
         * Called for each drag step. It swaps the two entries in data and reports the move,
         * returning true only when both positions are draggable and map to valid indexes.
         */
        @Override
        public boolean onItemMove(int fromPosition, int toPosition) {
            // Refusing either end keeps the add-photo item from being moved or displaced.
            if (!canDrag(fromPosition) || !canDrag(toPosition)) {
                return false;
            }

            int fromIndex = position2Index(fromPosition);
            int toIndex = position2Index(toPosition);
            // The bounds check guards against positions that position2Index maps outside data.
            if (fromIndex >= 0 && fromIndex < data.size() && toIndex >= 0 && toIndex < data.size()) {
                Collections.swap(data, fromIndex, toIndex);
                notifyItemMoved(index2Position(fromIndex), index2Position(toIndex));
                return true;
            }
            return false;
        }

        /**
         * Swipe is turned off, which is why onItemDismiss is left empty.
         */
        @Override public boolean canSwipe(int position) {
            return false;
        }

        // The last item is the "add photo" entry and stays in place
        @Override public boolean canDrag(int position) {
            return position != data.size() - 1;
        }

        @Override
        public void onItemDismiss(int position) {

        }
    }

    /**
     * One photo in the grid. url is set for remote images, and path for images picked on the
     * device until their upload fills in url.
     */
    private static class PhotoData implements Serializable {

        public String url;
        public String path;
        public Object data;

        public PhotoData(String url) {
            this.url = url;
        }

        public PhotoData(String url, String path) {
            this(url);
            this.path = path;
        }

        /**
         * True for any photo that came from the picker, even after its upload has set url.
         */
        public boolean isLocalFile() {
            return !TextUtils.isEmpty(path);
        }

        /**
         * Prefers the remote URL so that uploaded photos are shown and browsed by URL.
         */
        public String getPhoto() {
            if (!TextUtils.isEmpty(url)) {
                return url;
            }
            return path;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_face_rx_write_product_review, container, false);
        return rootView;
    }

    /**
     * Finds the views, wires the photo grid with a three-column layout and drag support, and
     * builds both popups.
     */
    @Override
    protected void initView() {
        productVH = new FaceRxProductReviewProductViewHolder(findViewById(R.id.product_layout));

        ratingLayout = findViewById(R.id.rating_layout);
        ratingBar = (RatingBar) findViewById(R.id.rating_star);

        photoLayout = findViewById(R.id.photo_layout);
        photoContainer = (RecyclerView) findViewById(R.id.photo_content);
        photoAddView = findViewById(R.id.add_image);
        reviewLayout = findViewById(R.id.review_layout);
        reviewEdit = (EditText) findViewById(R.id.review_edit);
        reviewLengthView = (TextView) findViewById(R.id.review_length);
        consentCheckbox = (CheckBox) findViewById(R.id.consent);
        submitButton = (TextView) findViewById(R.id.submit);
        deleteButton = (TextView) findViewById(R.id.delete);
        termsConditionsView = (TextView) findViewById(R.id.terms);
        termsConditionsView.getPaint().setUnderlineText(true);
        photoAdapter = new PhotoAdapter(getContext(), data);
        photoContainer.setAdapter(photoAdapter);
        FullyGridLayoutManager layoutManager = new FullyGridLayoutManager(getContext(), 3);
        photoContainer.setLayoutManager(layoutManager);
        // Registers one delegate for the add-item tag, wrapping photoAddView, and one for
        // PhotoData items, bound to this fragment.
        photoAdapter.register(addPhotoItemData.tag, new SimpleVHDelegate(addPhotoItemData.tag, new BasicViewHolderImpl(photoAddView)))
                .register(PhotoData.class, new PhotoDataVHD("Photo").setObj(this));
        // Attaching the touch helper is what routes long-press drags into PhotoAdapter.onItemMove.
        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(photoAdapter);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(photoContainer);
        // photoAddView is declared in the layout, so it is detached from its parent before the
        // adapter uses it as a cell, since a view can only have one parent. It gets the same
        // square size as the photo cells.
        ViewParent vp = photoAddView.getParent();
        if (vp != null && !(vp instanceof RecyclerView)) {
            ((ViewGroup) vp).removeView(photoAddView);
            photoAddView.setVisibility(View.VISIBLE);
            DisplayMetrics dm = getResources().getDisplayMetrics();
            int size = (dm.widthPixels - TrusperUtils.dip2px(getContext(), 80)) / 3;
            photoAddView.setLayoutParams(new FrameLayout.LayoutParams(size, size));
        }

        deletePopup = new DeleteReviewConfirmPopup(getContext());

        leavePopup = new SimpleMessagePopup(getContext());
        leavePopup.setTitle("Are you sure you want to\nleave this page?");
        leavePopup.setDescription("Any changes you have made will not be saved.");
        leavePopup.descView.setTypeface(TypefaceFactory.get(getContext(), null, TypefaceFactory.Thickness.REGULAR));
        leavePopup.setButtonText("Leave");
        leavePopup.setButton2Text("Cancel");
        leavePopup.titleView.setTextColor(Color.BLACK);
        leavePopup.button2.setBackgroundResource(0);
        leavePopup.button.setAllCaps(false);
        leavePopup.button2.setAllCaps(false);
        // Leave confirms exit through finishInstantly, because finish is overridden to go back
        // through onBackPressed and would show this popup again.
        leavePopup.button.setOnClickListener(v -> finishInstantly());

    }

    /**
     * Set by any rating, text or photo change, and read by onBackPressed to decide whether to
     * prompt before leaving.
     */
    protected boolean isChanged = false;

    protected void markReviewChanged() {
        isChanged = true;
    }

    /**
     * Arguments may carry a full product, just its id, or an existing review. When only the id is
     * present, the product is loaded asynchronously and updateProduct runs again on success.
     */
    @Override
    protected void initData() {

        setTitle("Create a Review");

        Bundle bundle = getArguments();
        if (null != bundle) {
            productId = bundle.getString(Constants.INTENT_PRODUCT_ID);
            product = TrusperUtils.unpackProduct(bundle, null);
            myReview = (OrderItemComment) bundle.getSerializable("myReview");
        }
        if (null == product && !TextUtils.isEmpty(productId)) {
            getProductDetails();
        }
        // updateProduct runs before refreshButton so that an existing review's score has already
        // set the rating and enables submit.
        updateProduct();
        refreshButton();

        if (null != myReview) {
            setTitle("Edit My Review");
            deleteButton.setVisibility(View.VISIBLE);
        } else {
            deleteButton.setVisibility(View.GONE);
        }
    }

    /**
     * Copies product and review into the form. It can run twice, once from initData and again
     * after getProductDetails, so it rebuilds data from scratch each time.
     */
    protected void updateProduct() {

        if (null != product) {
            // Missing ids and reviews are filled from the product, but values passed in the
            // arguments win.
            if (TextUtils.isEmpty(productId)) {
                productId = product.getId();
            }
            if (null == myReview) {
                myReview = product.getMyReview();
            }
            productVH.setData(product);

            shopId = product.getShopId();
            // The photo section is hidden when MuselyHelper.isPrivateCreamType accepts the
            // product's rx type.
            if (MuselyHelper.isPrivateCreamType(product.getRxType())) {
                photoLayout.setVisibility(View.GONE);
            }
        }

        // Clearing first avoids duplicated photos when this runs a second time.
        data.clear();
        if (null != myReview) {
            ratingBar.setRating(myReview.getScore());
            reviewEdit.setText(myReview.getContent());

            List<ImageReview> imagesList = myReview.getImageList();
            if (null != imagesList && !imagesList.isEmpty()) {
                // Existing review images are added as URL-only PhotoData, capped at maxCount, so
                // submit reuses them without uploading them again.
                for (int i = 0; i < imagesList.size() && i < maxCount; i++) {
                    ImageReview image = imagesList.get(i);
                    PhotoData pd = new PhotoData(image.getImage());
                    data.add(pd);
                }
            }
        }
        // The add item goes last; addNewPhoto and canDrag both rely on that position.
        data.add(addPhotoItemData);
        photoAdapter.notifyDataSetChanged();

        // The counter is 1000 minus the current length; for example, 240 characters shows "760
        // characters left".
        reviewLengthView.setText(String.format("%d characters left", 1000 - reviewEdit.length()));
    }

    /**
     * Loads the product by productId behind a progress overlay. onFinish removes the overlay
     * whether the call succeeded or failed.
     */
    protected void getProductDetails() {
        TrusperUtils.showEmptyProgress(getContext());
        ApiFactory.getTeashopApi(ProductApiService.class).getProductDetail(productId, null).enqueue(new BasicHttpResultResponseCallback(getFragment()) {
            @Override public void onSucceed(HttpResponseResult result, Object data) {
                // Only a Product payload updates the form; anything else leaves it as it was.
                if (data instanceof Product) {
                    FaceRxWriteProductReviewFragment.this.product = (Product) data;
                    FaceRxWriteProductReviewFragment.this.updateProduct();
                }
            }

            @Override public void onFailed(HttpResponseResult result, Object data) {
                super.onFailed(result, data);
                TrusperUtils.showApiFailedDialog(FaceRxWriteProductReviewFragment.this.getContext(), "Please check your network.", result);
            }

            @Override public void onFinish(HttpResponseResult result, Object data) {
                TrusperUtils.dismissProgress();
            }
        });
    }

    /**
     * Wires the user actions. Submit, delete and photo taps all go through the methods below.
     */
    @Override
    protected void setEvent() {
        setupHideKeyboardOnTouchListener(getActivity().findViewById(android.R.id.content), new EditText[]{reviewEdit});

        // Every rating change re-evaluates whether submit is enabled and marks the form as
        // changed.
        ratingBar.setOnRatingBarChangeListener((ratingBar1, v, b) -> {
            refreshButton();
            markReviewChanged();
        });
        reviewEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            // Updates the remaining-character counter and marks the form changed after each edit.
            @Override
            public void afterTextChanged(Editable editable) {
                if (null != editable) {
                    reviewLengthView.setText(String.format("%d characters left", 1000 - reviewEdit.length()));
                }
                markReviewChanged();
            }
        });
        // The progress overlay shown here is dismissed either by submit's callback or by mHandler
        // when uploads fail.
        submitButton.setOnClickListener(view -> {
            TrusperUtils.showEmptyProgress(getContext());
            uploadPhotosBeforeSubmit();
        });
        // A tap on the sentinel item opens the picker; a tap on any other cell opens the browser
        // at the tapped position.
        photoAdapter.setOnItemClickLitener((view, pos) -> {
            if (photoAdapter.getItemData(pos) == addPhotoItemData) {
                addPhoto();
            } else {
                viewPhotos(pos);
            }
        });
        deleteButton.setOnClickListener(v -> {
            if (null != deletePopup) {
                deletePopup.show(v);
            }
        });

        // Confirming hides the popup before the delete request starts.
        deletePopup.button.setOnClickListener(v -> {
            if (null != deletePopup) {
                deletePopup.dismiss();
            }
            deleteMyReview();
        });
        termsConditionsView.setOnClickListener(v -> IntentManager.openExternalWebBrowser(getContext(), "https://www.shop.example/terms"));

        if (DebugTools.shouldShowDebugTool()) {
            DebugTools.setViewDebug(productVH.nameView, v -> photoLayout.setVisibility(View.VISIBLE), "Show add Photos section");
        }
    }

    /**
     * Inserts a picked local photo just before the add item. It does not notify the adapter, so
     * callers must notify after a batch.
     */
    protected void addNewPhoto(String localPath) {
        if (TextUtils.isEmpty(localPath)) {
            return;
        }
        markReviewChanged();
        // On an empty list lastPos is -1, so the index falls back to 0.
        int lastPos = data.size() - 1;
        int index = lastPos >= 0 ? lastPos : 0;
        PhotoData pd = new PhotoData("", localPath);
        data.add(index, pd);
    }

    /**
     * Opens the photo picker for the remaining slots and adds the returned paths when the activity
     * result arrives.
     */
    protected void addPhoto() {
        // The limit counts the add item. With 8 photos the size is 9, so no more can be added.
        if (data.size() >= maxCount + 1) {
            TrusperUtils.showAlertDialog("Already exceeds the limit", getContext());
            return;
        }

        // The picker is started from the activity, so its result reaches the activity, and the
        // callback registered here carries it back into this fragment.
        if (getActivity() instanceof BasicActivity) {
            ((BasicActivity) getActivity()).addOnActivityResultCallback(Constants.PHOTO_PICKED_WITH_DATA, (requestCode, resultCode, data) -> {
                if (resultCode != Activity.RESULT_OK || data == null) {
                    return;
                }

                // The picker returns the chosen local paths under "localImages". A cancelled pick
                // or an empty list adds nothing.
                ArrayList<String> path = (ArrayList<String>) data.getSerializableExtra("localImages");
                if (null == path || path.isEmpty()) {
                    return;
                }

                for (String p : path) {
                    addNewPhoto(p);
                }
                photoAdapter.notifyDataSetChanged();
            });
        }

        Intent intent = new Intent(getContext(), PickPhotoActivity.class);
        intent.putExtra(Constants.PICK_PHOTO_SOURCE, ImageSource.TipPageType.IMAGE_FROM_CAMERA);
        intent.putExtra("hasCollage", false);
        // Remaining slots are maxCount + 1 - data.size(); for example, 3 photos plus the add item
        // gives 9 - 4 = 5.
        intent.putExtra("size", maxCount + 1 - data.size());
        intent.putExtra("normal", true);
        getActivity().startActivityForResult(intent, Constants.PHOTO_PICKED_WITH_DATA);
    }

    /**
     * Removes one photo through the adapter, which also notifies the grid. A null item is ignored.
     */
    protected void removePhoto(PhotoData pd) {
        if (null != pd) {
            photoAdapter.removeAndNotify(pd);
        }
    }

    /**
     * Opens the picture browser with every non-empty photo URL or path in list order, starting at
     * the tapped position.
     */
    protected void viewPhotos(int pos) {
        Intent intent = new Intent(getContext(), MPPictuerBrowserActivity.class);
        ArrayList<String> images = new ArrayList();
        for (Object obj : data) {
            if(!(obj instanceof PhotoData)) {
                continue;
            }
            PhotoData pd = (PhotoData) obj;
            String photo = pd.getPhoto();
            if (!TextUtils.isEmpty(photo)) {
                images.add(photo);
            }
        }

        intent.putExtra("images", images.toArray(new String[0]));
        intent.putExtra("position", pos);
        startActivity(intent);
    }

    /**
     * Submit is enabled only while the rating is above zero, since score is required in the
     * request.
     */
    protected void refreshButton() {
        if (ratingBar.getRating() > 0) {
            submitButton.setEnabled(true);
        } else {
            submitButton.setEnabled(false);
        }
    }

    // Collects upload results; submits once every pending photo is uploaded
    protected Handler mHandler = new Handler() {
        // Each message comes from uploadOnePhoto, with arg1 as the data index and what >= 0
        // meaning success, and obj carrying the large URL. After recording a result it submits,
        // keeps waiting, or reports failure.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Results that arrive after the fragment is detached or its activity is finishing are
            // dropped.
            if (!isAdded() || null == getActivity() || getActivity().isFinishing()) {
                return;
            }

            if (null != msg) {
                int arg1 = msg.arg1;
                // On success the URL is written back into the PhotoData, so a later retry sends it
                // directly and uploads only the photos that failed.
                if (msg.what >= 0) {
                    String url = (String) msg.obj;
                    uploadImages.put(arg1, url);
                    needUploadImages.remove(arg1);

                    if (arg1 >= 0 && arg1 < data.size()) {
                        Object obj = photoAdapter.getItemData(arg1);
                        if (obj instanceof PhotoData) {
                            ((PhotoData) obj).url = url;
                        }
                    }
                } else {
                    // A failure stays in the pending map marked "failed", so the map only empties
                    // when every upload has succeeded.
                    needUploadImages.put(arg1, "failed");
                }
            }

            // Submits once nothing is pending. Otherwise it waits while any upload is still
            // running.
            if (needUploadImages.size() == 0) {
                submit();
                return;
            } else {
                // Reaching the alert below requires every remaining entry to be "failed". For
                // example, with three uploads where two succeed and one fails, the alert appears
                // only after the last of the three messages arrives.
                boolean needWait = false;
                for (int i = 0; i < needUploadImages.size(); i++) {
                    if (!"failed".equalsIgnoreCase(needUploadImages.valueAt(i))) {
                        needWait = true;
                        break;
                    }
                }
                if (needWait) {
                    return;
                }
            }

            mHandler.removeCallbacks(null);
            TrusperUtils.dismissProgress();
            TrusperUtils.showAlertDialog("Upload failed. Please try again later.", getContext());
        }
    };

    /**
     * Splits the photos into ready URLs and local paths to upload, keyed by data index. With
     * nothing to upload it submits at once.
     */
    protected void uploadPhotosBeforeSubmit() {
        uploadImages.clear();
        needUploadImages.clear();
        mHandler.removeCallbacks(null);

        for (int i = 0; i < data.size(); i++) {
            Object obj = data.get(i);
            if (obj instanceof PhotoData) {
                PhotoData pd = (PhotoData) obj;
                // A photo that already has a URL is never uploaded again, which covers existing
                // review images and earlier successful uploads.
                if (!TextUtils.isEmpty(pd.url)) {
                    uploadImages.put(i, pd.url);
                } else {
                    String path = pd.path;
                    if (!TextUtils.isEmpty(path)) {
                        needUploadImages.put(i, path);
                    }
                }
            }
        }

        // Each upload runs concurrently, and the results come back to mHandler.
        if (needUploadImages.size() > 0) {
            for (int i = 0; i < needUploadImages.size(); i++) {
                uploadOnePhoto(needUploadImages.keyAt(i), needUploadImages.valueAt(i));
            }
        } else {
            submit();
        }
    }

    /**
     * Uploads one local image off the main thread, retrying once when the first attempt returns
     * null. It always posts exactly one message, reporting either the URL or a failure.
     */
    protected void uploadOnePhoto(int index, String path) {
        NetworkThreadManager.getInstance().execute(() -> {
            MediaIdentifier uploadFile = TrusperUtils.wrapOneImageFile(path);
            MediaIdentifier mi = MediaService.getInstance().uploadAsset(uploadFile);
            if (null == mi) {
                mi = MediaService.getInstance().uploadAsset(uploadFile);
            }

            // The message defaults to failure (what = -1). It becomes success only when a
            // non-empty large URL came back.
            Message msg = mHandler.obtainMessage();
            msg.what = -1;
            msg.arg1 = index;
            if (null != mi) {
                String largeUrl = mi.getLargeURL();
                if (!TextUtils.isEmpty(largeUrl)) {
                    msg.what = 1;
                    msg.obj = largeUrl;
                }
            }
            mHandler.sendMessage(msg);
        });

    }

    /**
     * Builds the review JSON, logs an analytics event, and posts to the create endpoint, or to the
     * modify endpoint when editing.
     */
    protected void submit() {

        Map<String, String> analyticsProperties = new HashMap<>();

        String reviewContent = reviewEdit.getText().toString().trim();
        // This local JSON object shadows the photo list field data inside this method.
        JSONObject data = new JSONObject();
        try {
            if (!TextUtils.isEmpty(productId)) {
                data.put("productId", productId);
                analyticsProperties.put("Product ID", productId);
            }
            if (!TextUtils.isEmpty(shopId)) {
                data.put("shopId", shopId);
                analyticsProperties.put("Store ID", shopId);
            }
            data.put("score", ratingBar.getRating());
            // Content is trimmed, and blank text is sent as an empty string rather than omitted.
            data.put("content", TextUtils.isEmpty(reviewContent) ? "" : reviewContent);

            if (uploadImages.size() > 0) {
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < uploadImages.size(); i++) {
                    String url = uploadImages.valueAt(i);
                    // Only http or https URLs are sent, and imageList is left out entirely when
                    // none remain.
                    if (URLUtil.isNetworkUrl(url)) {
                        jsonArray.put(url);
                    }
                }

                if (jsonArray.length() > 0) {
                    data.put("imageList", jsonArray);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        analyticsProperties.put("Rating", String.valueOf(ratingBar.getRating()));
        analyticsProperties.put("Content", reviewContent);
        GlobalAnalytics.getInstance().log("REVIEW_PRODUCT", analyticsProperties);

        RequestBody body = ApiServiceHelper.createJsonBody(data.toString());
        Call<MarketPlaceHttpResponseResult> apiCall = ApiFactory.getTeashopApi(ProductApiService.class).reviewProduct(productId, body);
        // The create call is built first and then replaced by modify when an existing review is
        // present.
        if (null != myReview) {
            apiCall = ApiFactory.getTeashopApi(ProductApiService.class).modifyReview(myReview.getId(), body);
        }

        apiCall.enqueue(new BasicHttpResultResponseCallback(getFragment()) {
            @Override public void onSucceed(HttpResponseResult result, Object data) {
                super.onSucceed(result, data);
                // The result carries the returned comment and whether it has text when the server
                // returns an OrderItemComment, plus a message that is always included.
                Intent intent = new Intent();
                if (data instanceof OrderItemComment) {
                    OrderItemComment retComment = (OrderItemComment) data;
                    intent.putExtra("comment", retComment);
                    intent.putExtra("hasContent", !TextUtils.isEmpty(retComment.getContent()));
                }
                intent.putExtra("message", "Review submitted.");
                // Results go back with RESULT_OK, and the screen closes without the leave prompt.
                FaceRxWriteProductReviewFragment.this.setResult(Activity.RESULT_OK, intent);
                FaceRxWriteProductReviewFragment.this.finishInstantly();
            }

            @Override public void onFailed(HttpResponseResult result, Object data) {
                super.onFailed(result, data);
                TrusperUtils.showApiFailedDialog(FaceRxWriteProductReviewFragment.this.getContext(), "Submit failed. Please try again later.", result);
            }

            @Override public void onFinish(HttpResponseResult result, Object data) {
                TrusperUtils.dismissProgress();
            }
        });

    }

    /**
     * Deletes the existing review after confirmation. It does nothing when there is no review to
     * delete.
     */
    protected void deleteMyReview() {
        if (null != myReview) {

            TrusperUtils.showEmptyProgress(getContext());

            ApiFactory.getTeashopApi(ProductApiService.class).deleteReview(myReview.getId()).enqueue(new BasicHttpResultResponseCallback(getFragment()) {
                @Override public void onSucceed(HttpResponseResult result, Object data) {
                    super.onSucceed(result, data);
                    Intent intent = new Intent();
                    intent.putExtra("message", "Review deleted.");
                    FaceRxWriteProductReviewFragment.this.setResult(Activity.RESULT_OK, intent);
                    FaceRxWriteProductReviewFragment.this.finishInstantly();
                }

                @Override public void onFailed(HttpResponseResult result, Object data) {
                    super.onFailed(result, data);
                    TrusperUtils.showApiFailedDialog(FaceRxWriteProductReviewFragment.this.getContext(), "Delete failed. Please try again later.", result);
                }

                @Override public void onFinish(HttpResponseResult result, Object data) {
                    super.onFinish(result, data);
                    TrusperUtils.dismissProgress();
                }
            });

        }
    }

    /**
     * Confirmation popup for deleting. The click action of its main button is wired in setEvent.
     */
    private static class DeleteReviewConfirmPopup extends SimpleMessagePopup {

        public DeleteReviewConfirmPopup(Context ctx) {
            super(ctx);
        }

        @Override protected void initWidget() {
            super.initWidget();

            titleView.setText("Are you sure you want to\ndelete your review?");
            titleView.setTextColor(Color.BLACK);
            button.setText("Yes, delete my review");
            button2.setText("Cancel");
            button.setVisibility(View.VISIBLE);
            button2.setVisibility(View.VISIBLE);

            button2.setBackgroundResource(0);
            button.setAllCaps(false);
            button2.setAllCaps(false);
        }
    }

    /**
     * Every finish request goes through onBackPressed, so unsaved changes still trigger the leave
     * prompt.
     */
    @Override
    public boolean finish() {
        return onBackPressed();
    }

    /**
     * When there are unsaved changes, it shows the leave popup and returns false instead of
     * leaving. Otherwise it defers to the default back handling.
     */
    @Override public boolean onBackPressed() {
        if (isChanged && null != leavePopup) {
            leavePopup.show(rootView);
            return false;
        }
        return super.onBackPressed();
    }

}
