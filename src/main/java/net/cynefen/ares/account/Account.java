/*
 * ORMLite-mapped account row whose annotated fields map one-to-one to columns, with the server
 * config and the items list stored as JSON through JsonPersister. An instance comes either from
 * ORMLite through the empty constructor, which leaves mContext null, or from the (context, email)
 * constructor, which also draws a random uuid. context() falls back to the application context in
 * the first case. Saving goes through AccountManager, while the main tab order is kept outside the
 * table, in GMMKV, under a key built from the email.
 */
package net.cynefen.ares.account;

import android.content.Context;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.cynefen.ares.framework.MailChatApplication;
import net.cynefen.ares.framework.http.BasicProtocol;
import net.cynefen.ares.framework.mmkv.GMMKV;
import net.cynefen.ares.framework.util.DeviceIdUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * One signed-in account, a row of table "accountinfo". The server config and the contact groups
 * are kept as JSON text.
 */
@DatabaseTable(tableName = "accountinfo")
public class Account implements IAccount {
    /**
     * Suffix appended to the email to form this account's tab-order key in GMMKV, so each account
     * keeps its own order; changing it leaves earlier saved orders unread.
     */
    private static final String KEY_TAB_ORDER = "_mainTabMenuShowOrder";

    /**
     * generatedId means the database assigns the id, so a new Account keeps the int default 0
     * until its row is created.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    private int id;
    @DatabaseField(columnName = "email")
    private String email;
    /**
     * A random UUID from the two-argument constructor; rows loaded by ORMLite keep their stored
     * value.
     */
    @DatabaseField(columnName = "uuid")
    private String uuid;
    @DatabaseField(columnName = "password")
    private String password;
    @DatabaseField(columnName = "nickName")
    private String nickName;
    @DatabaseField(columnName = "avatar")
    private String avatar;
    /**
     * Stored as JSON text by JsonPersister and rebuilt on load; getMfaurl reads from it.
     */
    @DatabaseField(columnName = "config", persisterClass = JsonPersister.class)
    private ServerConfig config;
    @DatabaseField(columnName = "mServerUrl")
    private String mServerUrl;
    @DatabaseField(columnName = "token")
    private String token;
    /**
     * Kept apart from token; getToken(String) chooses between the two by name, and
     * getIsAuthenticated accepts either.
     */
    @DatabaseField(columnName = "access_token")
    private String access_token;
    @DatabaseField(columnName = "disktoken")
    private String disktoken;
    @DatabaseField(columnName = "isHavemfa")
    private boolean isHavemfa;
    @DatabaseField(columnName = "isContactModule")
    private boolean isContactModule;
    @DatabaseField(columnName = "isDiskModule")
    private boolean isDiskModule;
    @DatabaseField(columnName = "has_caldav")
    private boolean has_caldav;
    @DatabaseField(columnName = "has_carddav")
    private boolean has_carddav;
    @DatabaseField(columnName = "has_mailrecall")
    private boolean has_mailrecall;
    @DatabaseField(columnName = "isReceiveNewNotify")
    private boolean isReceiveNewNotify;
    /**
     * The default of true applies to new Account objects; ORMLite replaces it with the column
     * value on load.
     */
    @DatabaseField(columnName = "chatNotify")
    private boolean chatNotify = true;
    @DatabaseField(columnName = "mailNotify")
    private boolean mailNotify = true;
    @DatabaseField(columnName = "mSignature")
    private String mSignature;
    @DatabaseField(columnName = "mailSize")
    private String mailSize;
    @DatabaseField(columnName = "useMailSize")
    private String useMailSize;
    @DatabaseField(columnName = "groups")
    private String groups;
    @DatabaseField(columnName = "attachSize")
    private String attachSize;
    @DatabaseField(columnName = "rcptSize")
    private String rcptSize;
    @DatabaseField(columnName = "mainAccountEmail")
    private String mainAccountEmail;
    @DatabaseField(columnName = "Node_Host")
    private String nodeHost;
    /**
     * Persisted as JSON through JsonPersister. It may be null when no groups were stored, and
     * getItems turns that into an empty list.
     */
    @DatabaseField(columnName = "items", persisterClass = JsonPersister.class)
    private List<StructEvent> items;

    /**
     * Not a column. Only the two-argument constructor sets it, so it is null on accounts loaded
     * from the database.
     */
    private Context mContext;

    /**
     * For ORMLite, which fills the fields from the row.
     */
    public Account() {
    }

