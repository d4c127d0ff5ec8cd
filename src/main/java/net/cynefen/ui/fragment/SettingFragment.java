/*
 * Shows the settings screen for the default account: two avatars built from the account's email
 * and nickname, its name and email, and the size of the attachment cache. Rows open other screens
 * through DispalyFragmentActivity.showSimpleBack. The cache size is summed on a background thread
 * and posted back to the UI thread, where it is written only if the fragment is still added.
 * Confirming the clean-cache dialog starts a worker thread that clears WebView cookies and
 * databases, the app cache directory and each account's mail data, then returns to the UI thread
 * to refresh the mail list. View fields are bound in onCreateView and released in onDestroyView.
 */
package net.cynefen.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import cnpc.com.cn.umail.R;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.tencent.mars.xlog.Log;

import java.io.File;
import java.io.IOException;
import java.util.Collection;

import net.cynefen.ares.account.Account;
import net.cynefen.ares.account.AccountManager;
import net.cynefen.ares.framework.MailChatException;
import net.cynefen.ares.framework.base.BaseFragment;
import net.cynefen.ares.framework.config.MailConfigManager;
import net.cynefen.ares.framework.util.DialogHelper;
import net.cynefen.ares.framework.util.FileUtil;
import net.cynefen.ares.framework.util.PathUtil;
import net.cynefen.ares.framework.util.ToastUtil;
import net.cynefen.ares.framework.view.CircleImageView;
import net.cynefen.ares.mail.MailManager;
import net.cynefen.ares.mail.ui.dialog.DialogApi;
import net.cynefen.ares.mail.ui.fragment.MailListFragment;
import net.cynefen.ui.activity.DispalyFragmentActivity;
import net.cynefen.ui.activity.DisplayFragmentEnum;

public class SettingFragment extends BaseFragment {

