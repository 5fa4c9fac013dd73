/*
 * Reads string values stored one per file under a directory, with the key used as the file name.
 */
package com.sy277.sdk.model;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * 目录中的键值缓存，每个键一个文件
 */
public class ACache {
    private final File dir;

    private ACache(File dir) {
        this.dir = dir;
    }

    public static ACache get(File dir) {
        return new ACache(dir);
    }

    /**
     * 键不存在时返回null
     */
    public String getAsString(String key) throws IOException {
        File file = new File(dir, key);
        if (!file.isFile()) return null;
        // Content is decoded as UTF-8 and trimmed, so surrounding whitespace or a trailing newline
        // in the file is not part of the value.
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim();
    }
}
