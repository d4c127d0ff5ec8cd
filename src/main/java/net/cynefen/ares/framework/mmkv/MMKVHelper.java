package net.cynefen.ares.framework.mmkv;

import com.tencent.mmkv.MMKV;

/**
 * @Description: MMKV基础助手，放常用方法，全局用getInstance是基于域的隔离。
 */
public abstract class MMKVHelper {

	/**
	 * Stays null until a subclass assigns it. Every helper dereferences it, so calling one before
	 * assignment throws NullPointerException.
	 */
	protected MMKV mMMKV;

	/**
	 * GMMKV reads this only in its constructor. Changing it later does not reopen an instance that
	 * is already open.
	 */
	protected String SecretKey;

	/**
	 * write for type boolean 写入boolean类型
	 *
	 * @param mmkv  mmkv 库对象
	 * @param key    String	 标识
	 * @param value  boolean 值
	 * @return If success return true
	 */
	protected static boolean encode(MMKV mmkv, String key, boolean value) {
		return mmkv.encode(key, value);
	}

	/**
	 * read for type boolean 读取boolean类型
	 *
	 * @param mmkv  mmkv 库对象
	 * @param key  String 标识
	 * @param defaultValue Value of the default 默认值
	 * @return If success return value，or defaultValue if not found
	 */
	protected static boolean decodeBool(MMKV mmkv, String key, boolean defaultValue) {
		return mmkv.decodeBool(key, defaultValue);
	}

	/**
	 * write for type int 写入int类型
	 *
	 * @param mmkv  mmkv 库对象
	 * @param key 		String	 标识
	 * @param value 	int
	 * @return If success return true
	 */
	protected static boolean encode(MMKV mmkv, String key, int value) {
		return mmkv.encode(key, value);
	}

	/**
	 * read for type int 读取int类型
	 * @param mmkv  mmkv 库对象
	 * @param key   	String 标识
	 * @param defaultValue Value of the default 默认值
	 * @return If success return value，or defaultValue if not found
	 */
	protected static int decodeInt(MMKV mmkv, String key, int defaultValue) {
		return mmkv.decodeInt(key, defaultValue);
	}

	/**
	 * write for type long long 写入long long类型
	 * @param mmkv  mmkv 库对象
	 * @param key  		String	标识
	 * @param value 	long long 值
	 * @return If success return true
	 */
	protected static boolean encode(MMKV mmkv, String key, long value) {
		return mmkv.encode(key, value);
	}

	/**
	 * read for type long long 读取long long类型
	 * @param mmkv  mmkv 库对象
	 * @param key  		 String 标识
	 * @param defaultValue Value of the default 默认值
	 * @return If success return value，or defaultValue if not found
	 */
	protected static long decodeLong(MMKV mmkv, String key, long defaultValue) {
		return mmkv.decodeLong(key, defaultValue);
	}

	/**
	 * write for type float 写入float类型
	 *
	 * @param mmkv  mmkv 库对象
	 * @param key 		String	标识
	 * @param value 	float
	 * @return If success return true
	 */
	protected static boolean encode(MMKV mmkv, String key, float value) {
		return mmkv.encode(key, value);
	}

	/**
	 * read for type float 读取float类型
	 *
	 * @param mmkv  mmkv 库对象
	 * @param key  		 String 标识
	 * @param defaultValue Value of the default 默认值
	 * @return If success return value，or defaultValue if not found
	 */
	protected static float decodeFloat(MMKV mmkv, String key, float defaultValue) {
		return mmkv.decodeFloat(key, defaultValue);
	}

	/**
	 * write for type double 写入double类型
	 *
	 * @param mmkv  mmkv 库对象
	 * @param key  		String	标识
	 * @param value 	double
	 * @return If success return true
	 */
	protected static boolean encode(MMKV mmkv, String key, double value) {
		return mmkv.encode(key, value);
	}

	/**
	 * read for type double 读取double类型
	 *
	 * @param mmkv  mmkv 库对象
	 * @param key  		 String 标识
	 * @param defaultValue Value of the default 默认值
	 * @return If success return value，or defaultValue if not found
	 */
	protected static double decodeDouble(MMKV mmkv, String key, double defaultValue) {
		return mmkv.decodeDouble(key, defaultValue);
	}

	/**
	 * write for type String 写入String类型
	 *
	 * @param mmkv  mmkv 库对象
	 * @param key 	String	标识
	 * @param value String
	 * @return If success return true
	 */
	protected static boolean encode(MMKV mmkv, String key, String value) {
		return mmkv.encode(key, value);
	}

	/**
	 * read for type String 读取String类型
	 *
	 * @param mmkv  mmkv 库对象
	 * @param key  		 String 标识
	 * @param defaultValue Value of the default 默认值
	 * @return If success return value，or defaultValue if not found
	 */
	protected static String decodeString(MMKV mmkv, String key, String defaultValue) {
		return mmkv.decodeString(key, defaultValue);
	}

	/**
	 * 根据key删除key对应的记录
	 * @param mmkv  mmkv 库对象
	 * @param key String 标识
	 */
	protected static void remove(MMKV mmkv, String key) {
		// remove is chained with commit, and the boolean that commit returns is ignored.
		mmkv.remove(key).commit();
	}

	/**
	 * Sync all MMKV data 同步所有MMKV数据
	 *
	 * and MMKV will never clear the memory cache, call this method if you have to
	 * MMKV 永远不会主动清理内存缓存，如果你有此需要可调用此方法
	 */
	protected static void sync(MMKV mmkv) {
		mmkv.sync();
	}

	/**
	 * `clearAll` must only be called when you want to delete all the data in current MMKV instance.
	 * For example, when an user logout from Android app, then `clearAll` can be called.
	 */
	protected static void clearAll(MMKV mmkv) {
		// Deletes all keys of the given instance, not just those written through this helper.
		mmkv.clearAll();
	}

	/**
	 * 清除MMKV内存缓冲
	 * Clear the MMKV memory cache, which saves for the data read from file until it's closed.
	 */
	protected static void clearMemoryCache(MMKV mmkv) {
		mmkv.clearMemoryCache();
	}

	/**
	 * 获取所有的key数据
	 * Get all the keys of current MMKV instance
	 *
	 * @return All the keys 所有的key
	 */
	public static String[] allKeys(MMKV mmkv) {
		// Public, unlike the other helpers, so a subclass can list another instance's keys.
		return mmkv.allKeys();
	}

	/**
	 * Only stores the value. The MMKV instance keeps the key it was opened with.
	 */
	public void setSecretKey(String secretKey) {
		SecretKey = secretKey;
	}
}
