/*
 * Posts a discussion in two stages tied together by one local id. post() checks the text, builds a
 * MessageModel and, for a photo, three upload parts, then asks HelpOutService to stage them. Its
 * listener calls submit only on RESPONSE_SUCCESS. submit fills a MessageData, leaves it in
 * ChajiApplication.postMessage, starts UploadIntentService with ADD_HELPOUT and finishes at once
 * with result(post), so the upload runs after the page is gone. Subclasses hook in through
 * postText and result.
 */
package com.syvemex.truspertips.activity.helpout;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.ChajiApplication;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.api.netbean.base.MediaIdentifier;
import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.business.base.UploadIntentService;
import com.syvemex.truspertips.business.helpout.HelpOutService;
import com.syvemex.truspertips.model.AssetUploadModel;
import com.syvemex.truspertips.model.PhotoModel;
import com.syvemex.truspertips.model.TipPageType;
import com.syvemex.truspertips.model.addtip.MediaIdentifierModel;
import com.syvemex.truspertips.model.addtip.MessageModel;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.LogUtils;
import com.syvemex.truspertips.utils.TaskType;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.image.TaImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Add (or, with launch type 2 and a MessageData under IntentKey.MESSAGE, edit) a discussion: a text
 * and an optional photo, picked here (PickPhotoActivity in post mode) or passed in as
 * Constants.INTENT_GOOGLE_IMAGE. The photo's parts are staged with HelpOutService.createTempHelpOutData,
 * then UploadIntentService uploads them and posts the discussion (savePost). The caller gets
 * RESULT_OK with the post under Constants.INTENT_ADD_HELPOUT.
 */
public class AddPhotoPostActivity extends BasicActivity implements View.OnClickListener {

    private static final String TAG = AddPhotoPostActivity.class.getSimpleName();
    /**
     * The request code that onActivityResult matches to recognise PickPhotoActivity's answer.
     */
    private static final int REQUEST_PICK_PHOTO = 3100;

