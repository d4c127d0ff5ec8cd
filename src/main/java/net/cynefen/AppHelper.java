/*
 * Static shortcuts for account setup and screen navigation: creating and registering an account,
 * fetching the default account, and opening the contact-detail, attachment-forward and web pages.
 * The forward and web pages are opened by handing a page key and a Bundle to
 * DispalyFragmentActivity.showSimpleBack, while the contact page is started directly with an
 * Intent.
 */
package net.cynefen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.net.eyou.contactdata.ui.activity.ContactInfoActivity;

import net.cynefen.ares.account.Account;
import net.cynefen.ares.account.AccountManager;
import net.cynefen.ares.mail.model.Mail;
import net.cynefen.ares.mail.model.MailAccount;
import net.cynefen.ares.mail.model.MailAttachment;
import net.cynefen.ares.mail.model.MailFolder;
import net.cynefen.ui.activity.DispalyFragmentActivity;
import net.cynefen.ui.activity.DisplayFragmentEnum;
import net.cynefen.ui.fragment.ForwardFragment;
import net.cynefen.ui.fragment.WebViewFragment;

/**
* 创建用户帐号
* */
public class AppHelper {

    /**
     * The password and nickname are set before addAccount, so the account is registered with them
     * already in place; the returned object is the same one passed to addAccount.
     */
    public static Account createNewAccount(Context context, String email, String nickName, String password) {
        AccountManager accountManager = AccountManager.getInstance(context);
        Account newAccount = new Account(context, email);
        newAccount.setPassword(password);
        newAccount.setNickName(nickName);

        accountManager.addAccount(newAccount);

        return newAccount;
    }

    /**
     * Returns the AccountManager's default account, or null when none is set; both branches yield
     * the same value.
     */
    public static Account isHaveDefalutAccount(Context context) {
        AccountManager accountManager = AccountManager.getInstance(context);
        Account defaultAccount = accountManager.getDefaultAccount();

        if (defaultAccount != null) {
            return defaultAccount;
        }

        return null;
    }

    public static void actionContactInfoActivity(Context context, String contactEmail) {
        Intent intent = new Intent(context, ContactInfoActivity.class);
        intent.putExtra("contact_email", contactEmail);
        // Starting an Activity from a Context that is not itself an Activity requires
        // FLAG_ACTIVITY_NEW_TASK, so the flag lets callers pass any Context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * show forward fragment page
     * @param context start parent activity, support action such as start activity, receive result
     * @param mailAccount who do forward
     * @param mailFolder forward mail folder
     * @param mail forward mail
     * @param mailAttachment forward mail attachment
     * */
    public static void actionForwardAttachment(Context context, MailAccount mailAccount, MailFolder mailFolder, Mail mail,
                                               MailAttachment mailAttachment) {
        MailAttachmentForwardHelper.MailAttachmentForwardArg forwardArg = new MailAttachmentForwardHelper.MailAttachmentForwardArg();
        forwardArg.mailAccount = mailAccount;
        forwardArg.mailFolder = mailFolder;
        forwardArg.mail = mail;
        forwardArg.mailAttachment = mailAttachment;

        // The account, folder, mail and attachment travel through this static holder, not the
        // Bundle, which carries only the forward type; the holder is filled before the page is
        // opened.
        MailAttachmentForwardHelper.setForwardArg(forwardArg);

        Bundle bundle = new Bundle();
        bundle.putSerializable("forward_type", ForwardFragment.ForwardType.Mail_Attachment);

        DispalyFragmentActivity.showSimpleBack(context, DisplayFragmentEnum.FORWARD, bundle);
    }

    /**
     * open url by web view, user need to keep network active
     * */
    public static void actionWebViewFragment(Context context, String url) {
        Bundle bundle = new Bundle();
        bundle.putString(WebViewFragment.URL, url);

        DispalyFragmentActivity.showSimpleBack(context, DisplayFragmentEnum.WEBVIEW, bundle);
    }

}
