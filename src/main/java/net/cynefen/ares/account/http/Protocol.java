/*
 * Builds profile-service URLs from a cached base address and posts form requests through
 * OkHttpUtils to read and update the user profile, passing the response to the caller's callback.
 * Each request map starts with the device id and password from GlobalPreferences, added by
 * setUserPrepareParams, before the request's own fields are put. The base address comes from the
 * default account's config on first use and is stored in GlobalConstants.VMAIL_BASE_URL, with a
 * fixed address used when that value is blank; later calls reuse the stored value.
 */
package net.cynefen.ares.account.http;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.Callback;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import net.cynefen.ares.account.Account;
import net.cynefen.ares.account.AccountManager;
import net.cynefen.ares.framework.MailChatApplication;
import net.cynefen.ares.framework.constant.GlobalConstants;
import net.cynefen.ares.framework.preferences.GlobalPreferences;

import org.apache.commons.lang3.StringUtils;

public class Protocol {

    public static Protocol instance;

    public static Protocol getInstance() {
        if (instance == null) {
            instance = new Protocol();
        }
        return instance;
    }

    /***
     * 获取指令对应的地址
     *
     * @param cmd
     * @return
     */
    public static String getUrl(Command cmd) {
        return getUrl(cmd, "");
    }

    /***
     * 获取指令对应的地址
     *
     * @param cmd
     * @param param 额外参数
     * @return
     */
    public static String getUrl(Command cmd, String param) {

        // For example, a base B with GET_USER_INFO gives "B/user/get_user"; a command with no case
        // gives B alone.
        StringBuilder sb = new StringBuilder(getBase_Url());
        String cmdUrl = "";
        switch (cmd) {
            case GET_USER_INFO:
                cmdUrl = "/user/get_user";
                break;
            case SET_USER_INFO:
                cmdUrl = "/user/set_profile";
                break;
            case SET_USER_AVATAR:
                cmdUrl = "/user/set_avatar";
                break;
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
        // Once set, the stored base is never read again from the account, so a later config change
        // does not affect URLs.
        if (GlobalConstants.VMAIL_BASE_URL == null) {
            Account mAccount = AccountManager.getInstance(MailChatApplication.getInstance()).getDefaultAccount();
            // Blank covers null, empty and whitespace-only values, and each of these selects the
            // fixed fallback.
            if (StringUtils.isNotBlank(mAccount.getConfig().getVmailapi())) {
                GlobalConstants.VMAIL_BASE_URL = mAccount.getConfig().getVmailapi();
            } else {
                GlobalConstants.VMAIL_BASE_URL = "http://www.service.example";
            }
        }

        return GlobalConstants.VMAIL_BASE_URL;

    }


    /***
     * 设置用户 设备号 ,设备密码
     *
     * @param params
     */
    private void setUserPrepareParams(Map<String, String> params) {
        // The map is cleared first, so it holds only d and p before each caller adds its own keys.
        params.clear();
        params.put("d", GlobalPreferences.getUserDevice());
        params.put("p", GlobalPreferences.getUserDevicePwd());
    }

    /***
     *
     * 获取用户信息
     *
     * @param email
     * @param cb
     */
    public void getUserInfo(final String email, StringCallback cb) {
        /*
        email: 用户账号
        d: 设备号
        p: 设备密码
 */
        String url = getUrl(Command.GET_USER_INFO);
        Map<String, String> params = new HashMap<String, String>();
        setUserPrepareParams(params);
        // This request sends the address under the key "email", while the update requests use "e".
        params.put("email", email);

        OkHttpUtils.post().url(url)
                .params(params)
                .build()
                .execute(cb);

    }

    /**
     * 改个人信息 简化方法
     *
     * @param email
     * @param file       头像文件
     * @param name
     * @param company
     * @param department
     * @param title
     * @param cb
     */
    public void setUserInfo(final String email, final File file, String name, String company, String department, String title, Callback cb) {
        /*
         e: 用户邮箱
         na: 用户名称
         co: 公司
         de: 部门
         ti: 职位
         av: 头像，文件
         */
        String url = getUrl(Command.SET_USER_INFO);
        Map<String, String> params = new HashMap<String, String>();
        setUserPrepareParams(params);
        // Null arguments become empty strings, so every field is always sent, with an empty value
        // when none is given.
        params.put("e", email == null ? "" : email);
        params.put("na", name == null ? "" : name);
        params.put("co", company == null ? "" : company);
        params.put("de", department == null ? "" : department);
        params.put("ti", title == null ? "" : title);
        PostFormBuilder postFomrBuilder = OkHttpUtils.post();
        // The avatar is sent as a file part only when a file is given; otherwise the form carries
        // only text fields.
        if (file != null) {
            postFomrBuilder.addFile("av", file.getName(), file);
        }

        postFomrBuilder.url(url)
                .params(params)
                .build()
                .execute(cb);
    }

    /**
     * 修改用户名
     *
     * @param email
     * @param name
     * @param cb
     */
    public void setUserName(final String email, String name, Callback cb) {
        // Unlike setUserInfo, null email or name values are put into the map as they are.
        String url = getUrl(Command.SET_USER_INFO);
        Map<String, String> params = new HashMap<>();
        setUserPrepareParams(params);
        params.put("e", email);
        params.put("na", name);
        OkHttpUtils.post().url(url)
                .params(params)
                .build()
                .execute(cb);
    }

    /***
     * 上传头像
     * @param email
     * @param file
     * @param cb
     */
    public void setUserAvatar(final String email, File file, Callback cb) {
        // Posts to the SET_USER_INFO address with only the email and the avatar file; file must
        // not be null because its name is read.
        String url = getUrl(Command.SET_USER_INFO);
        Map<String, String> params = new HashMap<String, String>();
        setUserPrepareParams(params);
        params.put("e", email);
        PostFormBuilder postFomrBuilder = OkHttpUtils.post();
        postFomrBuilder.addFile("av", file.getName(), file);
        postFomrBuilder.url(url)
                .params(params)
                .build()
                .execute(cb);
    }

    /**
     * 上传用户信息
     *
     * @param email
     * @param avatar 头像
     * @param cb
     */
    public void uploadUserInfo(final String email, final String avatar, StringCallback cb) {
        /*
         e: 用户邮箱
         av: 头像，这里为url
         */
        String url = getUrl(Command.SET_USER_INFO);
        Map<String, String> params = new HashMap<String, String>();
        setUserPrepareParams(params);
        params.put("e", email);
        // Here av is a plain text field holding the avatar URL, not a file part.
        params.put("av", avatar);
        OkHttpUtils.post().url(url)
                .params(params)
                .build()
                .execute(cb);
    }


}
