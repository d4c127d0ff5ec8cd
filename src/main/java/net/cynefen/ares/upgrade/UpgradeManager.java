/*
 * Runs the app's self-upgrade checks. Each check starts a new background thread that asks
 * UpgradeApi for upgrade info, sending the app's channel, version, locale and API level. It then
 * stores the returned MD5 and URL patterns, tells weakly held listeners, and either opens
 * UpgradeTipActivity, starts UpgradeService for a silent Wi-Fi download, or shows a toast. A
 * checking flag is tested and set under the instance monitor together with the downloader's state,
 * so a new check cannot start while another check or a download is running. init must come first,
 * because the context, the activity launcher and the toast handler all come from it.
 */
package net.cynefen.ares.upgrade;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import net.cynefen.ares.framework.util.PathUtil;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

public class UpgradeManager {

    private static final String PREFERENCE_NAME_UPGRADE = "upgrade";

    /**
     * Preference key for the version that the "do not prompt" choice was saved for. The key string
     * embeds a fixed number, so changing it leaves earlier stored values behind, and they then
     * read as the default "0".
     */
    private static final String PREFERENCE_KEY_VERSION_CODE = "version_code_" + 20170103;

    private static final String PREFERENCE_KEY_NOT_PROMPT = "not_prompt";

    /**
     * File name that checkSizeAndReturnSaveFileDir uses for the downloaded package in the app's
     * external files directory.
     */
    public static final String APK_FILE_NAME = "eyou.apk";

    private UpgradeManager() {
        mUpgradeInfoListeners = new LinkedList<>();
    }

    /**
     * Expected MD5 of the package, copied from the last successful check by updateCheckInfo and
     * compared in md5Check; null until such a check has run.
     */
    private String mMd5;

    /**
     * Whitelist pattern for download URLs; validDownloadUrl rejects every URL while this is null
     * or empty.
     */
    private String mValidDownloadUrlRegExp;

    /**
     * Optional blacklist pattern; it is ignored when empty.
     */
    private String mInvalidDownloadUrlRegExp;

    private boolean mCanUpgrade;

    /**
     * Read and written under the instance monitor, together with the downloader's state, so that
     * check threads cannot overlap.
     */
    private boolean mIsChecking;

    /**
     * Bound to the looper of the thread that called init. showTip posts toasts through it because
     * checks run on worker threads.
     */
    private static Handler sHandler;

    /**
     * Listeners are held weakly, so a registrant that becomes unreachable is dropped by the next
     * notify loop instead of being kept alive.
     */
    private List<WeakReference<UpgradeInfoListener>> mUpgradeInfoListeners;

    private static UpgradeManager sInstance;

    private static UpgradeHelper sUpgradeHelper;


    /**
     * Must be called before any other use, and on a thread that has a Looper, since new Handler()
     * binds to the current thread's looper and getContext dereferences the helper.
     */
    public void init(UpgradeHelper upgradeHelper) {
        sUpgradeHelper = upgradeHelper;
        sHandler = new Handler();
    }


    /**
     * Creates the single instance on first use; the constructor only prepares the empty listener
     * list.
     */
    public static UpgradeManager getInstance() {

        if (sInstance == null) {
            sInstance = new UpgradeManager();
        }

        return sInstance;

    }

    /**
     * Only autoCheck reads or updates this timestamp; manual and version checks ignore it.
     */
    private long mLastAutoUpgradeCheckTime = 0;
    private static final long Auto_Upgrade_Check_Duration = 60 * 60 * 1000;

    /**
     * Allows at most one automatic check per hour (3,600,000 ms). Because the timestamp starts at
     * 0, the first call always passes; a call 30 minutes later computes 1,800,000, which is not
     * above the limit, so it is skipped.
     */
    public void autoCheck(String from) {

        long now = System.currentTimeMillis();
        if (now - mLastAutoUpgradeCheckTime > Auto_Upgrade_Check_Duration) {
            mLastAutoUpgradeCheckTime = now;
            checkUpgrade(false, from);
        }
    }

