/*
 * Deletes paths recursively, with delete and deleteDirectory calling each other for nested
 * folders. It also opens a file through a FileProvider URI, with the MIME type taken from the
 * file's extension.
 */
package net.cynefen.ares.framework.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.tencent.mars.xlog.Log;

import java.io.File;

/**
 * Deletes local files and folders and opens a file with the app the system picks for its type.
 */
public class OpenFileTypeUtil {
    private static final String TAG = "OpenFileTypeUtil";

    /** Deletes a file, or a folder with everything in it; true when nothing is left at path. */
    public static boolean delete(String path, Context context) {
        File file = new File(path);
        if (!file.exists()) {
            // A path that does not exist already counts as deleted.
            return true;
        }
        return file.isDirectory() ? deleteDirectory(path, context) : file.delete();
    }

    public static boolean deleteDirectory(String path, Context context) {
        File dir = new File(path);
        // listFiles gives null when the path is not a readable folder; then only the folder itself
        // is removed.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                // Stops at the first child that cannot be removed, leaving the remaining children
                // and the folder in place.
                if (!delete(child.getAbsolutePath(), context)) {
                    Log.e(TAG, "delete failed: " + child.getAbsolutePath());
                    return false;
                }
            }
        }
        // Also true when the folder is already gone by the time delete is called.
        return dir.delete() || !dir.exists();
    }

    public static void openAssignFolder(String path, Context context) {
        File file = new File(path);
        String ext = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
        // The extension is lowercased before the MIME lookup, so "PDF" and "pdf" map to the same
        // type.
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
        Uri uri = FileProvider.getUriForFile(context, PathUtil.getInstance().getFileProvider(), file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, type == null ? "*/*" : type);
        // The read grant lets the chosen app open the content URI; NEW_TASK allows starting from a
        // context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
