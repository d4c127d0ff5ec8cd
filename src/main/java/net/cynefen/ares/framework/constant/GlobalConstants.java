/*
 * Collects app-wide constants: server base URLs that stay null until other code assigns them, mail
 * font bounds, image cache settings and the photo directory.
 */
package net.cynefen.ares.framework.constant;

import android.os.Environment;

public class GlobalConstants {
    /**
     * Not final and not initialised here, so, like the other non-final URL fields, it reads null
     * until assigned at run time.
     */
    public static String BASE_MFA_URL ;

    public static String BASE_WEBDAV_URL ;

    public static String BASE_PUSH_URL;

    public static String EMAIL_BASE_URL ;

    public static final String OLD_BASE_URL ="https://vendor.example";

    public static String DISK_BASE_URL ;

    public static String VMAIL_BASE_URL ;

    //邮件最小字体
    public static final int MIN_MAIL_FONT = 0;

    //邮件默认字体
    public static final int DEFAULT_MAIL_FONT = 100;

    //邮件最大字体
    public static final int MAX_MAIL_FONT = 200;

    //图片缓存目录
    public static final String DISK_CACHE_PATH = "image_cache";

    //图片缓存大小
    public static final int DISK_CACHE_SIZE = 300 * 1024 * 1024;

    /**
     * 照片存放目录
     */
    public static final String PHOTO_DEF_DIR = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath()+"/";

    //用户指引版本号
    public static final int FUNCTION_GUIDE_VERSION = 4;

}
