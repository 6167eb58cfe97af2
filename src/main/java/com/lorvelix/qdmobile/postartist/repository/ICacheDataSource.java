/*
 * Declares how object arrays are stored and loaded under string keys.
 */
package com.lorvelix.qdmobile.postartist.repository;

public interface ICacheDataSource {
    void putCacheDataArray(String key, Object[] array);

    Object[] getCacheDataArray(String key, Class<?> clazz);
}