    /**
     * Protected so subclasses can prefill the text after the base initData.
     */
    protected EditText postText;
    private ImageView photoView;
    private TextView addPhoto;
    private TextView postButton;
    /**
     * Non-null only in edit mode. submit then changes this object instead of creating a new post.
     */
    private MessageData editPost;
    /**
     * Null means no photo: no upload parts, no media list.
     */
    private String photoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_add_photo_post);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        postText = findViewById(R.id.post_text);
        photoView = findViewById(R.id.post_photo);
        addPhoto = findViewById(R.id.add_photo);
        postButton = findViewById(R.id.comment_title_right_text);
    }

    @Override
    protected void initData() {
        // Only LAUNCH_TYPE_EDIT reads the MESSAGE extra; other launch types start a new post.
        if (getIntent().getIntExtra(Constants.INTENT_LAUNCH_TYPE, 0) == Constants.LAUNCH_TYPE_EDIT) {
            editPost = (MessageData) getIntent().getSerializableExtra(IntentManager.IntentKey.MESSAGE);
        }
        if (title != null) {
            title.setText(editPost != null ? R.string.community_edit_discussion : R.string.community_add_discussion);
        }
        if (editPost != null) {
            postText.setText(editPost.getBody());
        }
        // Only the first passed photo is used, even when several are given.
        List<PhotoModel> photos = (List<PhotoModel>) getIntent().getSerializableExtra(Constants.INTENT_GOOGLE_IMAGE);
        if (photos != null && !photos.isEmpty()) {
            setPhoto(photos.get(0));
        }
    }

    @Override
    protected void setEvent() {
        addPhoto.setOnClickListener(this);
        postButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.add_photo:
                Intent intent = new Intent(this, PickPhotoActivity.class);
                intent.putExtra("isPost", true);
                startActivityForResult(intent, REQUEST_PICK_PHOTO);
                break;
            case R.id.comment_title_right_text:
                post();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a missing result keeps the current photo.
        if (resultCode == RESULT_OK && requestCode == REQUEST_PICK_PHOTO && data != null) {
            setPhoto((PhotoModel) data.getSerializableExtra("image"));
        }
    }

    private void setPhoto(PhotoModel photo) {
        if (photo == null) {
            return;
        }
        // mPath is preferred; lPath is used only when mPath is null or empty.
        photoPath = !TextUtils.isEmpty(photo.getmPath()) ? photo.getmPath() : photo.getlPath();
        photoView.setVisibility(View.VISIBLE);
        TaImageLoader.loadImageUri(this, Uri.fromFile(new File(photoPath)), photoView);
    }

    /** Stages the photo's parts under a new local id, then hands the post to UploadIntentService. */
    private void post() {
        final String text = postText.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            TrusperUtils.showToast(getString(R.string.community_enter_text));
            return;
        }
        // The current milliseconds become the local id. The same value keys the asset map, the
        // staged media, the MessageModel and the MessageData.
        final long localId = System.currentTimeMillis();
        Map<Long, List<AssetUploadModel>> assets = new HashMap<>();
        MessageModel messageModel = new MessageModel();
        messageModel.setLocalID(localId);
        messageModel.setBody(text);
        messageModel.setVisibility("p");
        if (photoPath != null) {
            List<AssetUploadModel> parts = new ArrayList<>();
            // The same file is staged three times, once under each of the keys large, main and
            // thumbnail.
            for (String key : new String[]{"large", "main", "thumbnail"}) {
                AssetUploadModel part = new AssetUploadModel();
                part.setKey(key);
                part.setValue(photoPath);
                part.setContentType(Constants.UPLOAD_IMAGE_CONTENTTYPE);
                part.setTypes(Constants.MEDIACLASS_PICTURE);
                parts.add(part);
            }
            assets.put(localId, parts);
            MediaIdentifierModel media = new MediaIdentifierModel();
            media.setLocalid(localId);
            media.setMainURL(photoPath);
            List<MediaIdentifierModel> mediaList = new ArrayList<>();
            mediaList.add(media);
            messageModel.setMediaIdentifierModelList(mediaList);
        }
        TrusperUtils.showEmptyProgress(this);
        // The listener sits on the shared singleton, so it removes itself first; later
        // HelpOutService events then do not reach this page.
        HelpOutService.getInstance().setHelpOutServiceListener((what, data) -> {
            HelpOutService.getInstance().setHelpOutServiceListener(null);
            TrusperUtils.dismissProgress();
            // On failure the progress closes but nothing is shown, and the page stays open with
            // its text.
            if (what == Constants.RESPONSE_SUCCESS) {
                submit(text, localId);
            }
        });
        HelpOutService.getInstance().createTempHelpOutData(assets, messageModel);
    }

    private void submit(String text, long localId) {
        // In edit mode the passed MessageData is changed in place and keeps its message id; a new
        // post starts from an empty MessageData.
        MessageData post = editPost != null ? editPost : new MessageData();
        post.setBody(text);
        post.setLocalID(localId);
        // Visibility and topic are set only for new posts; an edited post keeps its own.
        if (editPost == null) {
            post.setVisibility("p");
            // a topic's discussion list passes its topic
            int topicId = getIntent().getIntExtra("topicId", -1);
            if (topicId > 0) {
                post.setTopicID(topicId);
            }
        }
        // Without a new photo, an edited post's existing media list is left as it was.
        if (photoPath != null) {
            MediaIdentifier media = new MediaIdentifier(TipPageType.TYPE_IMAGE);
            media.imgContent = photoPath;
            media.setMainURL(photoPath);
            media.setLocalid(localId);
            List<MediaIdentifier> mediaList = new ArrayList<>();
            mediaList.add(media);
            post.setMediaIdentifierList(mediaList);
        }
        LogUtils.d(TAG, "post " + post.getMessageID() + " local " + localId);
        // The service Intent carries only the task name, so the post reaches UploadIntentService
        // through this application field.
        ChajiApplication.getInstance().postMessage = post;
        Intent service = new Intent(this, UploadIntentService.class);
        service.putExtra("taskName", TaskType.ADD_HELPOUT);
        startService(service);
        // startService returns at once, so the caller gets RESULT_OK before the upload finishes.
        setResult(RESULT_OK, result(post));
        finish();
    }

    /** What the caller gets back with RESULT_OK: the post under Constants.INTENT_ADD_HELPOUT. */
    protected Intent result(MessageData post) {
        return new Intent().putExtra(Constants.INTENT_ADD_HELPOUT, post);
    }
}
