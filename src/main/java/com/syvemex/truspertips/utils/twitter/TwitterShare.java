package com.syvemex.truspertips.utils.twitter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class TwitterShare {

    private Context mContext;
    private  static String PACKAGE_NAME = "com.tumblr";

    public TwitterShare(Context context) {
        mContext = context;
    }

    public boolean shareTo(String name, String description, String imageUrl) {
        Intent intent;

        // Without the package the share falls back to TwitterActivity; with it, a send-multiple
        // intent is aimed straight at that package.
        if (!isTumblrInstalled(mContext)) {
            intent = new Intent();
            intent.setClass(mContext, TwitterActivity.class);
        } else {
            intent = createSharePhotoIntent(Uri.parse(imageUrl));
            intent.setPackage(PACKAGE_NAME);
            // The flag is needed because mContext may not be an Activity, and starting an activity
            // from a non-Activity context requires a new task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, name);
        intent.putExtra(Intent.EXTRA_TEXT, description);
        // The extras go on both branches; on the package branch EXTRA_STREAM is overwritten with a
        // single Uri, replacing the list set by createSharePhotoIntent.
        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(imageUrl));
        mContext.startActivity(intent);
        // Always returns false whatever happens; startActivity throws if no activity matches the
        // intent.
        return false;

    }

    public boolean isTumblrInstalled(Context context){
        if (context == null) {
            return false;
        }

        boolean twitterInstalled=false;
        // Flag 0 asks for the basic list with no extra metadata; the scan stops at the first exact
        // package-name match.
        List<ApplicationInfo> packages = context.getPackageManager().getInstalledApplications(0);
        for (ApplicationInfo packageInfo : packages) {
            if(PACKAGE_NAME.equals(packageInfo.packageName)){
                twitterInstalled=true;
                break;
            }
        }
        return twitterInstalled;
    }

        /**
         * Sets up an Intent to share this Photo with Tumblr, but does not immediately fire off the intent.
         * A caller may continue to augment the Intent (eg adding {@link android.content.Intent#FLAG_ACTIVITY_NEW_TASK}).
         * The photo is put in the Intent's {@link android.content.Intent#EXTRA_STREAM}
         * field as a Uri.
         *
         *
         * @param uri Point to an image
         * @return The resulting share Intent
         */
        public static Intent createSharePhotoIntent(Uri uri) {
            List<Uri> photoList = new ArrayList<Uri>();
            // A null uri gives an empty list, so the intent ends up with no EXTRA_STREAM at all.
            if (uri != null) {
                photoList.add(uri);
            }

            return createSharePhotosetIntent(photoList);
        }

        /**
         * Sets up an Intent to share a set of Photos with Tumblr, but does not immediately fire off the intent.
         * A caller may continue to augment the Intent (eg adding {@link android.content.Intent#FLAG_ACTIVITY_NEW_TASK}). The photos are given as a list of Uris,
         * put in an {@link android.content.Intent#ACTION_SEND_MULTIPLE} Intent's {@link android.content.Intent#EXTRA_STREAM}
         * field.
         *
         *
         * @param uriList a list of Uris, pointing to images
         * @return The resulting share Intent
         */
        public static Intent createSharePhotosetIntent(List<Uri> uriList) {
            Intent intent = createBaseShareIntent();

            // The action set by createBaseShareIntent is overwritten here, so the result is always
            // ACTION_SEND_MULTIPLE.
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.setType("image/*");

            // A null or empty list leaves EXTRA_STREAM unset rather than storing an empty list.
            if (uriList != null && !uriList.isEmpty()) {
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, sanitizePhotoList(uriList));
            }

            return intent;
        }

        /**
         * Create the base share intent for Tumblr with an action of {@link android.content.Intent#ACTION_SEND}
         *
         *
         * @return a share intent set up for Tumblr
         */
        private static Intent createBaseShareIntent() {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setPackage(PACKAGE_NAME);

            return intent;
        }

        /**
         * Copies the photo list into a plain ArrayList, as required for an Intent's parcelable ArrayList extra.
         *
         * @param photoList Photo list that needs sanitization
         * @return Photo list converted into an Arraylist
         */
        private static ArrayList<Uri> sanitizePhotoList(final List<Uri> photoList) {
            final ArrayList<Uri> sanitizedPhotoList = new ArrayList<Uri>();

            if (photoList != null && !photoList.isEmpty()) {
                sanitizedPhotoList.addAll(photoList);
            }

            return sanitizedPhotoList;
        }

}
