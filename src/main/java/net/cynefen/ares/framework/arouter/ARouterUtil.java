/*
 * Route path constants for screens in other modules, grouped by the module prefix of each path. A
 * target page is found by exact string match against the path registered for it. Changing a value
 * here without changing its registration breaks that navigation.
 */
package net.cynefen.ares.framework.arouter;

/**
 * 组件化路由静态常量
 */
public class ARouterUtil {

    public static final String CALDAV_SHOWEVENT = "/caldav/showevent";

    public static final String DISK_FILE = "/disk/file";
    public static final String DISK_HOME = "/disk/home";
    public static final String DISK_PICKFILE = "/disk/pickfile";
    public static final String DISK_DOWNLOAD = "/disk/download";
    public static final String DISK_DOWNLOADLIST = "/disk/downloadlist";
    public static final String DISK_PREVIEW = "/disk/preview";
    /**Disk download_share**/
    public static final String DISK_DOWNLOAD_DOWN = "/disk/downloadfrt";
    /*合并联系人页跳转错误*/
    public static final String CONTACT_ERRORCODE = "/contact/errorcode";
    public static final String CONTACT_ERRORCODE_CNPC = "/contact/cnpcerrorcode";
    /**Mail compose**/
    public static final String MAIL_COMPOSE = "/mail/compose";
    /**Mail contact**/
    public static final String MAIL_CONTACTMAIL = "/mail/CONTACTMAIL";
    /**Mail recall**/
    public static final String MAIL_RECALL = "/mail/recall";
}
