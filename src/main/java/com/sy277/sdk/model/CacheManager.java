/*
 * One shared instance that gives the sy277/data directory under external storage; it builds the
 * path only and creates nothing.
 */
package com.sy277.sdk.model;

import android.os.Environment;

import java.io.File;

/**
 * 平台应用在外部存储上的缓存目录
 */
public class CacheManager {
    private static final CacheManager instance = new CacheManager();

    public static CacheManager getInstance() {
        return instance;
    }

    public File getDataCacheFileDir() {
        return new File(Environment.getExternalStorageDirectory(), "sy277/data");
    }
}
