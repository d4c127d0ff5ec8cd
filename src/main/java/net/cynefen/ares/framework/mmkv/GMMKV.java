package net.cynefen.ares.framework.mmkv;

import com.tencent.mmkv.MMKV;

import net.cynefen.ares.framework.MailChatApplication;

/**
 * @Description: GLOBAL域MMKV，全局共用的信息存放
 */
public class GMMKV extends MMKVHelper {
    /**
     * Opens the default MMKV instance in multi-process mode with the application's crypt key, so
     * every process of the app sees the same global values. The key must stay the same as the one
     * the data was written with.
     */
    private GMMKV() {
        super();
        SecretKey = MailChatApplication.NEWMMKVCRYPTKEY;
        mMMKV = MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, SecretKey);
    }

    /**
     * The instance is created on first use through the holder class, and JVM class initialization
     * makes this creation thread-safe.
     */
    public static GMMKV getInstance() {
        return HelperHolder.instance;
    }

    /**
     * 全局登录过的邮箱域名，使用;分割，建议使用MailUtil的方法访问
     */
    public static String ALL_DOMAIN_LIST = "all_domain_list";

    /**
     * write for type boolean 写入boolean类型
     *
     * @param key    String	 标识
     * @param value  boolean 值
     * @return If success return true
     */
    public static boolean encode(String key, boolean value) {
        // Goes straight to mMMKV rather than the helper, with the same result.
        return getInstance().mMMKV.encode(key, value);
    }

    /**
     * read for type boolean 读取boolean类型
     *
     * @param key  String 标识
     * @return If success return value，or false if not found
     */
    public static boolean decodeBool(String key) {
        // A missing key reads as false, so it cannot be told apart from a stored false. Use
        // contains when that matters.
        return decodeBool(key, false);
    }

    /**
     * read for type boolean 读取boolean类型
     *
     * @param key  		 String 标识
     * @param defaultValue Value of the default 默认值
     * @return If success return value，or defaultValue if not found
     */
    public static boolean decodeBool(String key, boolean defaultValue) {
        return decodeBool(getInstance().mMMKV, key, defaultValue);
    }

    /**
     * write for type int 写入int类型
     *
     * @param key 		String	 标识
     * @param value 	int
     * @return If success return true
     */
    public static boolean encode(String key, int value) {
        return encode(getInstance().mMMKV, key, value);
    }

    /**
     * read for type int 读取int类型
     *
     * @param key   	String 标识
     * @return If success return value，or 0 if not found
     */
    public static int decodeInt(String key) {
        // A missing key reads as 0, the same as a stored 0.
        return decodeInt(key, 0);
    }

    /**
     * read for type int 读取int类型
     *
     * @param key   	 String 标识
     * @param defaultValue Value of the default 默认值
     * @return If success return value，or defaultValue if not found
     */
    public static int decodeInt(String key, int defaultValue) {
        return decodeInt(getInstance().mMMKV, key, defaultValue);
    }

    /**
     * write for type long long 写入long long类型
     *
     * @param key  		String	标识
     * @param value 	long long 值
     * @return If success return true
     */
    public static boolean encode(String key, long value) {
        return encode(getInstance().mMMKV, key, value);
    }

    /**
     * read for type long long 读取long long类型
     *
     * @param key   	String 标识
     * @return If success return value，or 0 if not found
     */
    public static long decodeLong(String key) {
        return decodeLong(key, 0L);
    }

    /**
     * read for type long long 读取long long类型
     *
     * @param key  		 String 标识
     * @param defaultValue Value of the default 默认值
     * @return If success return value，or defaultValue if not found
     */
    public static long decodeLong(String key, long defaultValue) {
        return decodeLong(getInstance().mMMKV, key, defaultValue);
    }

    /**
     * write for type float 写入float类型
     *
     * @param key 		String	标识
     * @param value 	float
     * @return If success return true
     */
    public static boolean encode(String key, float value) {
        return encode(getInstance().mMMKV, key, value);
    }

    /**
     * read for type float 读取float类型
     *
     * @param key  		String 标识
     * @return If success return value，or 0.f if not found
     */
    public static float decodeFloat(String key) {
        return decodeFloat(key, 0.f);
    }

    /**
     * read for type float 读取float类型
     *
     * @param key  		 String 标识
     * @param defaultValue Value of the default 默认值
     * @return If success return value，or defaultValue if not found
     */
    public static float decodeFloat(String key, float defaultValue) {
        return decodeFloat(getInstance().mMMKV, key, defaultValue);
    }

    /**
     * write for type double 写入double类型
     *
     * @param key  		String	标识
     * @param value 	double
     * @return If success return true
     */
    public static boolean encode(String key, double value) {
        return encode(getInstance().mMMKV, key, value);
    }

    /**
     * read for type double 读取double类型
     *
     * @param key  		String 标识
     * @return If success return value，or 0 if not found
     */
    public static double decodeDouble(String key) {
        // The int literal 0 widens to 0.0.
        return decodeDouble(key, 0);
    }

    /**
     * read for type double 读取double类型
     *
     * @param key  		 String 标识
     * @param defaultValue Value of the default 默认值
     * @return If success return value，or defaultValue if not found
     */
    public static double decodeDouble(String key, double defaultValue) {
        return decodeDouble(getInstance().mMMKV, key, defaultValue);
    }

    /**
     * write for type String 写入String类型
     *
     * @param key 	String	标识
     * @param value String
     * @return If success return true
     */
    public static boolean encode(String key, String value) {
        return encode(getInstance().mMMKV, key, value);
    }

    /**
     * read for type String 读取String类型
     *
     * @param key   String 标识
     * @return If success return value，or null if not found
     */
    public static String decodeString(String key) {
        // Returns null when the key is missing, so callers must check for null.
        return decodeString(key, null);
    }

    /**
     * read for type String 读取String类型
     *
     * @param key  		 String 标识
     * @param defaultValue Value of the default 默认值
     * @return If success return value，or defaultValue if not found
     */
    public static String decodeString(String key, String defaultValue) {
        return decodeString(getInstance().mMMKV, key, defaultValue);
    }

    /**
     * 获取所有的key数据
     *
     * @return All the keys 所有的key
     */
    public static String[] allKeys() {
        return allKeys(getInstance().mMMKV);
    }

    /**
     * 根据key删除key对应的记录
     *
     * @param key String 标识
     */
    public static void remove(String key) {
        remove(getInstance().mMMKV, key);
    }

    /**
     * Sync all MMKV data 同步所有MMKV数据
     * and MMKV will never clear the memory cache, call this method if you have to
     * MMKV 永远不会主动清理内存缓存，如果你有此需要可调用此方法
     */
    public static void sync() {
        sync(getInstance().mMMKV);
    }

    /**
     * 清空所有MMKV数据，区别于clearMemoryCache.
     * clearAll不但清空内存及文件，而且文件会删除
     */
    public static void clearAll() {
        // Deletes every global key in this instance, including ALL_DOMAIN_LIST and SECRET_KEY,
        // which getDeviceKey falls back on.
        clearAll(getInstance().mMMKV);
    }

    /**
     * 检查某个key值是否存在
     *
     * @param key	Key of the 标识
     * @return Whether there exists 是否存在
     */
    public static boolean contains(String key) {
        return getInstance().mMMKV.contains(key);
    }

    /**
     * 获取设备解密key，账户专属key存在时返回其值，否则返回SECRET_KEY对应的值
     *
     * @param accountKey 	账户专属key
     * @return 				返回解密key
     */
    public static String getDeviceKey(String accountKey) {
        // An account key that is present wins even if its stored value is empty. When neither key
        // exists, the result is null.
        return (contains(accountKey) ? decodeString(accountKey) :
                decodeString("SECRET_KEY"));
    }

    // Singleton reference
    private static class HelperHolder {
        /**
         * Built on the first getInstance call, which in turn runs the constructor and opens MMKV.
         */
        private static GMMKV instance = new GMMKV();
    }
}
