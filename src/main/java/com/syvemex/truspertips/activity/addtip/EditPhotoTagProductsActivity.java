/*
 * Lets the user page through a list of tip photos and, for each one, add a caption, tag products,
 * apply one of five filters or crop it, and replace or delete the first photo, then returns the
 * edited list to the caller. Three tabs choose which bottom panel is shown, and only the Tag
 * Products tab locks the pager and turns on product dragging. A filter is applied in two stages
 * through the main-thread handler: getOriginalBitMap loads the photo into the shared
 * OriginalBitmap field and posts a load-done message, the handler starts a FilterPhotoRunnable
 * thread, and that thread saves the result to a temp file and posts a filter-done message that
 * updates the photo's model. Captions, product search, photo picking and cropping run in other
 * activities, and onActivityResult writes their results into mediaIdentifierList. On Done,
 * filtered photos are saved through TrusperUtils.saveImages and the list is sent back with
 * setResult.
 */
package com.syvemex.truspertips.activity.addtip;

import static com.syvemex.truspertips.model.PhotoModel.FilterType.B_W;
import static com.syvemex.truspertips.model.PhotoModel.FilterType.NOISE;
import static com.syvemex.truspertips.model.PhotoModel.FilterType.NOONDAY;
import static com.syvemex.truspertips.model.PhotoModel.FilterType.ORIGINAL;
import static com.syvemex.truspertips.model.PhotoModel.FilterType.X_PRO;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.ChajiApplication;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.addtip.filter.BlackWhiteFilter;
import com.syvemex.truspertips.activity.addtip.filter.BrightContrastFilter;
import com.syvemex.truspertips.activity.addtip.filter.IImageFilter;
import com.syvemex.truspertips.activity.addtip.filter.Image;
import com.syvemex.truspertips.activity.addtip.filter.NoiseFilter;
import com.syvemex.truspertips.activity.addtip.filter.SaturationModifyFilter;
import com.syvemex.truspertips.activity.helpout.PickPhotoActivity;
import com.syvemex.truspertips.adpater.addtip.PhotoWithTaggedProductsPageAdapter;
import com.syvemex.truspertips.api.netbean.addtip.ProductSearch;
import com.syvemex.truspertips.api.netbean.base.MediaIdentifier;
import com.syvemex.truspertips.model.PhotoModel;
import com.syvemex.truspertips.model.PhotoModel.FilterType;
import com.syvemex.truspertips.model.TipPageType;
import com.syvemex.truspertips.model.addtip.ImageSource;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.widget.RoundImageView;
import com.syvemex.truspertips.widget.photoview.HackyViewPager;
import com.syvemex.truspertips.widget.popupWindows.BottomPopupWindow;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @description 去编辑图片页面
 */
public class EditPhotoTagProductsActivity extends BasicActivity implements View.OnClickListener {

    /**
     * Title bar widgets: the left button opens the change or delete popup, the right text acts as
     * Done, and the centre text shows the page counter.
     */
    private ImageButton comment_title_left;
    private ImageButton comment_title_right;
    private TextView comment_title_left_text;
    private TextView comment_title_right_text;
    private TextView comment_title_text;

    private TextView captionTxt;//标题文本
    private TextView productTxt;//产品文本
    private TextView filterTxt;//过滤文本

    /**
     * Underline bars under the three tab labels; the selected tab's bar is green and the others
     * are white.
     */
    private View captionSelect;
    private View productSelect;
    private View filterSelect;

    /**
     * Hidden when the screen is opened for a cover image, so products cannot be tagged.
     */
    private View productLayout;

    /**
     * Previous and next arrows; onPageSelected hides whichever one would step off the end of the
     * list.
     */
    private View left;
    private View right;

    private View cropImage;//裁剪按钮

    private ImageView imgContent;//照片内容
    private ImageView imgSaveText;//照片标题图标

    /**
     * Inline text panel toggled by the imgEditText/txtEditText case in onClick; its counter counts
     * down from 300.
     */
    private View layoutTextContent;
    private EditText editTextContent;//编辑标题内容
    private TextView txtNumber;//剩余字数

    //照片集合
    private ArrayList<MediaIdentifier> mediaIdentifierList;

    /**
     * Read from INTENT_IS_EDIT; when true, the single MEDIAIDENTIFIER extra is appended to the
     * list and the title button shows the edit icon.
     */
    private boolean isEdit = false;

    /**
     * Shared by the loaders in getOriginalBitMap, by FilterPhotoRunnable and by getCropUri; each
     * load overwrites it, so it holds the most recently loaded photo, which need not be the
     * current page's.
     */
    private Bitmap OriginalBitmap;//原图

    private HackyViewPager viewPager;
    /**
     * Built over mediaIdentifierList itself, so changes to list entries appear after
     * notifyDataSetChanged; it also supplies the location for newly tagged products.
     */
    private PhotoWithTaggedProductsPageAdapter photoAdapter;
    private View tagProducts;
    private View filters;
    private TextView captions;
    /**
     * Position passed in by the caller as INTENT_INDEX (default -1) and returned unchanged with
     * the result; the shown page is always read from viewPager instead.
     */
    private int index;//当前页面
    /**
     * Output file of the latest crop, read again when UCrop's result arrives.
     */
    private File cropFile;
    /**
     * Built on the first tap of the title button and reused after that.
     */
    private BottomPopupWindow editPhotoWindow;
    /**
     * windowWidth and maxHeight are screen measurements in pixels, set in initView.
     */
    private double windowWidth;
    private double maxHeight;
    private int currentTab = 0;

    /**
     * Values stored in currentTab.
     */
    public static final int CAPTION_TAB = 0;
    public static final int PRODUCT_TAB = 1;
    public static final int FILTER_TAB = 2;

