/*
 * Helpers for the sign-in flow: deriving IMAP and SMTP settings for a mail account, probing server
 * URLs with OkHttp, checking whether a web page's host matches a known address, and recording a
 * successful login. fetchServerSetting fills the account's server settings from stored configs, or
 * guesses them from its address and server URL. accountLoginSuccess persists those settings and
 * makes the account the default.
 */
package net.cynefen;

import android.net.Uri;

import com.tencent.mars.xlog.Log;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import net.cynefen.ares.account.Account;
import net.cynefen.ares.account.AccountManager;
import net.cynefen.ares.framework.config.MailConfigManager;
import net.cynefen.ares.framework.config.MailServerConfig;
import net.cynefen.ares.framework.constant.GlobalConstants;

import net.cynefen.ares.mail.MailManager;
import net.cynefen.ares.mail.model.MailAccount;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class LoginHelper {
    private static String ISSHOW_CHANGE = "change_account";

    public static void fetchServerSetting(MailAccount mailAccount) {
        String address = mailAccount.getEmail();
        String[] mails = address.split("@");
        String domain = mails[1];

        String serverUrl = mailAccount.getServerUrl();

        MailServerConfig config = null;
        // Stored configs are tried in a fixed order, default, then public, then LAN, and the first
        // one found wins.
        if (MailConfigManager.getInstance().havedefultConfig(domain)) {
            config = MailConfigManager.getInstance().loadMailDefaultConfig(domain);
        } else if (MailConfigManager.getInstance().havePubConfig(domain)) {
             config = MailConfigManager.getInstance().reloadMailConfig(domain);
        } else if (MailConfigManager.getInstance().haveLanConfig(domain)) {
            config = MailConfigManager.getInstance().loadMailConfig(domain);
        }

        if (config != null ) {
            mailAccount.setImap(config.imap.host, address, config.imap.port, MailAccount.Security.parseValue(config.imap.ssl));
            mailAccount.setSmtp(config.smtp.host, address, config.smtp.port, MailAccount.Security.parseValue(config.smtp.ssl));
        } else if (serverUrl.contains("https://")) {
            mailAccount.setImap(serverUrl.replace("https://", ""), address, 993, MailAccount.Security.SSL);
            mailAccount.setSmtp(serverUrl.replace("https://", ""), address, 465, MailAccount.Security.SSL);
        } else if (serverUrl.contains("http://")) {
            mailAccount.setImap(serverUrl.replace("http://", ""), address, 143, MailAccount.Security.NONE);
            mailAccount.setSmtp(serverUrl.replace("http://", ""), address, 25, MailAccount.Security.NONE);
        } else {
            // With neither scheme, the host is guessed from the domain: "mail.example.com"
            // contains "mail" and is used as is, while "example.com" becomes "mail.example.com".
            if (domain.contains("mail")) {
                mailAccount.setImap(domain, address, 143, MailAccount.Security.NONE);
                mailAccount.setSmtp(domain, address, 25, MailAccount.Security.NONE);
            } else {
                mailAccount.setImap("mail." + domain, address, 143, MailAccount.Security.NONE);
                mailAccount.setSmtp("mail." + domain, address, 25, MailAccount.Security.NONE);
            }
        }
    }

    /**
     * @param emailDomain 服务器完整路径 such:http://mail.example:8080/
     */
    public static void okHttp_synchronousGet(final String emailDomain) {
        //okHttp 同步的get请求，开启一个子线程
        new Thread(new Runnable() {
            @Override
            public void run() {
                //1.创建OkHttpClient对象
                OkHttpClient okHttpClient = new OkHttpClient();
                //2.创建Request
                Request request = new Request.Builder()
                        .url(emailDomain)
                        .build();
                //3.创建一个call对象,参数就是Request请求对象
                Call call = okHttpClient.newCall(request);
                try {
                    //同步调用会阻塞主线程,这边在子线程进行
                    Response response = call.execute();
                    //判断请求是否成功
                    if (response.isSuccessful()) {
                        //打印服务端返回结果
                        Log.i(">>>> response", response.body().string());
                    } else {
                        Log.i(">>>> response", "okHttp is request error");
                        response.close();
                    }
                } catch (IOException e) {
                    Log.e(">>>> okHttp_synchronousGet", e.getLocalizedMessage());
                }

            }
        }).start();
    }

    /**
     * 检测服务有效地址
     *
     * @return true:status code is 200 ;false: other code
     */
    public static boolean fetchServerUrlActive(String url) {
        boolean result = false;
        Log.i(">>>> fetchServerUrlActive  url", url);
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Only the read timeout is set; the connection and write timeouts keep OkHttp's defaults.
        builder.readTimeout(5, TimeUnit.SECONDS);

        OkHttpClient client = builder.build();
        Request request = new Request.Builder().url(url).get().build();
        Call call = client.newCall(request);

        try {
            // Blocks the calling thread, so on Android this must run off the main thread. OkHttp
            // follows redirects by default, so a redirect ending on a 200 page also counts as
            // active; any other final code or an IOException gives false.
            Response response = call.execute();
            Log.i(">>>> fetchServerUrlActive result", response.message());
            if (response.code() == 200) {
                result = true;
            }
            response.close();
        } catch (IOException e) {
            Log.e(">>>> fetchServerUrlActive Exception", e.getMessage());
        }
        return result;
    }

    /**
     * Whether the page at pageUrl is on the host of one of the given addresses, the IAM page the
     * app loaded or its mail server. The sign-in bridge answers only such pages.
     */
    public static boolean isPageOf(String pageUrl, String... addresses) {
        String host = pageUrl == null ? null : Uri.parse(pageUrl).getHost();
        for (String address : addresses) {
            if (host != null && address != null && host.equalsIgnoreCase(Uri.parse(address).getHost())) {
                return true;
            }
        }
        return false;
    }


    public static void accountLoginSuccess(MailAccount mailAccount, Account account) {
        final MailManager mailManager = MailManager.getInstance(net.cynefen.ares.framework.MailChatApplication.getInstance());
        final AccountManager accountManager = AccountManager.getInstance(net.cynefen.ares.framework.MailChatApplication.getInstance());
        // The server URL is copied onto the Account first, because the contact-module check below
        // reads it back to set the global base URL.
        account.setmServerUrl(mailAccount.getServerUrl());
        //save imap、smtp setting to mail api library
        mailManager.saveMailServerSetting(mailAccount, account);
        accountManager.addAccount(account);
        accountManager.setDefaultAccount(account);

        //If open the contact module
        if(account.getIsContactModule()){
            GlobalConstants.EMAIL_BASE_URL = account.getmServerUrl();
        }
    }

}
