/*
 * Keeps the attachments in a LinkedHashMap keyed by uri, so a uri appears once and the order of
 * adding is kept. addAttachment(Uri) puts in a URI_ONLY entry, shows it and starts a loader under
 * a new id; onAttachmentLoaded then fills the entry in or removes it, checking the running batch
 * total. Quoted attachments skip the loader and are COMPLETE at once. removeAttachment only drops
 * the entry and its view. createAttachmentList gives the mail builder copies of the complete local
 * entries, each pointing at its local file.
 */
package net.cynefen.ares.mail.ui.activity.compose;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.ActivityNotFoundException;
import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.tencent.mars.xlog.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import net.cynefen.ares.framework.util.PathUtil;
import net.cynefen.ares.framework.util.ToastUtil;
import net.cynefen.ares.mail.R;
import net.cynefen.ares.mail.model.MailAttachment;

/**
 * Keeps the attachments of the compose screen in the order they were added. Each local or
 * shared uri is read by its own loader, which finds its name and size and copies a content://
 * stream into a local file, so that the mail is always built from files. Views follow through
 * the MailComposeAttachementViewController.
 */
public class AttachmentPresenter {

    private static final String TAG = "AttachmentPresenter";

    /**
     * The file picker refuses single files over 1 GB; the files added in one pick (since the last
     * resetTotalSize) are held to the same total.
     */
    private static final long MAX_BATCH_SIZE = 1024L * 1024 * 1024;

    /**
     * Bundle keys that pass the uri and content type from addAttachment to onCreateLoader.
     */
    private static final String LOADER_ARG_URI = "uri";
    private static final String LOADER_ARG_CONTENT_TYPE = "content_type";
    /**
     * A cache subdirectory; each loader copies into its own subfolder named by the loader id, so
     * loader 3 writes "report.pdf" to cache/compose_attachments/3/report.pdf and two streams with
     * the same name do not overwrite each other.
     */
    private static final String COPY_DIRECTORY = "compose_attachments";

    public interface MailComposeAttachementViewController {
        void addAttachmentView(Attachment attachment);

        void removeAttachmentView(Attachment attachment);

        void updateAttachmentView(Attachment attachment);
    }

    private final Activity mActivity;
    private final MailComposeAttachementViewController mViewController;
    private final LoaderManager mLoaderManager;
    private final LinkedHashMap<Uri, Attachment> mAttachments = new LinkedHashMap<>();
    /**
     * Incremented for each added uri and never reused, so initLoader always creates a new loader
     * instead of finding an earlier one.
     */
    private int mNextLoaderId = 1;
    /**
     * Sum of the sizes accepted since the last resetTotalSize; removing an attachment does not
     * lower it, and quoted attachments are not counted.
     */
    private long mTotalSize;

    public AttachmentPresenter(Activity activity, MailComposeAttachementViewController viewController, LoaderManager loaderManager) {
        mActivity = activity;
        mViewController = viewController;
        mLoaderManager = loaderManager;
    }

    public void addAttachment(Uri uri) {
        addAttachment(uri, null);
    }

    /**
     * The same uri is added once; the view shows a loading row until its loader has finished.
     */
    public void addAttachment(Uri uri, String contentType) {
        // A null or already present uri adds nothing: no view and no loader.
        if (uri == null || mAttachments.containsKey(uri)) {
            return;
        }
        Attachment attachment = new Attachment(uri, contentType);
        mAttachments.put(uri, attachment);
        mViewController.addAttachmentView(attachment);

        Bundle args = new Bundle();
        args.putParcelable(LOADER_ARG_URI, uri);
        args.putString(LOADER_ARG_CONTENT_TYPE, contentType);
        // The result arrives in mLoaderCallbacks, which finds the entry again by the loader's uri.
        mLoaderManager.initLoader(mNextLoaderId++, args, mLoaderCallbacks);
    }

    /**
     * An attachment of the quoted mail, shown under the uri quoted_attachment://id. It is sent by
     * the mail engine from the original mail, so createAttachmentList leaves it out.
     */
    public void addAttachment(MailAttachment mailAttachment) {
        Uri uri = Uri.parse(Attachment.QUOTED_ATTACHMENT_SCHEME + "://" + mailAttachment.getId());
        if (mAttachments.containsKey(uri)) {
            return;
        }
        Attachment attachment = new Attachment(uri, null);
        attachment.name = mailAttachment.getName();
        attachment.size = mailAttachment.getSize();
        attachment.state = Attachment.LoadingState.COMPLETE;
        mAttachments.put(uri, attachment);
        mViewController.addAttachmentView(attachment);
    }

