/*
 * Singleton client for the mail push API, built on the shared BasicProtocol headers and the
 * OkHttpUtils request builders. Each public method fills a map of form parameters and sends it
 * asynchronously to the URL that PushHttpUrlUtil gives for its PushCommand, reporting to the
 * caller's callback; booleans go as "1" or "0". setPushConfig, getPushConfig and clearOldPush pass
 * a token, which headers adds as an Authorization header. addPush, deletePush and
 * setEmailMultiplePush send no token.
 */
package eyou.net.push.http;

import android.content.Context;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import net.cynefen.ares.framework.http.BasicProtocol;
import net.cynefen.ares.framework.preferences.GlobalPreferences;

/**
 * The mail push API: binding a device's push id to a mailbox, and the mailbox's push settings.
 * Calls that carry the account token send it as the OAuth authorisation.
 */
public class PushProtocol extends BasicProtocol {
    private static PushProtocol instance;
    private final Context mContext;

    private PushProtocol(Context context) {
        // Keeps the application context, so the long-lived singleton holds no Activity alive.
        mContext = context.getApplicationContext();
    }

    /**
     * synchronized so that two threads calling first cannot each build an instance; the context of
     * the first call is the one kept.
     */
    public static synchronized PushProtocol getInstance(Context context) {
        if (instance == null) {
            instance = new PushProtocol(context);
        }
        return instance;
    }

    /** Binds the vendor push id to the mailbox, for the push service recorded by the manager. */
    public void addPush(String email, String token, StringCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("email_address", email);
        params.put("device_token", token);
        // push_type comes from GlobalPreferences, so the stored push type must already be set when
        // a push id is bound.
        params.put("push_type", GlobalPreferences.getPushType());
        params.put("os", "android");
        post(PushCommand.PUSH_ADD, null, params, callback);
    }

    public void deletePush(String email, StringCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("email_address", email);
        post(PushCommand.PUSH_DEL, null, params, callback);
    }

    public void setPushConfig(String token, String email, String locale, boolean pushInboxEnabled,
                              boolean pushInboxReadEnabled, boolean pushInboxDeleteEnabled, boolean isOpen,
                              boolean moveSchedule, Callback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("email_address", email);
        params.put("locale", locale);
        params.put("push_inbox_enabled", flag(pushInboxEnabled));
        params.put("push_inbox_read_enabled", flag(pushInboxReadEnabled));
        params.put("push_inbox_delete_enabled", flag(pushInboxDeleteEnabled));
        params.put("is_open", flag(isOpen));
        params.put("move_schedule", flag(moveSchedule));
        post(PushCommand.PUSH_CONF_SET, token, params, callback);
    }

    /** listChanges maps each mailbox to its new switch ("1" on, "0" off). */
    public void setEmailMultiplePush(String locale, Map<String, String> listChanges, boolean pushReceiveServer,
                                     boolean pushVmailVoip, boolean pushMailVoip, boolean pushDailyReport,
                                     Callback callback) {
        // Starts from a copy of listChanges, so each mailbox's switch becomes its own form
        // parameter; the fixed names put below replace any equal key. listChanges must not be
        // null, because the HashMap copy would throw.
        Map<String, String> params = new HashMap<>(listChanges);
        params.put("locale", locale);
        params.put("push_receive_server", flag(pushReceiveServer));
        params.put("push_vmail_voip", flag(pushVmailVoip));
        params.put("push_mail_voip", flag(pushMailVoip));
        params.put("push_daily_report", flag(pushDailyReport));
        post(PushCommand.PUSH_CONF_MUTP_SET, null, params, callback);
    }

    public void getPushConfig(String token, String email, Callback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("email_address", email);
        // The only GET call: it uses the same URL lookup and headers as post, but OkHttpUtils
        // sends the parameters in the query string.
        OkHttpUtils.get()
                .url(PushHttpUrlUtil.getUrl(PushCommand.PUSH_CONF_GET))
                .headers(headers(token))
                .params(params)
                .build()
                .execute(callback);
    }

    /** Unbinds the pushes set up by an earlier version of the app for this mailbox. */
    public void clearOldPush(String token, String email, StringCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("email_address", email);
        post(PushCommand.PUSH_OLD_CANCEL, token, params, callback);
    }

    private void post(PushCommand command, String token, Map<String, String> params, Callback callback) {
        // Shared POST path: the parameters go as form fields, and OkHttpUtils calls the callback
        // when the request finishes.
        OkHttpUtils.post()
                .url(PushHttpUrlUtil.getUrl(command))
                .headers(headers(token))
                .params(params)
                .build()
                .execute(callback);
    }

    private Map<String, String> headers(String token) {
        // Starts from the BasicProtocol base headers for this context, and a null token adds no
        // Authorization. For example, token "abc" gives the value oauth oauth_token="abc".
        Map<String, String> headers = getBaseHeaders(mContext);
        if (token != null) {
            headers.put("Authorization", "oauth oauth_token=\"" + token + "\"");
        }
        return headers;
    }

    private static String flag(boolean on) {
        return on ? "1" : "0";
    }
}
