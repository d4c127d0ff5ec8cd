/*
 * Maps integer request codes to the URLs of a JSON API. getRequestUrl joins the base URL from
 * getBaseUrl, the fixed path "/plugin/user/jsonapi/?q=" and a query name chosen by the code.
 * getBaseUrl takes the base from the first account that has a server URL, then serves it from a
 * process-wide cache in GlobalConstants. Protocol reuses the same codes to pick parameters and
 * request method and to form request ids.
 */
package com.net.eyou.contactdata.util.network;

import net.cynefen.ares.account.Account;
import net.cynefen.ares.framework.constant.GlobalConstants;

public class HttpUrls {
    /**
     * Codes run from 0 to 20 with no gaps; Protocol derives the request id as 10000 plus the code,
     * so renumbering a code also changes its id.
     */
    public static final int GET_AUTH_TOKEN = 0;
    public static final int GET_APP_SETTING = 1;
    public static final int GET_PERSONAL_INFO = 2;
    public static final int GET_USER_INFO = 3;

    public static final int GET_DOMAIN_LIST = 4;

    public static final int GET_EIS_LIST = 5;
    public static final int GET_GROUP_LIST = 6;
    public static final int GET_USER_LIST = 7;

    public static final int GET_CONTACT_LIST = 8;

    public static final int GET_HEART_BEAT = 9;

    public static final int SEARCH_GROUP_LIST = 10;
    public static final int SEARCH_USER_LIST = 11;

    public static final int GET_STRUCT_LIST = 12;

    public static final int GET_SMTP_SAVE = 13;
    public static final int GET_CHECK_IN = 14;

    public static final int GET_MAILUSER_LIST = 15;//get maillist
    public static final int GET_MAILUSER_INFO = 16;
    public static final int SEARCH_MAILUSER_LIST = 17;//search

    public static final int POST_ALLDOMAIN_LIST = 18;

    public static final int GET_SINOLAB_GROUP_LIST = 19;

    public static final int GET_SENSITIVE_WORDS = 20;

    private static final String command = "/plugin/user/jsonapi/?q=";

    public static String getRequestUrl(int reqCode, Account account) {
        // Example: with base B and GET_HEART_BEAT the result is B followed by
        // "/plugin/user/jsonapi/?q=ping"; when getBaseUrl returns "" the result is that relative
        // path alone.
        StringBuilder builder = new StringBuilder(getBaseUrl(account))
                .append(command);
        switch (reqCode) {
            case GET_AUTH_TOKEN:
                builder.append("token");
                break;
            case GET_APP_SETTING:
                builder.append("server_map");
                break;
            case GET_PERSONAL_INFO:
                builder.append("me");
                break;
            case GET_USER_INFO:
                builder.append("get_user");
                break;
            case GET_DOMAIN_LIST:
                builder.append("domain");
                break;
            case GET_EIS_LIST:
            case GET_GROUP_LIST:
            // These three codes produce identical URLs, so their requests differ only in the
            // parameters Protocol adds for each code.
            case GET_SINOLAB_GROUP_LIST:
                builder.append("group");
                break;
            case GET_USER_LIST:
                builder.append("user");
                break;
            case GET_CONTACT_LIST:
                builder.append("contacts");
                break;
            case GET_HEART_BEAT:
                builder.append("ping");
                break;
            case SEARCH_GROUP_LIST:
                builder.append("search_group");
                break;
            case SEARCH_USER_LIST:
                builder.append("search_user");
                break;
            case GET_STRUCT_LIST:
                builder.append("struct");
                break;
            case GET_SMTP_SAVE:
                builder.append("settings");
                break;
            case GET_CHECK_IN:
                builder.append("check_in");
                break;
            case GET_MAILUSER_LIST:
                builder.append("mlist");
                break;
            case GET_MAILUSER_INFO:
                builder.append("mlist_user");
                break;
            case SEARCH_MAILUSER_LIST:
                builder.append("search_mlist");
                break;
            case POST_ALLDOMAIN_LIST:
                builder.append("domain_list");
                break;
            case GET_SENSITIVE_WORDS:
                builder.append("sensitive_word");
                break;
        }
        return builder.toString();
    }

    /**
     * The first call with a server URL caches the base URL in GlobalConstants. After that the account argument is
     * never read, so it may be null once the cache is set.
     */
    public static String getBaseUrl(Account account) {
        // While the cache is unset the account must be non-null, or reading its server URL throws
        // NullPointerException. Once set, the value is never replaced here, so an account on a
        // different server still gets the first cached URL.
        if (GlobalConstants.EMAIL_BASE_URL == null) {
            if (account.getmServerUrl() != null) {
                GlobalConstants.EMAIL_BASE_URL = account.getmServerUrl();
            } else {
                // An account with no server URL gets "" without caching it, so a later
                // account's URL can still be cached.
                return "";
            }
        }
        return GlobalConstants.EMAIL_BASE_URL;
    }
}