    protected static final int REQUEST_CODE_FILE_PICKER = 1;
    private static final String TAG = "SettingFragment";
    /**
     * Holds the binding made in onCreateView; onDestroyView unbinds it, and unbinding twice
     * throws.
     */
    Unbinder unbinder;
    @BindView(R.id.img_setting_account_head)
    protected CircleImageView mAccountHeadIv;
    @BindView(R.id.tv_account_nickname)
    protected TextView mNickNameTextView;
    @BindView(R.id.tv_account_email)
    protected TextView mEmailTextView;
    @BindView(R.id.layout_setting_clean_cache)
    protected RelativeLayout mLayoutSettingCleanCache;
    @BindView(R.id.tv_cache_size)
    protected TextView mCacheSize;
    @BindView(R.id.layout_setting_feedback)
    protected RelativeLayout mLayoutSettingFeedback;
    @BindView(R.id.layout_setting_about)
    protected RelativeLayout mLayoutSettingAbout;
    @BindView(R.id.layout_setting_other)
    protected RelativeLayout mLayoutSettingOther;
    @BindView(R.id.layout_setting_new_msg_account)
    protected RelativeLayout mLayoutsettingaccount;
    @BindView(R.id.img_setting_account_pic)
    protected CircleImageView mPhoto;
    /**
     * Shown and hidden together with mLayoutsettingaccount in initView.
     */
    @BindView(R.id.include_view)
    protected View include_view;
    /**
     * These three are set in initData; onClick reads mAccount and cleanCache uses both managers,
     * so initData has to run before a click or a clean.
     */
    private AccountManager mAccountManager;
    private Account mAccount;
    private MailManager mMailManager;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_setting;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Binds after the base class has inflated the view, so every @BindView field refers to a
        // view of the layout from getLayoutId.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void decodeArguments() {

    }

    @Override
    public void initView(View rootView) {
        // The account row and include_view always share one visibility, chosen by the mail config.
        if (MailConfigManager.getInstance().showAccountManager()) {
            mLayoutsettingaccount.setVisibility(View.VISIBLE);
            include_view.setVisibility(View.VISIBLE);
        } else {
            mLayoutsettingaccount.setVisibility(View.GONE);
            include_view.setVisibility(View.GONE);
        }
        mLayoutSettingFeedback.setVisibility(View.VISIBLE);
    }

    @Override
    public void initData() {
        mMailManager = MailManager.getInstance(mContext);
        mAccountManager = AccountManager.getInstance(mContext);
        // initViewData reads the email and nickname of this account, so it expects a non-null
        // default account.
        mAccount = mAccountManager.getDefaultAccount();
        initViewData(mAccount);

    }

    @Override
    public void setListener() {

    }

    public void initViewData(Account account) {
        // mAccount is stored before the isAdded check, so clicks use this account even when the
        // views are not updated.
        this.mAccount = account;
        // When the fragment is not attached, the bound views are left untouched.
        if (!isAdded()) {
            return;
        }
        mPhoto.setImageDrawable(CircleImageView.createTextDrawable(account.getEmail(), account.getNickName()));
        mAccountHeadIv.setImageDrawable(CircleImageView.createTextDrawable(account.getEmail(), account.getNickName()));
        mNickNameTextView.setText(account.getNickName());
        mEmailTextView.setText(account.getEmail());
        // Only starts a background recount; the label changes later on the UI thread.
        updateCacheTotalSize();
        SharedPreferences sp = mContext.getSharedPreferences("mc_settings", Context.MODE_APPEND);
        sp.getBoolean("mc_settings_recommend_is_clicked", false);
        // The timestamp defaults to 0 when absent, so the current time is written only the first
        // time; later calls keep the stored value, and commit writes it synchronously.
        long recommendTimestamp = sp.getLong("mc_settings_recommend_timestamp", 0);
        if (recommendTimestamp == 0) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putLong("mc_settings_recommend_timestamp", System.currentTimeMillis());
            editor.commit();
        }
    }


    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Recounts the cache each time the fragment resumes, not only when it is first shown.
        updateCacheTotalSize();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this the view fields are null, which is why the cache-size callback checks isAdded
        // before writing mCacheSize.
        unbinder.unbind();
    }

    @OnClick({R.id.layout_setting_new_msg_account, R.id.layout_setting_account, R.id.layout_setting_feedback,
            R.id.layout_setting_about, R.id.layout_setting_other, R.id.layout_setting_clean_cache})
    @Override
    public void onClick(View view) {
        // Each case handles one id from the @OnClick list; both account cases pass the account's
        // email under the EXTRA_ACCOUNT_UUID key but open different screens.
        switch (view.getId()) {
            case R.id.layout_setting_account: {
                Bundle bundle = new Bundle();
                bundle.putString(AccountSettingFragment.EXTRA_ACCOUNT_UUID, mAccount.getEmail());
                DispalyFragmentActivity.showSimpleBack(getActivity(), DisplayFragmentEnum.ACCOUNT_SETTING, bundle);
                break;
            }
            case R.id.layout_setting_new_msg_account: {
                Bundle bundle = new Bundle();
                bundle.putString(AccountSettingFragment.EXTRA_ACCOUNT_UUID, mAccount.getEmail());
                DispalyFragmentActivity.showSimpleBack(getActivity(), DisplayFragmentEnum.SETTING_CHANGE, bundle);
                break;
            }
            case R.id.layout_setting_clean_cache:
                showCleanCacheDialog();
                break;
            case R.id.layout_setting_feedback:
                DispalyFragmentActivity.showSimpleBack(getActivity(), DisplayFragmentEnum.SETTING_FEEDBACK);
                break;
            case R.id.layout_setting_about:
                DispalyFragmentActivity.showSimpleBack(getActivity(), DisplayFragmentEnum.SETTING_ABOUT);
                break;
            case R.id.layout_setting_other:
                DispalyFragmentActivity.showSimpleBack(getActivity(), DisplayFragmentEnum.SETTING_OTHER);
                break;
        }
    }

    /**
     * show clean dialog
     */
    private void showCleanCacheDialog() {
        String title = getString(com.pelvora.push.R.string.dialog_tips);
        String content = getString(R.string.dialog_confirm_clean_cache);
        String positive = getString(com.pelvora.push.R.string.sure);
        String negative = getString(com.pelvora.push.R.string.dialog_cancel);
        // The first callback runs on confirm and starts the cleaning; the second only closes the
        // dialog.
        DialogHelper.getInstance().showDialog(getActivity(), title, content, positive, negative,
                new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // The cleaning runs on a worker thread, the remaining steps on the UI
                        // thread. MailListFragment.sInstance must be non-null when the user confirms.
                        dialog.dismiss();
                        // The activity is captured before the thread starts, because the thread
                        // uses it afterwards for runOnUiThread, the progress dialog's owner and
                        // the toast.
                        final Activity activity = getActivity();
                        final MaterialDialog progressDialog = DialogApi.getInstance(activity)
                                .getProgressDialog(R.string.account_cleaning_cache);
                        progressDialog.show();
                        // cleanCache does disk and database work, so it runs off the UI thread
                        // while the progress dialog stays up.
                        new Thread() {
                            @Override
                            public void run() {
                                cleanCache();
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The mail list reloads only after cleaning has finished,
                                        // and the progress dialog stays open until then.
                                        MailListFragment.sInstance.refresh(true);
                                        progressDialog.dismiss();
                                        ToastUtil.showToast(activity, R.string.account_clean_cache_success);
                                    }
                                });
                            }
                        }.start();
                    }
                }, new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * 计算','出现的次数
     *
     * @param chars The to-be-processed string.
     * @return 字符个数
     */
    private int countCommas(String chars) {
        // Counts every ',' character; for example "a,b,,c" gives 3 and an empty string gives 0.
        char[] cs = chars.toCharArray();
        int count = 0;
        for (char c : cs) {
            if (c == ',') {
                count++;
            }
        }
        return count;
    }

    /**
     * Get cache size
     *
     * @return cache size
     */
    private String getCacheTotalSize() {
        // Sums the entries of the attachment directory with the files inside the per-account
        // directories the attachments are kept in. A missing or unreadable directory
        // (listFiles returns null) gives 0. On an exception it logs and formats whatever had been
        // summed.
        long totalSize = 0;
        // Sums each top-level entry of the attachment directory; FileUtils.sizeOf includes
        // directory contents. For example, two files of 1024 and 2048 bytes give 3072, which
        // FileUtil.getFormatSize turns into the displayed string.
        try {
            PathUtil instance = PathUtil.getInstance();
            File[] attatchDir = new File(instance.getAttDir()).listFiles();
            if (attatchDir != null) {
                for (File oldAtt : attatchDir) {
                    // An entry can vanish between listing and sizing; sizeOf throws on a missing
                    // file, and the catch would end the sum early.
                    if (oldAtt.exists()) {
                        totalSize += org.apache.commons.io.FileUtils.sizeOf(oldAtt);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Calculate mail attachments size failed", e);
        }
        return FileUtil.getFormatSize(totalSize);
    }

    private void updateCacheTotalSize() {
        // Each call starts its own thread, so overlapping calls can run at once, and whichever
        // posts last sets the label.
        new Thread() {

            @Override
            public void run() {
                final String finalCache = getCacheTotalSize();
                Activity activity = getActivity();
                // When the fragment has no activity the computed size is dropped.
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again on the UI thread, since the fragment may be removed
                            // between posting and running.
                            if (!isAdded()) {
                                return;
                            }
                            mCacheSize.setText(finalCache);
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Runs on the cleaning worker thread: first the WebView data and cache directory, then each
     * account's mail data, then a new size count.
     */
    private void cleanCache() {
        // Delete email attachments
        cleanWebViewCache();

        Collection<Account> accounts = mAccountManager.getAllAccounts();
        for (Account account : accounts) {
            // A failure for one account is logged and the loop goes on with the next account.
            try {
                mMailManager.clean(mMailManager.getAccount(account), true);
            } catch (MailChatException e) {
                Log.e(TAG, "MailManager.cleanAttachments() failed", e);
            }
        }
        // Called from the worker thread; it starts another thread and posts the new size to the
        // UI.
        updateCacheTotalSize();
    }

    private void cleanWebViewCache() {
        // Cookie removal runs on its own thread and is not awaited; the callback only logs the
        // result.
        new RemoveCookiesThread(new ValueCallback<Boolean>() {
            @Override
            public void onReceiveValue(Boolean aBoolean) {
                Log.d(TAG, "clean WebView Cache-onReceiveValue:" + aBoolean);
            }
        }).start();
        //delete webview cache file
        mActivity.deleteDatabase("WebView.db");
        mActivity.deleteDatabase("WebViewCache.db");
        try {
            // Empties the app cache directory but keeps the directory itself; an IOException is
            // logged and cleaning goes on.
            org.apache.commons.io.FileUtils.cleanDirectory(mActivity.getCacheDir());
        } catch (IOException e) {
            Log.e(TAG, "clean cache directory failed", e);
        }

    }

    /**
     * Removes every WebView cookie on a thread that has its own Looper, then hands the outcome to
     * mCallback.
     */
    private class RemoveCookiesThread extends Thread {
        private final ValueCallback<Boolean> mCallback;

        public RemoveCookiesThread(final ValueCallback<Boolean> callback) {
            this.mCallback = callback;
        }

        @Override
        public void run() {
            // removeAllCookies with a callback needs a Looper on the calling thread to deliver
            // that callback, so the thread prepares one and loops until the callback quits it.
            Looper.prepare();
            final Looper looper = Looper.myLooper();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                CookieManager.getInstance().removeAllCookies(new ValueCallback<Boolean>() {
                    @Override
                    public void onReceiveValue(Boolean value) {
                        mCallback.onReceiveValue(value);
                        looper.quit();
                    }
                });
            } else {
                // Below Lollipop removal is synchronous, so success is always reported as true
                // right away.
                CookieSyncManager cookieSyncManager = android.webkit.CookieSyncManager.createInstance(mActivity);
                cookieSyncManager.startSync();
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.removeAllCookie();
                cookieSyncManager.stopSync();

                mCallback.onReceiveValue(true);
                // quit before loop makes the later Looper.loop return at once instead of blocking.
                looper.quit();

            }

            // Blocks until one of the quit calls above ends the loop, which lets the thread
            // finish.
            Looper.loop();
        }
    }
}