    /**
     * True only while the Tag Products tab is selected.
     */
    public boolean canDragProduct = true;

    /**
     * Intent extras are read and mediaIdentifierList is filled before super.onCreate, and the view
     * fields used after it are assigned only in initView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_edit_photo_tag_products);

        isEdit = getIntent().getBooleanExtra(Constants.INTENT_IS_EDIT, false);

        index = getIntent().getIntExtra(Constants.INTENT_INDEX, -1);

        boolean fromCoverImage = getIntent().getBooleanExtra("fromCoverImage", false);

        MediaIdentifier mediaIdentifier = (MediaIdentifier) getIntent().getSerializableExtra(Constants.MEDIAIDENTIFIER);

        // A missing PHOTO_LIST extra gives an empty list, so the later size checks never see null.
        if (null == (mediaIdentifierList = (ArrayList<MediaIdentifier>) getIntent().getSerializableExtra(Constants.PHOTO_LIST)))
            mediaIdentifierList = new ArrayList<MediaIdentifier>();

        // In edit mode, a photo without a PhotoModel gets one built from its large URL with the
        // ORIGINAL filter, so the pager and filter code can read mPath and filterType.
        if (isEdit) {
            if (mediaIdentifier.getPhotoModel() == null) {
                PhotoModel photoModel = new PhotoModel();
                photoModel.mPath = mediaIdentifier.getLargeURL();
                photoModel.filterType = ORIGINAL;
                mediaIdentifier.setPhotoModel(photoModel);
            }
            mediaIdentifierList.add(mediaIdentifier);
        }
        super.onCreate(savedInstanceState);
        // Restores the crop output path after the activity is recreated, so a REQUEST_CROP result
        // that arrives afterwards can still find the file; onSaveInstanceState writes the same
        // key.
        if (savedInstanceState != null && savedInstanceState.getString("cropFile") != null)
            cropFile = new File(savedInstanceState.getString("cropFile"));

        // A remote photo is downloaded now with type ORIGINAL; the handler then runs
        // FilterPhotoRunnable with no filter, which saves the bitmap to a temp file, so later
        // crops and filters start from a local file.
        if (isEdit && mediaIdentifier != null && mediaIdentifier.getPhotoModel() != null
                && URLUtil.isNetworkUrl(mediaIdentifier.getPhotoModel().mPath)) {
            getOriginalBitMap(mediaIdentifier.getPhotoModel(), ORIGINAL);
        }

        //如果是cover Image，则不允许tag products
        if (fromCoverImage) {
            // Switches straight to the filter tab without going through onClick, so the pager lock
            // and canDragProduct are left as they were.
            productLayout.setVisibility(View.GONE);
            filterTxt.setTextColor(getResources().getColor(R.color.musely_green));
            filterSelect.setBackgroundResource(R.color.musely_green);
            captions.setVisibility(View.GONE);
            tagProducts.setVisibility(View.GONE);
            filters.setVisibility(View.VISIBLE);
            currentTab = FILTER_TAB;
        }
    }

    @Override
    protected void initView() {
        comment_title_left = (ImageButton) findViewById(R.id.comment_title_left);
        comment_title_right = (ImageButton) findViewById(R.id.comment_title_right);
        comment_title_left_text = (TextView) findViewById(R.id.comment_title_left_text);
        comment_title_right_text = (TextView) findViewById(R.id.comment_title_right_text);
        comment_title_text = (TextView) findViewById(R.id.comment_title_text);
        captionTxt = (TextView) findViewById(R.id.caption_txt);
        productTxt = (TextView) findViewById(R.id.product_txt);
        filterTxt = (TextView) findViewById(R.id.filter_txt);
        captionSelect = findViewById(R.id.caption_select);
        productSelect = findViewById(R.id.product_select);
        filterSelect = findViewById(R.id.filter_select);
        productLayout = findViewById(R.id.product_layout);
        left = findViewById(R.id.left);
        right = findViewById(R.id.right);
        cropImage = findViewById(R.id.crop_image);

        imgContent = (ImageView) findViewById(R.id.imgContent);
        imgSaveText = (ImageView) findViewById(R.id.imgSaveText);
        layoutTextContent = findViewById(R.id.layoutTextContent);
        editTextContent = (EditText) findViewById(R.id.editTextContent);
        txtNumber = (TextView) findViewById(R.id.txtNumber);
        tagProducts = findViewById(R.id.tag_products_layout);
        filters = findViewById(R.id.layoutBottom);
        captions = (TextView) findViewById(R.id.photo_describe);
        viewPager = (HackyViewPager) findViewById(R.id.image_view_pager);
        windowWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        // Screen height minus 110 + 34 + 164 = 308 dp, converted to pixels by TrusperUtils.dip2px.
        maxHeight = getContext().getResources().getDisplayMetrics().heightPixels - TrusperUtils.dip2px(getContext(), 110 + 34 + 164);
    }

    @Override
    protected void initData() {
        Resources res = getResources();

        comment_title_left.setVisibility(View.VISIBLE);
        // The counter starts at page 1, for example "(1/4)" for four photos; onPageSelected
        // rewrites it on every page change.
        comment_title_text.setText(res.getString(R.string.edit_image)+"(1/"+ mediaIdentifierList.size()+")");
        if (isEdit)
            comment_title_left.setImageResource(R.drawable.edit_video_icon);

        comment_title_right.setVisibility(View.GONE);
        comment_title_right_text.setVisibility(View.VISIBLE);
        comment_title_right_text.setText(getString(R.string.done));
        comment_title_right_text.setTextColor(res.getColor(R.color.musely_green));

        // With a single photo the next arrow is hidden; the previous arrow is not touched here.
        if (mediaIdentifierList.size() == 1) {
            right.setVisibility(View.GONE);
        }

        // Highlights Original whatever the first photo's filter is; onPageSelected and the filter
        // tab bring the highlight back in line with the photo.
        clickEffectButton(R.id.layoutOriginal);

        photoAdapter = new PhotoWithTaggedProductsPageAdapter(mediaIdentifierList, getContext());
        viewPager.setAdapter(photoAdapter);
        viewPager.setCurrentItem(0);

        if (mediaIdentifierList != null && mediaIdentifierList.size() > 0)
            updateCaption(mediaIdentifierList.get(0).getCaption());
    }

    @Override
    protected void setEvent() {
        comment_title_left.setOnClickListener(this);
        comment_title_right_text.setOnClickListener(this);
        findViewById(R.id.layoutOriginal).setOnClickListener(this);
        findViewById(R.id.layoutXpro).setOnClickListener(this);
        findViewById(R.id.layoutNoonday).setOnClickListener(this);
        findViewById(R.id.layoutNoise).setOnClickListener(this);
        findViewById(R.id.layoutBW).setOnClickListener(this);

        captions.setOnClickListener(this);
        left.setOnClickListener(this);
        right.setOnClickListener(this);
        cropImage.setOnClickListener(this);

        captionTxt.setOnClickListener(this);
        productTxt.setOnClickListener(this);
        filterTxt.setOnClickListener(this);
        // Clicking productTxt from code makes Tag Products the starting tab, which locks the pager
        // and turns on product dragging.
        productTxt.performClick();

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Arrow rules: one photo hides both arrows, the last page shows only the previous
                // arrow, the first page shows only the next arrow, and any other page shows both.
                // The single-photo test comes first because there position 0 is also the last
                // page. With 3 photos, position 2 shows left and hides right.
                if (mediaIdentifierList.size() == 1) {
                    left.setVisibility(View.GONE);
                    right.setVisibility(View.GONE);

                } else if (position == mediaIdentifierList.size() - 1) {
                    left.setVisibility(View.VISIBLE);
                    right.setVisibility(View.GONE);

                } else if (position == 0) {
                    left.setVisibility(View.GONE);
                    right.setVisibility(View.VISIBLE);

                } else {
                    left.setVisibility(View.VISIBLE);
                    right.setVisibility(View.VISIBLE);
                }

                // Keeps the filter highlight, caption line and page counter in step with the photo
                // now shown; position 1 of 4 gives "(2/4)".
                PhotoModel photoModel = mediaIdentifierList.get(position).getPhotoModel();
                updateFilterType(photoModel.filterType);
                updateCaption(mediaIdentifierList.get(position).getCaption());
                comment_title_text.setText(getResources().getString(R.string.edit_image) + "(" + (position + 1) + "/" + mediaIdentifierList.size() + ")");
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        editTextContent.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Characters left out of 300: typing 120 characters shows 180.
                txtNumber.setText(String.valueOf(300 - editTextContent.length()));
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        PhotoModel photoModel;
        // photoModel is the shown page's model, or null when the pager index is past the end of
        // the list; the crop, filter-tab and filter cases return early on null.
        if (viewPager.getCurrentItem() < mediaIdentifierList.size()) {
            photoModel = mediaIdentifierList.get(viewPager.getCurrentItem()).getPhotoModel();
        } else {
            photoModel = null;
        }
        switch (v.getId()) {
            case R.id.comment_title_left://改变图片按钮
                if (editPhotoWindow == null) {
                    editPhotoWindow = new BottomPopupWindow(getContext());

                    editPhotoWindow.setTitleText("Edit Photo");
                    editPhotoWindow.setButtonText1("Choose a new image");
                    editPhotoWindow.setButtonText2("Delete");
                }
                editPhotoWindow.showDialog(
                        comment_title_left,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Opens PickPhotoActivity; its EDIT_IMAGE_WITH_DATA result
                                // replaces the first photo in the list, whichever page is showing.
                                Intent intent = new Intent(getContext(), PickPhotoActivity.class);
                                intent.putExtra(Constants.PICK_PHOTO_SOURCE, ImageSource.TipPageType.IMAGE_FROM_CAMERA);
                                intent.putExtra(Constants.EDIT_PHOTO, true);
                                intent.putExtra("isPost", true);
                                intent.putExtra("hasCollage", false);//可以去掉collage
                                startActivityForResult(intent, Constants.EDIT_IMAGE_WITH_DATA);

                                editPhotoWindow.dismiss();
                            }
                        },
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // INTENT_DEL_TIP is reported only when the caller passed an index;
                                // with the default -1 the activity closes without setting a
                                // result.
                                if (index > -1) {
                                    setResult(RESULT_OK, new Intent().putExtra(Constants.INTENT_DEL_TIP, true).putExtra(Constants.INTENT_INDEX, index));
                                }

                                editPhotoWindow.dismiss();
                                finish();
                            }
                        });
                break;
            case R.id.comment_title_right_text://完成按钮
                // Each photo with a non-ORIGINAL filter and a filter file is saved through
                // saveImages, and the large, medium and thumbnail paths and sizes it returns are
                // copied into the model; imgContent then points at the new medium path. ORIGINAL
                // photos go back unchanged.
                for (MediaIdentifier mediaIdentifierTemp : mediaIdentifierList) {
                    PhotoModel photoModelTemp = mediaIdentifierTemp.getPhotoModel();
                    if (photoModelTemp.getFilterType() != PhotoModel.FilterType.ORIGINAL && photoModelTemp.getFilterPath() != null) {
                        PhotoModel photoModel1 = TrusperUtils.saveImages(photoModelTemp.getFilterPath());
                        photoModelTemp.setlHeight(photoModel1.getlHeight());
                        photoModelTemp.setlPath(photoModel1.getlPath());
                        photoModelTemp.setlWidth(photoModel1.getlWidth());
                        photoModelTemp.setmHeight(photoModel1.getmHeight());
                        photoModelTemp.setmPath(photoModel1.getmPath());
                        photoModelTemp.setmWidth(photoModel1.getmWidth());
                        photoModelTemp.settHeight(photoModel1.gettHeight());
                        photoModelTemp.settPath(photoModel1.gettPath());
                        photoModelTemp.settWidth(photoModel1.gettWidth());
                        mediaIdentifierTemp.setPhotoModel(photoModelTemp);
                        mediaIdentifierTemp.imgContent = photoModelTemp.getmPath();
                    }
                }
                // The whole list goes back under PHOTO_LIST together with the caller's index.
                setResult(RESULT_OK, new Intent().putExtra(Constants.PHOTO_LIST, mediaIdentifierList).putExtra(Constants.INTENT_INDEX, index));
                finish();
                break;
            case R.id.crop_image:
                if (photoModel == null) return;
                // Each crop gets a new output file, kept in cropFile for the REQUEST_CROP result
                // and saved if the activity is recreated.
                cropFile = TrusperUtils.getPhotoFileName();
                // Square 1:1 crop of the image that getCropUri picks, so a filtered photo is
                // cropped in its filtered form; UCrop reports back through onActivityResult with
                // UCrop.REQUEST_CROP.
                UCrop.of(getCropUri(photoModel), Uri.fromFile(cropFile))
                        .withOptions(TrusperUtils.getUCropOptions(getContext()))
                        .withAspectRatio(1.0f, 1.0f)
                        .start(getActivity());
                break;
            case R.id.caption_txt:
                // Caption tab: the pager is unlocked, product dragging is off, and only the
                // caption line is shown.
                viewPager.setLocked(false);
                currentTab = CAPTION_TAB;
                captionTxt.setTextColor(getResources().getColor(R.color.musely_green));
                productTxt.setTextColor(getResources().getColor(R.color.gray));
                filterTxt.setTextColor(getResources().getColor(R.color.gray));
                captionSelect.setBackgroundResource(R.color.musely_green);
                productSelect.setBackgroundResource(R.color.white);
                filterSelect.setBackgroundResource(R.color.white);

                captions.setVisibility(View.VISIBLE);
                tagProducts.setVisibility(View.GONE);
                filters.setVisibility(View.GONE);
                canDragProduct = false;
                GlobalAnalytics.getInstance().log("ADD_TIP_CLICK_CAPTIONS_TAB");
                break;
            case R.id.product_txt:
                // Tag Products tab: the only tab that locks the pager and sets canDragProduct to
                // true.
                viewPager.setLocked(true);
                currentTab = PRODUCT_TAB;
                captionTxt.setTextColor(getResources().getColor(R.color.gray));
                productTxt.setTextColor(getResources().getColor(R.color.musely_green));
                filterTxt.setTextColor(getResources().getColor(R.color.gray));
                captionSelect.setBackgroundResource(R.color.white);
                productSelect.setBackgroundResource(R.color.musely_green);
                filterSelect.setBackgroundResource(R.color.white);

                captions.setVisibility(View.GONE);
                tagProducts.setVisibility(View.VISIBLE);
                filters.setVisibility(View.GONE);
                canDragProduct = true;
                GlobalAnalytics.getInstance().log("ADD_TIP_CLICK_TAG_PRODUCTS_TAB");
                break;
            case R.id.filter_txt:
                // The filter tab needs a current photo; it also moves the highlight to that
                // photo's filter.
                if (photoModel == null) return;
                viewPager.setLocked(false);
                currentTab = FILTER_TAB;
                captionTxt.setTextColor(getResources().getColor(R.color.gray));
                productTxt.setTextColor(getResources().getColor(R.color.gray));
                filterTxt.setTextColor(getResources().getColor(R.color.musely_green));
                captionSelect.setBackgroundResource(R.color.white);
                productSelect.setBackgroundResource(R.color.white);
                filterSelect.setBackgroundResource(R.color.musely_green);

                captions.setVisibility(View.GONE);
                tagProducts.setVisibility(View.GONE);
                filters.setVisibility(View.VISIBLE);
                canDragProduct = false;
                updateFilterType(photoModel.getFilterType());
                GlobalAnalytics.getInstance().log("ADD_TIP_CLICK_FILTER_TAB");
                break;
            case R.id.layoutOriginal:
                // Going back to Original happens in place, with no worker thread: the filter file
                // is deleted and the type is reset, while getFilterPath still returns the old
                // path, which the Done step skips because the type is ORIGINAL.
                if (photoModel == null || photoModel.getFilterType() == ORIGINAL) return;

                if (photoModel.getFilterPath() != null) {
                    if (new File(photoModel.getFilterPath()).exists()) {
                        new File(photoModel.getFilterPath()).delete();
                    }
                }

                clickEffectButton(id);
                photoModel.setFilterType(ORIGINAL);
                photoAdapter.notifyDataSetChanged();
                break;
            case R.id.layoutXpro:
                if (photoModel == null || photoModel.getFilterType() == X_PRO) return;
                // Other filters first load the original bitmap; the handler then starts the filter
                // thread, and the highlight moves only when the filter-done message arrives.
                // Tapping the filter that is already applied does nothing.
                getOriginalBitMap(photoModel, X_PRO);
                break;
            case R.id.layoutNoonday:
                if (photoModel == null || photoModel.getFilterType() == NOONDAY) return;
                getOriginalBitMap(photoModel, NOONDAY);
                break;
            case R.id.layoutNoise:
                if (photoModel == null || photoModel.getFilterType() == NOISE) return;
                getOriginalBitMap(photoModel, NOISE);
                break;
            case R.id.layoutBW:
                if (photoModel == null || photoModel.getFilterType() == B_W) return;
                getOriginalBitMap(photoModel, B_W);
                break;
            case R.id.imgEditText:
            case R.id.txtEditText:
                // Toggles the inline text panel; closing it also hides the keyboard and the save
                // icon.
                if (layoutTextContent.getVisibility() == View.VISIBLE) {
                    layoutTextContent.setVisibility(View.GONE);
                    hideSoftKeyboard();
                    imgSaveText.setVisibility(View.GONE);
                } else {
                    layoutTextContent.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.imgSaveText:
                hideSoftKeyboard();
                layoutTextContent.setVisibility(View.GONE);
                imgSaveText.setVisibility(View.GONE);
                break;
            case R.id.photo_describe:
                GlobalAnalytics.getInstance().log("ADD_TIP_ADD_CAPTION");
                Intent intent = new Intent(getContext(), AddCaptionActivity.class);
                // Passes the shown page's caption to AddCaptionActivity; the EDIT_CAPTION result
                // writes it back to that page.
                intent.putExtra(Constants.CAPTION_CONTENT, mediaIdentifierList.get(viewPager.getCurrentItem()).getCaption());
                startActivityForResult(intent, Constants.EDIT_CAPTION);
                break;
            case R.id.left:
                // Moves one page with a smooth scroll; onPageSelected hides these arrows at the
                // ends.
                viewPager.setCurrentItem(viewPager.getCurrentItem()-1, true);
                break;
            case R.id.right:
                viewPager.setCurrentItem(viewPager.getCurrentItem()+1, true);
                break;
        }
    }

    /**
     * A null caption shows the placeholder in mid gray; any other value, an empty string included,
     * is shown as it is in black.
     */
    private void updateCaption(String caption) {
        if (caption != null) {
            captions.setText(caption);
            captions.setTextColor(getResources().getColor(R.color.txt_black));
        } else {
            captions.setText(R.string.describe_this_page_of_your_tip);
            captions.setTextColor(getResources().getColor(R.color.mid_gray));
        }
    }

