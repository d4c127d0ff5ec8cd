package eyou.net.push.http;

import net.cynefen.ares.account.Account;
import net.cynefen.ares.account.AccountManager;
import net.cynefen.ares.framework.MailChatApplication;
import net.cynefen.ares.framework.constant.GlobalConstants;

public class PushHttpUrlUtil {
    /**
     * 获取指令对应的地址
     *
     * @param cmd
     * @return
     */
    public static String getUrl(PushCommand cmd) {
        return getUrl(cmd, "");
    }

    /***
     * 获取指令对应的地址
     *
     * @param cmd
     * @param param 额外参数
     * @return
     */
    public static String getUrl(PushCommand cmd, String param) {

        StringBuilder sb = new StringBuilder(getBase_Url());
        String cmdUrl = "";
        switch (cmd) {
            case PUSH_ADD:
                cmdUrl = "1001";
                break;
            case PUSH_DEL:
                cmdUrl = "1002";
                break;
            case PUSH_STATE:
                cmdUrl = "1003";
                break;
            case PUSH_CONF_SET:
                cmdUrl = "push_email_address_config";
                break;
            case PUSH_CONF_MUTP_SET:
                cmdUrl = "push_configs";
                break;
            case PUSH_CONF_GET:
                cmdUrl = "push_get_config";
                break;
            case PUSH_OLD_CANCEL:
                cmdUrl = "clear_push";
                break;
            // An unlisted command yields only the base plus "/push/".
            default:
                cmdUrl = "";
                break;
        }
        sb.append(cmdUrl);
        return sb.toString();
    }

    /***
     * 获取域名
     *
     * @return
     */
    public static String getBase_Url() {
        // Cached in a global on first use, so later account config changes are not picked up. A
        // missing account, config or push api gives an empty base, which is not cached.
        if (GlobalConstants.BASE_PUSH_URL == null) {
            Account mAccount = AccountManager.getInstance(MailChatApplication.getInstance()).getDefaultAccount();
            if (mAccount != null && mAccount.getConfig() != null && mAccount.getConfig().getPushApi() != null) {
                GlobalConstants.BASE_PUSH_URL = mAccount.getConfig().getPushApi();
            } else {
                return "/push/";
            }
        }

        // For example, base B with PUSH_ADD gives "B/push/1001". With an empty base, URLs
        // start with "/push/".
        return GlobalConstants.BASE_PUSH_URL + "/push/";
    }

}
