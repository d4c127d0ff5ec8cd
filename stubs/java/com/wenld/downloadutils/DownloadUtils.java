// Stand-in for the download-utils library (not served). Downloads files over HTTP with OkHttp on
// worker threads into DownloadConfig.getFileDir(), keeps a record per file (saved in the app's
// files folder) and tells the app of each step by broadcasts that only holders of
// net.cynefen.disksend receive: ACTION_WAIT_DownLoad, ACTION_PAUSE, ACTION_FINISH (extra
// "fileInfo"), ACTION_UPDATE (extras "id", "finished") and ACTION_FAILE, each with the caller's
// "other_Message".
package com.wenld.downloadutils;

import android.content.Context;
import android.content.Intent;

import com.wenld.downloadutils.bean.FileInfo;
import com.wenld.downloadutils.constant.DownloadConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadUtils {
    public static final String PERMISSION = "net.cynefen.disksend";
    private static final String STORE = "downloadutils.records";
    private static final long UPDATE_INTERVAL_MS = 300;

    private static final LinkedHashMap<String, FileInfo> records = new LinkedHashMap<>();
    private static final Map<String, Task> tasks = new ConcurrentHashMap<>();
    private static final ExecutorService executor = Executors.newFixedThreadPool(3);
    private static final OkHttpClient client = new OkHttpClient();
    private static Context appContext;

    private static class Task {
        final Serializable message;
        final String token;
        volatile boolean stopped;

        Task(Serializable message, String token) {
            this.message = message;
            this.token = token;
        }
    }

    /** Sets the download folder and loads the records. */
    public static void initData(Context context) {
        File dir = context.getExternalFilesDir("download");
        if (dir == null) {
            dir = new File(context.getFilesDir(), "download");
        }
        dir.mkdirs();
        DownloadConfig.setFileDir(dir.getAbsolutePath());
        initDataBase(context);
    }

    /** Loads the saved records, once per application. */
    @SuppressWarnings("unchecked")
    public static synchronized void initDataBase(Context context) {
        if (appContext == context.getApplicationContext()) {
            return;
        }
        appContext = context.getApplicationContext();
        records.clear();
        File store = new File(appContext.getFilesDir(), STORE);
        if (store.exists()) {
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(store))) {
                records.putAll((Map<String, FileInfo>) in.readObject());
            } catch (Exception e) {
                android.util.Log.e("DownloadUtils", "records not readable", e);
            }
        }
    }

    private static synchronized void save() {
        if (appContext == null) {
            return;
        }
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(appContext.getFilesDir(), STORE)))) {
            out.writeObject(new LinkedHashMap<>(records));
        } catch (Exception e) {
            android.util.Log.e("DownloadUtils", "records not saved", e);
        }
    }

    /** Starts downloading url as name, with the disk token as OAuth authorisation. */
    public static void startDownload(Context context, String id, String url, String name, Serializable message,
                                     String token, String email) {
        if (DownloadConfig.getFileDir() == null) {
            initData(context);
        }
        FileInfo info;
        synchronized (DownloadUtils.class) {
            info = records.get(id);
            if (info == null || info.getOver()) {
                info = new FileInfo();
                info.setId(id);
                records.put(id, info);
            }
            info.setUrl(url);
            info.setFileName(name);
            save();
        }
        run(info, new Task(message, token));
    }

    /** Starts a stopped download again, going on from where it stopped when the server allows. */
    public static void ReDownLoadById(Context context, String id, Serializable message, String token) {
        FileInfo info;
        synchronized (DownloadUtils.class) {
            info = records.get(id);
        }
        if (info != null && !info.getOver()) {
            if (DownloadConfig.getFileDir() == null) {
                initData(context);
            }
            run(info, new Task(message, token));
        }
    }

    public static void stopById(String id) {
        Task task = tasks.get(id);
        if (task != null) {
            task.stopped = true;
        }
    }

    /** Stops the download and removes its record and file. */
    public static void delete(String id, Serializable message) {
        stopById(id);
        FileInfo info;
        synchronized (DownloadUtils.class) {
            info = records.remove(id);
            save();
        }
        deleteFile(info);
    }

    /** Removes a finished download's record and file. */
    public static void delete(FileInfo fileInfo, int position) {
        delete(fileInfo.getId(), null);
    }

    public static void deleteAll() {
        List<FileInfo> all = getAllFileInfos();
        for (FileInfo info : all) {
            delete(info.getId(), null);
        }
    }

    /** A copy of every record, in the order they were started. */
    public static synchronized List<FileInfo> getAllFileInfos() {
        return new ArrayList<>(records.values());
    }

    private static void deleteFile(FileInfo info) {
        if (info != null && info.getFileName() != null && DownloadConfig.getFileDir() != null) {
            new File(DownloadConfig.getFileDir(), info.getFileName()).delete();
        }
    }

    private static void run(final FileInfo info, final Task task) {
        Task old = tasks.put(info.getId(), task);
        if (old != null) {
            old.stopped = true;
        }
        send("ACTION_WAIT_DownLoad", info, task.message);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                download(info, task);
            }
        });
    }

    private static void download(FileInfo info, Task task) {
        File file = new File(DownloadConfig.getFileDir(), info.getFileName());
        file.getParentFile().mkdirs();
        long from = file.exists() && file.length() == info.getFinished() ? info.getFinished() : 0;
        Request.Builder request = new Request.Builder().url(info.getUrl())
                .header("Authorization", "oauth oauth_token=\"" + task.token + "\"");
        if (from > 0) {
            request.header("Range", "bytes=" + from + "-");
        }
        try (Response response = client.newCall(request.build()).execute()) {
            if (!response.isSuccessful()) {
                throw new java.io.IOException("HTTP " + response.code());
            }
            boolean append = from > 0 && response.code() == 206;
            long done = append ? from : 0;
            long length = response.body().contentLength();
            info.setLength(length < 0 ? 0 : done + length);
            long lastUpdate = 0;
            try (InputStream in = response.body().byteStream();
                 OutputStream out = new FileOutputStream(file, append)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    if (task.stopped) {
                        info.setFinished((int) done);
                        finish(info, task, "ACTION_PAUSE");
                        return;
                    }
                    out.write(buffer, 0, n);
                    done += n;
                    long now = System.currentTimeMillis();
                    if (now - lastUpdate >= UPDATE_INTERVAL_MS) {
                        lastUpdate = now;
                        info.setFinished((int) done);
                        Intent update = intent("ACTION_UPDATE", task.message);
                        update.putExtra("id", info.getId());
                        update.putExtra("finished", (int) done);
                        appContext.sendBroadcast(update, PERMISSION);
                    }
                }
            }
            info.setFinished((int) done);
            info.setLength(done);
            info.setOver(true);
            info.setOvertime(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm", java.util.Locale.getDefault()).format(new java.util.Date()));
            finish(info, task, "ACTION_FINISH");
        } catch (Exception e) {
            android.util.Log.e("DownloadUtils", "download failed: " + info.getUrl(), e);
            info.setFinished(file.exists() ? (int) file.length() : 0);
            finish(info, task, "ACTION_FAILE");
        }
    }

    private static void finish(FileInfo info, Task task, String action) {
        tasks.remove(info.getId(), task);
        synchronized (DownloadUtils.class) {
            if (records.containsKey(info.getId())) {
                save();
            }
        }
        send(action, info, task.message);
    }

    private static void send(String action, FileInfo info, Serializable message) {
        Intent intent = intent(action, message);
        intent.putExtra("fileInfo", info);
        appContext.sendBroadcast(intent, PERMISSION);
    }

    private static Intent intent(String action, Serializable message) {
        Intent intent = new Intent(action);
        intent.setPackage(appContext.getPackageName());
        intent.putExtra("other_Message", message);
        return intent;
    }
}
