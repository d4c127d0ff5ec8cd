/*
 * Installs a singleton as the process-wide default uncaught exception handler. On a crash it
 * appends a timestamped report (app version, device build fields, stack trace) to a per-day trace
 * file in the log directory, then opens CrashActivity in a new task with a CrashModel and kills
 * the process. init must run first: it fixes the file name, saves the previous handler, stores the
 * application context and package info, and deletes log-directory files older than seven days.
 */
package net.cynefen.ares.framework.crash;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

import com.tencent.mars.xlog.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import net.cynefen.ares.framework.util.PathUtil;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CrashHandler";
    private static final String FILE_NAME = "crash-";
    private static final String FILE_NAME_SUFFIX = ".trace";

    /**
     * Age limit in whole days used by removeFileByTime at init; only files whose truncated age
     * exceeds it are deleted.
     */
    private static final int logKeepDays = 7;
    private static String mLogFileName;
    private static final DateFormat mDateFormatDay = new SimpleDateFormat("yyyyMMdd");
    private static final DateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Created eagerly at class load, so getInstance never returns null.
     */
    private static CrashHandler sInstance = new CrashHandler();

    private Thread.UncaughtExceptionHandler mDefaultCrashHandler;
    private Context mContext;
    private static PackageInfo pi = null;
    private static PackageManager pm = null;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return sInstance;
    }

    public void init(Context context) {
        // The name is fixed once here, so every crash in this process lands in the file for the
        // day init ran, named crash-yyyyMMdd.trace.
        String filename = mDateFormatDay.format(System.currentTimeMillis());
        mLogFileName = PathUtil.getInstance().getLogDir() + FILE_NAME + filename + FILE_NAME_SUFFIX;

        // The previous handler is saved before this instance replaces it.
        mDefaultCrashHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        // The application context is kept so no activity is retained and later startActivity calls
        // have a long-lived context.
        mContext = context.getApplicationContext();

        pm = mContext.getPackageManager();

        // If the lookup fails, pi stays null and dumpPhoneInfo leaves out the version lines.
        try {
            pi = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "dump crash info get pcakageingo failing %s", e.getLocalizedMessage());
        }
        removeFileByTime(logKeepDays);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // A write failure is only logged, so the crash still reaches handleException below.
        try {
            dumpExceptionToSDCard(ex);
            uploadExceptionToServer();
        } catch (IOException e) {
            Log.e(TAG, "write crash mesage into file failed [%s]", e.getLocalizedMessage());
        }

        Log.e(TAG, "write crash mesage [%s]", ex.getLocalizedMessage());
        if (mDefaultCrashHandler != null) {
            handleException(ex);
        } else {
            handleException(ex);
        }
    }

    private void dumpExceptionToSDCard(Throwable ex) throws IOException {
        long current = System.currentTimeMillis();
        String time = mDateFormat.format(new Date(current));

        File logFile = new File(mLogFileName);

        // Append mode lets several crashes on one day share a file, each framed by marker lines.
        PrintWriter pw = new PrintWriter(new BufferedWriter(new FileWriter(logFile, true)));
        pw.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
        pw.println(time);

        dumpPhoneInfo(pw);

        pw.println("--------------------------------------------------------------------------------");
        // printStackTrace writes the full trace, including any cause chain.
        ex.printStackTrace(pw);
        pw.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
        pw.println();
        pw.close();
    }

    private void dumpPhoneInfo(PrintWriter pw) {
        if (pi != null) {
            pw.print("APP Version Name: ");
            pw.println(pi.versionName);
            pw.print("APP Version Code: ");
            pw.println(pi.versionCode);
        }

        pw.print("OS Version: ");
        pw.println(Build.VERSION.RELEASE);
        pw.print("SDK Version: ");
        pw.println(Build.VERSION.SDK_INT);
        pw.print("Vendor: ");
        pw.println(Build.MANUFACTURER);
        pw.print("Model: ");
        pw.println(Build.MODEL);
        pw.print("CPU ABI: ");
        pw.println(Build.CPU_ABI);
    }


    private void uploadExceptionToServer() {
    }

    private void handleException(Throwable throwable) {
        // The model travels as the "crash_model" extra, so CrashModel must be a type an Intent
        // extra accepts.
        CrashModel model = new CrashModel(throwable, pm, mContext);

        Intent intent = new Intent(mContext, CrashActivity.class);
        intent.putExtra("crash_model", model);
        // NEW_TASK is needed because the launch comes from the application context, not an
        // activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);

        // The process ends right after the launch request; the saved previous handler is not
        // called on this path.
        Process.killProcess(Process.myPid());
    }

    /*
     * 删除日志文件
     * @param days 保留最近days天的日志文件，删除其它所有日志文件
     */
    private void removeFileByTime(int days) {
        for (File file : getDirFilterFileMeetTheConditions(new File(PathUtil.getInstance().getLogDir()), days)) {
            // The result of delete is ignored, so entries that cannot be removed stay in place.
            file.delete();
        }
    }

    /*
     * 过滤出logDir目录下的某个日期以前的log文件
     * @param logDir 根目录文件夹
     * @param days 时间单位天
     * @return 返回符合条件的可以删除的日志
     */
    private List<File> getDirFilterFileMeetTheConditions(File logDir, int days) {
        List<File> logs = new ArrayList<File>();
        File[] files = logDir.listFiles();
        // listFiles returns null when the path is not a readable directory; an empty list then
        // means nothing is deleted.
        if (null == files) return logs;

        Date currentTime = new Date(System.currentTimeMillis());
        try {
            // Formatting and parsing with the seconds pattern drops the milliseconds of the
            // current time.
            currentTime = mDateFormat.parse(mDateFormat.format(new Date(System.currentTimeMillis())));
        } catch (ParseException e) {
            Log.e(TAG, "filter log file end time date format failed %s", e.getLocalizedMessage());
        }

        for (File f : files) {
            try {
                Date fileLastTime = mDateFormat.parse(mDateFormat.format(new Date(f.lastModified())));
                // Integer division truncates the age to whole days: a file last modified 8.5 days
                // ago gives 8 > 7 and is removed, while one 7.9 days old gives 7 and is kept.
                if (days < (currentTime.getTime() - fileLastTime.getTime()) / (1000 * 60 * 60 * 24))
                    logs.add(f);
            } catch (ParseException e) {
                // An entry whose time cannot be parsed is skipped, not deleted.
                Log.e(TAG, "filter log file start time date format failed %s", e.getLocalizedMessage());
            }
        }

        return logs;
    }

    /*
     * 获取目录的所有的文件列表
     * @param logDir 根目录文件
     * @return 根目录文件下所有的文件
     */
    private List<File> getDirAllFile(File logDir) {
        // Collects every entry of the directory, then orders the list by last-modified time.
        List<File> logs = new ArrayList<File>();
        File[] files = logDir.listFiles();
        if (null == files) return logs;

        for (File f : files) {
            logs.add(f);
        }

        fileSortByTime(logs);
        return logs;
    }

    /*
     * 按照时间进行文件的排序，最早的时间文件排列前面
     * @param fileList 需要排序的文件列表
     */
    private void fileSortByTime(List<File> fileList) {
        Collections.sort(fileList, new Comparator<File>() {
            @Override
            public int compare(File o1, File o2) {
                // Returns -1 when o1 is older, otherwise 1, so the earliest-modified files come
                // first.
                if (o1.lastModified() < o2.lastModified()) {
                    return -1;
                }
                return 1;
            }
        });
    }
}
