/*
 * Clears local network-disk data: deletes the disk file directory given by PathUtil when it
 * exists, then wipes the records held by DownloadUtils.
 */
package net.cynefen.ecloud.diskout;

import android.content.Context;

import com.tencent.mars.xlog.Log;
import com.wenld.downloadutils.DownloadUtils;

import java.io.File;

import net.cynefen.ares.framework.util.OpenFileTypeUtil;
import net.cynefen.ares.framework.util.PathUtil;

public class DiskAccountOut {

    private static DiskAccountOut instance;

    public DiskAccountOut() {

    }

    /**
     * Lazily creates one shared instance on the first call.
     */
    public static DiskAccountOut getInstance() {
        if (instance == null) {
            instance = new DiskAccountOut();
        }
        return instance;
    }

    /**
     * @Description 清理网盘资源
     */
    public void cleanDiskFileAndDb(Context mContext) {
        try {
            File dirFile = new File(PathUtil.getInstance().getDiskFileDir());
            if (dirFile.exists()) {
                OpenFileTypeUtil.delete(PathUtil.getInstance().getDiskFileDir(), mContext);
            }
            // Runs even when the directory is absent, but is skipped if the delete throws, since
            // the catch below ends the method.
            DownloadUtils.deleteAll();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("DiskAccountOut", e.getMessage());
        }
    }
}
