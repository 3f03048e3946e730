/*
 * Keeps an ordered list of local image paths, seeded from the "localImages" argument, and redraws
 * one text row per path every time the list changes. "Add a photo" opens the system picker, and a
 * picked image is copied into a new app file whose path is appended. Tapping a row removes that
 * path. Done is enabled only while the list is not empty, and it returns the list and closes the
 * page.
 */
package com.syvemex.truspertips.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.utils.TrusperUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * The photos of a contest entry: the ones already chosen ("localImages", local paths), "Add a photo" from the
 * library, a tap on a photo removes it, and "Done" returns the list as "localImages" (RESULT_OK).
 */
public class MuselyWorks2021UploadPhotosFragment extends BasicFragment {
    /**
     * The request code that tells the picker's reply apart in onActivityResult.
     */
    protected static final int REQUEST_PICK = 0xc1d;
    protected ArrayList<String> localImages = new ArrayList<>();
    protected LinearLayout photosLayout;
    protected TextView addButton;
    protected TextView doneButton;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_musely_works_upload_photos;
    }

    @Override
    protected void initView() {
        photosLayout = findViewById(R.id.photos);
        addButton = findViewById(R.id.add_photo);
        doneButton = findViewById(R.id.done);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void initData() {
        setTitle("Upload Photos");
        // The instanceof check skips an argument that is missing or of another type; the elements
        // are cast to String without being checked.
        if (getArguments() != null && getArguments().getSerializable("localImages") instanceof ArrayList) {
            localImages.addAll((ArrayList<String>) getArguments().getSerializable("localImages"));
        }
        updatePhotos();
    }

    @Override
    protected void setEvent() {
        addButton.setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            startActivityForResult(intent, REQUEST_PICK);
        });
        doneButton.setOnClickListener(v -> {
            // The whole list goes back under the same key that the argument used, so the result
            // can seed this page again.
            setResult(Activity.RESULT_OK, new Intent().putExtra("localImages", localImages));
            finishInstantly();
        });
    }

    protected void updatePhotos() {
        // The rows are rebuilt from scratch each time, so they always match localImages in order.
        photosLayout.removeAllViews();
        for (String path : localImages) {
            TextView photoView = new TextView(getContext());
            photoView.setText(new File(path).getName());
            photoView.setOnClickListener(v -> {
                // remove(Object) takes out only the first equal path, so a tap on a duplicate path
                // removes one copy.
                localImages.remove(path);
                updatePhotos();
            });
            photosLayout.addView(photoView);
        }
        // For example, removing the last photo leaves an empty list and disables Done.
        doneButton.setEnabled(!localImages.isEmpty());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICK && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            // the picked image is copied to a file of the app's, as the check-up photos are
            File localFile = TrusperUtils.getPhotoFileName();
            // The try-with-resources block closes both streams, whether or not the copy succeeds.
            try (InputStream in = getContext().getContentResolver().openInputStream(data.getData());
                 FileOutputStream out = new FileOutputStream(localFile)) {
                TrusperUtils.copyStream(in, out);
                localImages.add(localFile.getAbsolutePath());
            } catch (Exception e) {
                e.printStackTrace();
            }
            updatePhotos();
        }
    }
}
