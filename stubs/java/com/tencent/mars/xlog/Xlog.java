/*
 * Stand-in for Tencent Mars xlog's appender (com.tencent.mars.xlog.Xlog), whose native library
 * cannot load on a plain JVM. open() starts a plain-text appender that writes one file per day,
 * <logDir>/<prefix>_yyyyMMdd.xlog, unencrypted; the public key is accepted and not used.
 */
package com.tencent.mars.xlog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Xlog implements Log.LogImp {
    public static final int LEVEL_VERBOSE = 0;
    public static final int LEVEL_DEBUG = 1;
    public static final int LEVEL_INFO = 2;
    public static final int LEVEL_WARNING = 3;
    public static final int LEVEL_ERROR = 4;
    public static final int AppednerModeAsync = 0;
    public static final int AppednerModeSync = 1;

    private static final String[] LEVEL_NAMES = {"V", "D", "I", "W", "E"};
    private static int sLevel = LEVEL_INFO;
    private static String sLogDir;
    private static String sPrefix;
    private static Writer sWriter;
    private static String sWriterDay;

    /**
     * isLoadLib, mode and cacheDir are ignored, and no native library is loaded. Mars xlog loads
     * its native library when isLoadLib is set and buffers lines in a mapped cache under cacheDir.
     * Here each line goes straight to a FileWriter in logDir.
     */
    public static void open(boolean isLoadLib, int level, int mode, String cacheDir, String logDir, String namePrefix, String pubKey) {
        synchronized (Xlog.class) {
            sLevel = level;
            sLogDir = logDir;
            sPrefix = namePrefix;
            new File(logDir).mkdirs();
        }
    }

    @Override
    public void log(int level, String tag, String msg) {
        if (level < sLevel || sLogDir == null) {
            return;
        }
        Date now = new Date();
        synchronized (Xlog.class) {
            try {
                String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(now);
                if (sWriter == null || !day.equals(sWriterDay)) {
                    close();
                    sWriter = new FileWriter(new File(sLogDir, sPrefix + "_" + day + ".xlog"), true);
                    sWriterDay = day;
                }
                sWriter.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(now)
                        + " " + LEVEL_NAMES[level] + "/" + tag + ": " + msg + "\n");
            } catch (IOException ignored) {
            }
        }
    }

    @Override
    public void flush() {
        synchronized (Xlog.class) {
            try {
                if (sWriter != null) sWriter.flush();
            } catch (IOException ignored) {
            }
        }
    }

    @Override
    public void close() {
        synchronized (Xlog.class) {
            try {
                if (sWriter != null) sWriter.close();
            } catch (IOException ignored) {
            }
            sWriter = null;
        }
    }
}
