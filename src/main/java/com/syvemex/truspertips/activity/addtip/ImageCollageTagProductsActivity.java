/*
 * Builds a single collage image from the photos picked for a tip and passes it on to product
 * tagging. onCreate shows a progress dialog and runs collage() on a background thread, because
 * collage() waits on Glide for each bitmap. Back on the UI thread, it wraps the saved file in a
 * PhotoModel and a MediaIdentifier and opens EditPhotoTagProductsActivity. That result is
 * forwarded to this page's starter, so this page closes without a result of its own. A missing or
 * empty photo list, or a failed collage, closes the page without opening the editor.
 */
package com.syvemex.truspertips.activity.addtip;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;

import com.bumptech.glide.Glide;
import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.api.netbean.base.MediaIdentifier;
import com.syvemex.truspertips.model.PhotoModel;
import com.syvemex.truspertips.model.TipPageType;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.LogUtils;
import com.syvemex.truspertips.utils.TrusperUtils;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Image Collage Tag Products page: the picked photos (Constants.INTENT_GOOGLE_IMAGE, "count" of them) are
 * put side by side into one collage image, which then goes to the photo page editor
 * (EditPhotoTagProductsActivity) to tag products; its result (Constants.PHOTO_LIST) goes back to the starter.
 */
public class ImageCollageTagProductsActivity extends BasicActivity {

    /**
     * Side length in pixels of each square cell; each photo is center-cropped to this size.
     */
    private static final int CELL = 540;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final List<PhotoModel> photos = (ArrayList<PhotoModel>) getIntent().getSerializableExtra(Constants.INTENT_GOOGLE_IMAGE);
        // No photos means nothing to build, so the page closes at once.
        if (photos == null || photos.isEmpty()) {
            finish();
            return;
        }
        TrusperUtils.showEmptyProgress(getContext());
        // The work runs off the UI thread because Glide's submit().get() blocks until each bitmap
        // is loaded.
        new Thread(() -> {
            final String path = collage(photos);
            // The dialog and the next activity must be handled on the UI thread, so the result is
            // posted back there.
            runOnUiThread(() -> {
                TrusperUtils.dismissProgress();
                if (path == null) {
                    finish();
                    return;
                }
                PhotoModel photo = new PhotoModel();
                photo.lPath = path;
                photo.mPath = path;
                // The large, medium and thumbnail paths all point to the same collage file.
                photo.tPath = path;
                MediaIdentifier identifier = new MediaIdentifier(TipPageType.TYPE_IMAGE);
                identifier.imgContent = path;
                identifier.setPhotoModel(photo);
                ArrayList<MediaIdentifier> list = new ArrayList<>();
                list.add(identifier);
                Intent intent = new Intent(getActivity(), EditPhotoTagProductsActivity.class);
                intent.putExtra(Constants.PHOTO_LIST, list);
                // With FLAG_ACTIVITY_FORWARD_RESULT, the editor's result goes straight to this
                // page's starter; that is why finish() follows right away and no setResult is
                // called here.
                intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                startActivity(intent);
                finish();
            });
        }).start();
    }

    /** The photos in a grid of two columns (one row for two), saved as a JPEG; its path, null on failure. */
    private String collage(List<PhotoModel> photos) {
        // One photo gives a 540x540 image. Three photos give 2 columns and (3+1)/2 = 2 rows, a
        // 1080x1080 image whose last cell stays white. Four photos fill a 2x2 grid.
        int columns = photos.size() == 1 ? 1 : 2;
        int rows = (photos.size() + columns - 1) / columns;
        Bitmap collage = Bitmap.createBitmap(columns * CELL, rows * CELL, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(collage);
        canvas.drawColor(Color.WHITE);
        try {
            for (int i = 0; i < photos.size(); i++) {
                PhotoModel p = photos.get(i);
                // The large path is used when present; otherwise the medium path is used.
                String source = p.lPath != null ? p.lPath : p.mPath;
                Bitmap bitmap = Glide.with(getApplicationContext()).asBitmap().load(source).centerCrop().submit(CELL, CELL).get();
                int left = (i % columns) * CELL;
                // Cells fill row by row; for example, photo index 2 with 2 columns goes to left 0,
                // top 540.
                int top = (i / columns) * CELL;
                // A null source rect draws the whole bitmap, scaled into the cell.
                canvas.drawBitmap(bitmap, null, new Rect(left, top, left + CELL, top + CELL), null);
            }
            String path = TrusperUtils.getTempImageFileName();
            FileOutputStream out = new FileOutputStream(path);
            collage.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            return path;
        } catch (Exception e) {
            LogUtils.e("ImageCollage", "collage failed", e);
            return null;
        }
    }
}
