/*
 * Lets the user page through a list of local image paths, replace, crop or delete the current one,
 * and return the edited list to the caller. The list arrives in the "localImages" argument and is
 * kept in one field. The pager adapter reads that field, while the crop callback, the popup
 * actions and deletion change it. Each change calls notifyDataSetChanged so the pager rebuilds its
 * pages. Done, or deleting the last image, returns the list as a result; back and the title back
 * button leave without setting one.
 */
package com.syvemex.truspertips.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.helpout.PickPhotoActivity;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.image.TaImageLoader;
import com.syvemex.truspertips.widget.AspectRatioImageView;
import com.syvemex.truspertips.widget.TitleBarViewHolder;
import com.syvemex.truspertips.widget.custom.ActivityResultCallback;
import com.syvemex.truspertips.widget.photoview.HackyViewPager;
import com.syvemex.truspertips.widget.popupWindows.BottomMenuBasicPopupWindow;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.ArrayList;

public class MuselyWorks2021EditPhotosFragment extends BasicFragment {
    protected TitleBarViewHolder titleBar;
    protected HackyViewPager viewPager;
    protected View left;
    protected View right;
    protected View cropImage;
    /**
     * Output file of the crop in progress; a new one is created on each crop tap and checked by
     * the crop callback once the cropper returns.
     */
    protected File cropFile;
    protected PagerAdapter photoAdapter;
    protected ArrayList<String> localImages = new ArrayList<>();
    @Deprecated
    protected boolean editMode;
    @Deprecated
    protected BottomMenuBasicPopupWindow editPopup;

    @Override
    protected void initView() {
        titleBar = getTitleBar();
        viewPager = findViewById(R.id.view_pager);
        left = findViewById(R.id.left);
        right = findViewById(R.id.right);
        cropImage = findViewById(R.id.crop_image);
        // Each page is a plain image view built from the path at its position, with no view reuse.
        photoAdapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return localImages.size();
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                AspectRatioImageView imageView = new AspectRatioImageView(getContext());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setLayoutParams(params);
                // An out-of-range position still gets a view, just empty, so the pager always
                // receives a page object.
                if (position >= 0 && position < getCount()) {
                    String url = localImages.get(position);
                    TaImageLoader.load3(getContext(), url, imageView, false, 0, 0, 0);
                }
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                if (object instanceof View) {
                    container.removeView((View) object);
                }
            }

