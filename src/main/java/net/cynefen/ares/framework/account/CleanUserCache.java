package net.cynefen.ares.framework.account;

/**
 * Contract for clearing cached data for one account of type T or for every account.
 */
public interface CleanUserCache<T> {
    /**
     * 清除指定邮箱的相关数据
     *
     * @param account
     */
    void cleanCacheWithEmail(T account);

    /**
     * 清除所有的缓存数据
     */
    void cleanCacheForAll();
}
