/*
 * Shows password dialogs for an account's email address and passes the entered password to
 * Sm9Login: doLoginAction for the key download flows, and verificationPin for the check. After a
 * success, the same password is handed to showSetPin, which changes the device password when the
 * account has a device id. A failed download either opens a retry dialog or goes to a
 * DownSecurityCallBack, depending on the variant. The dialogs are built non-cancelable with
 * auto-dismiss off, so every listener dismisses explicitly, and the activity must be a
 * FragmentActivity for the builder cast to hold.
 */
package net.cynefen.ares.mail.util;

import android.app.Activity;
import android.app.Dialog;

import androidx.fragment.app.FragmentActivity;

import net.cynefen.ares.account.Account;
import net.cynefen.ares.framework.util.InputDialog;
import net.cynefen.ares.framework.util.ToastUtil;
import net.cynefen.ares.mail.R;
import net.cynefen.olym.SecurityCallBack;
import net.cynefen.olym.Sm9Login;

import org.apache.commons.lang3.StringUtils;

public class DilogShowUtils {

    /**
     * 弹出密码输入框
     */

    public static void showDownPassword(Activity activity, Account account){

        ((InputDialog.Builder) new InputDialog.Builder(((FragmentActivity) activity))
                .setTitle(activity.getString(R.string.pls_ibc_pass))
                .setcont("\r\r\r\r"+account.getEmail()+"邮箱密码")
                .setHint(activity.getString(R.string.ac_password))
                .setType("pass")
                .setConfirm(activity.getString(R.string.pin_code_sure)).setCancel(null)
                .setAutoDismiss(false)
                .setCancelable(false))
                .setListener(new InputDialog.OnListener() {
                    // A blank entry only shows a toast and leaves the dialog open; otherwise the
                    // password goes to doLoginAction with the account's email.
                    @Override
                    public void onConfirm(Dialog dialog, String content) {
                        if (StringUtils.isNotBlank(content) ){
                            Sm9Login.getInstance().doLoginAction(account.getEmail(), content, new SecurityCallBack() {
                                @Override
                                public void success() {
                                    // On success the user is told, the device password is set to
                                    // the same password, and the dialog closes.
                                    ToastUtil.showToast(activity, activity.getString(R.string.key_dowm_suc));
                                    showSetPin(content,activity,account);
                                    dialog.dismiss();
                                }
                                @Override
                                public void fail(String msg) {
                                    // On failure the dialog closes and a retry dialog showing the
                                    // error opens in its place.
                                    dialog.dismiss();
                                    // The retry dialog reuses the same account, so a later success
                                    // there still sets the device password.
                                    showTryDownload(msg,activity,account);
                                }
                                @Override
                                public void noAction() {
                                }
                            });
                        }else {
                            ToastUtil.showToast(activity,"密码不能为空");
                        }
                    }
                    @Override
                    public void onCancel(Dialog dialog) {
                        // Cancel only closes the dialog; nothing is downloaded or reported.
                        dialog.dismiss();
                    }
                }).show();
    }

     /**
     * 弹出密码输入框，带回调接口
     */

