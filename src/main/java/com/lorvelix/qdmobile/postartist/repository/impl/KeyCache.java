/*
 * Stores a single string under the fixed key public_key_cache in the Snappy-backed cache and reads
 * it back. getInstance lazily creates a shared instance, but the public constructor also lets
 * callers make separate ones. Storage errors are printed and swallowed.
 */
package com.lorvelix.qdmobile.postartist.repository.impl;

import com.lorvelix.qdmobile.commonlibrary.persistence.kvdb.SnappyCacheWrapper;
import com.lorvelix.qdmobile.commonlibrary.utils.ContextUtils;
import com.lorvelix.qdmobile.postartist.repository.IKeyCache;
import com.snappydb.SnappydbException;

public final class KeyCache implements IKeyCache {

    public static final String KEY_TAG = "public_key_cache";
    private SnappyCacheWrapper sInstance;
    private static KeyCache instance = null;

    public KeyCache() throws SnappydbException {
        sInstance = SnappyCacheWrapper.getInstance(ContextUtils.getContext());
    }

    /**
     * If the store cannot be opened, instance stays null and this returns null; the next call then
     * tries again.
     */
    public static KeyCache getInstance() {
        if (instance == null) {
            try {
                instance = new KeyCache();
            } catch (SnappydbException e) {
                e.printStackTrace();
            }
        }
        return instance;
    }

    @Override
    public void putKey(String name) {
        try {
            // The key is fixed, so each put replaces the value stored before it.
            sInstance.putString(KEY_TAG, name);
        } catch (SnappydbException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getKey() {
        try {
            return sInstance.getString(KEY_TAG);
        } catch (SnappydbException e) {
            e.printStackTrace();
        }
        // Returns null after a read error.
        return null;
    }
}
