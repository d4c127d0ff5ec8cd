/*
 * Maps each multifactor request-type code to a full request URL, and lazily fills the two shared
 * base URLs kept in GlobalConstants. getRequestUrl joins three parts: the base from
 * getCnpcBaseUrl, the fixed segment /client/qrcode and a suffix chosen by type.
 * MultifactorProtocol passes its type codes here. mfaUrl is static state, set through setMfaUrl
 * and read by getBaseUrl while the global MFA base is still blank.
 */
package net.cynefen.http;

import net.cynefen.ares.framework.constant.GlobalConstants;

import org.apache.commons.lang3.StringUtils;

public class HttpUrls {
    /**
     * Process-wide value with no default. getBaseUrl copies it into GlobalConstants.BASE_MFA_URL
     * only while that global is blank.
     */
    public static String mfaUrl;

    /**
     * 多因子
     */
    public static final int POST_MFA_LOGIN = 0;
    /**
     * The type codes run from 0 to 18 with no gaps or repeats. They must stay distinct because
     * they are switch labels here and in MultifactorProtocol, which adds 10000 to each to form a
     * request id.
     */
    public static final int GET_SMS_CODE = 1;
    public static final int GET_SMS_CODEBYAYTHORIZATION = 2;
    public static final int POST_SMS_CODEVERIFY = 3;
    public static final int GET_MFA_LIST = 4;
    public static final int POST_MFA_LOGINBYAYTHORIZATION = 5;
    public static final int GET_MFA_QUESTION = 6;
    public static final int POST_MFA_ANSWER = 7;
    public static final int POST_MFA_CODELOGIN = 8;
    public static final int POST_MFA_SINOLABCODELOGIN = 9;
    public static final int GET_MFA_SINOLABCODELOGIN = 10;
    public static final int GET_MFA_SINOLABSMSCODELOGIN = 11;
    public static final int POST_MFA_SINOLABSMSCODEVERIFY = 12;
    public static final int POST_MFA_SINOLABSMSCODELOGIN = 13;
    public static final int GET_MFA_QRCODE = 14;
    public static final int PUT_MFA_QRCODESTATE = 15;
    public static final int POST_MFA_QRCODE = 16;
    public static final int POST_CNPCMFA_QRCODEINFO = 17;
    public static final int POST_CNPCMFA_QRCODESTATE = 18;

    public static String getMfaUrl() {
        return mfaUrl;
    }

    public static void setMfaUrl(String mfaUrl) {
        HttpUrls.mfaUrl = mfaUrl;
    }

    /**
     * Unknown codes, and the two login codes that take no suffix, all yield the base followed by
     * /client/qrcode alone.
     */
    public static String getRequestUrl(int type) {
        StringBuilder builder = new StringBuilder(getCnpcBaseUrl()).append("/client/qrcode");
        String mutualUrl = "";
        switch (type) {
            case POST_MFA_LOGIN:
                // 账号登录认证，无附加路径
                break;

            // No break here, so GET_MFA_QRCODE falls into the POST_MFA_QRCODE branch and both
            // share the /qrcode suffix.
            case GET_MFA_QRCODE:
                // 获得二维码
            case POST_MFA_QRCODE:
                // 验证二维码
                mutualUrl = "/qrcode";
                break;
            case POST_CNPCMFA_QRCODEINFO:
                // cnpc 二维码
                mutualUrl = "/scaned";
                break;
            case PUT_MFA_QRCODESTATE:
                mutualUrl = "/qrcode/state";
                break;

            case POST_CNPCMFA_QRCODESTATE:
                mutualUrl = "/state";
                break;
            case GET_SMS_CODE:
            case GET_SMS_CODEBYAYTHORIZATION:
            case GET_MFA_SINOLABSMSCODELOGIN:
            case POST_SMS_CODEVERIFY:
            case POST_MFA_SINOLABSMSCODEVERIFY:
                mutualUrl = "/sms";
                break;
            case POST_MFA_SINOLABSMSCODELOGIN:
                mutualUrl = "/sms/pick";
                break;
            case POST_MFA_LOGINBYAYTHORIZATION: {
                // 一步认证方式，无附加路径
            }
            break;
            case GET_MFA_LIST:
                mutualUrl = "/auth/list";
                break;

            case GET_MFA_QUESTION:
            case POST_MFA_ANSWER:
                mutualUrl = "/question";
                break;
            case POST_MFA_CODELOGIN:
            case POST_MFA_SINOLABCODELOGIN:
            case GET_MFA_SINOLABCODELOGIN:
                mutualUrl = "/otp";
                break;

            default:
                break;
        }

        // For example, POST_MFA_ANSWER (7) gives base + /client/qrcode/question. With an unset
        // base the result starts at /client/qrcode.
        return builder.append(mutualUrl).toString();
    }

    /**
     * Once the global is non-blank it is returned as is, and a later setMfaUrl does not change it.
     * A blank mfaUrl stores the empty string, so the next call checks mfaUrl again.
     */
    public static String getBaseUrl() {
        if (StringUtils.isBlank(GlobalConstants.BASE_MFA_URL)) {

            if (StringUtils.isNotBlank(HttpUrls.getMfaUrl())) {
                GlobalConstants.BASE_MFA_URL = HttpUrls.getMfaUrl();
            } else {
                GlobalConstants.BASE_MFA_URL = "";
            }
        }
        return GlobalConstants.BASE_MFA_URL;
    }


    /**
     * Stores the empty string in place of a null global, so callers never receive null.
     */
    public static String getCnpcBaseUrl() {
        if (GlobalConstants.EMAIL_BASE_URL == null) {
            GlobalConstants.EMAIL_BASE_URL = "";
        }
        return GlobalConstants.EMAIL_BASE_URL;
    }

}
