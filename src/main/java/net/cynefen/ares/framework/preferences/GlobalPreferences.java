/*
 * Keeps app-wide user settings as static fields and persists each one through GMMKV under its own
 * string key. init builds the lazy singleton and calls loadGlobalPreferences once, copying stored
 * values (or per-key defaults) into the fields. Afterwards each getter returns the in-memory field
 * without touching storage, and each setter assigns the field and then writes the same value back
 * under the matching key. Callers must run init before relying on getters; until then fields hold
 * their declaration values, and a few of those differ from the load defaults.
 */
package net.cynefen.ares.framework.preferences;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import net.cynefen.ares.framework.mmkv.GMMKV;

import org.apache.commons.lang3.StringUtils;

/**
 * Acts as a static facade over one key-value store; the private instance exists only so loading
 * runs as a synchronized instance method.
 */
public class GlobalPreferences {

    /**
     * Created on first getInstance call and never cleared, so later init calls reuse it and only
     * repeat the load.
     */
    private static GlobalPreferences sGlobalPreferences;

    /**
     * These strings are the persisted keys; changing any of them means values saved under the old
     * key are no longer found and the load default is returned instead.
     */
    private static final String USER_ID_KEY = "user_id";
    private static final String USER_DEVICE_KEY = "user_device_key";
    private static final String USER_DEVICE_PWD_KEY = "user_device_pwd_key";
    /**
     * Public keys can be referenced from outside the class, while the private ones are reachable
     * only through the accessors below.
     */
    public static final String IS_CHAT_NOTIFY = "is_chat_notify";
    public static final String IS_MAIL_NOTIFY = "is_mail_notify";
    public static final String SELECT_NOTIFY_RINGTONE = "select_notify_ringtone";
    private static final String NOTIFY_TIME_STAMP = "notify_time_stamp";
    public static final String GESTURE_PASSWORD = "gesture_password";
    private static final String IS_PRINT_PASSWORD = "is_print_password";
    public static final String IS_GESTURE_PASSWORD_UNLOCK = "is_gesture_unlock";
    private static final String IS_PRINTUNLOCK_PASSWORD_UNLOCK = "is_printunlock_password_unlock";
    public static final String CHECKED_GESTURE_PASSWORD_COUNT = "checked_gesture_password_count";
    private static final String IS_MAIL_LIST_AVATAR = "is_mail_list_avatar";
    private static final String IS_35_CLOUD_SERVICE = "is_35_cloud_service";
    private static final String IS_35_FOLDER_UNREAD_COUNT = "is_show_folder_unread_count";
    private static final String IS_UPLOAD_SENT_MAIL = "is_upload_sent_mail";
    private static final String LAST_CHECK_AUTH_TIME = "last_check_auth_time";
    private static final String MAIL_GLOBAL_SIGN = "mail_global_sign";
    private static final String IS_OA_NOTIFY = "is_oa_notify";
    private static final String IS_NOTIFY_DETAILS = "is_notify_details";
    public static final String IS_NOTIFY_SOUND = "is_notify_sound";
    public static final String IS_NOTIFY_VIBRATE = "is_notify_vibrate";
    public static final String SELECT_NOTIFY_RINGTONE_NAME = "select_notify_ringtone_name";
    private static final String MAIL_DETAIL_FONT_SIZE = "mail_detail_font_size";
    private static final String ACCOUNT_DB_UPDATE_VERSION = "account_db_update_version";
    private static final String IS_ACCOUNT_DB_UPDATED = "is_account_db_updated";
    private static final String IS_ACCOUNT_DB_TO_OA_UPDATED = "is_account_db_to_oa_updated";
    private static final String FUNCTION_GUIDE_VERSION = "function_guide_version";
    private static final String IS_SHORTCUT_CREATED = "is_shortcut_created";
    private static final String MQTT_CONNET_LOG_SWITCH = "open_mqtt_connect_log_switch";
    private static final String LANGUAGE = "language";
    private static final String LANGUAGE_AUTO = "language_auto";
    private static final String STRAT_PAGE = "start_page";
    private static final String IS_ENABLE_MAIL_ATTACHMENTS_SIZE_LIMIT = "is_enable_mail_attachments_size_limit";
    private static final String TIME_DIFFERENCE = "time_difference";
    private static final String LAST_GET_INVITION_GROUP = "get_invition_group";
    private static final String PUSH_TOKEN = "push_token";
    private static final String PUSH_TYPE = "push_type";
    private static final String IS_HUAWEI_PUSH_ERROR_CHECKED = "huwei_push_error_checked";
    private static final String IS_CLEAR_OLD_PUSH_SUCCESS = "is_clear_old_push_success";
    private static final String IS_WINDOWS_CLIENT_COMMING = "is_windows_client_comming";
    private static final String IS_MAILINFO_ACCTOP = "is_mailinfo_acctop";
    /**
     * Loads stored settings into the static fields; calling it again rereads storage and
     * overwrites any in-memory value with what GMMKV currently holds.
     */
    public static void init(Context context) {
        GlobalPreferences.getInstance(context).loadGlobalPreferences();
    }

