/*
 * Shows a captured photo from the "photo" path and answers the starter: Use photo with RESULT_OK,
 * Retake with RESULT_CANCELED, both without data, then closes at once.
 */
package com.syvemex.truspertips.fragment;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;

/**
 * Shows the photo just taken ("photo", a file path) for the user to keep or retake. Use photo answers
 * RESULT_OK to its starter (TakePictureActivity, request code 100); Retake answers RESULT_CANCELED.
 */
public class PhotoConfirmFragment extends BasicFragment {

    private ImageView photoView;
    private TextView retakeButton;
    private TextView usePhotoButton;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_photo_confirm;
    }

    @Override
    protected void initView() {
        photoView = findViewById(R.id.photo);
        retakeButton = findViewById(R.id.retake);
        usePhotoButton = findViewById(R.id.use_photo);
    }

    @Override
    protected void initData() {
        setTitle(getString(R.string.rx_photo_confirm_title));
        String photo = getArguments() == null ? null : getArguments().getString("photo");
        // With no path the image view stays as laid out; a file that cannot be decoded gives a
        // null bitmap, which clears the image.
        if (!TextUtils.isEmpty(photo)) {
            photoView.setImageBitmap(BitmapFactory.decodeFile(photo));
        }
    }

    @Override
    protected void setEvent() {
        retakeButton.setOnClickListener(v -> {
            // Only the result code tells the two buttons apart; neither attaches data.
            setResult(Activity.RESULT_CANCELED, null);
            finishInstantly();
        });
        usePhotoButton.setOnClickListener(v -> {
            setResult(Activity.RESULT_OK, null);
            finishInstantly();
        });
    }
}
