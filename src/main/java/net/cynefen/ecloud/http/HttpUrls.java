package net.cynefen.ecloud.http;

import net.cynefen.ares.framework.constant.GlobalConstants;

/**
 * The disk API's addresses by scene: 1 sign-in, 2 disk token (on the mail server), 3 list,
 * 4 path, 5 file information, 6 name check, 7 search, 8 folders, 9 new folder, 10 new upload,
 * 11 upload content, 12 share, 13 download, 14 last share. The file id, or ids with a query,
 * ends the address.
 */
public class HttpUrls {
    private static String baseUrl;

    /** The mail server's address, for the disk token. */
    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    public static String getBaseUrl() {
        return baseUrl;
    }

    public static String getDiskUrl() {
        return GlobalConstants.DISK_BASE_URL;
    }

    public static String getDefaultRequestUrl(int scene, String fid) {
        return getRequestUrl(scene, fid, getDiskUrl());
    }

    public static String getRequestUrl(int scene, String fid, String base) {
        return base + path(scene) + (fid == null ? "" : fid);
    }

    private static String path(int scene) {
        switch (scene) {
            case 1:
                return "/api/auth/";
            case 2:
                return "/api/disk/token/";
            case 3:
                return "/api/file/list/";
            case 4:
                return "/api/file/path/";
            case 5:
                return "/api/file/info/";
            case 6:
                return "/api/file/check/";
            case 7:
                return "/api/file/search/";
            case 8:
                return "/api/file/folders/";
            case 9:
                return "/api/file/folder/";
            case 10:
                return "/api/file/upload/";
            case 11:
                return "/api/file/content/";
            case 12:
                return "/api/share/";
            case 13:
                return "/api/file/download/";
            case 14:
                return "/api/share/last/";
            default:
                throw new IllegalArgumentException("unknown disk scene " + scene);
        }
    }
}