    // userId
    private static String sUserId = "";
    // 用于区分平板登录账号
    private static String sUserDevice = "";
    // 用于区分平板登录密码
    private static String sUserDevicePwd = "";
    // 消息设置
    private static boolean sIsChatNotify = true;
    /**
     * Declaration defaults here match the defaults passed to decodeBool in loadGlobalPreferences,
     * so these two flags read the same before and after init when nothing is stored.
     */
    private static boolean sIsMailNotify = true;
    /**
     * Plain int selection; nothing here limits its range, so any value passed to the setter is
     * stored as is.
     */
    private static int sSelectNotifyRingtone = 0;
    // 通知铃声当前的时间戳(毫秒)
    private static long sNotifyTimeStamp = 0;
    // 手势密码
    private static String sGesturePassword;
    /**
     * Stays null until init runs, after which a missing key yields an empty string rather than
     * null.
     */
    private static String sPrintPassword;
    // 已验证手势密码次数
    private static int sCheckedGesturePasswordCount = 0;
    // 是否开启手势解锁
    private static boolean sIsGestureUnlock = false;
    /**
     * Declared false but loaded with a default of true, so before init it reports false and after
     * init with no stored key it reports true; the gesture flag behaves the same way.
     */
    private static boolean sIPrintUnlock = false;

    private static boolean sIsMailListAvatar = true;
    private static boolean sIs35CloudService = true;
    private static boolean sIs35FolderUnreadCount = false;
    private static boolean sIsUploadSentMail = true;
    private static long sLastCheckAuthTime = 0;
    private static String sMailGlobalSign;
    // oa通知设置
    private static boolean sIsOANotify = true;
    private static boolean sIsNotifyDetails = true;
    private static boolean sIsNotifySound = true;
    private static boolean sIsNotifyVibrate = false;
    private static String sSelectNotifyRingtoneName = "";
    /**
     * 100 is both the declaration value and the load default, so an unset font size reads as 100
     * in either state.
     */
    private static int sMailDetailFontSize = 100;
    private static int sAccountUpdateVersion = 0;
    private static boolean sIsAccountDbToOaUpdated = false;
    private static int sFunctionGuideVersion = 0;
    private static boolean sIsShortcutCreated = false;
    private static boolean sMqttConnetLogSwitch = false;
    /**
     * 0 until setLanguage or setLanguageAuto stores something; setLanguageAuto only ever writes 1
     * or 2.
     */
    private static int sLanguage = 0;
    private static String sLanguageAuto = "";
    private static String sStartPage = "";
    private static boolean sIsEnableMailAttachmentsSizeLimit = true;
    /**
     * Kept as a long and persisted with encode, so the full 64-bit value survives a reload.
     */
    private static long sLocalServerTimeDifference = 0;

    private static long sLastGetInvitionGroup = 0;
    private static String sPushToken = "";
    private static String sPushType = "";
    private static boolean sIsHuaweiPushErrorChecked = false;
    private static boolean sIsClearOldPushSuccess = false;
    /**
     * Unlike most flags this one starts true, and the load default is also true.
     */
    private static boolean sIsShowWindowsClientCommingView = true;

