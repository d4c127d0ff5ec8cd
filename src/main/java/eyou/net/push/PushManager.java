/*
 * Registers the device with the push service chosen by RomTools, binds the token to the default
 * account on the push server through PushProtocol, and turns pushed custom messages into mail
 * notifications. One instance is made by getInstance and stored both in the static field and in
 * BasePushManager, and registerPush dispatches through that stored instance, so init or
 * getInstance must run first. When a bind fails, an alarm 5 seconds later starts PushService with
 * USE_UPDATE_PUSH_CLIENT, and addTryMun counts these retries until a successful bind resets it.
 * The remaining methods forward config, unbind and clear requests to PushProtocol with the
 * caller's callback.
 */
package eyou.net.push;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import com.eyou.mpush.MIPushManager;
import com.huawei.android.hms.agent.EMPushManager;
import com.pelvora.push.modle.CustomMessage;
import com.pelvora.push.modle.Notification;
import com.pelvora.push.modle.PushCommand;
import com.zhy.http.okhttp.callback.Callback;
import com.zhy.http.okhttp.callback.StringCallback;

import eyou.net.push.http.PushProtocol;

import java.util.Map;

import net.cynefen.ares.account.Account;
import net.cynefen.ares.account.AccountManager;
import net.cynefen.ares.framework.preferences.GlobalPreferences;
import net.cynefen.ares.mail.notification.MailNotificationManager;

import okhttp3.Call;

import org.apache.commons.lang3.StringUtils;

//推送注册的管理类
public class PushManager extends BasePushManager implements com.pelvora.push.core.PushManager.OnPushListener {
    private static String TAG = "PushManager----";
    private Context mContext;
    private static PushManager instance;
    /**
     * Action and request code shared by alarmTask and PushService; the same request code and
     * intent give the same PendingIntent, so scheduling again replaces the pending retry alarm
     * instead of adding one.
     */
    public static final String USE_UPDATE_PUSH_CLIENT = "cn.mailchat.ACTION.USE_UPDATE_PUSH_CLIENT";
    public static final int USE_UPDATE_PUSH_CLIENT_CODE = 6;

    public static void init(Context context) {
        //初始化push
        getInstance(context);
    }

    /**
     * Number of failed binds that have scheduled a retry; it is changed only from the bind
     * callbacks and goes back to 0 on success.
     */
    private int addTryMun;

    /**
     * Subscribes to the push core listener, so pushed messages reach onMessageReceived as soon as
     * the object exists.
     */
    public PushManager(Context context) {
        this.addTryMun = 0;
        mContext = context;
        if (RomTools.isEmui()) {//华为
            EMPushManager.getInstance(mContext);
        }
        com.pelvora.push.core.PushManager.get().addListener(this);
    }

    /**
     * Synchronized so that concurrent first calls create one instance; the context of the first
     * caller is kept for the life of the process.
     */
    public static synchronized PushManager getInstance(Context context) {
        if (instance == null) {
            instance = new PushManager(context);
            BasePushManager.setInstance(instance);
        }
        return instance;
    }

    /**
     * ROMs that match neither check register nothing.
     */
    public void registerPush() {
        if (RomTools.isEmui()) {//华为
            instance.registerHWPush();
        } else if (RomTools.isMiui()) {//小米
            instance.registerMiPush();
        }
    }

    @Override
    public void registerMiPush() {
        GlobalPreferences.setPushType("mipush");
        MIPushManager.getInstance(mContext).registerPush();
        // The reg id is read right after registering; if it is still blank, this call does not
        // bind anything.
        String regId = MIPushManager.getInstance(mContext).getRegId();
        if (StringUtils.isNotBlank(regId)) {
            addPush(regId);
        }
    }

