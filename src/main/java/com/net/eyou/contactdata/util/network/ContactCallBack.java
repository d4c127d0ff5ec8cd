/*
 * Base callback for contact requests that reacts to an expired login. When an error's message
 * contains "407", it shows a dialog naming the default account read at construction. Confirming
 * the dialog unregisters push, logs out all accounts through LoginOut and finishes the activity; a
 * successful logout also resets the secret and routes to "/contact/errorcode" with change_account
 * set. The Context passed in must be an Activity, because both the dialog and the finish cast it.
 */
package com.net.eyou.contactdata.util.network;

import android.app.Activity;
import android.content.Context;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.android.arouter.launcher.ARouter;
import com.pelvora.push.Push;

import java.util.List;

import net.cynefen.ares.account.Account;
import net.cynefen.ares.account.AccountManager;
import net.cynefen.ares.account.LoginOut;
import net.cynefen.ares.account.Secret;
import net.cynefen.ares.framework.http.VmailCallBack;
import net.cynefen.ares.framework.util.DialogHelper;
import net.cynefen.ares.framework.util.ToastUtil;

import okhttp3.Call;

public abstract class ContactCallBack<T> extends VmailCallBack<T> {
    /**
     * Default account captured once in the constructor, so the dialog names this account even if
     * the default changes later; cleanAccount reads the default again instead.
     */
    private Account mAccount;
    private AccountManager mAccountManager;
    Context context;

    public ContactCallBack(Context context1) {
        context = context1;
        mAccountManager = AccountManager.getInstance(context);
        mAccount = mAccountManager.getDefaultAccount();
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        super.onError(call, e, id);
        // Any message containing the substring counts, for example "HTTP 407"; other errors only
        // get the parent's handling.
        if (e.getMessage() != null && e.getMessage().contains("407")) {
            showDilog(mAccount);
        }
    }

    private void cleanAccount() {
        AccountManager am = AccountManager.getInstance(context);
        Account account = am.getDefaultAccount();
        List<Account> allAccounts = am.getAllAccounts();
        Push.unRegister();
        LoginOut.getInstance().loginOut(allAccounts, am, account, new LoginOut.LoginoutAction() {
            @Override
            public void changeSuc(Account acc) {
                ToastUtil.showToast(context,"token 过期，请重新登录");
                Secret.getInstance().reset(false);
                ARouter.getInstance().build("/contact/errorcode")
                        .withBoolean("change_account", true)
                        .navigation();
            }

            @Override
            public void changeFail() {
                ToastUtil.showToast(context, "退出登录失败，请重新登录");
            }
        });
        ((Activity)context).finish();

    }



    private void showDilog(Account account) {
        String content = "请重新登录 " + account.getEmail() + "帐号";
        DialogHelper.getInstance().showDialog((Activity)context, "登录信息已过期", content,
                "确认", new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                      cleanAccount();
                    }
                });
    }
}