    /**
     * Holds a comma-prefixed string built by setMailsuffix; loadGlobalPreferences does not read
     * MAIL_SUFFIX, so after a fresh init this stays null until setMailsuffix is called.
     */
    private static String mailsuffix;

    /**
     * The context argument is accepted but not kept; all state lives in static fields.
     */
    private GlobalPreferences(Context context) {
    }

    /**
     * Synchronized so two threads calling init at once cannot build two instances; the check and
     * assignment happen under the class lock.
     */
    private static synchronized GlobalPreferences getInstance(Context context) {
        if (sGlobalPreferences == null) {
            sGlobalPreferences = new GlobalPreferences(context);
        }
        return sGlobalPreferences;
    }

    /**
     * The instance lock serializes concurrent loads, but the static setters do not take it, so a
     * setter running during a load can be overwritten by the value just read from storage.
     */
    private synchronized void loadGlobalPreferences() {

        // userId
        sUserId = GMMKV.decodeString(USER_ID_KEY, "");
        // Device account and device password use empty string as their missing-key default, so
        // callers see "" rather than null after init.
        sUserDevice = GMMKV.decodeString(USER_DEVICE_KEY, "");
        sUserDevicePwd = GMMKV.decodeString(USER_DEVICE_PWD_KEY, "");
        // 消息设置
        sIsChatNotify = GMMKV.decodeBool(IS_CHAT_NOTIFY, true);
        sIsMailNotify = GMMKV.decodeBool(IS_MAIL_NOTIFY, true);
        // Read with decodeInt and written with encode(int), so the stored type must stay int for
        // the default of 0 to be used only when the key is absent.
        sSelectNotifyRingtone = GMMKV.decodeInt(SELECT_NOTIFY_RINGTONE, 0);
        // 通知铃声当前的时间戳(毫秒)
        sNotifyTimeStamp = GMMKV.decodeLong(NOTIFY_TIME_STAMP, 0);
        // 手势密码
        sGesturePassword = GMMKV.decodeString(GESTURE_PASSWORD, "");
        // The print password is stored under IS_PRINT_PASSWORD, the same key its setter writes, so
        // load and save stay paired even though the names differ.
        sPrintPassword = GMMKV.decodeString(IS_PRINT_PASSWORD, "");
        // 是否开启手势解锁
        sIsGestureUnlock = GMMKV.decodeBool(IS_GESTURE_PASSWORD_UNLOCK, true);
        sIPrintUnlock = GMMKV.decodeBool(IS_PRINTUNLOCK_PASSWORD_UNLOCK, true);
        // 已验证手势密码次数
        sCheckedGesturePasswordCount = GMMKV.decodeInt(CHECKED_GESTURE_PASSWORD_COUNT, 0);

        sIsMailListAvatar = GMMKV.decodeBool(IS_MAIL_LIST_AVATAR, true);
        sIs35CloudService = GMMKV.decodeBool(IS_35_CLOUD_SERVICE, true);
        sIs35FolderUnreadCount = GMMKV.decodeBool(IS_35_FOLDER_UNREAD_COUNT, false);
        sIsUploadSentMail = GMMKV.decodeBool(IS_UPLOAD_SENT_MAIL, true);
        sLastCheckAuthTime = GMMKV.decodeLong(LAST_CHECK_AUTH_TIME, 0);
        // Loaded here with an empty default; getMailGlobalSign also falls back to storage whenever
        // this field is blank.
        sMailGlobalSign = GMMKV.decodeString(MAIL_GLOBAL_SIGN, "");

        //OA 涌知设置
        sIsOANotify = GMMKV.decodeBool(IS_OA_NOTIFY, true);
        sIsNotifyDetails = GMMKV.decodeBool(IS_NOTIFY_DETAILS, true);
        sIsNotifySound = GMMKV.decodeBool(IS_NOTIFY_SOUND, true);
        sIsNotifyVibrate = GMMKV.decodeBool(IS_NOTIFY_VIBRATE, false);
        sSelectNotifyRingtoneName = GMMKV.decodeString(SELECT_NOTIFY_RINGTONE_NAME, "");

        // 邮件详情字体大小
        sMailDetailFontSize = GMMKV.decodeInt(MAIL_DETAIL_FONT_SIZE, 100);

        sAccountUpdateVersion = GMMKV.decodeInt(ACCOUNT_DB_UPDATE_VERSION, 0);
        // Only the to-OA flag is loaded and exposed; IS_ACCOUNT_DB_UPDATED is declared above but
        // not read or written in this class.
        sIsAccountDbToOaUpdated = GMMKV.decodeBool(IS_ACCOUNT_DB_TO_OA_UPDATED, false);

        sFunctionGuideVersion = GMMKV.decodeInt(FUNCTION_GUIDE_VERSION, 0);
        sIsShortcutCreated = GMMKV.decodeBool(IS_SHORTCUT_CREATED, false);
        sMqttConnetLogSwitch = GMMKV.decodeBool(MQTT_CONNET_LOG_SWITCH, false);
        sLanguage = GMMKV.decodeInt(LANGUAGE, 0);
        sLanguageAuto = GMMKV.decodeString(LANGUAGE_AUTO, "");

        sStartPage = GMMKV.decodeString(STRAT_PAGE, "");
        sIsEnableMailAttachmentsSizeLimit = GMMKV.decodeBool(IS_ENABLE_MAIL_ATTACHMENTS_SIZE_LIMIT, true);

        // A stored difference of 0 and a missing key look the same to callers, since 0 is also the
        // default.
        sLocalServerTimeDifference = GMMKV.decodeLong(TIME_DIFFERENCE, 0);
        sLastGetInvitionGroup = GMMKV.decodeLong(LAST_GET_INVITION_GROUP, 0);

        sPushToken = GMMKV.decodeString(PUSH_TOKEN, "");
        sPushType = GMMKV.decodeString(PUSH_TYPE, "");

        sIsHuaweiPushErrorChecked = GMMKV.decodeBool(IS_HUAWEI_PUSH_ERROR_CHECKED, false);

        sIsClearOldPushSuccess = GMMKV.decodeBool(IS_CLEAR_OLD_PUSH_SUCCESS, false);

        // Defaults to true so that, when nothing is stored, the view flag starts enabled.
        sIsShowWindowsClientCommingView = GMMKV.decodeBool(IS_WINDOWS_CLIENT_COMMING,true);

        // Assigns a static field declared further down, which Java allows since static fields
        // exist before any method runs.
        isMailinfoaccTop = GMMKV.decodeBool(IS_MAILINFO_ACCTOP,false);
    }

