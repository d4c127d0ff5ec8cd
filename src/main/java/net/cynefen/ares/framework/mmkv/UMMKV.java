package net.cynefen.ares.framework.mmkv;

import android.util.Log;

import com.tencent.mmkv.MMKV;

import org.apache.commons.lang3.StringUtils;

/**
 * @Description: USER域MMKV，根据当前登录的邮箱域对象+MMKV.mmkvWithID(emailId, MMKV.MULTI_PROCESS_MODE, cryptKey);
 */
public class UMMKV extends MMKVHelper {
    /**
     * Used as the MMKV id, so each account's data lives in a separate store.
     */
    private String email; // 作为mmkv id来隔离数据使用
    private String domain;

    /**
     * mMMKV stays null here. setEmail must run before any static accessor, or that accessor throws
     * NullPointerException.
     */
    private UMMKV() {
        super();
        Log.w("UMMKV","使用前先请先对SecretKey、email赋值，否则将影响功能正常使用！");
    }

    public static UMMKV getInstance() {
        return HelperHolder.instance;
    }

    /**
     * Switches every static accessor to the store for this email. cryptKey must match the key that
     * store was written with.
     */
    public void setEmail(String email, String cryptKey) {
        // Skipped on the first call, when no previous email or instance exists yet.
        if (StringUtils.isNotBlank(this.email) && mMMKV != null) {
            // Frees the previous account's cache before the reference to it is replaced.
            mMMKV.clearMemoryCache();
        }
        this.email = email;
        mMMKV = MMKV.mmkvWithID(email, MMKV.MULTI_PROCESS_MODE, cryptKey);
    }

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
        // A missing key reads as false, the same as a stored false.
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
        // Returns null when the key is missing.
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
     * `clearAll` must only be called when you want to delete all the data in current MMKV instance.
     * For example, when an user logout from Android app, then `clearAll` can be called.
     */
    public static void clearAll() {
        // Deletes only the current account's store. The global GMMKV data is untouched.
        clearAll(getInstance().mMMKV);
    }

    /**
     * 清除MMKV内存缓冲
     * Clear the MMKV memory cache, which saves for the data read from file until it's closed.
     */
    public static void clearMemoryCache() {
        // Later reads load the data from file again.
        clearMemoryCache(getInstance().mMMKV);
    }

    /**
     * 获取所有的key数据,GMMKV.getInstance()用于读取全局贯穿的数据
     * Get all the keys of current MMKV instance
     *
     * @return All the keys 所有的key
     */
    public static String[] allKeys() {
        // Lists the current account's keys, not the global GMMKV keys.
        return allKeys(getInstance().mMMKV);
    }

    // Singleton reference
    private static class HelperHolder {
        /**
         * Created empty, so setEmail has to follow before any use.
         */
        private static UMMKV instance = new UMMKV();
    }
}
