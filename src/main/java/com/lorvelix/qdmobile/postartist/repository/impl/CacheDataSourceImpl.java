/*
 * Saves and loads object arrays by key through the Snappy-backed cache wrapper obtained in the
 * constructor. Storage errors are printed and swallowed: a failed put does nothing, and a failed
 * get returns null.
 */
package com.lorvelix.qdmobile.postartist.repository.impl;

import com.lorvelix.qdmobile.commonlibrary.persistence.kvdb.SnappyCacheWrapper;
import com.lorvelix.qdmobile.commonlibrary.utils.ContextUtils;
import com.lorvelix.qdmobile.postartist.repository.ICacheDataSource;
import com.snappydb.SnappydbException;

public class CacheDataSourceImpl implements ICacheDataSource {
    private SnappyCacheWrapper sInstance;

    /**
     * Unlike KeyCache.getInstance, this constructor passes a failure to open the store on to the
     * caller.
     */
    public CacheDataSourceImpl() throws SnappydbException {
        sInstance = SnappyCacheWrapper.getInstance(ContextUtils.getContext());
    }

    @Override
    public void putCacheDataArray(String name, Object[] array) {
        try {
            // When the wrapper is null, the put is skipped without any error.
            if (null != sInstance) {
                sInstance.putObjectArray(name, array);
            }
        } catch (SnappydbException e) {
            e.printStackTrace();
        }
    }

    @Override
    public Object[] getCacheDataArray(String name, Class<?> clazz) {
        try {
            if (null != sInstance) {
                return sInstance.getObjectArray(name,clazz);
            }
        } catch (SnappydbException e) {
            e.printStackTrace();
        }
        // A read error and a missing wrapper both return null, so callers must check for null.
        return null;
    }
}