    public static void showDownPasswordCallback(Activity activity, Account account,DownSecurityCallBack callBack) {

        ((InputDialog.Builder) new InputDialog.Builder(((FragmentActivity) activity))
                .setTitle(activity.getString(R.string.pls_ibc_pass))
                .setcont("\r\r\r\r"+account.getEmail()+"邮箱密码")
                .setHint(activity.getString(R.string.ac_password))
                .setType("pass")
                .setConfirm(activity.getString(R.string.pin_code_sure)).setCancel(null)
                .setAutoDismiss(false)
                .setCancelable(false))
                .setListener(new InputDialog.OnListener() {
                    // Same flow as showDownPassword, but the outcome goes to callBack instead of
                    // to the toast and the retry dialog.
                    @Override
                    public void onConfirm(Dialog dialog, String content) {
                        if (StringUtils.isNotBlank(content) ){
                            Sm9Login.getInstance().doLoginAction(account.getEmail(), content, new SecurityCallBack() {
                                @Override
                                public void success() {
                                    // showSetPin reports no outcome, so successful here speaks
                                    // only for the key download, not for the device password
                                    // change.
                                    showSetPin(content,activity,account);
                                    callBack.successful();
                                    dialog.dismiss();
                                }
                                @Override
                                public void fail(String msg) {
                                    // The dialog closes before callBack.fail runs, and no retry
                                    // dialog follows; the caller decides what comes next.
                                    dialog.dismiss();
                                    callBack.fail(msg);
                                }
                                @Override
                                public void noAction() {
                                }
                            });
                        }else {
                            ToastUtil.showToast(activity,"密码不能为空");
                        }
                    }
                    @Override
                    public void onCancel(Dialog dialog) {
                        // Cancel closes the dialog without calling callBack, so a caller waiting
                        // on successful or fail gets neither.
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * 密钥下载不成功时弹出提示
     * 带回调接口
     */

    public static void showTryDownloadcallBack(String err, Activity activity, Account account, DownSecurityCallBack callBack){
        ((InputDialog.Builder) new InputDialog.Builder(((FragmentActivity) activity))
                .setTitle(activity.getString(R.string.dialog_download_error))
                .setcont("\r\r\r\r"+err+"请重试 ！ \n取消会导致无法发送加密邮件和解密邮件功能")
                .setHint(activity.getString(R.string.ac_password))
                .setType("pass")
                .setConfirm(activity.getString(R.string.retry)).setCancel(activity.getString(R.string.ac_cancel))
                .setAutoDismiss(false)
                .setCancelable(false))
                .setListener(new InputDialog.OnListener() {
                    // Retry dialog for a failed download; err is shown in the message, and the
                    // password goes through the same doLoginAction path as the first dialog.
                    @Override
                    public void onConfirm(Dialog dialog, String content) {
                        if (StringUtils.isNotBlank(content) ){
                            Sm9Login.getInstance().doLoginAction(account.getEmail(), content, new SecurityCallBack() {
                                @Override
                                public void success() {
                                    // Success matches showDownPasswordCallback: the device
                                    // password is set, callBack is told, and then the dialog
                                    // closes.
                                    showSetPin(content,activity,account);
                                    callBack.successful();
                                    dialog.dismiss();
                                }
                                @Override
                                public void fail(String msg) {
                                    dialog.dismiss();
                                    callBack.fail(msg);
                                    // After a failure, callBack has already been told. The
                                    // follow-up dialog reports to the same callBack, so later
                                    // retries reach it too.
                                    showTryDownloadcallBack(msg,activity,account,callBack);
                                }
                                @Override
                                public void noAction() {
                                }
                            });
                        }else {
                            ToastUtil.showToast(activity,"密码不能为空");
                        }
                    }
                    @Override
                    public void onCancel(Dialog dialog) {
                        // Cancel reports nothing to callBack, so the last call it received, if
                        // any, is the fail from the attempt before.
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * 密钥下载不成功时弹出提示
     */

    public static void showTryDownload(String err,Activity activity,Account account){
        ((InputDialog.Builder) new InputDialog.Builder(((FragmentActivity) activity))
                .setTitle(activity.getString(R.string.dialog_download_error))
                .setcont("\r\r\r\r"+err+"请重试 ！ \n取消会导致无法发送加密邮件和解密邮件")
                .setHint(activity.getString(R.string.ac_password))
                .setType("pass")
                .setConfirm(activity.getString(R.string.retry)).setCancel(activity.getString(R.string.ac_cancel))
                .setAutoDismiss(false)
                .setCancelable(false))
                .setListener(new InputDialog.OnListener() {
                    // Same confirm path as showDownPassword, with err shown in the message above
                    // the password field.
                    @Override
                    public void onConfirm(Dialog dialog, String content) {
                        if (StringUtils.isNotBlank(content) ){
                            Sm9Login.getInstance().doLoginAction(account.getEmail(), content, new SecurityCallBack() {
                                @Override
                                public void success() {
                                    // Success shows the download toast, sets the device password,
                                    // then closes, matching showDownPassword.
                                    ToastUtil.showToast(activity, activity.getString(R.string.key_dowm_suc));
                                    showSetPin(content,activity,account);
                                    dialog.dismiss();
                                }
                                @Override
                                public void fail(String msg) {
                                    dialog.dismiss();
                                    // Each failure dismisses this dialog and opens a fresh one
                                    // with the new error, so one dialog is visible at a time and
                                    // the loop ends only on success or cancel.
                                    showTryDownload(msg,activity,account);
                                }
                                @Override
                                public void noAction() {
                                }
                            });
                        }else {
                            ToastUtil.showToast(activity,"密码不能为空");
                        }
                    }
                    @Override
                    public void onCancel(Dialog dialog) {
                        // Cancel ends the retry loop.
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * 校验邮箱密码
     */

    public static void showverificationPassword(Activity activity,Account account) {

        ((InputDialog.Builder) new InputDialog.Builder(((FragmentActivity) activity))
                .setTitle(activity.getString(R.string.pls_ibc_pass))
                .setcont(account.getEmail()+"邮箱密码")
                .setHint(activity.getString(R.string.ac_password))
                .setType("pass")
                .setConfirm(activity.getString(R.string.pin_code_sure)).setCancel(null)
                .setAutoDismiss(false)
                .setCancelable(false))
                .setListener(new InputDialog.OnListener() {
                    // Checks the password with verificationPin rather than doLoginAction; a blank
                    // entry only shows a toast.
                    @Override
                    public void onConfirm(Dialog dialog, String content) {
                        if (StringUtils.isNotBlank(content) ){

                            Sm9Login.getInstance().verificationPin(account.getEmail(), content, new SecurityCallBack() {
                                @Override
                                public void success() {
                                    // The verified password is then applied as the device
                                    // password, and only after that does the dialog close.
                                    showSetPin(content,activity,account);
                                    dialog.dismiss();
                                }
                                @Override
                                public void fail(String msg) {
                                    // Unlike the download flows, a failure keeps this dialog open
                                    // and shows the message as a toast, so the user can retry in
                                    // place.
                                    ToastUtil.showToast(activity,msg);
                                }
                                @Override
                                public void noAction() {
                                }
                            });
                        }else {
                            ToastUtil.showToast(activity,"密码不能为空");
                        }
                    }
                    @Override
                    public void onCancel(Dialog dialog) {
                        // Cancel closes the dialog without setting any device password.
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     设置新密码
    */
    public static void showSetPincallback(String content, Activity activity, Account account, DownSecurityCallBack callBack){

        // If the account has no device id, nothing is sent and callBack is told successful.
        if(StringUtils.isNotBlank(account.getDeviceIdAndAccount(account.getEmail()))){
            // The entered password becomes the new device password, identified by the account's
            // device id, and the change's result is passed straight to callBack.
            Sm9Login.getInstance().changeDevicesPassword( content, account.getDeviceIdAndAccount(account.getEmail()), new SecurityCallBack() {
                @Override
                public void success() {
                    callBack.successful();
                }
                @Override
                public void fail(String msg) {
                    callBack.fail(msg);
                }
                @Override
                public void noAction() {
                }
            });
        }else {
            callBack.successful();
        }
    }

    /**
     设置设备密码
     */

    public static void showSetPin(String content, Activity activity, Account account){

        // Nothing is sent when the account has no device id, and all three outcome callbacks are
        // empty, so callers learn nothing of the result; showSetPincallback reports it instead.
        if(StringUtils.isNotBlank(account.getDeviceIdAndAccount(account.getEmail()))){
            Sm9Login.getInstance().changeDevicesPassword( content, account.getDeviceIdAndAccount(account.getEmail()), new SecurityCallBack() {
                @Override
                public void success() {
                }
                @Override
                public void fail(String msg) {
                }
                @Override
                public void noAction() {
                }
            });
        }
    }

}