    /**
     * Declaration default false matches the load default.
     */
    private static boolean isMailinfoaccTop;

    public static boolean isIsMailinfoaccTop() {
        return isMailinfoaccTop;
    }

    /**
     * Same write-through pattern as the other setters: the field changes first, then the value is
     * persisted under IS_MAILINFO_ACCTOP.
     */
    public static void setIsMailinfoaccTop(boolean flag) {
        isMailinfoaccTop = flag;
        GMMKV.encode(IS_MAILINFO_ACCTOP, flag);
    }

    public static String getUserId() {
        return sUserId;
    }

    /**
     * Assigns the field, then encodes the field's new value, so getUserId reflects the change
     * immediately in this process.
     */
    public static void setUserId(String userId) {
        GlobalPreferences.sUserId = userId;
        GMMKV.encode(USER_ID_KEY, sUserId);
    }

    public static String getUserDevice() {
        return sUserDevice;
    }

    public static void setUserDevice(String userDevice) {
        GlobalPreferences.sUserDevice = userDevice;
        GMMKV.encode(USER_DEVICE_KEY, sUserDevice);
    }

    public static long getLastCheckAuthTime() {
        return sLastCheckAuthTime;
    }

    /**
     * The timestamp is taken as given; no clock value is read here.
     */
    public static void setLastCheckAuthTime(long lastCheckAuthTime) {
        GlobalPreferences.sLastCheckAuthTime = lastCheckAuthTime;
        GMMKV.encode(LAST_CHECK_AUTH_TIME, sLastCheckAuthTime);
    }

