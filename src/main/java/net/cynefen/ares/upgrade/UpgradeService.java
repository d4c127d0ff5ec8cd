/*
 * Downloads an upgrade APK for UpgradeManager.startUpgradeService. It reads the URL, the upgrade
 * info and a notification flag from the start intent and hands the URL to UpgradeDownloader with
 * one of two listeners. The notifying listener draws a progress bar in a custom notification and
 * installs the package through UpgradeManager when the download ends. The silent listener shows
 * nothing and opens the ready-to-install tip activity instead. Both stop the service when the
 * download ends or fails, and on Android O and later onCreate puts the service in the foreground,
 * as startForegroundService requires.
 */
package net.cynefen.ares.upgrade;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.widget.RemoteViews;

import net.cynefen.ares.upgrade.UpgradeDownloader.DownloadListener;

public class UpgradeService extends Service {

    public static final String INTENT_EXTRA_DOWNLOAD_URL = "intent_extra_download_url";
    public static final String INTENT_EXTRA_UPGRADE_INFO = "intent_extra_upgrade_info";
    public static final String INTENT_EXTRA_DO_NOTIFICATION = "intent_extra_notification";
    private NotificationManager mNotificationManager;
    private DownloadListener mNotifyDownloadListener;
    private DownloadListener mSilenceDownloadListener;
    private Notification mNotif;
    private static final int UPGRADE_NOTIFICATION_ID = 10666;
    private String mDownloadUrl;
    private Handler mHandler;
    private UpgradeInfo mUpgradeInfo;
    private boolean mDoNotification;
    private UpgradeManager mUpgradeManager;
    /**
     * Last progress fraction drawn. The throttle in onProgressUpdate uses it, and it is reset to
     * zero when a download ends or fails so the next download starts fresh.
     */
    float mLastPercent = 0.0f;


    @Override
    public void onCreate() {

        super.onCreate();

        NotificationManager notificationManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);

        // The channel is created here, before initNotification builds its notification on the same
        // "InitService" channel.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            NotificationChannel channel = new NotificationChannel("InitService", getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(channel);
            Notification notification = new Notification.Builder(getApplicationContext(),"InitService").build();
            startForeground(1, notification);
        }

        // Created on the main thread that runs onCreate; downloader callbacks post notification,
        // install and stop work onto it.
        mHandler = new Handler();
        mUpgradeManager = UpgradeManager.getInstance();

        initNotification();

        mNotifyDownloadListener = new DownloadListener() {
            @Override
            public void onDownLoadStart(String url) {

                // Shows a small initial bar, 2 out of 100, before any progress arrives.
                updateNotification(100, 2);

            }

            @Override
            public void onProgressUpdate(final int total, final int curProgress) {

                float percent = (float) curProgress / total;

                // Redraws only in steps of at least five percent. With total 1000, progress 40
                // gives 0.04 and is skipped; progress 60 gives 0.06 and is drawn, and after that
                // about 0.11 is needed.
                if (percent - mLastPercent < 0.05) {
                    return;
                } else {
                    mLastPercent = percent;
                }

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateNotification(total, curProgress);
                    }
                });
            }

            @Override
            public void onDownLoadFinish(final String path) {

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The progress notification is removed before installing, so it does not
                        // linger while the installer runs.
                        mNotificationManager.cancel(UPGRADE_NOTIFICATION_ID);
                        mLastPercent = 0.0f;
                        mUpgradeManager.installApk(path);
                        stopSelf();
                    }
                });
            }

            @Override
            public void onDownLoadError(String error) {
                mNotificationManager.cancel(UPGRADE_NOTIFICATION_ID);
                mLastPercent = 0.0f;
                stopSelf();
            }
        };


        mSilenceDownloadListener = new DownloadListener() {
            @Override
            public void onDownLoadStart(String url) {
            }

            @Override
            public void onProgressUpdate(final int total, final int curProgress) {

            }

            @Override
            public void onDownLoadFinish(final String path) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        stopSelf();
                        // mUpgradeInfo holds the info from the most recent start intent.
                        mUpgradeManager.forceStartTipActivity(UpgradeTipActivity.MODE.READY_TO_INSTALL, path, mUpgradeInfo);
                    }
                });
            }

            @Override
            public void onDownLoadError(String error) {
                stopSelf();
            }
        };
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {
            // These extras match the ones put by UpgradeManager.startUpgradeService; a missing
            // notification flag selects the silent listener.
            mDownloadUrl = (String) intent.getSerializableExtra(INTENT_EXTRA_DOWNLOAD_URL);
            mUpgradeInfo = (UpgradeInfo) intent.getSerializableExtra(INTENT_EXTRA_UPGRADE_INFO);
            mDoNotification = intent.getBooleanExtra(INTENT_EXTRA_DO_NOTIFICATION, false);

            if (mDoNotification)
                UpgradeDownloader.getInstance().launchDonwload(mDownloadUrl, mNotifyDownloadListener);
            else {
                UpgradeDownloader.getInstance().launchDonwload(mDownloadUrl, mSilenceDownloadListener);
            }
        }
        // Not sticky: if the process is killed, the system does not recreate the service to resume
        // the download.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void updateNotification(int total, int curProgress) {
        // The same notification object and id are reused, so each notify replaces the bar already
        // shown instead of adding a new one.
        mNotif.contentView.setProgressBar(R.id.download_pb, total, curProgress, false);

        Intent din = new Intent();
        din.setPackage(UpgradeService.this.getPackageName());

        // Each update builds an immutable service intent limited to this package and replaces any
        // earlier one for request code 0.
        PendingIntent contentIntent = PendingIntent.getService(UpgradeService.this.getApplicationContext(), 0, din,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        mNotif.contentIntent = contentIntent;
        mNotificationManager.notify(UPGRADE_NOTIFICATION_ID, mNotif);
    }

    private void initNotification() {

        Intent intent = new Intent();
        PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, 0);
        mNotificationManager = (NotificationManager) this
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mNotif = new Notification.Builder(getApplicationContext(), "InitService").build();
        } else {
            mNotif = new Notification();
        }
        mNotif.icon = R.drawable.icon_notification_mail_small;
        mNotif.tickerText = getResources().getString(
                R.string.now_downloading_upgrade);
        // The custom layout must contain R.id.download_pb, which updateNotification fills in.
        mNotif.contentView = new RemoteViews(getPackageName(),
                R.layout.notification_upgrade);
        mNotif.contentIntent = pIntent;

    }


}
