/*
 * Lets the user edit one photo page's caption and link, previews its photo and sends the page back
 * to the caller. The page index and local id passed in are echoed back unchanged, so the caller
 * can match the result to its page. Whether the photo extra is present is what tells a kept page
 * from a removed one.
 */
package com.syvemex.truspertips.deprecated;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ImageView;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.model.PhotoModel;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.image.TaImageLoader;

/**
 * Edit Photo page: a photo page of a tip being written, its photo (Constants.INTENT_PHOTO_PATH), caption
 * (Constants.INTENT_TEXT_CONTENT) and link (Constants.INTENT_WEB_URL). Done, it returns RESULT_OK with the
 * photo as Constants.INTENT_PHOTO, the caption, the link and the page's Constants.INTENT_INDEX and
 * Constants.INTENT_LOCAL_ID (-1 for a new page); Delete returns them without a photo, which removes the page.
 */
public class EditPhotoActivity extends BasicActivity {

    private EditText captionEdit;
    private EditText linkEdit;
    /**
     * Local file path of the photo; the same value fills all three paths of the returned
     * PhotoModel.
     */
    private String photoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so it is in place for the findViewById calls in
        // the setup methods.
        setContentView(R.layout.activity_edit_photo);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        captionEdit = findViewById(R.id.photo_caption);
        linkEdit = findViewById(R.id.photo_link);
        if (title != null) {
            title.setText(R.string.tips_edit_photo_title);
        }
    }

    @Override
    protected void initData() {
        photoPath = getIntent().getStringExtra(Constants.INTENT_PHOTO_PATH);
        captionEdit.setText(getIntent().getStringExtra(Constants.INTENT_TEXT_CONTENT));
        linkEdit.setText(getIntent().getStringExtra(Constants.INTENT_WEB_URL));
        if (!TextUtils.isEmpty(photoPath)) {
            TaImageLoader.load3(getContext(), photoPath, (ImageView) findViewById(R.id.photo));
        }
        // An index of -1, which is also the default when none is passed, marks a page not yet in
        // the tip. There is nothing to delete, so the button is hidden.
        if (getIntent().getIntExtra(Constants.INTENT_INDEX, -1) == -1) {
            findViewById(R.id.photo_delete).setVisibility(android.view.View.GONE);
        }
    }

    @Override
    protected void setEvent() {
        if (rightText != null) {
            rightText.setOnClickListener(v -> done(true));
        }
        findViewById(R.id.photo_delete).setOnClickListener(v -> done(false));
    }

    /**
     * keep is true for Done and false for Delete, and both end with RESULT_OK. Done with an empty
     * photoPath gives the same result as Delete, since the photo extra is then left out.
     */
    private void done(boolean keep) {
        Intent data = new Intent();
        if (keep && !TextUtils.isEmpty(photoPath)) {
            PhotoModel photo = new PhotoModel();
            photo.lPath = photoPath;
            photo.mPath = photoPath;
            photo.tPath = photoPath;
            data.putExtra(Constants.INTENT_PHOTO, photo);
        }
        // Caption and link are trimmed and always sent, even for Delete, as empty strings when
        // nothing was typed.
        data.putExtra(Constants.INTENT_TEXT_CONTENT, captionEdit.getText().toString().trim());
        data.putExtra(Constants.INTENT_WEB_URL, linkEdit.getText().toString().trim());
        data.putExtra(Constants.INTENT_INDEX, getIntent().getIntExtra(Constants.INTENT_INDEX, -1));
        // The id is read as a long with a default of -1, so the caller must pass the local id as a
        // long for its value to come back.
        data.putExtra(Constants.INTENT_LOCAL_ID, getIntent().getLongExtra(Constants.INTENT_LOCAL_ID, -1L));
        setResult(RESULT_OK, data);
        finish();
    }
}
