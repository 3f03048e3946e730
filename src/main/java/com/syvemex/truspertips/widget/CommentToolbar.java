/*
 * Comment input toolbar that lets the user attach one image or one tip to a comment, mention
 * friends and send the comment. Icon clicks open picker screens through startActivityForResult_2.
 * The results come back through onActivityResultFromToolBar, which sets imageSource and either
 * photoFile or attachedTip, then shows a preview lined up under the icon that supplied it. The
 * message text is pushed in from outside through setMessage or setMessage2, while friend picks
 * rewrite it and report the new text through Callback.inputTextChange. On send, postCommentMessage
 * gives a local copy to Callback.addDummyComment, posts a JSON body and the photo through
 * TipsService, then clears the text, calls reset and hides the toolbar.
 */
package com.syvemex.truspertips.widget;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.addtip.GoogleSearchActivity;
import com.syvemex.truspertips.activity.search.SearchTipActivity;
import com.syvemex.truspertips.activity.tip.FriendActivity;
import com.syvemex.truspertips.api.netbean.base.MediaIdentifier;
import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.api.netbean.user.UserData;
import com.syvemex.truspertips.business.tip.TipsService;
import com.syvemex.truspertips.model.FriendModel;
import com.syvemex.truspertips.model.PhotoModel;
import com.syvemex.truspertips.model.UserModel;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.PermissionCheckUtils;
import com.syvemex.truspertips.utils.PermissionManager;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.widget.custom.BasicDataView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentToolbar extends BasicDataView {
    /**
     * Row holding the action icons; setToolsVisible hides it with INVISIBLE, so the row keeps its
     * space in the layout.
     */
    private android.view.View toolsLayout;
    private ImageView attachTipIcon;
    private ImageView takePhotoIcon;
    private ImageView fromLibraryIcon;
    private ImageView googleImageIcon;
    private View sendIcon;
    /**
     * Current comment text, kept in sync by the host through setMessage or setMessage2 and
     * replaced here when friends are picked; it starts as "" and is cleared after a post.
     */
    private String message = "";
    /**
     * Id of the tip the comment belongs to, passed to TipsService.postTipAddComment when posting.
     */
    private long tipId;
    /**
     * Records which icon supplied the current attachment, so showAttachedImageLayout can place the
     * preview under that icon.
     */
    private IMAGE_SOURCE imageSource;
    /**
     * Host hooks, optional: every use is guarded by a null check.
     */
    private Callback callback;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * One value per attachment icon; getIconViewBySource maps each value to its ImageView.
     */
    public enum IMAGE_SOURCE {
        TIP, CAMERA, LIBRARY, GOOGLE
    }

    /**
     * Local image file attached to the comment, or null when the comment has no photo or carries a
     * tip instead.
     */
    private File photoFile;
    /**
     * Output file handed to the camera, promoted to photoFile only when REQUEST_TAKE_PHOTO returns
     * RESULT_OK.
     */
    private File pendingPhotoFile;
    /**
     * When set, pickers are started from this fragment instead of the activity, so their results
     * reach the fragment's onActivityResult.
     */
    private Fragment attachedFragment;

    public void setAttachedFragment(Fragment attachedFragment) {
        this.attachedFragment = attachedFragment;
    }

    public File getPhotoFile() {
        return photoFile;
    }

    /**
     * Both constructors inflate the same layout; initView, which wires up the views, is reached
     * through setRootView in BasicDataView.
     */
    public CommentToolbar(Context context) {
        super(context);
        setRootView(R.layout.layout_comment_toolbar);
    }

    public CommentToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setRootView(R.layout.layout_comment_toolbar);
    }

    public void setTipId(long tipId) {
        this.tipId = tipId;
    }

    /**
     * Looks up every icon and the preview views and routes all their clicks to onClick. Rejects
     * any context that is not an Activity, because startActivityForResult_2 casts mContext to
     * Activity when no fragment is attached.
     */
    @Override
    protected void initView() {
        if (!(mContext instanceof Activity))
            throw new UnsupportedOperationException(
                    "Context should be a Activity.");

        toolsLayout = findViewById(R.id.tools);
        attachTipIcon = (ImageView) findViewById(R.id.attach_tip_icon);
        takePhotoIcon = (ImageView) findViewById(R.id.camera_icon);
        fromLibraryIcon = (ImageView) findViewById(R.id.from_library_icon);
        googleImageIcon = (ImageView) findViewById(R.id.google_image_icon);
        sendIcon = findViewById(R.id.send_icon);
        attachedImageLayout = findViewById(R.id.attached_image_layout);
        attachedImageView = (ImageView) findViewById(R.id.attached_image_tip);

        attachTipIcon.setOnClickListener(this);
        takePhotoIcon.setOnClickListener(this);
        fromLibraryIcon.setOnClickListener(this);
        googleImageIcon.setOnClickListener(this);
        sendIcon.setOnClickListener(this);

        attachedImageLayout.setOnClickListener(this);
        attachedImageView.setOnClickListener(this);
    }

    /**
     * The toolbar holds no bound data object; it is driven only through its setters and activity
     * results.
     */
    @Override
    public void setData(Object data) {
        /**
         * This method should not used.
         */
        throw new UnsupportedOperationException(
                "Should not call setData() in CommentToolbar.");
    }

    /**
     * Extra click listener that receives every click after the toolbar's own handling. While it is
     * set, the send icon does not post the comment by itself.
     */
    private View.OnClickListener mOnClickListener;

    public void setIconClickListener(View.OnClickListener onClickListener) {
        mOnClickListener = onClickListener;

    }

    public View.OnClickListener getIconClickListener() {
        return mOnClickListener;
    }

    /**
     * Maps a null message to "", so callers never see null.
     */
    public String getMessage() {
        return message == null ? "" : message;
    }

    /**
     * Enables the send icon only for non-empty text; null counts as empty here.
     */
    public void setMessage(String message) {
        this.message = message;
        if (TextUtils.isEmpty(message)) {
            sendIcon.setEnabled(false);
        } else {
            sendIcon.setEnabled(true);
        }
    }

    private ImageView attachedImageView;
    private View attachedImageLayout;
    private Bitmap attachedBitmap;

    /**
     * Same as setMessage, except that text consisting of exactly "@" also opens the friend picker,
     * so typing a lone @ starts a mention.
     */
    public void setMessage2(String message) {
        this.message = message;
        if (TextUtils.isEmpty(message)) {
            sendIcon.setEnabled(false);
        } else {
            sendIcon.setEnabled(true);
            if ("@".equals(message)) {
                onAtFriend();
            }
        }
    }

    public void setToolsVisible(boolean visible) {
        toolsLayout.setVisibility(visible ? android.view.View.VISIBLE
                : android.view.View.INVISIBLE);
    }

    /**
     * Opens FriendActivity for picking friends to mention. The result arrives as REQUEST_FRIEND in
     * onActivityResultFromToolBar.
     */
    private void onAtFriend() {
        Intent intent = new Intent();
        intent.setClass(mContext, FriendActivity.class);
        intent.putExtra("useType", 1);
        startActivityForResult_2(intent, REQUEST_FRIEND);
        // The slide-in animation can only be overridden on an Activity, hence the check.
        if (mContext instanceof Activity) {
            ((Activity) mContext).overridePendingTransition(R.anim.from_bottom,
                    R.anim.no_change);
        }
    }

    /**
     * Tip chosen through the attach-tip icon. It is sent as the "rm" reference when posting and is
     * cleared by reset.
     */
    private MessageData attachedTip;

    public MessageData getAttachedTip() {
        return attachedTip;
    }

    /**
     * Aligns the preview's left margin with the left edge of the source icon, so the thumbnail
     * appears under the icon that produced it. imageSource must be set first, because switching on
     * a null enum throws.
     */
    private void showAttachedImageLayout() {
        View v = getIconViewBySource();
        if (v != null) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) attachedImageLayout
                    .getLayoutParams();
            lp.leftMargin = v.getLeft();
            attachedImageLayout.setVisibility(View.VISIBLE);
        }
    }

    private View getIconViewBySource() {
        switch (imageSource) {
            case CAMERA:
                return takePhotoIcon;
            case GOOGLE:
                return googleImageIcon;
            case LIBRARY:
                return fromLibraryIcon;
            case TIP:
                return attachTipIcon;
        }
        // Reached only if a new IMAGE_SOURCE value has no case above; the caller then leaves the
        // preview hidden.
        return null;
    }

    private void setBitmap(Bitmap attachedBitmap) {
        this.attachedBitmap = attachedBitmap;
        attachedImageView.setImageBitmap(this.attachedBitmap);
    }

    /**
     * Recycles the bitmap at most once and drops the reference, so repeated calls are harmless.
     */
    private void releaseBitmap() {
        if (attachedBitmap != null) {
            if (!attachedBitmap.isRecycled()) {
                attachedBitmap.recycle();
            }
            attachedBitmap = null;
        }
    }

    /**
     * Drops both kinds of attachment and hides the preview. The message text and the picked
     * friends are left unchanged.
     */
    public void reset() {
        releaseBitmap();
        attachedTip = null;
        photoFile = null;
        attachedImageLayout.setVisibility(View.GONE);
    }

    /**
     * GONE removes the tip icon from the layout entirely, instead of leaving a blank slot.
     */
    public void setTipIconVisible(boolean v) {
        attachTipIcon
                .setVisibility(v ? android.view.View.VISIBLE : View.GONE);
    }

    @Override
    protected void bindData(Object data) {

    }

    /**
     * Handles each icon click, then forwards the same click to mOnClickListener if one is set.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens SearchTipActivity to choose a tip; the choice returns as REQUEST_ATTACH_TIP
            // with the tip in the "info" extra.
            case R.id.attach_tip_icon:
                Intent intent = new Intent();
                intent.putExtra("type", 1);
                intent.setClass(mContext, SearchTipActivity.class);
                intent.putExtra("from",  "Tip Cover");
                startActivityForResult_2(intent, REQUEST_ATTACH_TIP);
                break;
            // Tapping the preview removes the attachment.
            case R.id.attached_image_tip:
            case R.id.attached_image_layout:
                /*** delete the photo*/
                reset();
                break;
            case R.id.camera_icon: {
                PermissionCheckUtils checkUtils = new PermissionCheckUtils(mContext);
                checkUtils.setPermissionCallback(new PermissionCheckUtils.PermissionCallback() {
                    @Override
                    public void onGranted() {

                        // The camera output path is chosen before the camera starts, so the
                        // captured image is read back from this same path.
                        pendingPhotoFile = TrusperUtils.getPhotoFileName();
                        TrusperUtils.doCameraFromImage(getActivity(), pendingPhotoFile);
                    }
                });
                // The callback above runs only after checkPermission reports the permission as
                // granted.
                checkUtils.checkPermission(PermissionCheckUtils.TAKE_CAMERA_PERMISSION);
                break;
            }
            case R.id.from_library_icon: {
                PermissionCheckUtils checkUtils = new PermissionCheckUtils(mContext);
                checkUtils.setPermissionCallback(new PermissionCheckUtils.PermissionCallback() {
                    @Override
                    public void onGranted() {

                        // A second, storage permission check runs inside the first grant callback.
                        // The gallery picker opens only after both checks pass.
                        PermissionManager.doWithPermissions(mContext, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionManager.SimpleCallback() {
                            @Override
                            public void onPermissionGranted() {
                                // Any failure to start the picker is swallowed, so the tap simply
                                // does nothing.
                                try {
                                    Intent intent = new Intent(Intent.ACTION_PICK);
                                    intent.setType("image/*");
                                    startActivityForResult_2(intent, REQUEST_TAKE_LIBRARY);
                                } catch (Exception e) {
                                }

                            }
                        });
                    }
                });
                checkUtils.checkPermission(PermissionCheckUtils.TAKE_CAMERA_PERMISSION);
                break;
            }
            // GoogleSearchActivity returns its picks as a PhotoModel list under
            // Constants.INTENT_GOOGLE_IMAGE; only the first one is used.
            case R.id.google_image_icon:
                Intent i = new Intent(mContext, GoogleSearchActivity.class);
                i.putExtra(Constants.INTENT_IS_EDIT, true);
                startActivityForResult_2(i, REQUEST_GOOGLE_IMAGE);
                break;
            case R.id.send_icon:
                // a message that only mentions the first picked friend counts as empty
                boolean single_at_friend = false;
                // Example: if the first picked friend is named Ann, a message of exactly "@Ann,"
                // is rejected just like empty text.
                if (friendModels != null && !friendModels.isEmpty()) {
                    if (("@" + friendModels.get(0).getName() + ",").equals(message)) {
                        single_at_friend = true;
                    }
                }
                // With an external listener set, sending is left entirely to that listener.
                if (mOnClickListener == null) {
                    if (TextUtils.isEmpty(message) || "\n".equals(message) || single_at_friend) {
                        TrusperUtils.showAlertDialog("Please enter text.",
                                getContext(), R.string.ok);
                    } else {
                        postCommentMessage();
                    }
                }
            default:
                break;
        }
        if (mOnClickListener != null) {
            mOnClickListener.onClick(v);
        }
    }

    /**
     * Routes the result either to the attached fragment or to the host activity. Whichever one
     * started the request must pass the result to onActivityResultFromToolBar for the toolbar to
     * see it.
     */
    private void startActivityForResult_2(Intent intent, int requestcode) {
        if (attachedFragment != null)
            attachedFragment.startActivityForResult(intent, requestcode);
        else
            ((Activity) mContext).startActivityForResult(intent, requestcode);
    }

    /**
     * The request codes are all distinct, so onActivityResult can tell the pickers apart by code
     * alone.
     */
    private final static int REQUEST_ATTACH_TIP = 3042;
    private final static int REQUEST_TAKE_PHOTO = 3200;
    private final static int REQUEST_TAKE_LIBRARY = 3100;
    private final static int REQUEST_FRIEND = 3043;
    private final static int REQUEST_GOOGLE_IMAGE = 3300;

    /**
     * Ignores cancelled or failed results, so the current attachment stays when the user backs out
     * of a picker.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_TAKE_PHOTO:
                    imageSource = IMAGE_SOURCE.CAMERA;
                    // The camera wrote into pendingPhotoFile, which was chosen before launch, so
                    // that file becomes the attachment.
                    photoFile = pendingPhotoFile;
                    showImage();
                    break;
                case REQUEST_TAKE_LIBRARY: {
                    imageSource = IMAGE_SOURCE.LIBRARY;
                    // copy the picked image into a local photo file
                    try {
                        // The picked content URI is copied into a new local file, because the
                        // photo later has to be read as a file path.
                        photoFile = TrusperUtils.getPhotoFileName();

                        InputStream in = mContext.getContentResolver().openInputStream(
                                data.getData());
                        FileOutputStream out = new FileOutputStream(photoFile);
                        TrusperUtils.copyStream(in, out);
                        out.close();
                        in.close();
                        showImage();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                }
                case REQUEST_ATTACH_TIP:
                    imageSource = IMAGE_SOURCE.TIP;
                    // The picked tip replaces the preview image and any attached photo.
                    photoFile = null;
                    // Reads the tip from the "info" extra that SearchTipActivity returns.
                    attachedTip = (MessageData) data.getSerializableExtra("info");
                    setAttachedTip();
                    break;
                case REQUEST_GOOGLE_IMAGE:
                    imageSource = IMAGE_SOURCE.GOOGLE;
                    ArrayList<PhotoModel> photosList = (ArrayList<PhotoModel>) data.getSerializableExtra(Constants.INTENT_GOOGLE_IMAGE);
                    // An empty or missing list leaves the current photo and preview unchanged.
                    if (photosList != null && photosList.size() > 0) {
                        PhotoModel photoModel = photosList.get(0);
                        photoFile = new File(photoModel.mPath);
                        showImage();
                    }
                default:
                    break;
            }
        }
    }

    private List<FriendModel> friendModels;

    /**
     * Entry point for results the host receives. It first runs the image and tip cases, then
     * handles the friend picker, which onActivityResult ignores.
     */
    public void onActivityResultFromToolBar(int requestCode, int resultCode, Intent data) {
        onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_FRIEND:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String msg = "";
                    // Remembered for the send-time empty check, for building mentions in checkUser
                    // and for the local copy in addDummyComment.
                    friendModels = data.getParcelableArrayListExtra("friend");
                    if (friendModels != null) {
                        // Builds a fresh mention string, replacing whatever was typed. Example:
                        // picks Ann and Bo give "@Ann,@Bo,".
                        for (int i = 0; i< friendModels.size(); i++) {
                            msg += "@"+friendModels.get(i).getName()+",";
                        }
                        // The field is assigned directly, so the send icon's enabled state is not
                        // updated here. The callback tells the host what the new text is.
                        message = msg;
                        if (callback != null)
                            callback.inputTextChange(this, msg);
                    }
                }
                break;
        }
    }

    private void setAttachedTip() {
        if (attachedTip != null) {
            String url = attachedTip.getThumbnailImageUrl();
            if (!TextUtils.isEmpty(url) && !url.startsWith("http"))
                url = "file://" + url;
            if (!TextUtils.isEmpty(url))
                Glide.with(mContext).load(url).into(attachedImageView);
            showAttachedImageLayout();
        }
    }

    /**
     * Loads the attached file into the preview through Glide and reveals it; with no photoFile,
     * nothing is shown.
     */
    private void showImage() {
        if (photoFile != null) {
            Glide.with(mContext).load(photoFile).into(attachedImageView);
            showAttachedImageLayout();
        }
    }

    /**
     * post the comment message to the server, for post the comment, call TipService
     */
    private void postCommentMessage() {
        // Text made only of spaces and newlines is not posted.
        if (TextUtils.isEmpty(message) || "\n".equals(message) || TextUtils.isEmpty(message.replaceAll("\n", "").replaceAll(" ", "")))
            return;
        // Shortens each non-overlapping pair of newlines to one. Example: "a\n\n\nb" becomes
        // "a\n\nb".
        message = message.replaceAll("\n\n", "\n");
        /*** add to local*/
        addDummyComment();

        /**
         * call TipsService to post the comment
         */
        JSONObject jsonRequestData = new JSONObject();
        try {
            JSONObject jsonTmpObj = new JSONObject();
            /**
             * mention users
             * */
            JSONArray mentionUsers = checkUser(message);
            // The "mu" mention list and the "li" timestamp are sent only when some picked friend
            // is actually named in the text.
            if (mentionUsers.length() > 0&&message.contains("@")) {
                jsonTmpObj.put("mu", mentionUsers);
                jsonTmpObj.put("li", System.currentTimeMillis());
            }
            if (attachedTip != null) {
                JSONObject rm = new JSONObject();
                rm.put("i", attachedTip.getMessageID());
                jsonTmpObj.put("rm", rm);
            }
            // The "md" object always carries the body in "b"; a JSONException only skips the keys
            // not yet added.
            jsonTmpObj.put("b", message);
            jsonRequestData.put("md", jsonTmpObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // getPhotoMediaIdentifier() reads photoFile, so it has to run before reset() clears it.
        TipsService.getInstance().postTipAddComment(jsonRequestData.toString(), getPhotoMediaIdentifier(), tipId, System.currentTimeMillis());

        // Hides the keyboard, clears the text and tells the host, so its input field empties too.
        hideSoftKeyboard();

        message = "";
        if (callback != null)
            callback.inputTextChange(this, "");

        // Clears the attachment only after the post call above has read photoFile.
        reset();
        setVisibility(GONE);
    }

    /**
     * Builds a MessageData for the comment from the current user's profile and the pending
     * message, so the host can show it before the server replies. Nothing is built when no
     * callback is set.
     */
    private void addDummyComment() {
        if (callback == null)
            return;
        MessageData messageData = new MessageData();
        messageData.setBody(message);
        messageData.setCreatedTime(new Date(System.currentTimeMillis()));

        UserData userData = new UserData();
        UserModel userModel = TrusperUtils.getUserInfo(mContext);
        userData.setUserId(userModel.getId());
        userData.setFirstName(userModel.getFirstName());
        userData.setLastName(userModel.getLastName());
        userData.setFullName(userModel.getFullName());
        MediaIdentifier userMediaIdentifier = new MediaIdentifier();
        userMediaIdentifier.setThumbnailURL(userModel.getNetPath());
        userData.setMediaIdentifier(userMediaIdentifier);

        messageData.setUserData(userData);

        // Every picked friend is listed as a reply target, whether or not the text still names
        // them.
        if (friendModels != null && friendModels.size() > 0) {
            List<UserData> replyManyUserList = new ArrayList<>(friendModels.size());
            for (int i = 0; i < friendModels.size(); i++) {
                UserData userData1 = new UserData();
                FriendModel friendModel = friendModels.get(i);
                userData1.setFullName(friendModel.getName());
                userData1.setUserId(friendModel.getUserId());
                replyManyUserList.add(userData1);
            }
            messageData.setReplyManyUserList(replyManyUserList);
        }
        if (attachedTip != null) {
            messageData.setAttachMessageData(attachedTip);
        }

        /**
         * photo
         */
        if (photoFile != null) {
            // The one local path is used for the thumbnail, main and large URLs, since no server
            // copy exists yet.
            MediaIdentifier mediaIdentifier = new MediaIdentifier();
            mediaIdentifier.setThumbnailURL(photoFile.getAbsolutePath());
            mediaIdentifier.setMainURL(photoFile.getAbsolutePath());
            mediaIdentifier.setLargeURL(photoFile.getAbsolutePath());
            mediaIdentifier.setlMediaClass("p");
            mediaIdentifier.setlMediaType("j");

            List<MediaIdentifier> mediaIdentifierList = new ArrayList<>(1);
            mediaIdentifierList.add(mediaIdentifier);
            messageData.setMediaIdentifierList(mediaIdentifierList);
        }
        callback.addDummyComment(messageData);
    }

    /**
     * check user
     */
    private JSONArray checkUser(String s) {
        JSONArray mentionUsers = new JSONArray();
        if (s == null)
            return mentionUsers;
        String[] names = s.split(",");
        if (friendModels != null) {
            for (int i = 0; i< friendModels.size(); i++) {
                FriendModel friendModel = friendModels.get(i);
                for (int j =0; j < names.length; j++) {
                    String name = names[j];
                    if (name.contains("@"+friendModel.getName())) {
                        try {
                            JSONObject jObject = new JSONObject();
                            jObject.put("i", friendModel.getUserId());
                            mentionUsers.put(jObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return mentionUsers;
    }

    /**
     * Wraps the attached file for upload through TrusperUtils.wrapImageFile; null means the
     * comment has no photo.
     */
    private MediaIdentifier getPhotoMediaIdentifier() {
        if (photoFile == null)
            return null;
        return TrusperUtils.wrapImageFile(photoFile.getAbsolutePath());
    }

    private void hideSoftKeyboard() {
        InputMethodManager imm =
                (InputMethodManager) mContext
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses this view's window token, so the keyboard for the window holding the toolbar is the
        // one dismissed.
        imm.hideSoftInputFromWindow(getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * inputTextChange reports each text change the toolbar makes itself, and addDummyComment
     * delivers the local copy of a comment just sent.
     */
    public interface Callback {
        void inputTextChange(CommentToolbar view, String text);
        void addDummyComment(MessageData messageData);
    }
}