    /**
     * The values match the what codes: 1 comes from sendMessage(filterType, 1, photoModel) and 3 from
     * FilterPhotoRunnable.
     */
    private static final int MESS_FILTER_IMG_DONE = 3;
    /**
     * Load-done message: the original bitmap is ready, and the handler starts the filter thread
     * for the type carried in the message data.
     */
    private static final int MESS_TAKE_PHOTO_DONE = 1;

    /**
     * 更新filter
     *
     * @param type
     */
    private void updateFilterType(FilterType type) {
        // Maps each filter type to its button layout and highlights it through clickEffectButton;
        // null or any other value leaves the highlight unchanged.
        if (type == ORIGINAL) {
            clickEffectButton(R.id.layoutOriginal);
        } else if (type == X_PRO) {
            clickEffectButton(R.id.layoutXpro);
        } else if (type == NOONDAY) {
            clickEffectButton(R.id.layoutNoonday);
        } else if (type == NOISE) {
            clickEffectButton(R.id.layoutNoise);
        } else if (type == B_W) {
            clickEffectButton(R.id.layoutBW);
        }
    }

    private Uri getCropUri(PhotoModel photoModel) {
        String path = photoModel.getmPath();

        if (photoModel.getFilterType() == ORIGINAL) {
            if (path.startsWith("http://") || path.startsWith("https://")) {
                path = getImageFilePathFromCache(path, OriginalBitmap);
            }
        } else {
            path = photoModel.getFilterPath();
        }

        return Uri.parse("file://" + path);
    }