    public Account(Context context, String email) {
        mContext = context;
        this.email = email;
        uuid = UUID.randomUUID().toString();
    }

    private Context context() {
        // Falls back to the application context for rows built by ORMLite, which have no mContext.
        return mContext != null ? mContext : MailChatApplication.getContext();
    }

    /**
     * Stores this account: updates the row with the same email or adds a new one.
     */
    public void saveOrUpdate() {
        // AccountManager is obtained with the fallback context, so this also works on loaded rows.
        AccountManager.getInstance(context()).addAccount(this);
    }

    /**
     * Adds this email to the saved login emails.
     */
    public void setDataList(Context context) {
        AccountManager.setDataList(context, email);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * The number of this account in the table, its row id.
     */
    public int getmAccountNumber() {
        // The same value as getId, so it is 0 before the row exists.
        return id;
    }

    public String getUuid() {
        return uuid;
    }

    @Override
    public String getEmail() {
        return email;
    }

    @Override
    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * The part after "@", or null without one.
     */
    public String getDomain() {
        if (email == null || !email.contains("@")) {
            return null;
        }
        return email.substring(email.indexOf('@') + 1);
    }

    @Override
    public String getPassword() {
        return password;
    }

    @Override
    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public String getNickName() {
        return nickName;
    }

    @Override
    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    @Override
    public String getAvatar() {
        return avatar;
    }

    @Override
    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public ServerConfig getConfig() {
        return config;
    }

    public void setConfig(ServerConfig config) {
        this.config = config;
    }

    public String getmServerUrl() {
        return mServerUrl;
    }

    public void setmServerUrl(String mServerUrl) {
        this.mServerUrl = mServerUrl;
    }

    public String getToken() {
        return token;
    }

    /**
     * The stored token of the given name: "access_token" or else "token".
     */
    public String getToken(String name) {
        // Any name other than exactly "access_token", null included, returns the token column.
        return "access_token".equals(name) ? access_token : token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * True when the account signs in with a token.
     */
    public boolean getIstoken() {
        // Only the token column counts here, not access_token, and text made only of whitespace
        // counts as absent.
        return StringUtils.isNotBlank(token);
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    /**
     * True when the account holds a password or a token to sign in with.
     */
    public boolean getIsAuthenticated() {
        // Any one non-blank credential is enough; blank or whitespace-only values count as
        // missing.
        return StringUtils.isNotBlank(password) || StringUtils.isNotBlank(token)
                || StringUtils.isNotBlank(access_token);
    }

    /**
     * The password for servers of a multi-factor account: a JWT carrying the access token, signed
     * with the secret, built as the HTTP protocols build their bearer JWT.
     */
    public String getPasswordJWT(String token, String secret) {
        // A single claim named access_token carries the given token. The anonymous BasicProtocol
        // subclass calls getBearerJWT to sign the claims with secret.
        Map<String, String> claims = new HashMap<>();
        claims.put("access_token", token);
        return new BasicProtocol() {
            String sign() {
                return getBearerJWT(claims, secret);
            }
        }.sign();
    }

    /**
     * This device's id followed by the email; blank when the device has no id.
     */
    public String getDeviceIdAndAccount(String email) {
        String deviceId = DeviceIdUtil.getDeviceId(context());
        // When the id is blank, it is returned unchanged, whether null or empty, instead of being
        // joined. Otherwise, id "d1" and email "e" give "d1e", with no separator.
        return StringUtils.isBlank(deviceId) ? deviceId : deviceId + email;
    }

    public String getNodeHost() {
        return nodeHost;
    }

    public String getMfaurl() {
        // Null when the config column held nothing.
        return config == null ? null : config.getMfaApi();
    }

    public String getDisktoken() {
        return disktoken;
    }

    public void setDisktoken(String disktoken) {
        this.disktoken = disktoken;
    }

    public boolean getIsHavemfa() {
        return isHavemfa;
    }

    /**
     * getIsHavemfa and isHavemfa, like setIsHavemfa and setHavemfa, are two names for the same
     * field.
     */
    public boolean isHavemfa() {
        return isHavemfa;
    }

    public void setIsHavemfa(boolean isHavemfa) {
        this.isHavemfa = isHavemfa;
    }

    public void setHavemfa(boolean havemfa) {
        isHavemfa = havemfa;
    }

    public boolean getIsContactModule() {
        return isContactModule;
    }

    public void setIsContactModule(boolean isContactModule) {
        this.isContactModule = isContactModule;
    }

    public void setContactModule(boolean contactModule) {
        isContactModule = contactModule;
    }

    public boolean getIsDiskModule() {
        return isDiskModule;
    }

    public void setIsDiskModule(boolean isDiskModule) {
        this.isDiskModule = isDiskModule;
    }

    /**
     * Server flag: "1" turns the module on.
     */
    public void setIsDiskModule(String flag) {
        // Only exactly "1" turns the module on; null, "0" or any other text turns it off.
        isDiskModule = "1".equals(flag);
    }

    public boolean getHas_caldav() {
        return has_caldav;
    }

    public void setHas_caldav(boolean has_caldav) {
        this.has_caldav = has_caldav;
    }

    public void setHas_caldav(String flag) {
        // Uses the same "1" rule as setIsDiskModule.
        has_caldav = "1".equals(flag);
    }

    public boolean getHas_carddav() {
        return has_carddav;
    }

    public void setHas_carddav(boolean has_carddav) {
        this.has_carddav = has_carddav;
    }

    public void setHas_carddav(String flag) {
        has_carddav = "1".equals(flag);
    }

    public boolean getHas_mailrecall() {
        return has_mailrecall;
    }

    public void setHas_mailrecall(boolean has_mailrecall) {
        this.has_mailrecall = has_mailrecall;
    }

    public void setMailrecall(String flag) {
        // Same rule: "1" sets has_mailrecall, and anything else clears it.
        has_mailrecall = "1".equals(flag);
    }

    public boolean getIsReceiveNewNotify() {
        return isReceiveNewNotify;
    }

    public boolean isReceiveNewNotify() {
        return isReceiveNewNotify;
    }

    public void setIsReceiveNewNotify(boolean isReceiveNewNotify) {
        this.isReceiveNewNotify = isReceiveNewNotify;
    }

    public boolean isChatNotify() {
        return chatNotify;
    }

    public void setChatNotify(boolean chatNotify) {
        this.chatNotify = chatNotify;
    }

    public boolean isMailNotify() {
        return mailNotify;
    }

    public void setMailNotify(boolean mailNotify) {
        this.mailNotify = mailNotify;
    }

    public String getmSignature() {
        return mSignature;
    }

    public String getMailSize() {
        return mailSize;
    }

    public void setMailSize(String mailSize) {
        this.mailSize = mailSize;
    }

    public String getUseMailSize() {
        return useMailSize;
    }

    public void setUseMailSize(String useMailSize) {
        this.useMailSize = useMailSize;
    }

    public void setAttachSize(String attachSize) {
        this.attachSize = attachSize;
    }

    public void setRcptSize(String rcptSize) {
        this.rcptSize = rcptSize;
    }

    public void setGroups(String groups) {
        this.groups = groups;
    }

    public void setMainAccountEmail(String mainAccountEmail) {
        this.mainAccountEmail = mainAccountEmail;
    }

    /**
     * The contact directory groups; empty when none were stored.
     */
    public List<StructEvent> getItems() {
        // When items is null, a new empty list is returned and not stored back, so adding to it
        // does not change the account. A non-null list is returned as is, so changes to it do
        // reach the field.
        return items == null ? new ArrayList<StructEvent>() : items;
    }

    public void setItems(List<StructEvent> items) {
        this.items = items;
    }

    /**
     * Main tab order, one tag a tab (see MainTab): mail, then the modules this account has, then
     * settings.
     */
    public String getDefaultSetorder() {
        // Built from the module flags on each call. For example, contact and disk on with CalDAV
        // off gives "acds", and no modules gives "as".
        return "a" + (isContactModule ? "c" : "") + (has_caldav ? "l" : "") + (isDiskModule ? "d" : "") + "s";
    }

    /**
     * The tab order saved for this account, or the default order.
     */
    public String getMainTabMenuShowOrder() {
        // A blank saved value counts as unsaved, so the default order is returned. The default
        // follows the current module flags, while a saved order does not.
        String order = GMMKV.decodeString(email + KEY_TAB_ORDER, null);
        return StringUtils.isBlank(order) ? getDefaultSetorder() : order;
    }

    public void saveMainTabMenuShowOrder(String order) {
        // Stored under the email-based key, so changing the email afterwards leaves the saved
        // order under the old key.
        GMMKV.encode(email + KEY_TAB_ORDER, order);
    }
}