    public void manualCheck(String from) {
        checkUpgrade(true, from);
    }

    /**
     * Unlike the other two entry points, this path never looks at the do-not-prompt setting or at
     * Wi-Fi and shows no toasts; any available version opens the tip activity.
     */
    public void versionCheck(String from) {

        versionCheckUpgrade(from);
    }


    /**
     * Keeps the response's MD5 and URL patterns, which md5Check and validDownloadUrl rely on
     * later.
     */
    private void updateCheckInfo(UpgradeInfo upgradeInfo) {

        setmMd5(upgradeInfo.getmMD5());
        setmValidDownloadUrlRegExp(upgradeInfo.getmUrlRemark_1());
        setmInvalidDownloadUrlRegExp(upgradeInfo.getmUrlRemark_2());

    }

    /**
     * Maps the default locale to the server's location code: Chinese with country TW gives
     * "zh_TW", any other Chinese gives "zh_CN", English gives "en", and every other language gives
     * null.
     */
    private String getLocation() {
        String language = Locale.getDefault().getLanguage();
        if ("zh".equals(language)) {
            if (StringUtils.equalsIgnoreCase("TW", Locale.getDefault().getCountry())) {
                return "zh_TW";
            } else {
                return "zh_CN";
            }
        } else if ("en".equals(language)) {
            return "en";
        } else {
            return null;
        }
    }

    private void checkUpgrade(final boolean manualCheck, final String from) {

        new Thread() {

            @Override
            public void run() {

                // Testing and setting the flag in one synchronized block stops two threads from
                // both passing the check; a thread that loses returns without sending any listener
                // callbacks.
                synchronized (UpgradeManager.this) {
                    if (isCheckingOrDownloading()) {
                        return;
                    }

                    setChecking(true);

                    notifyStartCheckUpgrade();
                }

                // The finally block clears the flag and sends the end callback even if the fetch
                // or a branch throws, so one failed check does not block later ones.
                try {
                UpgradeInfo upgradeInfo = UpgradeApi.fetchUpgradeInfo(getChannel(getContext()),
                        "" + getVersionCode(), getLocation(),
                        "" + getVersionCode(),
                        "" + getApiLevel(), "", from);

                // A null response is treated as a fetch failure, and only manual checks tell the
                // user.
                if (null == upgradeInfo) {
                    setmCanUpgrade(false);
                    notifyNewVersion(null);
                    if (manualCheck)
                        showTip(getContext().getString(R.string.fetch_info_error));

                } else if (upgradeInfo.ismResultOk()) {

                    setmCanUpgrade(true);
                    updateCheckInfo(upgradeInfo);
                    notifyNewVersion(upgradeInfo);
                    // Branch order decides the outcome. A forced upgrade always shows the force
                    // hint. Otherwise a manual check shows the normal hint without the prompt
                    // checkbox. Otherwise, on Wi-Fi with the INNER approach, the package downloads
                    // silently. Otherwise the normal hint with the checkbox appears, unless the
                    // user opted out for this version.
                    if (upgradeInfo.isForceUpgrade()) {
                        forceStartTipActivity(UpgradeTipActivity.MODE.FORCE_UPGRADE_HINT, upgradeInfo);

                    } else if (manualCheck) {
                        forceStartTipActivity(UpgradeTipActivity.MODE.NORMAL_UPGRADE_HINT, upgradeInfo, false);

                    } else if (isWifiConnected(getContext()) && upgradeInfo.getApproach().equals(UpgradeApproach.INNER)) {
                        // Passing false selects the service's silent listener, which opens the
                        // ready-to-install tip when the download ends.
                        startUpgradeService(upgradeInfo.getmUrl(), upgradeInfo, false);

                    } else if (!loadNotPromptSetting(upgradeInfo.getmVersion())) {
                        forceStartTipActivity(UpgradeTipActivity.MODE.NORMAL_UPGRADE_HINT, upgradeInfo, true);
                    }


                } else {
                    // A response that is not OK means there is no newer version; the stored MD5
                    // and patterns are left as they were.
                    setmCanUpgrade(false);
                    notifyNewVersion(null);
                    if (manualCheck)
                        showTip(getContext().getString(R.string.already_newest_version));
                }

                } finally {
                    setChecking(false);
                    notifyEndCheckUpgrade();
                }
            }
        }.start();
    }

