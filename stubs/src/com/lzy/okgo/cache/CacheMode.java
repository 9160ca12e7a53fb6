package com.lzy.okgo.cache;

/** Stand-in for OkGo's cache modes (com.lzy.okgo.cache.CacheMode): only "no cache" is used. */
public enum CacheMode {
    NO_CACHE
}
