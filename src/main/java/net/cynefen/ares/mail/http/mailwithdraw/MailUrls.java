/*
 * Builds API URLs from a base URL and a request code. The process-wide base URL is set through
 * setBaseUrl.
 */
package net.cynefen.ares.mail.http.mailwithdraw;

public class MailUrls {
    public static String BASE_URL;
    private static final String API = "/plugin/user/jsonapi/?q=";
    public static final int GET_MAILSTATUS = 1;
    public static final int RECALL_MAIL = 2;
    public static final int POST_GETWGWSSO = 3;
    public static String getBaseUrl() {
        return BASE_URL;
    }
    public static void setBaseUrl(String baseUrl) {
        BASE_URL = baseUrl;
    }

    /**
     * Appends the API prefix and the path for the code to baseUrl. For example, GET_MAILSTATUS
     * with id 42 gives baseUrl + "/plugin/user/jsonapi/?q=get_mail_status&mail_id=42". An unknown
     * code leaves the path empty. baseUrl must not be null, because the StringBuilder constructor
     * throws on null.
     */
    public static String getRequestUrl(int requestCode,String mail_id,String baseUrl) {

        StringBuilder resultUrl = new StringBuilder(baseUrl);
        String path = "";
        switch (requestCode) {
            case GET_MAILSTATUS:
                path = "get_mail_status&mail_id="+mail_id;
                break;
            case RECALL_MAIL:
                path = "recall_mail&mail_id="+mail_id;
                break;
            case POST_GETWGWSSO:
                path = "get_gw_sso";
                break;
        }

        resultUrl.append(API).append(path);
        return resultUrl.toString();
    }
}
