package net.cynefen.ares.mail.db;

import android.content.Context;

import java.io.File;
import java.io.IOException;

/**
 * Copies of attachments handed to viewers live in the cache's "mail_temp" folder, under their own
 * name, one folder per copy so that two attachments of the same name don't meet.
 */
public class MailTempDir {
    private static final String DIR_NAME = "mail_temp";

    public static File getFileForWriting(Context context, String name) throws IOException {
        File dir = new File(new File(context.getCacheDir(), DIR_NAME), Long.toString(System.nanoTime()));
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        return new File(dir, new File(name).getName());
    }
}
