// Stand-in for the download-utils library's settings (not served): the folder downloads go to.
package com.wenld.downloadutils.constant;

public class DownloadConfig {
    private static String fileDir;

    /** The download folder, null until DownloadUtils.initData has run. */
    public static String getFileDir() {
        return fileDir;
    }

    public static void setFileDir(String dir) {
        fileDir = dir;
    }
}
