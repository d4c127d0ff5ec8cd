/*
 * Runs at most one apk download at a time on a background thread and reports its progress to every
 * registered listener. launchDonwload records the listener. If no download is active, it sets the
 * busy flag, tells UpgradeManager the download started and spawns a thread that executes run. run
 * asks UpgradeManager for a save path checked against the reported content length, skips the
 * transfer when a file of exactly that size exists, and otherwise streams the body to disk.
 * Whatever the outcome, run clears the busy flag, tells UpgradeManager the download ended and
 * drops all listeners, so each registration covers one download.
 */
package net.cynefen.ares.upgrade;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.HttpsURLConnection;

import net.cynefen.ares.framework.http.MyHostnameVerifier;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Downloads the upgrade apk file and notifies the registered listeners.
 */
public class UpgradeDownloader implements Runnable {

    private UpgradeManager mUpgradeManager;
    private Context mContext;
    private String mDownloadUrl;
    /**
     * Set under the instance lock by launchDonwload and reset at the end of run; this flag stops a
     * second launch from starting another thread.
     */
    private AtomicBoolean mIsDownloading = new AtomicBoolean(false);
    private static UpgradeDownloader sInstance;
	/**
	 * Copy-on-write so the download thread can iterate while other threads add listeners.
	 */
	private List<DownloadListener> downloadListeners = new CopyOnWriteArrayList<>();
    private static String TAG = "UpgradeDownloader";
    public static synchronized UpgradeDownloader getInstance() {
        if (sInstance == null) {
            sInstance = new UpgradeDownloader();
        }
        return sInstance;
    }
    
    private UpgradeDownloader() {
        mUpgradeManager = UpgradeManager.getInstance();
        mContext = mUpgradeManager.getContext();
    }
    
    public synchronized boolean isDownloading() {
        return mIsDownloading.get();      
    }

    /**
     * The listener is added before the busy check, so a caller arriving during an active download
     * joins it and receives its remaining callbacks; the url passed in such a later call is
     * ignored.
     */
    public synchronized void launchDonwload(String url, DownloadListener listener) {
		if(null != listener){
			addListener(listener);
		}
    	if (mIsDownloading.get()) {
    		return;
    	}
        this.mIsDownloading.set(true);
        this.mDownloadUrl = url;
        UpgradeManager.getInstance().notifyStartDownloadUpgradeFile();
        Thread th = new Thread(this);
        th.start();
    }

    @Override
    public void run() {
        URL url;
        HttpURLConnection conn = null;
        int respCode;
        int contentLength;
        InputStream is = null;
        OutputStream os = null;
        String path = null;
        int curLength;
        File file;
        try {
            // Replaces the process-wide default hostname verifier for every later
            // HttpsURLConnection, not only this one.
            HttpsURLConnection.setDefaultHostnameVerifier(new MyHostnameVerifier());
            url = new URL(mDownloadUrl);
            conn = (HttpURLConnection)url.openConnection();
            conn.connect();
            respCode = conn.getResponseCode();
            // getContentLength returns -1 when the server sends no length, and that value reaches
            // the size check and the progress callbacks as the total.
            contentLength = conn.getContentLength();
            Log.d(TAG,"response code=" + respCode);
            Log.d(TAG,"content length=" + contentLength);

            // A null or empty path ends run without any listener callback, though the finally
            // block still resets state and clears listeners.
            path = mUpgradeManager.checkSizeAndReturnSaveFileDir(contentLength);
            if (!StringUtils.isEmpty(path)) {
                file = new File(path);
                if (file.exists()) {
                    long fileSize = file.length();
                    // Equal sizes are taken as a finished earlier download. Example: an existing
                    // 4194304-byte file with content length 4194304 finishes at once, while a
                    // 1000-byte leftover is deleted and downloaded again.
                    if (fileSize != contentLength) {
                        file.delete();
                        notifyListenerStart(path);
                        os = new FileOutputStream(file);
                    }  else {
                        // already downloaded completely
                        notifyListenerFinish(path);
                        return;
                    }
                } else {
                    notifyListenerStart(path);
                    os = new FileOutputStream(file);
                }
            } else {
                return;
            }
            curLength = 0;

            is = conn.getInputStream();
            byte[] b = new byte[1024];
            int count = 0;
            // Each read returns up to 1024 bytes, and listeners get one progress call per read
            // with the running total. For a 2500-byte body whose reads fill the buffer, the totals
            // are 1024, 2048 and 2500.
            while((count = is.read(b)) != -1) {
                os.write(b, 0, count);
                curLength += count;
                notifyListenerProgress(contentLength, curLength);
                Log.d(TAG, "downloading contentLength=" + contentLength + ", curLength=" + curLength);
            }
            is.close();
            os.close();
            notifyListenerFinish(path);
            

        } catch(Exception e) {
            // path is still null here if the failure happened before the save path was resolved.
            notifyListenerError(path);
        } finally {
            IOUtils.closeQuietly(is);
            IOUtils.closeQuietly(os);
            if (conn != null) {
                conn.disconnect();
            }
            // Listeners are cleared only after the end notice, so those added for this run never
            // see a later download.
            this.mIsDownloading.set(false);
            UpgradeManager.getInstance().notifyEndDownloadUpgradeFile();
			clearListeners();
        }
    }


	private void notifyListenerProgress(int contentLength, int curLength) {
		for (DownloadListener listener : downloadListeners) {
			listener.onProgressUpdate(contentLength,curLength);
		}
	}

	private void notifyListenerFinish(String path) {
		for (DownloadListener listener : downloadListeners) {
			listener.onDownLoadFinish(path);
		}
	}

	private void addListener(DownloadListener l){
		// Duplicates are detected with equals, so a listener registered twice gets each callback
		// once.
		if(null != l && !downloadListeners.contains(l)){
			downloadListeners.add(l);
		}
	}

	private void clearListeners() {
    	downloadListeners.clear();
	}

	private void notifyListenerStart(String path) {
		for (DownloadListener listener : downloadListeners) {
			listener.onDownLoadStart(path);
		}
	}

	private void notifyListenerError(String path) {
		for (DownloadListener listener : downloadListeners) {
			listener.onDownLoadError(path);
		}
	}

	public interface DownloadListener{
		void onProgressUpdate(int total, int current);
		void onDownLoadFinish(String localPath);
		void onDownLoadStart(String localPath);
		void onDownLoadError(String localPath);
	}
}