    public static String getUserDevicePwd() {
        return sUserDevicePwd;
    }

    public static void setUserDevicePwd(String userDevicePwd) {
        GlobalPreferences.sUserDevicePwd = userDevicePwd;
        GMMKV.encode(USER_DEVICE_PWD_KEY, sUserDevicePwd);
    }

    public static boolean isChatNotify() {
        return sIsChatNotify;
    }

    public static void setChatNotify(boolean isChatNotify) {
        GlobalPreferences.sIsChatNotify = isChatNotify;
        GMMKV.encode(IS_CHAT_NOTIFY, sIsChatNotify);
    }

    public static boolean isMailNotify() {
        return sIsMailNotify;
    }

    public static void setMailNotify(boolean isMailNotify) {
        GlobalPreferences.sIsMailNotify = isMailNotify;
        GMMKV.encode(IS_MAIL_NOTIFY, sIsMailNotify);
    }

    public static int getSelectNotifyRingtone() {
        return sSelectNotifyRingtone;
    }

    public static void setSelectNotifyRingtone(int selectNotifyRingtone) {
        GlobalPreferences.sSelectNotifyRingtone = selectNotifyRingtone;
        GMMKV.encode(SELECT_NOTIFY_RINGTONE, sSelectNotifyRingtone);
    }

    public static long getNotifyTimeStamp() {
        return sNotifyTimeStamp;
    }

    /**
     * Stores whatever millisecond value the caller passes; comparison against the current time
     * happens elsewhere.
     */
    public static void setNotifyTimeStamp(long notifyTimeStamp) {
        GlobalPreferences.sNotifyTimeStamp = notifyTimeStamp;
        GMMKV.encode(NOTIFY_TIME_STAMP, sNotifyTimeStamp);
    }

    public static String getGesturePassword() {
        return sGesturePassword;
    }

    public static void setGesturePassword(String gesturePassword) {
        GlobalPreferences.sGesturePassword = gesturePassword;
        GMMKV.encode(GESTURE_PASSWORD, sGesturePassword);
    }

    public static String getPrintPassword() {
        return sPrintPassword;
    }

    public static void setPrintPassword(String printPassword) {
        GlobalPreferences.sPrintPassword = printPassword;
        GMMKV.encode(IS_PRINT_PASSWORD, sPrintPassword);
    }

    public static boolean isPrintUnlock() {
        return sIPrintUnlock;
    }

    public static void setPrintUnlock(boolean printUnlock) {
        GlobalPreferences.sIPrintUnlock = printUnlock;
        GMMKV.encode(IS_PRINTUNLOCK_PASSWORD_UNLOCK, sIPrintUnlock);
    }

    public static boolean isGestureUnlock() {
        return sIsGestureUnlock;
    }

    public static void setGestureUnlock(boolean isGestureUnlock) {
        GlobalPreferences.sIsGestureUnlock = isGestureUnlock;
        GMMKV.encode(IS_GESTURE_PASSWORD_UNLOCK, sIsGestureUnlock);
    }

    public static int getCheckedGesturePasswordCount() {
        return sCheckedGesturePasswordCount;
    }

    /**
     * Overwrites the count outright rather than incrementing, so callers must read, adjust and
     * write it back themselves.
     */
    public static void setCheckedGesturePasswordCount(int checkedGesturePasswordCount) {
        GlobalPreferences.sCheckedGesturePasswordCount = checkedGesturePasswordCount;
        GMMKV.encode(CHECKED_GESTURE_PASSWORD_COUNT, sCheckedGesturePasswordCount);
    }

    public static boolean isMailListAvatar() {
        return sIsMailListAvatar;
    }

    public static void setMailListAvatar(boolean isMailListAvatar) {
        GlobalPreferences.sIsMailListAvatar = isMailListAvatar;
        GMMKV.encode(IS_MAIL_LIST_AVATAR, sIsMailListAvatar);
    }