    @Override
    public void registerHWPush() {
        ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // 获取 正在使用的activity
        ActivityManager.RunningTaskInfo info = manager.getRunningTasks(1).get(0);
        //获取活跃window的activity
        String activityName = info.topActivity.getClassName();
        try {
            // The class name of the top running activity is instantiated by reflection and passed
            // to EMPushManager; any exception is only printed, and in that case the push type is
            // not saved.
            Class clazz = Class.forName(activityName);
            Activity mActivity = (Activity) clazz.newInstance();
            EMPushManager.getInstance(mContext).registerPush(mActivity);
            GlobalPreferences.setPushType("empush");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //向服务器绑定token信息
    public void addPush(final String token) {
        final Account mAccount = AccountManager.getInstance(mContext).getDefaultAccount();
        // A bind is sent only when the default account has an email and has new-mail notification
        // enabled; otherwise the call returns silently.
        if (mAccount.getEmail() != null) {
            if (mAccount.isReceiveNewNotify()) {
                Log.v(TAG, "bind device start for " + mAccount.getEmail());
                PushProtocol.getInstance(mContext).addPush(mAccount.getEmail(), token, new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.e(TAG, "bind device failed for " + mAccount.getEmail() + " ===== " + e);
                        Log.e(TAG, "bind device failed for " + mAccount.getEmail() +" ===== "+addTryMun);
                        // With addTryMun at 0, 1 and 2, each failure schedules a retry and
                        // increments the counter; once it reaches 3, failures are only logged
                        // until onResponse resets it.
                        if (addTryMun < 3) {
                            ++addTryMun;
                            alarmTask(USE_UPDATE_PUSH_CLIENT, 5, PushService.class, USE_UPDATE_PUSH_CLIENT_CODE);
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        addTryMun = 0;
                        Log.v(TAG, "bind device success for " + mAccount.getEmail() + " ==== " + response);
                    }
                });
            }
        }
    }

    //a pushed new mail: the message content is the mailbox address
    @Override
    public void onMessageReceived(CustomMessage message) {
        // The message body is treated as an email address; an address with no matching account is
        // ignored.
        Account account = AccountManager.getInstance(mContext).getAccountByEmail(message.getMsg());
        if (account != null) {
            MailNotificationManager.notifyPushMail(account);
        }
    }

    /**
     * The listener interface requires these callbacks; no action is taken for notifications,
     * clicks or command results.
     */
    @Override
    public void onNotification(Notification notification) {
    }

    @Override
    public void onNotificationClick(Notification notification) {
    }

    @Override
    public void onCommandResult(PushCommand command) {
    }

    //向服务器解绑token信息
    public void deletePush(final String emailAddresses) {
        // Unbinding only logs the outcome and never retries.
        PushProtocol.getInstance(mContext).deletePush(emailAddresses, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Log.v(TAG, "delect device failed for " + emailAddresses + " ==== " + e);
            }

            @Override
            public void onResponse(String response, int id) {
                Log.v(TAG, "delect device success for " + emailAddresses + " ==== " + response);
            }
        });

    }

    //配置设置
    public void setPushConfig(String token,
                                     String email_address,
                                     String locale,
                                     boolean push_inbox_enabled,
                                     boolean push_inbox_read_enabled,
                                     boolean push_inbox_delete_enabled,
                                     boolean is_open,
                                     boolean move_schedule,
                                     Callback callback) {
        // Pure pass-through; the caller's callback receives the server response.
        PushProtocol.getInstance(mContext).setPushConfig(token, email_address, locale, push_inbox_enabled, push_inbox_read_enabled, push_inbox_delete_enabled, is_open, move_schedule, callback);
    }

    //多邮箱推送开关
    public void setEmailMultiplePush(String locale,Map<String, String> listChanges, boolean push_receive_server, boolean push_vmail_voip, boolean push_mail_voip, boolean push_daily_report, Callback callback) {
        PushProtocol.getInstance(mContext).setEmailMultiplePush(locale,listChanges, push_receive_server, push_vmail_voip, push_mail_voip, push_daily_report, callback);
    }

    public void getPushConfig(String token, String email_address, Callback callback) {
        PushProtocol.getInstance(mContext).getPushConfig(token, email_address, callback);
    }

    /**
     * 新老账号推送解绑
     *
     * @param token
     * @param email_address
     * @param callback
     */
    public void clearOldPush(String token, String email_address, StringCallback callback) {
        PushProtocol.getInstance(mContext).clearOldPush(token, email_address, callback);
    }

    /**
     * Schedules a one-shot start of service s with the given action after delaySecond seconds,
     * using elapsed realtime so wall-clock changes do not affect it and WAKEUP so it also fires
     * while the device sleeps.
     */
    private void alarmTask(String action,
                           long delaySecond, Class<? extends Service> s, int requestCodes) {
        Intent mainIntent = new Intent(mContext, s);
        mainIntent.setAction(action);
        AlarmManager alarmManager = (AlarmManager) mContext
                .getSystemService(Context.ALARM_SERVICE);
        PendingIntent service = PendingIntent.getService(mContext,
                requestCodes, mainIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // For example, a delaySecond of 5 gives the current elapsed time plus 5000 ms.
        long ct = SystemClock.elapsedRealtime() + delaySecond * 1000L;
        SystemClock.elapsedRealtime();
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, ct, service);
    }

}
