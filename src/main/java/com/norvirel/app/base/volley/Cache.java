package com.norvirel.app.base.volley;

import java.util.Collections;
import java.util.Map;

/**
 * Cache contract for stored responses. The TTL fields in Entry are absolute wall-clock times in
 * milliseconds, not durations.
 */
public interface Cache {
    /**
     * Retrieves an entry from the cache.从缓存中获取entry
     * @param key Cache key 传入的是CacheKey
     * @return An {@link Entry} or null in the event of a cache miss 获得entry
     */
    public Entry get(String key);

    /**
     * Adds or replaces an entry to the cache.存入缓存
     * @param key Cache key
     * @param entry Data to store and metadata for cache coherency, TTL, etc.
     */
    public void put(String key, Entry entry);

    /**
     * Performs any potentially long-running actions needed to initialize the cache;
     * will be called from a worker thread.
     */
    public void initialize();

    /**
     * Invalidates an entry in the cache.
     * @param key Cache key
     * @param fullExpire True to fully expire the entry, false to soft expire
     */
    public void invalidate(String key, boolean fullExpire);

    /**
     * Removes an entry from the cache. 从缓存中移除某个对象
     * @param key Cache key
     */
    public void remove(String key);

    /**
     * Empties the cache. 清空缓存
     */
    public void clear();

    /**
     * Data and metadata for an entry returned by the cache.
     */
    public static class Entry {   //静态类可以直接使用
        /** The data returned from cache. 从缓存中返回的数据 */
        public byte[] data;

        /** HTTP ETag.*/
        public String etag;

        /** Server response date for this entry in milliseconds. */
        public long serverDate;

        /** TTL for this record. */
        public long ttl;  //record记录

        /** Soft TTL for this record. */
        public long softTtl;

        /** Immutable response headers as received from server; must be non-null. */
        public Map<String, String> responseHeaders = Collections.emptyMap(); //初始化

        /** True if the entry is expired. */
        public boolean isExpired() {
            // Compares against the current wall-clock time. For example, ttl 1000 at time 2000
            // counts as expired, and ttl 0 always does.
            return this.ttl < System.currentTimeMillis();
        }

        /** True if a refresh is needed from the original data source. */
        public boolean refreshNeeded() {//判断是否需要refresh
            // Checked separately from ttl, so an entry can need a refresh while isExpired() is
            // still false.
            return this.softTtl < System.currentTimeMillis();
        }
    }

}