    public static boolean is35CloudService() {
        return sIs35CloudService;
    }

    public static void set35CloudService(boolean is35CloudService) {
        GlobalPreferences.sIs35CloudService = is35CloudService;
        GMMKV.encode(IS_35_CLOUD_SERVICE, sIs35CloudService);
    }

    public static boolean is35FolderUnreadCount() {
        return sIs35FolderUnreadCount;
    }

    public static void set35FolderUnreadCount(boolean is35FolderUnreadCount) {
        GlobalPreferences.sIs35FolderUnreadCount = is35FolderUnreadCount;
        GMMKV.encode(IS_35_FOLDER_UNREAD_COUNT, sIs35FolderUnreadCount);
    }

    public static boolean isUploadSentMail() {
        return sIsUploadSentMail;
    }

    public static void setUploadSentMail(boolean isUploadSentMail) {
        GlobalPreferences.sIsUploadSentMail = isUploadSentMail;
        GMMKV.encode(IS_UPLOAD_SENT_MAIL, sIsUploadSentMail);
    }

    /**
     * Rereads storage when the field is null, empty or whitespace, so a call made before init
     * still returns the stored signature; for example, a null field with "Regards" stored returns
     * "Regards" and caches it.
     */
    public static String getMailGlobalSign() {
        if (StringUtils.isBlank(sMailGlobalSign)) {
            sMailGlobalSign = GMMKV.decodeString(MAIL_GLOBAL_SIGN, "");
        }
        return sMailGlobalSign;
    }

    /**
     * After this call the getter returns the new value directly unless it is blank, in which case
     * the getter consults storage again and finds the same blank value.
     */
    public static void setMailGlobalSign(String mailGlobalSign) {
        GlobalPreferences.sMailGlobalSign = mailGlobalSign;
        GMMKV.encode(MAIL_GLOBAL_SIGN, sMailGlobalSign);
    }

    public static boolean isOANotify() {
        return sIsOANotify;
    }

    public static void setOANotify(boolean isOAnotify) {
        GlobalPreferences.sIsOANotify = isOAnotify;
        GMMKV.encode(IS_OA_NOTIFY, sIsOANotify);
    }

    public static boolean isNotifyDetails() {
        return sIsNotifyDetails;
    }

    public static void setNotifyDetails(boolean isNotifyDetails) {
        GlobalPreferences.sIsNotifyDetails = isNotifyDetails;
        GMMKV.encode(IS_NOTIFY_DETAILS, sIsNotifyDetails);
    }

    public static boolean isNotifySound() {
        return sIsNotifySound;
    }

    public static void setNotifySound(boolean isSoundOpen) {
        GlobalPreferences.sIsNotifySound = isSoundOpen;
        GMMKV.encode(IS_NOTIFY_SOUND, sIsNotifySound);
    }

    public static boolean isNotifyVibrate() {
        return sIsNotifyVibrate;
    }

    public static void setNotifyVibrate(boolean isNotifyVibrate) {
        GlobalPreferences.sIsNotifyVibrate = isNotifyVibrate;
        GMMKV.encode(IS_NOTIFY_VIBRATE, sIsNotifyVibrate);
    }

    public static String getSelectNotifyRingtoneName() {
        return sSelectNotifyRingtoneName;
    }

    public static void setSelectNotifyRingtoneName(String ringtoneName) {
        GlobalPreferences.sSelectNotifyRingtoneName = ringtoneName;
        GMMKV.encode(SELECT_NOTIFY_RINGTONE_NAME, sSelectNotifyRingtoneName);
    }

    public static int getMailDetailFontSize() {
        return sMailDetailFontSize;
    }

    /**
     * No bounds are applied, so a font size of 0 or a negative number is stored and returned as
     * is.
     */
    public static void setMailDetailFontSize(int mailDetailFontSize) {
        GlobalPreferences.sMailDetailFontSize = mailDetailFontSize;
        GMMKV.encode(MAIL_DETAIL_FONT_SIZE, sMailDetailFontSize);
    }

