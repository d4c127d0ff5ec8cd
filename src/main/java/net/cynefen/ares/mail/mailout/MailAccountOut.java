/*
 * Clears local mail data through a lazily created singleton: cleanMialDBandFile takes the
 * attachment and database directory paths from PathUtil and hands each path that exists to
 * OpenFileTypeUtil.delete with the caller's context.
 */
package net.cynefen.ares.mail.mailout;

import android.content.Context;

import java.io.File;

import net.cynefen.ares.framework.util.OpenFileTypeUtil;
import net.cynefen.ares.framework.util.PathUtil;

/**
 * 退出邮箱时 操作其他和邮件相关的操作入口
 *
 */
public class MailAccountOut {

    private static MailAccountOut instance;

    /**
     * 单例模式得到实例化对象
     */
    public static MailAccountOut getInstance() {
        if (instance == null) {
            instance = new MailAccountOut();
        }
        return instance;
    }

    /**
     * 清除邮件数据库文件 和附件文件信息
     */
    public void cleanMialDBandFile(Context mContext) {
        // Each directory is checked on its own, so a missing attachment directory does not stop
        // the database directory from being handled.
        File attDir = new File(PathUtil.getInstance().getAttDir());//附件路径判断
        if (attDir.exists()) {
            OpenFileTypeUtil.delete(PathUtil.getInstance().getAttDir(), mContext);
        }
        File dbDir = new File(PathUtil.getInstance().getDbDir());//数据库路径判断
        if (dbDir.exists()) {
            OpenFileTypeUtil.delete(PathUtil.getInstance().getDbDir(), mContext);
        }

    }
}
