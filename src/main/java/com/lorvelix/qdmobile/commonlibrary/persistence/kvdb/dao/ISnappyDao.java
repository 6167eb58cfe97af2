/*
 * Declares the typed put, get, existence-check, delete and lifecycle operations of a key-value
 * store, parameterized by T for the object and object-array variants. SnappyCacheWrapper calls
 * checkKey before each getter and uses the getter's result only when the key is present.
 */
package com.lorvelix.qdmobile.commonlibrary.persistence.kvdb.dao;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.snappydb.SnappydbException;

import java.io.Serializable;

public interface ISnappyDao<T> {

    public void putString(@NonNull String key, String value) throws SnappydbException;

    public void putInt(@NonNull String key, int value) throws SnappydbException;

    public void putBoolean(@NonNull String key, boolean value) throws SnappydbException;

    public void putStringArray(@NonNull String key, String[] values) throws SnappydbException;

    public void putShort(@NonNull String key, short value) throws SnappydbException;

    public void putLong(@NonNull String key, long value) throws SnappydbException;

    //The object should implements Serializable
    public void putSerializable(@NonNull String key, Serializable value) throws SnappydbException;

    /**
     * T here is the interface's type parameter, so with a typed DAO, putObject and putObjectArray
     * accept only that type.
     */
    public void putObject(@NonNull String key, T value) throws SnappydbException;

    public void putObjectArray(@NonNull String key, T[] values) throws SnappydbException;

    @Nullable
    public String getString(@NonNull String key) throws SnappydbException;

    public int getInt(@NonNull String key) throws SnappydbException;

    public boolean getBoolean(@NonNull String key) throws SnappydbException;

    @Nullable
    public String[] getStringArray(@NonNull String key) throws SnappydbException;

    public short getShort(@NonNull String key) throws SnappydbException;

    public long getLong(@NonNull String key) throws SnappydbException;

    /**
     * Each of these getters has its own T that shadows the interface's T, so reads are typed by
     * the className passed in rather than by the DAO's parameter.
     */
    @Nullable
    public <T extends Serializable> T getSerializable(@NonNull String key, Class<T> className) throws SnappydbException;

    @Nullable
    public <T> T getObject(@NonNull String key, Class<T> className) throws SnappydbException;

    @Nullable
    public <T> T[] getObjectArray(@NonNull String key, Class<T> className) throws SnappydbException;

    /**
     * Reports whether a value is stored under the key; the wrapper gates every getter on this
     * result.
     */
    public boolean checkKey(@NonNull String key) throws SnappydbException;

    public void deleteKey(@NonNull String key) throws SnappydbException;

    public void closeDatabase() throws SnappydbException;

    public void destroyDatabase() throws SnappydbException;


}
