/*
 * Collects three selfies and uploads them. initView pads the static photos list to PHOTO_COUNT
 * slots and embeds ReviewsSelfiesFragment with the same arguments. initData then opens the camera
 * at the first slot whose path is empty or whose file is gone. Each good camera result fills the
 * current slot and moves on to the next missing slot after it, so one pass fills the remaining
 * slots in order. uploadPhotos runs the uploads on a NetworkThreadManager thread and posts the
 * outcome back to the main thread.
 */
package com.syvemex.truspertips.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.TakePictureActivity;
import com.syvemex.truspertips.api.netbean.base.MediaIdentifier;
import com.syvemex.truspertips.business.base.MediaService;
import com.syvemex.truspertips.utils.LogUtils;
import com.syvemex.truspertips.business.manager.NetworkThreadManager;
import com.syvemex.truspertips.utils.TrusperUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Takes the three check-up selfies (front, left, right) with TakePictureActivity, shows them in
 * ReviewsSelfiesFragment for retakes, then uploads them and returns the uploaded media to its
 * starter as the "photos" extra (ArrayList of MediaIdentifier).
 */
public class TakeSelfiesFragment extends BasicFragment {

    public static final int PHOTO_COUNT = 3;
    private static final int REQ_TAKE_PICTURE = 301;

    /** Paths of the three selfies, shared with ReviewsSelfiesFragment; an empty slot is null. */
    public static List<String> photos = new ArrayList<>();

    /**
     * This is the slot the camera is filling now; -1 means no capture is in progress, and camera
     * results are then ignored.
     */
    private int takingIndex = -1;
    private ReviewsSelfiesFragment reviewsFragment;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_take_selfies;
    }

    @Override
    protected void initView() {
        // The list is static and survives between instances, so paths already kept are reused and
        // only the missing slots are padded with null.
        while (photos.size() < PHOTO_COUNT) {
            photos.add(null);
        }
        reviewsFragment = new ReviewsSelfiesFragment();
        reviewsFragment.setArguments(getArguments());
        getChildFragmentManager().beginTransaction().replace(R.id.take_selfies_container, reviewsFragment).commit();
    }

    @Override
    protected void initData() {
        String pageTitle = getArguments() == null ? null : getArguments().getString("title");
        if (!TextUtils.isEmpty(pageTitle)) {
            setTitle(pageTitle);
        }
        int missing = nextMissing(0);
        if (missing >= 0) {
            takeAPhoto(missing);
        }
    }

    @Override
    protected void setEvent() {
    }

    /**
     * Returns the first index from from up to PHOTO_COUNT - 1 that needs a photo, or -1 if none
     * does. A path counts as missing when it is empty or its file no longer exists. For example,
     * with slot 0 set and slot 1 null, nextMissing(0) returns 1.
     */
    private int nextMissing(int from) {
        for (int i = from; i < PHOTO_COUNT; i++) {
            String path = photos.get(i);
            if (TextUtils.isEmpty(path) || !new File(path).exists()) {
                return i;
            }
        }
        return -1;
    }

    /** Opens the camera for the selfie at index (0 front, 1 left, 2 right). */
    public void takeAPhoto(int index) {
        takingIndex = index;
        Intent intent = new Intent(getActivity(), TakePictureActivity.class);
        intent.putExtra("step", index);
        intent.putExtra("square", true);
        startActivityForResult(intent, REQ_TAKE_PICTURE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQ_TAKE_PICTURE || takingIndex < 0) {
            return;
        }
        if (resultCode == Activity.RESULT_OK && data != null && !TextUtils.isEmpty(data.getStringExtra("photo"))) {
            photos.set(takingIndex, data.getStringExtra("photo"));
            // Only the slots after the one just filled are searched, so an earlier empty slot is
            // not reopened here; uploadPhotos still checks every slot from 0.
            int missing = nextMissing(takingIndex + 1);
            if (missing >= 0) {
                takeAPhoto(missing);
                return;
            }
        }
        // A cancelled or empty result, or filling the last missing slot, ends the chain of
        // captures.
        takingIndex = -1;
    }

    /** Uploads the three selfies and returns them to the starter; a failed upload stays here. */
    public void uploadPhotos() {
        if (nextMissing(0) >= 0) {
            TrusperUtils.showToast("Please take all three photos.");
            return;
        }
        // The paths are copied so the background loop reads a fixed list even if photos changes
        // during the upload.
        final List<String> paths = new ArrayList<>(photos);
        final Handler handler = new Handler(Looper.getMainLooper());
        TrusperUtils.showEmptyProgress(getContext());
        NetworkThreadManager.getInstance().execute(() -> {
            final ArrayList<MediaIdentifier> medias = new ArrayList<>();
            for (String path : paths) {
                MediaIdentifier mi = MediaService.getInstance().uploadAsset(TrusperUtils.wrapImageFile(path));
                if (mi == null) {
                    LogUtils.d(TAG, "upload failed: " + path);
                    // The loop stops at the first failed upload, so medias ends up shorter than
                    // paths and the result is treated as failed below.
                    break;
                }
                medias.add(mi);
            }
            handler.post(() -> {
                TrusperUtils.dismissProgress();
                // The result is posted later; if the activity has gone or is finishing by then,
                // nothing is shown or returned.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                if (medias.size() < paths.size()) {
                    TrusperUtils.showToast("Upload photos failed.");
                    return;
                }
                Intent result = new Intent();
                result.putExtra("photos", medias);
                getActivity().setResult(Activity.RESULT_OK, result);
                finishInstantly();
            });
        });
    }
}
