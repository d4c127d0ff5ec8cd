/*
 * Keeps one shared helper bound to the current Activity and its default account, and sends the
 * profile check-in request for that account. getInstance builds a fresh helper when the Activity
 * changes and otherwise re-reads the default account, so a call made after switching accounts uses
 * the new one. getCheckin must follow getInstance, because it reads the activity and account that
 * getInstance stored.
 */
package net.cynefen;

import android.app.Activity;

import com.net.eyou.contactdata.util.network.Protocol;
import com.tencent.mars.xlog.Log;

import net.cynefen.ares.account.Account;
import net.cynefen.ares.account.AccountManager;
import net.cynefen.ares.framework.http.VmailCallBack;

import okhttp3.Call;
import okhttp3.Response;

/**
 *
 * 其它多个Activity进入时，数据实例的调用
 */
public class Activitylisten {

    public Activitylisten(Activity activity) {
        this.activity = activity;
        mAccountManager=AccountManager.getInstance(activity);
        mAccount=mAccountManager.getDefaultAccount();
    }

    public static Activitylisten getInstance(Activity activity) {
        if (instance == null || instance.activity != activity) {
            instance = new Activitylisten(activity);
        } else {
            instance.mAccount = instance.mAccountManager.getDefaultAccount();
        }
        return instance;
    }

    public static Activitylisten instance = null;

    Activity activity;

    private AccountManager mAccountManager;
    private Account mAccount;




    /*
      个人信息签到状态
     */
    public void getCheckin(){
        Protocol.getInstance(activity).getCheckin(mAccount,new VmailCallBack() {
            @Override
            public Object parseNetworkResponse(Response response, int id) throws Exception {
                // The body is read once as UTF-8 text and only logged; the empty onResponse does
                // nothing with the parsed result.
                Log.i("getCheckin Success---->",new String(response.body().bytes(), "utf-8"));
                return null;
            }
            @Override
            public void onError(Call call, Exception e, int id) {
                Log.e("getCheckin -->",e.getLocalizedMessage());
            }

            @Override
            public void onResponse(Object response, int id) {
            }
        });
    }
}
