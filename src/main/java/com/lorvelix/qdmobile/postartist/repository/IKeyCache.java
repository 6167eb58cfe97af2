/*
 * Declares how a single string key value is saved and read back.
 */
package com.lorvelix.qdmobile.postartist.repository;

public interface IKeyCache {
    void putKey(String array);

    String getKey();
}
