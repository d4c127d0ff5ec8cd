/*
 * Writes the app's log through the xlog library and partly reads its output back. startXlog opens
 * an async appender, with a private cache directory under the app's files directory and output in
 * PathUtil's log directory, then installs Xlog as the Log implementation. stopXlog closes the
 * appender and flushXlog pushes buffered entries to disk. isStarted is the shared flag that start
 * sets and stop clears. decodeXlog reads a log file and uses getLogStartPos and isGoodLogBuffer to
 * find where a chain of well-formed records begins.
 */
package net.cynefen.ares.framework.log;

import android.content.Context;

import com.tencent.mars.xlog.Log;
import com.tencent.mars.xlog.Xlog;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

import net.cynefen.ares.framework.util.PathUtil;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.joda.time.DateTime;

public class XlogApi {
    public final static String TAG = XlogApi.class.getSimpleName();

    public static boolean isStarted = false;
    public static boolean isLoadLib = true;
    public static String namePrefix = "log";

    // 公钥
    private final static String pubkey = "b6b2ffc668e5c1d376517099479c2a189e459201dd23f18767be41905518bdf39133514b93ca9efa29474af89c18b6e0ee8cc2f522629bd2bc3b8dee096b4ff7";

    public static void startXlog(Context ctx, boolean isDebug) {
        try {
            String logPath = PathUtil.getInstance().getLogDir();
            // 输出日志所用缓存目录，使用私有目录
            String cachePath = ctx.getFilesDir().getAbsolutePath() + "/xlog";
            Xlog.open(isLoadLib,
                    isDebug ? Xlog.LEVEL_DEBUG : Xlog.LEVEL_INFO,
                    Xlog.AppednerModeAsync,
                    cachePath,
                    logPath,
                    namePrefix,
                    pubkey);
            Log.setLogImp(new Xlog());
            Log.setConsoleLogOpen(isDebug);
            // Set only after open and setLogImp succeed, so any Throwable leaves isStarted false.
            isStarted = true;
            Log.i(TAG, "设备信息【%s】", Log.getSysInfo());
            Log.i(TAG, "Xlog level %s", (isDebug ? "LEVEL_DEBUG" : "LEVEL_INFO"));
        } catch (Throwable throwable) {
            Log.e(TAG, "XlogApi.startXlog() failed", throwable);
        }
    }

    public static void stopXlog() {
        Log.appenderClose();
        isStarted = false;
    }

    /**
     * 刷新Xlog到文件
     */
    public static void flushXlog() {
        Log.appenderFlush();
    }

    /**
     * 生成Xlog文件
     */
    public static File generateXlog(Context ctx) {
        Log.i(TAG, "设备信息【%s】", Log.getSysInfo());
        // Flushing first makes the returned file include entries still held in the async buffer.
        Log.appenderFlush();
        String dateStr = DateTime.now().toString("yyyyMMdd");
        // The name uses the literal "log_" rather than namePrefix, plus today's yyyyMMdd. The file
        // is not checked for existence.
        String xlogName = "log_" + dateStr + ".xlog";
        return new File(PathUtil.getInstance().getLogDir(), xlogName);
    }

    /**
     * 解析Xlog
     */
    public static void decodeXlog(File xlog) {
        int srcPosition;
        try {
            byte[] xlogByte = FileUtils.readFileToByteArray(xlog);
            // A count of 2 means a start is accepted only if that record and the one after it both
            // validate.
            srcPosition = getLogStartPos(xlogByte, 2);
            if (-1 == srcPosition) return;
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        while (-1 != srcPosition) {
        }
    }

    private static final int MAGIC_NO_COMPRESS_START = 0x03;
    private static final int MAGIC_COMPRESS_START = 0x04;
    private static final int MAGIC_COMPRESS_START1 = 0x05;
    private static final int MAGIC_END = 0x00;

    private static int getLogStartPos(byte[] buffer, int count) {
        for (int i = 0; i < buffer.length; ++i) {
            if ((MAGIC_NO_COMPRESS_START == buffer[i]) || (MAGIC_COMPRESS_START == buffer[i]) || (MAGIC_COMPRESS_START1 == buffer[i])) {
                if (isGoodLogBuffer(buffer, i, count)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * A record is a 13-byte header, dataLen bytes and a MAGIC_END byte. dataLen is a big-endian
     * int in bytes offset+5 to offset+8. For example, dataLen 10 puts MAGIC_END at offset+23 and
     * the next record at offset+24.
     */
    private static boolean isGoodLogBuffer(byte[] buffer, int offset, int count) {
        // Landing exactly on the buffer end counts as valid, so the file's last record passes even
        // when count asks for more.
        if (offset == buffer.length) {
            return true;
        }

        if (MAGIC_NO_COMPRESS_START != buffer[offset] && MAGIC_COMPRESS_START != buffer[offset]
                && MAGIC_COMPRESS_START1 != buffer[offset]) {
            return false;
        }

        int headerLen = 13;
        int tailerLen = 1;

        // Requires at least 15 bytes from offset: header, tail and one data byte.
        if (offset + headerLen + tailerLen + 1 > buffer.length) {
            return false;
        }

        int dataLen = ByteBuffer.wrap(ArrayUtils.subarray(buffer, offset + headerLen - 4 - 4, offset + headerLen - 4)).getInt();

        if (offset + headerLen + dataLen + tailerLen > buffer.length) {
            return false;
        }

        if (MAGIC_END != buffer[offset + headerLen + dataLen]) {
            return false;
        }

        // Recursion stops once count reaches 1, after checking one record per level.
        if (1 >= count) {
            return true;
        }

        return isGoodLogBuffer(buffer, offset + headerLen + dataLen + tailerLen, count - 1);
    }
}
