package com.brinefen.sdk.cachewebviewlib;

/**
 * How the interceptor caches: NORMAL follows the server's cache headers,
 * FORCE keeps every fetched file even where the server forbids caching.
 */
public enum CacheType {
    NORMAL,
    FORCE
}
