/*
 * Turns a Uri into a local file path for code that needs a real file. File Uris give their path
 * directly. Content Uris first try the media DATA column, and otherwise are copied into the cache
 * directory under their display name. Other schemes return the Uri path. isLocal separately tells
 * whether an address string already points at a file.
 */
package com.syvemex.truspertips.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import java.io.File;

/**
 * File paths from content Uris, and whether a media address is a local file.
 */
public class FileUtils {

    /** Whether the address is a local file (a path or a file: Uri), not a web address. */
    public static boolean isLocal(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // Only the prefix is checked, so "/x" and "file:x" count as local whether or not the file
        // exists.
        return url.startsWith("/") || url.startsWith("file:");
    }

    /**
     * The file path of the Uri: its path for file: Uris, the media column for content: Uris, and
     * otherwise a copy of the content in the app's cache.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            try (Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    if (index >= 0 && !TextUtils.isEmpty(cursor.getString(index))) {
                        return cursor.getString(index);
                    }
                }
            } catch (Exception e) {
                LogUtils.w("FileUtils", "getPath: " + e.getMessage());
            }
            // This timestamp name is kept when the provider gives no usable display name; it is
            // "content_" followed by the current milliseconds.
            String name = "content_" + System.currentTimeMillis();
            try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    if (index >= 0 && cursor.getString(index) != null) {
                        // getName() keeps only the last path segment, and "." and ".." are
                        // refused, so the copy is written directly inside the cache directory. Two
                        // content Uris with the same display name map to the same cache file.
                        String displayName = new File(cursor.getString(index)).getName();
                        if (!displayName.isEmpty() && !".".equals(displayName)
                                && !"..".equals(displayName)) {
                            name = displayName;
                        }
                    }
                }
            } catch (Exception e) {
                LogUtils.w("FileUtils", "getPath name: " + e.getMessage());
            }
            File file = new File(context.getCacheDir(), name);
            TrusperUtils.copyFromUri(context, uri, file.getAbsolutePath());
            return file.getAbsolutePath();
        }
        return uri.getPath();
    }
}
