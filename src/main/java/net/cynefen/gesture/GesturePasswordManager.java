/*
 * Keeps app-lock state for gesture and fingerprint unlocking, stored entirely in
 * GlobalPreferences. One shared instance is created on the first getInstance call and reads the
 * default account and the account list once at that point. startWatch registers a screen-off
 * receiver on the application, which clears the fingerprint and gesture unlock flags so the app is
 * no longer marked as unlocked after the screen turns off. showDilog offers a fallback: entering
 * the account's email password restores fingerprint unlocking, while its last callback logs the
 * account out and opens login.
 */
package net.cynefen.gesture;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.InputType;
import android.util.Log;

import cnpc.com.cn.umail.R;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvora.push.Push;

import java.io.File;
import java.util.List;

import net.cynefen.ares.account.Account;
import net.cynefen.ares.account.AccountManager;
import net.cynefen.ares.account.LoginOut;
import net.cynefen.ares.account.Secret;
import net.cynefen.ares.framework.action.BaseActionManager;
import net.cynefen.ares.framework.preferences.GlobalPreferences;
import net.cynefen.ares.framework.util.DialogHelper;
import net.cynefen.ares.framework.util.OpenFileTypeUtil;
import net.cynefen.ares.framework.util.PathUtil;
import net.cynefen.ares.framework.util.StringUtils;
import net.cynefen.ares.framework.util.ToastUtil;
import net.cynefen.olym.SecurityCallBack;
import net.cynefen.olym.Sm9Login;
import net.cynefen.ui.activity.LoginActivity;

public class GesturePasswordManager {

    private Activity mCurActivity;
    private GesturePasswordReceiver mGesturePasswordReceiver;

    private Application mApplication;
    static GesturePasswordManager instance;
    int failnum = 0;
    private Account mAccount;
    Context context;
    private AccountManager mAccountManager;
    private List<Account> mAccounts;

    /**
     * Account data is read only here, so later account changes are not seen through mAccount or
     * mAccounts.
     */
    private GesturePasswordManager(Context context) {
        this.context = context;
        mAccountManager = AccountManager.getInstance(context);
        mAccount = mAccountManager.getDefaultAccount();
        mAccounts = mAccountManager.getAllAccounts();

    }

