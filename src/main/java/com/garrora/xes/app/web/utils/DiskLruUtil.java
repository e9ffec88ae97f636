/*
 * Looks up entries by file name in one shared, size-bounded DiskLruCache that is reached through a
 * lazily made instance; names are hashed into valid cache keys.
 */
package com.garrora.xes.app.web.utils;

import com.garrora.xes.app.netbusiness.NetBusinessHelper;
import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The picture books' disk cache (folder "huiben" in the app's cache), keyed by file name.
 */
public class DiskLruUtil {

    /**
     * 200 MiB; the library evicts the least recently used entries past this size.
     */
    private static final long MAX_SIZE = 200 * 1024 * 1024;

    private static DiskLruUtil instance;

    private DiskLruCache diskLruCache;

    private DiskLruUtil() {
        try {
            // App version 1 and one value per entry, so readers use index 0. If opening fails, the
            // field stays null and every lookup returns null.
            diskLruCache = DiskLruCache.open(new File(NetBusinessHelper.getContext().getCacheDir(), "huiben"), 1, 1, MAX_SIZE);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * synchronized so that two threads can't each build an instance.
     */
    public static synchronized DiskLruUtil getInstance() {
        if (instance == null) {
            instance = new DiskLruUtil();
        }
        return instance;
    }

    public boolean isContainsFile(String fileName) {
        return getFileInputStream(fileName) != null;
    }

    public InputStream getFileInputStream(String fileName) {
        try {
            DiskLruCache.Snapshot snapshot = diskLruCache == null ? null : diskLruCache.get(key(fileName));
            return snapshot == null ? null : snapshot.getInputStream(0);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    // cache keys allow only [a-z0-9_-]: the file name's MD5
    private static String key(String fileName) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(fileName.getBytes());
            // BigInteger(1, …) reads the digest as a positive number and %032x keeps leading
            // zeros, so every key has exactly 32 hex digits.
            return String.format("%032x", new BigInteger(1, md5));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
