/*
 * Installs itself as the process-wide handler for uncaught exceptions and, on a crash, writes the
 * stack trace, a logcat dump and a device summary to crash.log before passing the crash on to the
 * handler that was installed before it. init must run first: it stores the previous handler, sets
 * the log directory and registers this object. The writing happens on a separate
 * HandleUncaughtExceptTask thread while the thread that received the exception sleeps for three
 * seconds.
 */
package net.cynefen;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mars.xlog.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;

import net.cynefen.ares.framework.VmailApplication;
import net.cynefen.ares.framework.util.DeviceUuidFactory;
import net.cynefen.ares.framework.util.PathUtil;
import net.cynefen.ares.framework.util.SystemTool;

import org.apache.commons.io.IOUtils;

/**
 * CrashHandler -------------
 * 100      App Exception Log Catch Module         100
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    public static String SD_CARD_CRASH_DIR;
    private static String TAG = "CrashHandler";
    private static CrashHandler instance;
    public static final String CRASH_LOG_FILE_NAME = "crash.log";
    public static final String CRASH_LOG_FILE_COPY_PREFIX = "crash";

    private Thread.UncaughtExceptionHandler mDefaultHandler;
    /**
     * Seven days in milliseconds: 1 * 24 * 60 * 60 * 1000 * 7 = 604,800,000, which still fits in
     * the int arithmetic done before widening to long.
     */
    private static final long CLEAR_CRASH_LOG_DURATION = 1 * 24 * 60 * 60 * 1000 * 7;
    private static final int MAX_LOG_LINES = 500;
    private static final String LINE_SEPARATOR = "\r\n";

    private Context mContext;

    /**
     * Get the shared instance.
     */
    public static CrashHandler getInstance() {
        if (instance == null) instance = new CrashHandler();
        return instance;
    }

    /**
     * 初始化
     *
     * @param context
     */
    public void init(Context context) {
        mContext = context;
        SD_CARD_CRASH_DIR = PathUtil.getInstance().getLogDir();
        // The previous handler must be read before this object replaces it; reading it afterwards
        // would return this handler, and forwarding would call back into itself.
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        final Handler handler = new Handler(Looper.getMainLooper());
        // Runs a nested Looper.loop inside a main-thread message: an exception thrown by a later
        // main-thread message unwinds to this catch and is logged instead of reaching
        // uncaughtException. Once it catches, the nested loop ends and the outer loop carries on
        // without this catch.
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Looper.loop();
                } catch (Throwable e) {
                    e.printStackTrace();
                    Log.e(TAG, "uncaughtException error :" + e);
                }
            }
        });

        // Make sd card crash directory.
        makeSDCardCrashDirectory();
    }

    /**
     * Make sdcard crash directory.
     */
    private void makeSDCardCrashDirectory() {
        File destDir = new File(SD_CARD_CRASH_DIR);
        if (!destDir.exists()) {
            destDir.mkdirs();
        }
    }


    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // handleException returns true, so the else branch runs: this thread waits three seconds
        // while the task thread writes the log and then forwards the crash.
        if (!handleException(t, e) && mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(t, e);
        } else {
            try {
                Thread.sleep(3000);
            } catch (InterruptedException ex) {
                Log.e(TAG, "uncaughtException error :" + ex);
            }
        }
    }

    private boolean handleException(final Thread t, final Throwable ex) {
        if (ex != null) {
            // A null Throwable starts no task, so nothing is written or forwarded, yet the crash
            // is still reported as handled.
            new HandleUncaughtExceptTask(t, ex).start();
        }
        return true;
    }

    /**
     * Delete crash log file on SDCard if exists.
     */
    private void deleteCrashLogFile() {
        File logFile = getCrashLogFile();
        if (logFile.exists()) {
            logFile.delete();
        }
    }


    /**
     * Get crash log file.
     *
     * @return Crash Log File.
     */
    private File getCrashLogFile() {
        // The log goes to the app's external files directory rather than SD_CARD_CRASH_DIR; when
        // getExternalFilesDir returns null, File treats the bare name as a relative path.
        File logDir = MailChatApplication.getInstance().getExternalFilesDir(null);
        File logFile = new File(logDir, CRASH_LOG_FILE_NAME);
        return logFile;
    }

    /*************************************************************/
    /**************** Clear Old Crash Log File *******************/
    /*************************************************************/
    /**
     * Clear old crash log.
     */
    private void clearOldCrashLog() {
        try {
            File dataDir = new File(SD_CARD_CRASH_DIR);
            File[] files = dataDir.listFiles();

            if (null != files) {
                long currentTime = System.currentTimeMillis();
                for (int i = 0; i < files.length; i++) {
                    File file = files[i];

                    long lastModified = file.lastModified();
                    // A file last modified eight days ago exceeds 604,800,000 ms and is deleted;
                    // one six days old is kept.
                    if (currentTime - lastModified > CLEAR_CRASH_LOG_DURATION) {
                        file.delete();
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "uncaughtException error :" + e);
        }
    }

    public static String dumpThrowable(Throwable paramThrowable) {
        StringWriter localStringWriter = new StringWriter();
        paramThrowable.printStackTrace(new PrintWriter(localStringWriter));
        // printStackTrace ends lines with the platform separator, "\n" on Android; replacing it
        // gives the "\r\n" endings used across the log file.
        return localStringWriter.toString().replace("\n", "\r\n");
    }

    private static String buildClientInfo() {
        StringBuilder localStringBuilder = new StringBuilder();
        VmailApplication mailChatApplication = MailChatApplication.getInstance();
        // Each label is left-aligned and padded to 20 characters by %-20s, for example "Model:"
        // followed by 14 spaces, so the values line up in one column.
        localStringBuilder
                .append(String.format("%-20s%s", "MailChat Version:", SystemTool.getAppVersionName(mailChatApplication)))
                .append("\r\n");
        localStringBuilder.append(String.format("%-20s%s", "Client ID:",
                new DeviceUuidFactory(mailChatApplication).getDeviceUuid().toString())).append("\r\n");
        localStringBuilder.append(String.format("%-20s%s", "Model:", Build.MODEL)).append("\r\n");
        localStringBuilder.append(String.format("%-20s%s", "Fingerprint:", Build.FINGERPRINT));

        return localStringBuilder.toString();
    }

    private static String getVersionName() {
        String str = "";
        Context mailChatApplication = net.cynefen.ares.framework.MailChatApplication.getInstance();
        try {
            PackageInfo info = mailChatApplication.getPackageManager().getPackageInfo(mailChatApplication.getPackageName(), 0);
            str = info.versionName;
        } catch (PackageManager.NameNotFoundException ex) {
        }
        return str;
    }

    private static int getVersionCode() {
        int code = 0;
        Context mailChatApplication = net.cynefen.ares.framework.MailChatApplication.getInstance();
        try {
            PackageInfo info = mailChatApplication.getPackageManager().getPackageInfo(mailChatApplication.getPackageName(), 0);
            code = info.versionCode;
        } catch (PackageManager.NameNotFoundException ex) {
        }
        return code;
    }

    /**
     * 用来处理异常信息并写入崩溃日志文件
     */
    class HandleUncaughtExceptTask extends Thread {
        Throwable ex;
        Thread exceptionThread;

        HandleUncaughtExceptTask(Thread t, final Throwable ex) {
            this.ex = ex;
            this.exceptionThread = t;
        }

        @Override
        public void run() {
            StringBuilder text = new StringBuilder();
            BufferedReader mLogcatReader = null;
            FileOutputStream fileOutputStream = null;
            Process process = null;
            try {
                File maybeCrashFile = getCrashLogFile();
                // The stream is opened without append, so each crash overwrites the previous
                // crash.log.
                fileOutputStream = new FileOutputStream(maybeCrashFile);
                fileOutputStream.write(dumpThrowable(ex).getBytes());
                // With -d, logcat dumps the current buffer and exits instead of streaming, so
                // readLine reaches null at its end; -v threadtime adds date, time, pid and tid to
                // each line.
                process = Runtime.getRuntime().exec("logcat -d -v threadtime");
                mLogcatReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                String line = "SAVE LOG";
                int lineNum = 0;
                // The first pass writes the "SAVE LOG" header, and at most MAX_LOG_LINES logcat
                // lines follow: the counter allows reads while it runs from 0 to 499, and once the
                // 500th line has been appended it reaches 500 and the loop breaks. A shorter dump
                // ends earlier when readLine returns null.
                do {
                    text.append(line).append(LINE_SEPARATOR);
                    if (lineNum++ < MAX_LOG_LINES) {
                        line = mLogcatReader.readLine();
                    } else {
                        break;
                    }
                } while (line != null);
                if (text.length() > 0) {
                    fileOutputStream.write(text.toString().getBytes());
                }

                fileOutputStream.write("\r\n-------------------------------\r\n".getBytes());
                fileOutputStream.write(buildClientInfo().getBytes());

            } catch (Exception e) {
                Log.e(TAG, "HandleUncaughtExceptTask error :" + e);
            } finally {
                IOUtils.closeQuietly(fileOutputStream);
                IOUtils.closeQuietly(mLogcatReader);
                // Forwarding runs only after both streams are closed, so the file is complete
                // before the previous handler sees the crash; it also runs when writing failed.
                exit();
                if (process != null) {
                    process.destroy();
                }
            }

        }

        private void exit() {
            if (mDefaultHandler != null) {
                mDefaultHandler.uncaughtException(exceptionThread, ex);
            }
        }
    }


}