    /**
     * Double-checked creation: only the first call's context is kept, and later contexts are
     * ignored.
     */
    public static GesturePasswordManager getInstance(Context context) {
        if (instance == null) {
            synchronized (GesturePasswordManager.class) {
                if (instance == null)
                    instance = new GesturePasswordManager(context);
            }

        }
        return instance;
    }
    /**
     * Repeated calls register the receiver only once, because registerBroadcastReceivers checks
     * for an existing one.
     */
    public void startWatch(Application application) {
        this.mApplication = application;
        registerBroadcastReceivers(application);
    }
    private void showDilog(final Activity activity){
            DialogHelper.getInstance().showInputDialog(activity, false, activity.getString(R.string.forgot_email_password_notice),
                    String.format(activity.getString(R.string.check_email_fingerprint_message),mAccount.getEmail()),activity.getString(com.pelvora.push.R.string.sure),activity.getString(com.pelvora.push.R.string.dialog_cancel) , InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD,context.getString(R.string.check_email_password_dialog_hint), "", new MaterialDialog.InputCallback() {
                        @Override
                        public void onInput(MaterialDialog materialDialog, CharSequence charSequence) {
                            // Empty input keeps the dialog open and shows a toast.
                            if(StringUtils.isEmpty(charSequence)){
                                ToastUtil.showToast(activity,R.string.account_safe_setting_empty_password);
                                return;
                            }
                            // The trimmed input must match the stored account password exactly; a
                            // match re-enables fingerprint unlock and clears the stored
                            // fingerprint marker.
                            if (charSequence.toString().trim().equals(mAccount.getPassword())) {
                                GlobalPreferences.setPrintUnlock(true);
                                GlobalPreferences.setPrintPassword("");
                                materialDialog.dismiss();
                            }else{
                                // A mismatch shows a toast and leaves the dialog open.
                                ToastUtil.showToast(activity,R.string.amend_password_title);
                            }
                        }
                    }, new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        }
                    }, new MaterialDialog.SingleButtonCallback() {
                        // Unlocks, clears the marker and dismisses, then unregisters push, deletes
                        // the private key when Sm9Login.isCnooc is true, starts logout and
                        // finishes the activity.
                        @Override
                        public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                            GlobalPreferences.setPrintUnlock(true);
                            GlobalPreferences.setPrintPassword("");
                            materialDialog.dismiss();

                            Push.unRegister();
                            if(Sm9Login.isCnooc()){
                                // Key deletion results are only logged, and logout does not depend
                                // on the outcome.
                                Sm9Login.getInstance().deletePrivate(mAccount.getEmail(), new SecurityCallBack() {
                                    @Override
                                    public void success() {
                                        Log.i("deletePrivate","删除密钥成功");
                                    }

                                    @Override
                                    public void fail(String error) {
                                        Log.i("deletePrivate",error);
                                    }

                                    @Override
                                    public void noAction() {

                                    }
                                });
                            }

                            LoginOut.getInstance().loginOut(mAccounts, mAccountManager, mAccount, new LoginOut.LoginoutAction() {
                                @Override
                                public void changeSuc(Account account) {
                                    // After logout succeeds, secrets are reset, the account
                                    // directory is deleted if the home directory exists, and login
                                    // opens for the account's domain.
                                    Secret.getInstance().reset(false);
                                    File file = new File(PathUtil.getInstance().getHomeDir());
                                    if (file.exists()) {
                                        OpenFileTypeUtil.delete(PathUtil.getInstance().getAccountDir(), context);
                                    }
                                    LoginActivity.actionLogin(context, true, false, mAccount.getDomain());
                                }

                                @Override
                                public void changeFail() {

                                }
                            });
                            // The activity finishes right after loginOut is called, whichever of
                            // its callbacks runs later.
                            activity.finish();

                        }
                    });
    }
    private void showGesturePasswordActivity() {
            BaseActionManager.getInstance().actionGesturePasswordCheckActivity(mCurActivity);
    }


    /**
     * 保存手势密码
     *
     * @param gesturePassword
     */
    public void saveGesturePassword(String gesturePassword) {
        // Stored as given; isGesture and verifyGesturePassword read this value back.
        GlobalPreferences.setGesturePassword(gesturePassword);
    }


    /**
     * @return 当前是否设置了手势密码
     */
    public boolean isGesture() {
        // A gesture counts as set whenever the stored value is non-empty.
        String psd = GlobalPreferences.getGesturePassword();
        return !StringUtils.isEmpty(psd);
    }
    /**
     * @param password 预验证的密码
     * @return 验证是否成功
     */
    public boolean verifyGesturePassword(String password) {
        String psd = GlobalPreferences.getGesturePassword();
        // An exact, case-sensitive comparison with the stored gesture.
        return psd.equals(password);

    }

    /**
     * @return app是否已经手势密码解锁
     */
    public boolean isGesturePasswordUnlock() {
        return GlobalPreferences.isGestureUnlock();
    }

    /**
     * 设置app是否已经手势密码解锁
     *
     * @param unlock
     */
    public void setGesturePasswordUnlock(boolean unlock) {
        GlobalPreferences.setGestureUnlock(unlock);
    }

    /**
     * 已输错手势密码次数
     */
    public int getmCheckedGesturePasswordCount() {
        return GlobalPreferences.getCheckedGesturePasswordCount();
    }

    /**
     * 已输错手势密码次数
     */
    public void setmCheckedGesturePasswordCount(int number) {
        GlobalPreferences.setCheckedGesturePasswordCount(number);
    }
    /**
     * 手机锁屏广播接收，锁屏后重置解锁状态
     */
    private class GesturePasswordReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs on each screen-off broadcast.
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                    // Fingerprint unlock is reset only when the stored marker is exactly "suc";
                    // the isNotBlank check comes first, so equals is never called on a null value.
                    if (org.apache.commons.lang3.StringUtils.isNotBlank(GlobalPreferences.getPrintPassword())&&GlobalPreferences.getPrintPassword().equals("suc")) {//指纹验证
                        GlobalPreferences.setPrintUnlock(false);
                    }
                    // Gesture unlock is cleared only when a gesture is set, so users without one
                    // keep their current state.
                    if (isGesture()) {
                        setGesturePasswordUnlock(false);
                    }
            }
        }
    }

    private void registerBroadcastReceivers(Context application) {
        // The null check prevents a second registration; the receiver is registered on the
        // application context, so it outlives individual activities.
        if (null == mGesturePasswordReceiver) {
            mGesturePasswordReceiver = new GesturePasswordReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
            application.registerReceiver(mGesturePasswordReceiver, intentFilter);
        }
    }
}