    private void versionCheckUpgrade(final String from) {

        new Thread() {

            @Override
            public void run() {

                synchronized (UpgradeManager.this) {
                    if (isCheckingOrDownloading()) {
                        return;
                    }

                    setChecking(true);

                    notifyStartCheckUpgrade();
                }

                UpgradeInfo upgradeInfo = UpgradeApi.fetchUpgradeInfo(getChannel(getContext()),
                        "" + getVersionCode(), getLocation(),
                        "" + getVersionCode(),
                        "" + getApiLevel(), "", from);

                if (null == upgradeInfo) {
                    setmCanUpgrade(false);
                    notifyNewVersion(null);

                } else if (upgradeInfo.ismResultOk()) {

                    setmCanUpgrade(true);
                    updateCheckInfo(upgradeInfo);
                    notifyNewVersion(upgradeInfo);
                    // Every OK response opens a tip activity on this path, and the prompt-setting
                    // checkbox is never offered.
                    if (upgradeInfo.isForceUpgrade()) {
                        forceStartTipActivity(UpgradeTipActivity.MODE.FORCE_UPGRADE_HINT, upgradeInfo);

                    } else {
                        forceStartTipActivity(UpgradeTipActivity.MODE.NORMAL_UPGRADE_HINT, upgradeInfo, false);
                    }


                } else {
                    setmCanUpgrade(false);
                    notifyNewVersion(null);
                }

                setChecking(false);
                notifyEndCheckUpgrade();
            }
        }.start();
    }

    private synchronized void notifyNewVersion(UpgradeInfo upgradeInfo) {

        // Removing with i-- keeps the index on the element that slid into the removed slot, so no
        // listener is skipped while collected listeners are pruned.
        for (int i = 0; i < mUpgradeInfoListeners.size(); i++) {

            WeakReference<UpgradeInfoListener> listenRef = mUpgradeInfoListeners.get(i);
            UpgradeInfoListener listener = listenRef.get();

            if (null == listener) {
                mUpgradeInfoListeners.remove(i--);
            } else if (upgradeInfo != null) {
                // The boolean mirrors whether info is present: true with the info, false with
                // null.
                listener.hasNewVersion(true, upgradeInfo);
            } else
                listener.hasNewVersion(false, upgradeInfo);
        }
    }

    private synchronized void notifyStartCheckUpgrade() {
        for (int i = 0; i < mUpgradeInfoListeners.size(); i++) {

            WeakReference<UpgradeInfoListener> listenRef = mUpgradeInfoListeners.get(i);
            UpgradeInfoListener listener = listenRef.get();

            if (listener == null) {
                mUpgradeInfoListeners.remove(i--);
            } else {
                listener.onStartCheckUpgrade();
            }
        }
    }

    private synchronized void notifyEndCheckUpgrade() {
        for (int i = 0; i < mUpgradeInfoListeners.size(); i++) {

            WeakReference<UpgradeInfoListener> listenRef = mUpgradeInfoListeners.get(i);
            UpgradeInfoListener listener = listenRef.get();

            if (listener == null) {
                mUpgradeInfoListeners.remove(i--);
            } else {
                listener.onEndCheckUpgrade();
            }
        }
    }

    public synchronized void notifyStartDownloadUpgradeFile() {

        for (int i = 0; i < mUpgradeInfoListeners.size(); i++) {

            WeakReference<UpgradeInfoListener> listenRef = mUpgradeInfoListeners.get(i);
            UpgradeInfoListener listener = listenRef.get();

            if (listener == null) {
                mUpgradeInfoListeners.remove(i--);
            } else {
                listener.onStartDownloadUpgradeFile();
            }
        }
    }