    public static int getAccountUpdateVersion() {
        return sAccountUpdateVersion;
    }

    /**
     * Persists the number under ACCOUNT_DB_UPDATE_VERSION; reading it back is done with decodeInt,
     * default 0.
     */
    public static void setAccountUpdateVersion(int updateVersion) {
        GlobalPreferences.sAccountUpdateVersion = updateVersion;
        GMMKV.encode(ACCOUNT_DB_UPDATE_VERSION, sAccountUpdateVersion);
    }

    public static boolean isAccountDbToOaUpdated() {
        return sIsAccountDbToOaUpdated;
    }

    public static void setAccountDbToOaUpdated(boolean isOaUpdated) {
        GlobalPreferences.sIsAccountDbToOaUpdated = isOaUpdated;
        GMMKV.encode(IS_ACCOUNT_DB_TO_OA_UPDATED, sIsAccountDbToOaUpdated);
    }

    public static boolean isShortcutCreated() {
        return sIsShortcutCreated;
    }

    public static void setShortcutCreated(boolean isShortcutCreated) {
        GlobalPreferences.sIsShortcutCreated = isShortcutCreated;
        GMMKV.encode(IS_SHORTCUT_CREATED, sIsShortcutCreated);
    }

    public static int getFunctionGuideVersion() {
        return sFunctionGuideVersion;
    }

    /**
     * Overwrites the stored guide version with the given int; a default of 0 is returned while
     * nothing is stored.
     */
    public static void setFunctionGuideVersion(int version) {
        GlobalPreferences.sFunctionGuideVersion = version;
        GMMKV.encode(FUNCTION_GUIDE_VERSION, sFunctionGuideVersion);
    }

    public static boolean isMqttConnetLogSwitch() {
        return sMqttConnetLogSwitch;
    }

    public static void setMqttConnetLogSwitch(boolean mqttConnetLogSwitch) {
        GlobalPreferences.sMqttConnetLogSwitch = mqttConnetLogSwitch;
        GMMKV.encode(MQTT_CONNET_LOG_SWITCH, sMqttConnetLogSwitch);
    }

    public static int getLanguage() {
        return sLanguage;
    }

    public static void setLanguage(int language) {
        GlobalPreferences.sLanguage = language;
        GMMKV.encode(LANGUAGE, sLanguage);
    }

    public static String getLanguageAuto() {
        return sLanguageAuto;
    }

    /**
     * The language code is tested with equals on the argument, so passing null throws
     * NullPointerException before anything is stored. "zh" sets language 2 and any other string,
     * for example "en", sets 1; setLanguage persists LANGUAGE before LANGUAGE_AUTO is written.
     */
    public static void setLanguageAuto(String sLanguageAuto) {
        if (sLanguageAuto.equals("zh"))
            setLanguage(2);
        else
            setLanguage(1);
        GlobalPreferences.sLanguageAuto = sLanguageAuto;
        GMMKV.encode(LANGUAGE_AUTO, sLanguageAuto);
    }

    public static String getStartPage() {
        return sStartPage;
    }

    public static void setStartPage(String sStartPage) {
        GlobalPreferences.sStartPage = sStartPage;
        GMMKV.encode(STRAT_PAGE, sStartPage);
    }

    public static boolean isEnableMailAttachmentsSizeLimit() {
        return sIsEnableMailAttachmentsSizeLimit;
    }

    public static void setEnableMailAttachmentsSizeLimit(boolean isEnableMailAttachmentsSizeLimit) {
        GlobalPreferences.sIsEnableMailAttachmentsSizeLimit = isEnableMailAttachmentsSizeLimit;
        GMMKV.encode(IS_ENABLE_MAIL_ATTACHMENTS_SIZE_LIMIT, sIsEnableMailAttachmentsSizeLimit);
    }

    public static long getLocalServerTimeDifference() {
        return sLocalServerTimeDifference;
    }