    /**
     * Opens ProductsSearchActivity in tagging mode; the chosen products come back under
     * EDIT_PRODUCT_WITH_DATA and are tagged onto the shown page.
     */
    private void go2ProductSearch() {
        updateProductContainerMargin();
        Intent intent = new Intent(getContext(), ProductsSearchActivity.class);
        intent.putExtra(Constants.TAG_PRODUCT, true);
        startActivityForResult(intent, Constants.EDIT_PRODUCT_WITH_DATA);
    }

    @Override
    public void finish() {
        super.finish();
        // Set right after super.finish so the screen slides down instead of using the default exit
        // transition.
        this.overridePendingTransition(R.anim.no_change, R.anim.to_bottom);
    }

    /**
     * 描述：获取到原始图片
     *
     * @param photoModel
     * @param filterType
     */
    private void getOriginalBitMap(final PhotoModel photoModel, final PhotoModel.FilterType filterType) {
        // Loads the photo into OriginalBitmap by one of three routes, then posts
        // MESS_TAKE_PHOTO_DONE with the requested filter type so the handler can start filtering;
        // an empty path shows a load-failure toast instead.
        final String photoPath = photoModel.getmPath();
        if (!TextUtils.isEmpty(photoPath)) {
            //是网络地址
            if (URLUtil.isNetworkUrl(photoPath)) {
                // A network photo is looked up at the same temp path that
                // getImageFilePathFromCache reads; when that file is missing, Glide downloads it.
                File file = new File(TrusperUtils.getInnerSameTempPath(photoPath));
                if (!file.exists()) {
                    Glide.with(getActivity())
                            .asBitmap()
                            .load(photoPath)
                            .into(new CustomTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                    // Glide calls this on the main thread. The cache file is known
                                    // to be missing here, so getImageFilePathFromCache writes this
                                    // bitmap to a new temp file. When that succeeds, the model
                                    // switches to the local path and the bitmap's pixel size. The
                                    // message is posted either way.
                                    OriginalBitmap = resource;
                                    String filePath = getImageFilePathFromCache(photoPath, resource);
                                    if (!TextUtils.isEmpty(filePath)) {
                                        photoModel.setmPath(filePath);
                                        photoModel.setmWidth(OriginalBitmap.getWidth());
                                        photoModel.setmHeight(OriginalBitmap.getHeight());
                                    }
                                    sendMessage(filterType, 1, photoModel);
                                }

                                @Override
                                public void onLoadCleared(Drawable placeholder) {
                                }
                            });
                } else {
                    // The cached copy becomes the model's mPath, so later crops and filters read
                    // it directly.
                    String realPath = file.getAbsolutePath();
                    // This decodes on the main thread; a file that fails to decode shows the
                    // load failure message.
                    OriginalBitmap = TrusperUtils.getSmallPhotoByWidth(realPath, ChajiApplication.getInstance().windowsWidth);
                    if (OriginalBitmap == null) {
                        Toast.makeText(getActivity(), R.string.image_loading_failure, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    photoModel.setmPath(realPath);
                    photoModel.setmWidth(OriginalBitmap.getWidth());
                    photoModel.setmHeight(OriginalBitmap.getHeight());
                    sendMessage(filterType, 1, photoModel);
                }
            } else {//本地地址
                // A local file is decoded off the main thread and scaled by windowsWidth; only its
                // width and height change on the model. The progress shown here is dismissed by
                // the handler when the message arrives.
                TrusperUtils.showEmptyProgress(getActivity());
                new Thread() {
                    @Override
                    public void run() {
                        OriginalBitmap = TrusperUtils.getSmallPhotoByWidth(photoPath, ChajiApplication.getInstance().windowsWidth);
                        if (OriginalBitmap != null) {
                            photoModel.setmWidth(OriginalBitmap.getWidth());
                            photoModel.setmHeight(OriginalBitmap.getHeight());
                            sendMessage(filterType, 1, photoModel);
                        }
                    }
                }.start();
            }
        } else {
            Toast.makeText(getActivity(), R.string.image_loading_failure, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 描述：给Handler发送Message变量
     *
     * @param obj
     * @param arg1
     */
    private void sendMessage(Object obj, int arg1) {
        // Posts obj with what = arg1 to the main-thread handler, which casts obj to PhotoModel for
        // every message.
        Message msg = handler.obtainMessage();
        msg.obj = obj;
        msg.what = arg1;
        handler.sendMessage(msg);
    }

    private void sendMessage(FilterType filterType, int arg1, PhotoModel photoModel) {
        // Carries the target model in obj and the filter type in the message's data Bundle under
        // "type", where the handler's MESS_TAKE_PHOTO_DONE case reads it.
        Message msg = handler.obtainMessage();
        msg.obj = photoModel;
        msg.what = arg1;
        msg.getData().putSerializable("type", filterType);
        handler.sendMessage(msg);
    }

    /**
     * 描述：把网络图片保存到临时文件，返回其路径，失败时返回空字符串
     *
     * @param url
     * @param bitmap
     * @return
     */
    private String getImageFilePathFromCache(String url, Bitmap bitmap) {
        // Every call gets a new temp file name, so repeated calls leave separate copies.
        String outFilePath = TrusperUtils.getTempImageFileName();
        String cachePath = TrusperUtils.getInnerSameTempPath(url);
        File cacheFile = new File(cachePath);
        File file = null;
        // With no cached copy, the given bitmap is written at quality 100 to the new file, and
        // that path is returned when the write succeeds.
        if (!cacheFile.exists() && bitmap != null) {
            if ((file = TrusperUtils.getFilePathByBitmap(bitmap, outFilePath, 100)) != null) {
                return file.getAbsolutePath();
            }
        }

        // Otherwise an existing cache file is copied byte for byte into the new file; both streams
        // are closed in finally however the copy ends.
        if (cacheFile.exists()) {
            InputStream in = null;
            FileOutputStream out = null;
            try {
                in = TrusperUtils.getInputStreamByPath(cacheFile.getAbsolutePath());
                if (in != null) {
                    out = new FileOutputStream(outFilePath);
                    TrusperUtils.copyStream(in, out);

                } else
                    return "";
            } catch (FileNotFoundException e) {
                e.printStackTrace();

            } catch (IOException e) {
                e.printStackTrace();

            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else
            return "";

        return outFilePath;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled; a cancelled pick, crop, search or caption changes
        // nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Only the first returned photo is used, and it replaces list entry 0, not the
                // shown page. Its asset ID is set to 0, imgContent takes the large path, and the
                // highlight goes back to Original.
                case Constants.GOOGLE_IMAGE_WITH_DATA://change cover image（从google photo选择）
                    if (data != null) {
                        ArrayList<PhotoModel> photoModels = (ArrayList<PhotoModel>) data.getSerializableExtra(Constants.INTENT_GOOGLE_IMAGE);
                        if (photoModels != null && photoModels.size() > 0) {
                            PhotoModel photoModel = photoModels.get(0);
                            photoModel.setFilterType(ORIGINAL);
                            MediaIdentifier mediaIdentifier = mediaIdentifierList.get(0);
                            mediaIdentifier.setAssetID(0);//设置为0，自动更新
                            mediaIdentifier.imgContent = photoModel.lPath;
                            mediaIdentifier.setPhotoModel(photoModel);
                            updateFilterType(ORIGINAL);
                            photoAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
                case Constants.EDIT_IMAGE_WITH_DATA://change cover image（从pick photo选择）
                    // Same replacement of entry 0 as the previous case, using the single
                    // PhotoModel returned under "image".
                    PhotoModel photoModel = (PhotoModel) data.getSerializableExtra("image");
                    if (photoModel != null) {
                        photoModel.setFilterType(ORIGINAL);
                        MediaIdentifier mediaIdentifier = mediaIdentifierList.get(0);
                        mediaIdentifier.setAssetID(0);//设置为0，自动更新
                        mediaIdentifier.imgContent = photoModel.lPath;
                        mediaIdentifier.setPhotoModel(photoModel);
                        updateFilterType(ORIGINAL);
                        photoAdapter.notifyDataSetChanged();
                    }
                    break;
                case Constants.EDIT_PRODUCT_WITH_DATA://从productSearchActivity页面返回
                    // Only the first selected product is tagged. It becomes a product-type
                    // MediaIdentifier at the adapter's tag location and is appended to the shown
                    // page's nested list. That list is created when the page has none, and is set
                    // back on the page so a new list is kept.
                    ArrayList<ProductSearch> selectedProducts = (ArrayList<ProductSearch>) data.getSerializableExtra(Constants.INTENT_PRODUCTS);
                    if (selectedProducts != null && selectedProducts.size() > 0) {
                        List<MediaIdentifier> mediaIdentifiers = mediaIdentifierList.get(viewPager.getCurrentItem()).getMediaIdentifierList();
                        if (null == mediaIdentifiers) {
                            mediaIdentifiers = new ArrayList<>();
                        }
                        new MediaIdentifier().pageType = TipPageType.TYPE_IMAGE;
                        MediaIdentifier mediaIdentifierTemp = MediaIdentifier.createMediaIdentifierBy(selectedProducts.get(0));
                        mediaIdentifierTemp.productSearch = selectedProducts.get(0);
                        mediaIdentifierTemp.pageType = TipPageType.TYPE_PRODUCT;
                        mediaIdentifierTemp.setProductLocation(photoAdapter.getTagProductRelativeLocation());

                        mediaIdentifiers.add(mediaIdentifierTemp);
                        Map<String, Object> map = new HashMap<>();
                        map.put("Product ID", selectedProducts.get(0).getProductID());
                        GlobalAnalytics.getInstance().log("ADD_TIP_TAG_PRODUCT", map);

                        mediaIdentifierList.get(viewPager.getCurrentItem()).setMediaIdentifierList(mediaIdentifiers);
                        photoAdapter.notifyDataSetChanged();
                    }
                    break;
                case Constants.EDIT_CAPTION://添加照片说明
                    // The caption is stored in both the caption and textContent of the shown page
                    // and displayed in black.
                    String caption = data.getStringExtra(Constants.CAPTION_CONTENT);
                    mediaIdentifierList.get(viewPager.getCurrentItem()).setCaption(caption);
                    mediaIdentifierList.get(viewPager.getCurrentItem()).textContent = caption;
                    captions.setTextColor(getResources().getColor(R.color.txt_black));
                    captions.setText(caption);
                    break;
                case UCrop.REQUEST_CROP:
                    // The cropped file is saved through saveImages, and its paths and sizes
                    // replace the shown photo's. A filtered photo's filter path is pointed at the
                    // new large path, so the cropped version is what gets displayed. The asset ID
                    // is reset to 0 and imgContent takes the medium path, as in the other
                    // replacement cases.
                    PhotoModel photoModel1 = mediaIdentifierList.get(viewPager.getCurrentItem()).getPhotoModel();
                    PhotoModel photoModel_ = TrusperUtils.saveImages(cropFile.getAbsolutePath());
                    photoModel1.setlHeight(photoModel_.getlHeight());
                    photoModel1.setlPath(photoModel_.getlPath());
                    photoModel1.setlWidth(photoModel_.getlWidth());
                    photoModel1.setmHeight(photoModel_.getmHeight());
                    photoModel1.setmPath(photoModel_.getmPath());
                    photoModel1.setmWidth(photoModel_.getmWidth());
                    photoModel1.settHeight(photoModel_.gettHeight());
                    photoModel1.settPath(photoModel_.gettPath());
                    photoModel1.settWidth(photoModel_.gettWidth());
                    if (photoModel1.getFilterType() != ORIGINAL)
                        photoModel1.setFilterPath(photoModel1.getlPath());//因为裁剪时，应该做的是对上一步的图片做裁剪
                    mediaIdentifierList.get(viewPager.getCurrentItem()).setPhotoModel(photoModel1);
                    mediaIdentifierList.get(viewPager.getCurrentItem()).setAssetID(0);
                    mediaIdentifierList.get(viewPager.getCurrentItem()).imgContent = photoModel1.getmPath();
                    photoAdapter.notifyDataSetChanged();
                    break;
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onCreate under the same "cropFile" key.
        if (cropFile != null)
            outState.putString("cropFile", cropFile.getAbsolutePath());
    }

    /**
     * The five filter buttons that clickEffectButton walks, highlighting the one that matches
     * layoutId.
     */
    private int[] effectLayoutIds = new int[]{
            R.id.layoutOriginal
            , R.id.layoutXpro
            , R.id.layoutNoonday
            , R.id.layoutNoise
            , R.id.layoutBW};

    /**
     * Highlights the chosen filter button and dims the rest. In each button, plain ImageView
     * children are shown only on the chosen one, and TextView labels turn black when chosen and
     * gray otherwise. RoundImageView children are tested first and skipped, so they are never
     * hidden. Returns early if the given layout has no view.
     */
    private void clickEffectButton(int layoutId) {
        if (findViewById(layoutId) == null) return;
        for (int id : effectLayoutIds) {
            boolean selected = false;
            if (layoutId == id) {
                selected = true;
            }

            ViewGroup viewGroup = (ViewGroup) findViewById(id);
            int count = viewGroup.getChildCount();
            for (int i = 0; i < count; i++) {
                View v = viewGroup.getChildAt(i);
                if (v instanceof RoundImageView) {
                    //滤镜预览图不做处理
                } else if (v instanceof ImageView) {
                    if (selected) {
                        v.setVisibility(View.VISIBLE);
                    } else {
                        v.setVisibility(View.GONE);
                    }
                } else if (v instanceof TextView) {
                    if (selected) {
                        ((TextView) v).setTextColor(getResources().getColor(R.color.txt_black));
                    } else {
                        ((TextView) v).setTextColor(getResources().getColor(R.color.txt_gray));
                    }
                }
            }
        }
    }

    /**
     * Has an empty body; go2ProductSearch calls it before opening the search.
     */
    private void updateProductContainerMargin() {
    }

    /**
     * Both return this activity, for the Glide, Toast, Intent and popup calls above.
     */
    @Override
    protected Activity getActivity() {
        return this;
    }

    @Override
    protected Context getContext() {
        return this;
    }

    /**
     * Worker thread that applies imageFilter to OriginalBitmap, saves the result and reports the
     * saved file back to the handler.
     */
    class FilterPhotoRunnable extends Thread {

        IImageFilter imageFilter;
        FilterType filterType;
        PhotoModel photoModel;

        public FilterPhotoRunnable(IImageFilter imageFilter, PhotoModel photoModel) {
            this.imageFilter = imageFilter;
            this.photoModel = photoModel;
            // The filter's class decides the type reported back; a null filter leaves filterType
            // null, and run then falls back to the model's current type.
            if (imageFilter instanceof SaturationModifyFilter) {
                filterType = FilterType.X_PRO;
            } else if (imageFilter instanceof BrightContrastFilter) {
                filterType = FilterType.NOONDAY;
            } else if (imageFilter instanceof NoiseFilter) {
                filterType = FilterType.NOISE;
            } else if (imageFilter instanceof BlackWhiteFilter) {
                filterType = FilterType.B_W;
            }
        }

        @Override
        public void run() {
            super.run();
            Image image = null;
            try {
                // Reads OriginalBitmap when the thread runs, so it uses whichever bitmap was
                // stored last rather than one captured when the thread was made.
                image = new Image(OriginalBitmap);

                if (imageFilter != null) {
                    image = imageFilter.process(image);
                    image.copyPixelsFromBuffer();
                }

                // The previous filter file is deleted before the new one is written.
                if (photoModel.getFilterPath() != null) {
                    if (new File(photoModel.getFilterPath()).exists()) {
                        new File(photoModel.getFilterPath()).delete();
                    }
                }
                String outFile = TrusperUtils.getTempImageFileName();
                // With no filter, the unprocessed original is saved instead; quality is 100.
                File file = TrusperUtils.getFilePathByBitmap(imageFilter != null ? image.getImage() : OriginalBitmap, outFile, 100);

                Message msg = handler.obtainMessage();
                msg.what = MESS_FILTER_IMG_DONE;
                Bundle data = msg.getData();
                data.putString("path", file.getAbsolutePath());
                data.putSerializable("type", filterType != null ? filterType : photoModel.filterType);
                msg.obj = photoModel;
                handler.sendMessage(msg);
            } catch (Exception e) {
                if (image != null && image.destImage != null && !image.destImage.isRecycled()) {
                    image.destImage.recycle();
                    image.destImage = null;
                    System.gc();
                }
            }
        }
    }

    /**
     * Created on the main thread along with the activity, so messages from the worker threads are
     * handled there. Every message first dismisses the progress indicator.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            TrusperUtils.dismissProgress();
            super.handleMessage(msg);
            // Results go to the photo that asked for them, carried in msg.obj.
            PhotoModel photoModel1 = (PhotoModel) msg.obj;
            switch (msg.what) {
                case MESS_FILTER_IMG_DONE:
                    Bundle data = msg.getData();
                    FilterType filterTypes = (FilterType) data.getSerializable("type");
                    String filePaths = data.getString("path");
                    photoModel1.setFilterType(filterTypes);

                    // An ORIGINAL result replaces mPath with the saved copy. Any other type goes
                    // to filterPath, and list entries holding this same model object with a
                    // positive asset ID are reset to 0.
                    if (filterTypes == ORIGINAL) {
                        photoModel1.setmPath(filePaths);//原始图片，保存路径为mPath
                    } else {
                        photoModel1.setFilterPath(filePaths);//不是原始图片，保存路径为filterPath
                        for (MediaIdentifier mediaIdentifier : mediaIdentifierList) {
                            if (mediaIdentifier != null && mediaIdentifier.getPhotoModel() == photoModel1 && mediaIdentifier.getAssetID() > 0)
                                mediaIdentifier.setAssetID(0);//设置为0，自动更新，否则新的修改也不会保存
                        }
                    }

                    photoAdapter.notifyDataSetChanged();
                    // The highlight moves only if the finished photo is still the one on screen;
                    // after a swipe the other page's highlight stays as it is.
                    if (photoModel1 == mediaIdentifierList.get(viewPager.getCurrentItem()).getPhotoModel())
                        updateFilterType(filterTypes);
                    break;
                case MESS_TAKE_PHOTO_DONE:
                    // Progress is shown again because the dismiss at the top also ran for this
                    // message; it stays up until the filter-done message.
                    TrusperUtils.showEmptyProgress(getActivity());
                    FilterType filterType = (FilterType) msg.getData().getSerializable("type");

                    // Each type picks its filter class; ORIGINAL starts the thread with no filter,
                    // which just saves OriginalBitmap.
                    switch (filterType) {
                        case X_PRO:
                            new FilterPhotoRunnable(new SaturationModifyFilter(), photoModel1).start();
                            break;
                        case NOONDAY:
                            new FilterPhotoRunnable(new BrightContrastFilter(), photoModel1).start();
                            break;
                        case NOISE:
                            new FilterPhotoRunnable(new NoiseFilter(), photoModel1).start();
                            break;
                        case B_W:
                            new FilterPhotoRunnable(new BlackWhiteFilter(), photoModel1).start();
                            break;
                        case ORIGINAL:
                            new FilterPhotoRunnable(null, photoModel1).start();
                            break;
                    }
                    break;
            }
        }
    };

    double[] tagPosition = new double[2];
}