    public synchronized void notifyEndDownloadUpgradeFile() {

        for (int i = 0; i < mUpgradeInfoListeners.size(); i++) {

            WeakReference<UpgradeInfoListener> listenRef = mUpgradeInfoListeners.get(i);
            UpgradeInfoListener listener = listenRef.get();

            if (listener == null) {
                mUpgradeInfoListeners.remove(i--);
            } else {
                listener.onEndDownloadUpgradeFile();
            }
        }
    }

    /**
     * A null listener is ignored; the same listener added twice is called twice for each event.
     */
    public synchronized void addNewVersionListner(UpgradeInfoListener link) {

        if (null != link) {
            mUpgradeInfoListeners.add(new WeakReference<UpgradeInfoListener>(link));
        }

    }

    /**
     * Counts as busy while a check thread holds the flag or the downloader reports a download, so
     * a download started by a check also blocks new checks.
     */
    public synchronized boolean isCheckingOrDownloading() {
        return mIsChecking || UpgradeDownloader.getInstance().isDownloading();
    }

    public synchronized void setChecking(boolean isChecking) {
        mIsChecking = isChecking;
    }

    public synchronized boolean isChecking() {
        return mIsChecking;
    }

    public synchronized boolean isDownloading() {
        return UpgradeDownloader.getInstance().isDownloading();
    }

    /**
     * Uses the per-type network query and returns false when no Wi-Fi network info exists.
     */
    public boolean isWifiConnected(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return mWifi != null && mWifi.isConnected();
    }

    /**
     * Suppression applies only to the version it was saved for. The stored version (default "0")
     * must equal versionCode and the flag must be true, so a newer server version prompts again.
     */
    public boolean loadNotPromptSetting(String versionCode) {
        SharedPreferences sp = getContext().getSharedPreferences(
                PREFERENCE_NAME_UPGRADE, Context.MODE_PRIVATE);

        String lastVersion = sp.getString(PREFERENCE_KEY_VERSION_CODE, "0");

        return lastVersion.equals(versionCode)
                && sp.getBoolean(PREFERENCE_KEY_NOT_PROMPT, false);
    }

    /**
     * Both keys are written together, and commit writes synchronously, so a load that follows sees
     * the new choice.
     */
    public void saveNotPromptSetting(boolean notPrompt, String versionCode) {
        SharedPreferences.Editor editor = getContext()
                .getSharedPreferences(PREFERENCE_NAME_UPGRADE,
                        Context.MODE_PRIVATE).edit();
        editor.putBoolean(PREFERENCE_KEY_NOT_PROMPT, notPrompt);
        editor.putString(PREFERENCE_KEY_VERSION_CODE, versionCode);
        editor.commit();
    }