    /**
     * The parameter shadows the field, so the assignment uses the class name to reach the field;
     * encode then stores the parameter, which holds the same value.
     */
    public static void setLocalServerTimeDifference(long sLocalServerTimeDifference) {
        GlobalPreferences.sLocalServerTimeDifference = sLocalServerTimeDifference;
        GMMKV.encode(TIME_DIFFERENCE, sLocalServerTimeDifference);
    }

    public static long getLastGetInvitionGroup() {
        return sLastGetInvitionGroup;
    }

    /**
     * Shadowing works as in setLocalServerTimeDifference: the field and the stored value both
     * receive the argument.
     */
    public static void setLastGetInvitionGroup(long sLastGetInvitionGroup) {
        GlobalPreferences.sLastGetInvitionGroup = sLastGetInvitionGroup;
        GMMKV.encode(LAST_GET_INVITION_GROUP, sLastGetInvitionGroup);
    }

    public static String getPushToken() {
        return sPushToken;
    }

    /**
     * Writes the token verbatim, so passing null replaces the empty-string default with null in
     * memory.
     */
    public static void setPushToken(String sPushToken) {
        GlobalPreferences.sPushToken = sPushToken;
        GMMKV.encode(PUSH_TOKEN, sPushToken);
    }

    public static String getPushType() {
        return sPushType;
    }

    public static void setPushType(String sPushType) {
        GlobalPreferences.sPushType = sPushType;
        GMMKV.encode(PUSH_TYPE, sPushType);
    }

    public static boolean isHuaweiPushErrorChecked() {
        return sIsHuaweiPushErrorChecked;
    }

    /**
     * The flag is persisted, so once set true it stays true across restarts until set false again.
     */
    public static void setHuaweiPushErrorChecked(boolean isCheck) {
        GlobalPreferences.sIsHuaweiPushErrorChecked = isCheck;
        GMMKV.encode(IS_HUAWEI_PUSH_ERROR_CHECKED, sIsHuaweiPushErrorChecked);
    }

    public static boolean isClearOldPushSuccess() {
        return sIsClearOldPushSuccess;
    }

    public static void setClearOldPushSuccess(boolean isCheck) {
        GlobalPreferences.sIsClearOldPushSuccess = isCheck;
        GMMKV.encode(IS_CLEAR_OLD_PUSH_SUCCESS, sIsClearOldPushSuccess);
    }

    public static boolean isIsShowWindowsClientCommingView() {
        return sIsShowWindowsClientCommingView;
    }

    public static void setIsShowWindowsClientCommingView(boolean sIsShowWindowsClientCommingView) {
        GlobalPreferences.sIsShowWindowsClientCommingView = sIsShowWindowsClientCommingView;
        GMMKV.encode(IS_WINDOWS_CLIENT_COMMING, sIsShowWindowsClientCommingView);
    }

    /**
     * Splits the stored string on commas and keeps only non-blank pieces; a blank or null field
     * returns null, not an empty list. Example: setMailsuffix("a.com,b.com") stores
     * ",a.com,b.com", the split yields "", "a.com", "b.com", and the leading empty piece is
     * dropped, giving [a.com, b.com].
     */
    public static List getMailsuffix() {
        List mailsuffixs = null;
        if (StringUtils.isNotBlank(mailsuffix)) {
            String[] mailsuffixTmp = mailsuffix.split(",");
            mailsuffixs = new ArrayList(mailsuffixTmp.length);
            for (String str : mailsuffixTmp) {
                if (StringUtils.isNotBlank(str)) {
                    mailsuffixs.add(str);
                }
            }
        }
        return mailsuffixs;
    }

    /**
     * Declared next to its only users; the load method does not read this key.
     */
    private static final String MAIL_SUFFIX = "mail_suffix";

    /**
     * Prefixes a comma before storing, so the raw value always begins with a separator that
     * getMailsuffix later discards as a blank piece.
     */
    public static void setMailsuffix(String mailsuffix) {
        GlobalPreferences.mailsuffix = "," + mailsuffix;
        GMMKV.encode(MAIL_SUFFIX, GlobalPreferences.mailsuffix);
    }


}
