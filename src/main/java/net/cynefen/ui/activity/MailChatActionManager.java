package net.cynefen.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import net.cynefen.ares.framework.action.BaseActionManager;
import net.cynefen.ares.mail.MailManager;
import net.cynefen.ares.mail.model.Mail;
import net.cynefen.ares.mail.model.MailFolder;
import net.cynefen.ares.mail.ui.activity.MailComposeActivity;
import net.cynefen.ui.fragment.WebViewFragment;

/**
 * The app's screens behind the framework's BaseActionManager: the mail, contact and gesture
 * libraries open the main, login, compose, gesture and web screens through it. The Application
 * sets it in onCreate.
 */
public class MailChatActionManager extends BaseActionManager {

    /**
     * Opens the folder picker; the current folder is the origin when its name matches.
     */
    @Override
    public void showSimpleBackForResult(Activity activity, int requestCode, String currentFolder) {
        MailFolder folder = MailManager.getInstance(activity).getCurrentFolder();
        long origin = folder != null && folder.getName().equals(currentFolder) ? folder.getId() : -1;
        net.cynefen.ares.mail.ui.activity.SelectFolderActivity.actionSelectFolder(activity, requestCode, origin);
    }

    /**
     * The arguments go to the compose screen in its own order: to, to names, cc, bcc, subject,
     * content, signature, attachment paths.
     */
    @Override
    public void actionMailTo(Activity context, String[] array, String[] array2, String[] array3, String[] cc,
                             String sub, String text, String text2, String[] name) {
        MailComposeActivity.actionStart(context, -1, Mail.Type.NORMAL, array, array2, array3, cc, sub, text, text2,
                name, -1, null);
    }

    /**
     * Signs in again on the domain of the given address, as a new task.
     */
    @Override
    public void actionLoginActivity(Context context, String emailAdd) {
        String domain = emailAdd == null ? "" : emailAdd.substring(emailAdd.indexOf('@') + 1);
        LoginActivity.actionLogin(context, true, false, domain);
    }

    @Override
    public void actionForwardActivity(Context context) {
        DispalyFragmentActivity.showSimpleBack(context, DisplayFragmentEnum.FORWARD);
    }

    @Override
    public void actionGesturePasswordCheckActivity(Context context) {
        GesturePasswordCheckActivity.actionGesturePasswordCheckActivity(context,
                GesturePasswordCheckActivity.ACTION_CHECK_GESTURE_PASSWORD);
    }

    @Override
    public void actionMain(Context context, int flag) {
        MainActivity.actionMain(context, flag);
    }

    @Override
    public void actionMainByPrompt(Context context, boolean change) {
        MainActivity.actionMainByPrompt(context, change);
    }

    @Override
    public Intent actionNotifyMainForIntent(Context context, String uid, char openType) {
        return MainActivity.actionNotifyMainForIntent(context, uid, openType);
    }

    @Override
    public Intent actionNotifyMainForIntent(Context context, String uid, char openType, String account) {
        return MainActivity.actionNotifyMainForIntent(context, uid, openType, account);
    }

    /**
     * The web page sets its own title when it loads, so the title is not passed on.
     */
    @Override
    public Intent actionNotifyToWebViewActivityForIntent(Context context, String url, String title) {
        Bundle bundle = new Bundle();
        bundle.putString(WebViewFragment.URL, url);
        return DispalyFragmentActivity.actionNotifyWebviewForIntent(context, DisplayFragmentEnum.WEBVIEW, bundle);
    }
}
