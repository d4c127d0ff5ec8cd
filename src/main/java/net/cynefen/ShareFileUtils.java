/*
 * Application-wide singleton that packs the log folder named by PathUtil into a zip and offers it
 * through the share chooser. Call ZipFolder first and pass its result to shareFile. The zip sits
 * beside the log folder, not inside it, so it is never packed into itself, and each run overwrites
 * the previous one.
 */
package net.cynefen;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.cynefen.ares.framework.util.PathUtil;

/**
 * Packs the log folder into one zip file and hands it to another app through the share sheet, so
 * a user can send the logs to support.
 */
public class ShareFileUtils {
    private static ShareFileUtils sInstance;

    private final Context mContext;

    private ShareFileUtils(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized ShareFileUtils getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ShareFileUtils(context);
        }
        return sInstance;
    }

    /** Zips every file under the log folder into logs.zip next to it and returns that file. */
    public File ZipFolder() throws IOException {
        File logDir = new File(PathUtil.getInstance().getLogDir());
        File zip = new File(logDir.getParentFile(), "logs.zip");
        // try-with-resources closes the zip stream, which writes its central directory, even when
        // adding a file fails; a failure still leaves a partly written logs.zip.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // Entries are named under the folder's own name; for example, file a.log in folder log
            // becomes log/a.log.
            addToZip(out, logDir, logDir.getName());
        }
        return zip;
    }

    private void addToZip(ZipOutputStream out, File file, String entryName) throws IOException {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            // listFiles returns null when the folder cannot be listed. Such a folder is skipped
            // instead of failing the zip, and an empty folder adds no entry.
            if (children == null) {
                return;
            }
            for (File child : children) {
                addToZip(out, child, entryName + "/" + child.getName());
            }
            return;
        }
        out.putNextEntry(new ZipEntry(entryName));
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        }
        out.closeEntry();
    }

    public void shareFile(File file) {
        Uri uri = FileProvider.getUriForFile(mContext, PathUtil.getInstance().getFileProvider(), file);
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("application/zip");
        send.putExtra(Intent.EXTRA_STREAM, uri);
        // Grants the receiving app read access to the content URI; without this grant, the other
        // app cannot open the stream.
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(send, file.getName());
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(chooser);
    }
}