            // instantiateItem returns the page view itself, so an identity comparison matches a
            // view to its page.
            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            // Returning POSITION_NONE makes every notifyDataSetChanged destroy and recreate all
            // pages, which is how a replaced, cropped or removed path shows up; kept pages would
            // still show the old image.
            @Override
            public int getItemPosition(@NonNull Object object) {
                return POSITION_NONE;
            }
        };
        viewPager.setAdapter(photoAdapter);

        // Popup offering replace or delete for the current page. Its handler dispatches on the
        // tapped button's text, so these labels must match the strings compared below.
        editPopup = new BottomMenuBasicPopupWindow(getActivity());
        editPopup.setButtonTextColor(0xFF0082FA);
        editPopup.setTitleText("Edit Photo");
        editPopup.setMenuItems(new String[]{"Choose a new image", "Delete"});
        editPopup.setMenuClickListener(view -> {
            if (view instanceof TextView) {
                editPopup.dismiss();
                String text = ((TextView) view).getText().toString();
                if ("Choose a new image".equalsIgnoreCase(text)) {
                    // The callback is registered before the picker starts so that it is in place
                    // when the result for this request code is delivered.
                    addOnActivityResultCallback(Constants.PHOTO_PICKED_WITH_DATA, new ActivityResultCallback() {
                        @Override
                        public void onActivityResult(int requestCode, int resultCode, Intent data) {
                            if (resultCode == Activity.RESULT_OK && requestCode == Constants.PHOTO_PICKED_WITH_DATA) {
                                if (data != null) {
                                    // This local list shadows the field, hence the qualified this
                                    // below. Only the first picked path is used, and the picker is
                                    // asked for a single image.
                                    ArrayList<String> localImages = (ArrayList<String>) data.getSerializableExtra("localImages");
                                    if (localImages != null && !localImages.isEmpty()) {
                                        String image = localImages.get(0);
                                        if (!TextUtils.isEmpty(image)) {
                                            // Replaces the path for the page showing when the
                                            // result arrives; if that index is out of range, the
                                            // pick is dropped.
                                            int currentItem = viewPager.getCurrentItem();
                                            if (currentItem >= 0 && currentItem < MuselyWorks2021EditPhotosFragment.this.localImages.size()) {
                                                MuselyWorks2021EditPhotosFragment.this.localImages.set(currentItem, image);
                                                photoAdapter.notifyDataSetChanged();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    });
                    Intent intent = new Intent(getContext(), PickPhotoActivity.class);
                    intent.putExtra("size", 1);
                    intent.putExtra("hasCollage", false);
                    intent.putExtra("normal", true);
                    // Started from the activity, so the result comes back through the activity
                    // under PHOTO_PICKED_WITH_DATA, which the callback checks.
                    getActivity().startActivityForResult(intent, Constants.PHOTO_PICKED_WITH_DATA);
                } else if ("Delete".equalsIgnoreCase(text)) {
                    int currentItem = viewPager.getCurrentItem();
                    if (currentItem >= 0 && currentItem < localImages.size()) {
                        localImages.remove(currentItem);
                        photoAdapter.notifyDataSetChanged();
                    }
                    // Deleting the last image saves at once and returns an empty list, since the
                    // pager has nothing left to edit.
                    if (localImages.isEmpty()) {
                        save();
                    }
                }
            }
        });
    }

    @Override
    protected void initData() {
        setTitleBarVisible(true);
        if (titleBar != null) {
            setTitle("Edit image");
            titleBar.rightText.setText("Done");
            titleBar.rightText.setTextColor(getResources().getColor(R.color.dark_pink));
            titleBar.rightText.setVisibility(View.VISIBLE);
        }

        Bundle arguments = getArguments();
        if (arguments != null) {
            editMode = arguments.getBoolean("edit");
            ArrayList<String> localImages = (ArrayList<String>) arguments.getSerializable("localImages");
            if (localImages != null && !localImages.isEmpty()) {
                // Copied into the existing field rather than assigned, so the adapter and
                // callbacks keep pointing at the same list.
                this.localImages.addAll(localImages);
                photoAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void setEvent() {
        if (titleBar != null) {
            titleBar.back.setOnClickListener(v -> close());
            titleBar.rightText.setOnClickListener(v -> save());
        }
        // ViewPager clamps the index to 0..count-1, so tapping past either end stays on the edge
        // page.
        left.setOnClickListener(v -> {
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);
        });
        right.setOnClickListener(v -> {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
        });
        cropImage.setOnClickListener(v -> {
            // position is captured at tap time, so the cropped file replaces that index even if
            // the user pages away before the cropper returns.
            int position = viewPager.getCurrentItem();
            if (position >= 0 && position < localImages.size()) {
                String path = localImages.get(position);
                cropFile = TrusperUtils.getPhotoFileName();
                addOnActivityResultCallback(Constants.CROP_IMAGE_WITH_DATA_IMAGE_0, new ActivityResultCallback() {
                    @Override
                    public void onActivityResult(int requestCode, int resultCode, Intent data) {
                        // The result is accepted only if the cropper actually wrote cropFile.
                        if (resultCode == Activity.RESULT_OK && cropFile != null && cropFile.exists()) {
                            localImages.set(position, cropFile.getAbsolutePath());
                            photoAdapter.notifyDataSetChanged();
                        }
                    }
                });
                // Starts UCrop from the activity with the current path as source and cropFile as
                // destination, using the app's shared crop options.
                UCrop.of(Uri.fromFile(new File(path)), Uri.fromFile(cropFile)).withOptions(TrusperUtils.getUCropOptions(getContext())).start(getActivity(),
                        Constants.CROP_IMAGE_WITH_DATA_IMAGE_0);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                int count = localImages.size();
                if (count <= 1) {
                    left.setVisibility(View.GONE);
                    right.setVisibility(View.GONE);
                } else {
                    if (position == (count - 1)) {
                        left.setVisibility(View.VISIBLE);
                        right.setVisibility(View.GONE);
                    } else if (position == 0) {
                        left.setVisibility(View.GONE);
                        right.setVisibility(View.VISIBLE);
                    } else {
                        left.setVisibility(View.VISIBLE);
                        right.setVisibility(View.VISIBLE);
                    }
                }
                setTitle(String.format("Edit image(%d/%d)", position + 1, count));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_musely_works_2021_edit_photos_layout;
    }

    /**
     * Returns the current list, possibly empty, as the "localImages" extra with RESULT_OK, then
     * finishes.
     */
    protected void save() {
        Intent data = new Intent();
        data.putExtra("localImages", localImages);
        setResult(Activity.RESULT_OK, data);
        finishInstantly();
    }

    /**
     * Leaves without setting a result, so edits made here are not returned.
     */
    protected void close() {
        finishInstantly();
    }

    /**
     * Back always closes the page without saving and returns false.
     */
    @Override
    public boolean onBackPressed() {
        close();
        return false;
    }
}