    public void removeAttachment(Uri uri) {
        // An unknown uri does nothing. A loader still running for a removed uri goes on, and its
        // result is dropped in onAttachmentLoaded because the entry is gone.
        Attachment attachment = mAttachments.remove(uri);
        if (attachment != null) {
            mViewController.removeAttachmentView(attachment);
        }
    }

    /**
     * Opens a loaded local attachment in a viewer app.
     */
    public void previewAttachment(Uri uri) {
        Attachment attachment = mAttachments.get(uri);
        // Quoted attachments and those still loading have no local file, so nothing opens for
        // them.
        if (attachment == null || attachment.localFile == null) {
            return;
        }
        // A FileProvider content uri with a read grant lets the viewer app read a file in this
        // app's private directories.
        Uri viewUri = FileProvider.getUriForFile(mActivity, PathUtil.getInstance().getFileProvider(), attachment.localFile);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(viewUri, getMimeType(attachment));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            mActivity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Without a viewer app the tap only logs.
            Log.e(TAG, "no viewer for " + attachment.name);
        }
    }

    /**
     * Starts a new batch: later files are measured against MAX_BATCH_SIZE from zero.
     */
    public void resetTotalSize() {
        mTotalSize = 0;
    }

    /**
     * The loaded local attachments, each with a file:// uri of its local copy.
     */
    public List<Attachment> createAttachmentList() {
        List<Attachment> result = new ArrayList<>();
        for (Attachment attachment : mAttachments.values()) {
            // Entries still loading are left out.
            if (attachment.isQuotedAttachment() || attachment.state != Attachment.LoadingState.COMPLETE) {
                continue;
            }
            Attachment local = new Attachment(Uri.fromFile(attachment.localFile), attachment.contentType);
            local.name = attachment.name;
            local.size = attachment.size;
            local.state = Attachment.LoadingState.COMPLETE;
            local.localFile = attachment.localFile;
            result.add(local);
        }
        return result;
    }

    private String getMimeType(Attachment attachment) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(attachment.localFile).toString());
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        if (type == null) {
            type = attachment.contentType != null ? attachment.contentType : "*/*";
        }
        return type;
    }

    private void onAttachmentLoaded(Uri uri, Attachment loaded) {
        Attachment attachment = mAttachments.get(uri);
        // Removed while loading, or delivered again after a restart.
        if (attachment == null || attachment.state == Attachment.LoadingState.COMPLETE) {
            return;
        }
        // Null means the loader could not read the content; the entry and its row are removed.
        if (loaded == null) {
            removeAttachment(uri);
            ToastUtil.showToast(mActivity, R.string.mc_error_file_not_exist);
            return;
        }
        // MAX_BATCH_SIZE is 1073741824 bytes: with 900 MiB already accepted, a 200 MiB file makes
        // 1100 MiB, so it is removed and the total stays at 900 MiB.
        if (mTotalSize + loaded.size > MAX_BATCH_SIZE) {
            removeAttachment(uri);
            ToastUtil.showToast(mActivity, R.string.mc_mail_attachment_too_large);
            return;
        }
        mTotalSize += loaded.size;
        // Filled into the object already shown, so the view controller updates the row it holds.
        attachment.name = loaded.name;
        attachment.size = loaded.size;
        attachment.localFile = loaded.localFile;
        attachment.state = Attachment.LoadingState.COMPLETE;
        mViewController.updateAttachmentView(attachment);
    }

    private final LoaderManager.LoaderCallbacks<Attachment> mLoaderCallbacks = new LoaderManager.LoaderCallbacks<Attachment>() {
        @Override
        public Loader<Attachment> onCreateLoader(int id, Bundle args) {
            Uri uri = args.getParcelable(LOADER_ARG_URI);
            // The copy directory is chosen by loader id, so each loader gets its own folder.
            File copyDir = new File(new File(mActivity.getCacheDir(), COPY_DIRECTORY), String.valueOf(id));
            return new AttachmentLoader(mActivity, uri, args.getString(LOADER_ARG_CONTENT_TYPE), copyDir);
        }

        @Override
        public void onLoadFinished(Loader<Attachment> loader, Attachment data) {
            // The uri is taken from the loader, since data is null when loading failed.
            onAttachmentLoaded(((AttachmentLoader) loader).mUri, data);
        }

        @Override
        public void onLoaderReset(Loader<Attachment> loader) {
        }
    };

    /**
     * Reads the name and size of one uri off the main thread. A file:// uri is used in place; any
     * other stream is copied into copyDir under its display name. Delivers null when the content
     * cannot be read.
     */
    private static class AttachmentLoader extends AsyncTaskLoader<Attachment> {
        private final Uri mUri;
        private final String mContentType;
        private final File mCopyDir;
        private Attachment mResult;
        private boolean mLoaded;

        AttachmentLoader(Context context, Uri uri, String contentType, File copyDir) {
            super(context);
            mUri = uri;
            mContentType = contentType;
            mCopyDir = copyDir;
        }

        @Override
        protected void onStartLoading() {
            // A loader that already has a result delivers it again instead of copying the stream a
            // second time.
            if (mLoaded) {
                deliverResult(mResult);
            } else {
                forceLoad();
            }
        }

        @Override
        public void deliverResult(Attachment data) {
            // A null result is kept too, so a failed load is not run again when loading restarts.
            mResult = data;
            mLoaded = true;
            super.deliverResult(data);
        }

        @Override
        public Attachment loadInBackground() {
            Attachment attachment = new Attachment(mUri, mContentType);
            try {
                if ("file".equals(mUri.getScheme())) {
                    File file = new File(mUri.getPath());
                    // A missing path, a directory or an unreadable file gives null.
                    if (!file.isFile() || !file.canRead()) {
                        return null;
                    }
                    // A saved draft names its copies under the copy directory; other private files
                    // are refused.
                    String dataDir = new File(getContext().getApplicationInfo().dataDir).getCanonicalPath();
                    String copyRoot = new File(getContext().getCacheDir(), COPY_DIRECTORY).getCanonicalPath();
                    String path = file.getCanonicalPath();
                    // Canonical paths resolve links and "..", so a path that only looks like it
                    // lies under the copy directory is judged by where it really is; the added
                    // separator keeps a sibling such as compose_attachments2 from matching the
                    // prefix.
                    if (path.startsWith(dataDir + File.separator) && !path.startsWith(copyRoot + File.separator)) {
                        Log.e(TAG, "refusing private file " + mUri);
                        return null;
                    }
                    // A file uri is used where it is, without a copy.
                    attachment.localFile = file;
                    attachment.name = file.getName();
                } else {
                    attachment.name = queryDisplayName();
                    attachment.localFile = copyToLocalFile(attachment.name);
                }
            } catch (IOException | SecurityException e) {
                // A read or permission error gives null, which onAttachmentLoaded reports as a
                // missing file.
                Log.e(TAG, "loading " + mUri + " failed: " + e);
                return null;
            }
            // The size is measured on the local file, so it is the number of bytes actually
            // copied.
            attachment.size = attachment.localFile.length();
            attachment.state = Attachment.LoadingState.COMPLETE;
            return attachment;
        }

        private String queryDisplayName() {
            String name = null;
            // The provider may return no cursor or no row; the name then stays null.
            Cursor cursor = getContext().getContentResolver().query(mUri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        name = cursor.getString(0);
                    }
                } finally {
                    cursor.close();
                }
            }
            if (name == null || name.trim().isEmpty()) {
                // A null or blank display name falls back to the uri's last path segment, and if
                // that is null too, to "attachment".
                name = mUri.getLastPathSegment();
            }
            // Only the last path part, so a name can never leave the copy directory.
            return new File(name == null ? "attachment" : name).getName();
        }

        private File copyToLocalFile(String name) throws IOException {
            // Creates the loader's directory when it does not exist yet; failing to create it
            // aborts the load.
            if (!mCopyDir.isDirectory() && !mCopyDir.mkdirs()) {
                throw new IOException("cannot create " + mCopyDir);
            }
            File file = new File(mCopyDir, name);
            InputStream in = getContext().getContentResolver().openInputStream(mUri);
            // openInputStream can return null, which is treated as a read failure.
            if (in == null) {
                throw new IOException("no stream for " + mUri);
            }
            // Both streams are closed when copying ends, whether it succeeds or throws.
            try (InputStream input = in; OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int count;
                // Copies 8192 bytes at a time until read returns -1 at the end of the stream.
                while ((count = input.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            }
            return file;
        }
    }
}
