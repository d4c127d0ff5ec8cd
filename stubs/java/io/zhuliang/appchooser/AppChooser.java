/*
 * Stand-in for AppChooser (io.zhuliang.appchooser, not served here): opens a file in an app the
 * user picks. The file is shared through the given FileProvider authority, its type comes from
 * its extension, and the system chooser is started for a result from the fragment.
 */
package io.zhuliang.appchooser;

import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.util.Locale;

public class AppChooser {
    private final Fragment mFragment;
    private File mFile;
    private int mRequestCode;
    private String mAuthority;

    private AppChooser(Fragment fragment) {
        mFragment = fragment;
    }

    public static AppChooser from(Fragment fragment) {
        return new AppChooser(fragment);
    }

    public AppChooser file(File file) {
        mFile = file;
        return this;
    }

    public AppChooser requestCode(int requestCode) {
        mRequestCode = requestCode;
        return this;
    }

    public AppChooser authority(String authority) {
        mAuthority = authority;
        return this;
    }

    public void load() {
        Uri uri = FileProvider.getUriForFile(mFragment.requireContext(), mAuthority, mFile);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mimeType(mFile.getName()));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        mFragment.startActivityForResult(Intent.createChooser(intent, null), mRequestCode);
    }

    private static String mimeType(String name) {
        int dot = name.lastIndexOf('.');
        String type = dot < 0 ? null
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase(Locale.ROOT));
        return type != null ? type : "*/*";
    }
}