    /**
     * From Android O a started service must become a foreground service; UpgradeService calls
     * startForeground in its onCreate to meet that.
     */
    public void startUpgradeService(String downloadUrl, UpgradeInfo info, boolean showNotification) {

        Intent intent = new Intent(getContext(), UpgradeService.class);
        intent.putExtra(UpgradeService.INTENT_EXTRA_DOWNLOAD_URL, downloadUrl);
        intent.putExtra(UpgradeService.INTENT_EXTRA_UPGRADE_INFO, info);
        intent.putExtra(UpgradeService.INTENT_EXTRA_DO_NOTIFICATION, showNotification);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getContext().startForegroundService(intent);
        } else {
            getContext().startService(intent);
        }
    }

    /**
     * The bundle key equals the value of UpgradeService.INTENT_EXTRA_UPGRADE_INFO. Activities are
     * launched through the helper, not through the application context.
     */
    public void forceStartUpgradeWebView(UpgradeInfo info) {

        Bundle bundle = new Bundle();
        bundle.putSerializable("intent_extra_upgrade_info", info);

        sUpgradeHelper.forceStartActivity(UpgradeWebViewActivity.class, bundle);
    }

    public void forceStartTipActivity(UpgradeTipActivity.MODE mode, UpgradeInfo info) {

        Bundle bundle = new Bundle();
        bundle.putSerializable("intent_extra_mode", mode);
        bundle.putSerializable("intent_extra_upgrade_info", info);

        sUpgradeHelper.forceStartActivity(UpgradeTipActivity.class, bundle);

    }

    /**
     * The boolean decides whether the tip offers the do-not-prompt option; checkUpgrade passes
     * true only on the automatic path when no silent download happens.
     */
    public void forceStartTipActivity(UpgradeTipActivity.MODE mode, UpgradeInfo info, boolean showPromptSettingEnable) {

        Bundle bundle = new Bundle();
        bundle.putSerializable("intent_extra_mode", mode);
        bundle.putSerializable("intent_extra_upgrade_info", info);
        bundle.putBoolean("intent_extra_show_prompt_setting", showPromptSettingEnable);

        sUpgradeHelper.forceStartActivity(UpgradeTipActivity.class, bundle);
    }

    /**
     * UpgradeService calls this with READY_TO_INSTALL after a silent download, passing the saved
     * package path.
     */
    public void forceStartTipActivity(UpgradeTipActivity.MODE mode, String path, UpgradeInfo info) {

        Bundle bundle = new Bundle();
        bundle.putSerializable("intent_extra_mode", mode);
        bundle.putSerializable("intent_extra_downloaded_apk_path", path);
        bundle.putSerializable("intent_extra_upgrade_info", info);

        sUpgradeHelper.forceStartActivity(UpgradeTipActivity.class, bundle);

    }

    public Context getContext() {
        return sUpgradeHelper.getAppContext();
    }

    /**
     * Checks the file against the MD5 from the last successful check. On a mismatch or a missing
     * file, the user is told and the file is deleted so it cannot be reused.
     */
    public void installApk(String path) {

        if (!md5Check(path)) {
            showTip(getContext().getString(R.string.md5_error_warning));
            FileUtils.deleteQuietly(new File(path));
            return;
        }

        File apkFile = new File(path);

        Uri apkFileUri = null;

        // Below API 24 a plain file URI works. From 24 on, the package is shared through a
        // FileProvider content URI, and the read-permission flag lets the installer open it.
        // NEW_TASK is needed because the activity starts from an application context.
        if (Build.VERSION.SDK_INT < 24) {

            apkFileUri = Uri.fromFile(apkFile);
        } else {
            apkFileUri = FileProvider.getUriForFile(getContext(), PathUtil.getInstance().getFileProvider(), apkFile);
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(apkFileUri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);

    }

    /**
     * Pattern.matches requires the whole URL to match. A URL passes only if the whitelist is set
     * and matches, and the blacklist, when set, does not match; with no whitelist every URL fails.
     */
    public boolean validDownloadUrl(String url) {

        if (StringUtils.isEmpty(mValidDownloadUrlRegExp) ||
                !Pattern.matches(getmValidDownloadUrlRegExp(), url)) {
            return false;
        }

        // check if in black list
        if (!StringUtils.isEmpty(mInvalidDownloadUrlRegExp) &&
                Pattern.matches(getmInvalidDownloadUrlRegExp(), url)) {
            return false;
        }

        return true;
    }

    /**
     * A missing file, or any exception while hashing, also gives false; the hash comparison
     * ignores case.
     */
    private boolean md5Check(String path) {

        File downloaded = new File(path);
        if (!downloaded.exists()) {
            return false;
        }

        MD5Check md5c = new MD5Check();
        try {
            String fileMD5 = md5c.getFileMD5String(downloaded);

            if (StringUtils.equalsIgnoreCase(fileMD5, mMd5))
                return true;

        } catch (Exception e) {

        }

        // a hash mismatch blocks installation
        return false;
    }

    /**
     * The result is the full file path for APK_FILE_NAME inside the app's external files
     * directory. Free space equal to neededSize is also rejected: with 4,096,000 bytes free and
     * 4,096,000 needed, the method shows a toast and returns null.
     */
    public String checkSizeAndReturnSaveFileDir(long neededSize) {
        if (!isSDCardMounted()) {
            showTip(getContext().getString(R.string.please_mount_sd_card));
            return null;
        }
        long externalSize = getExternalStorageSize();
        if (externalSize <= neededSize) {
            showTip(getContext().getString(R.string.sd_card_need_more_space));

            return null;
        }

        return getContext().getExternalFilesDir(null).getAbsolutePath() + File.separator
                + APK_FILE_NAME;
    }

    private void showTip(final String msg) {
        sHandler.post(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(getContext(), msg,
                        Toast.LENGTH_LONG).show();
            }
        });
    }

    private boolean isSDCardMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState());
    }

    /**
     * Free bytes are available blocks times block size, both held as long before multiplying, so
     * 1,000,000 blocks of 4,096 bytes give 4,096,000,000 without int overflow.
     */
    private long getExternalStorageSize() {

        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long blockSize = statFs.getBlockSize();
        long blocks = statFs.getAvailableBlocks();
        return blocks * blockSize;
    }

    /**
     * Bridge supplied by the host: the application context for system services and preferences,
     * and a way to launch the upgrade activities with a bundle.
     */
    public interface UpgradeHelper {

        Context getAppContext();

        void forceStartActivity(Class<?> clazz, Bundle bundle);

    }

    /**
     * Returns the package's versionName, or "0" if the package lookup fails; the result is sent to
     * the server in two parameters.
     */
    private String getVersionCode() {

        PackageInfo pinfo;
        try {
            pinfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            return pinfo.versionName;
        } catch (NameNotFoundException e) {
            return "0";
        }

    }

    /**
     * Reads the CHANNEL value from the application's manifest meta-data. Any failure yields null,
     * including a missing meta-data bundle, which leaves metaData null and makes get throw.
     */
    private String getChannel(Context context) {
        String result = null;
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object value = info.metaData.get(META_DATA_CHANNEL_KEY);
            if (null != value) {
                result = value.toString();
            }
        } catch (Exception e) {
            result = null;
        }

        return result;
    }


    public String getmMd5() {
        return mMd5;
    }

    public void setmMd5(String mMd5) {
        this.mMd5 = mMd5;
    }

    public String getmValidDownloadUrlRegExp() {
        return mValidDownloadUrlRegExp;
    }

    public void setmValidDownloadUrlRegExp(String mValidDownloadUrlRegExp) {
        this.mValidDownloadUrlRegExp = mValidDownloadUrlRegExp;
    }

    public boolean ismCanUpgrade() {
        return mCanUpgrade;
    }

    public void setmCanUpgrade(boolean mCanUpgrade) {
        this.mCanUpgrade = mCanUpgrade;
    }

    public String getmInvalidDownloadUrlRegExp() {
        return mInvalidDownloadUrlRegExp;
    }

    public void setmInvalidDownloadUrlRegExp(String mInvalidDownloadUrlRegExp) {
        this.mInvalidDownloadUrlRegExp = mInvalidDownloadUrlRegExp;
    }

    private int getApiLevel() {

        return Build.VERSION.SDK_INT;
    }

    private static final String META_DATA_CHANNEL_KEY = "CHANNEL";

    /**
     * Check callbacks arrive on the background check thread, so an implementer that touches the UI
     * must switch threads itself.
     */
    public interface UpgradeInfoListener {
        void hasNewVersion(boolean hasNewVersion, UpgradeInfo upgradeInfo);


        void onStartDownloadUpgradeFile();


        void onEndDownloadUpgradeFile();


        void onStartCheckUpgrade();


        void onEndCheckUpgrade();

    }


}
