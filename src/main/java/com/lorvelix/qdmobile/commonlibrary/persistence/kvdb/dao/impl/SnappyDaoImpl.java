/*
 * Implements the DAO by delegating each operation one-for-one to a SnappyDB database. Both
 * constructors open the store immediately, so a SnappydbException from opening surfaces at
 * construction. The single mSnappyDB handle is shared by every read and write. After closeDatabase
 * or destroyDatabase the handle is still referenced, and nothing here reopens it.
 */
package com.lorvelix.qdmobile.commonlibrary.persistence.kvdb.dao.impl;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.lorvelix.qdmobile.commonlibrary.persistence.kvdb.dao.ISnappyDao;
import com.snappydb.DB;
import com.snappydb.DBFactory;
import com.snappydb.SnappydbException;

import java.io.Serializable;

/**
 * The implement class to read/write local data access operation
 */
public final class SnappyDaoImpl<T> implements ISnappyDao<T> {
    /**
     * Assigned in both constructors; every method below dereferences it.
     */
    private DB mSnappyDB = null;

    /**
     * Opens the default SnappyDB database for the given context.
     */
    public SnappyDaoImpl(@NonNull Context context) throws SnappydbException {
        mSnappyDB = DBFactory.open(context);
    }

    /**
     * A null or empty databaseName falls back to the default database, the same one the
     * single-argument constructor opens.
     */
    public SnappyDaoImpl(@NonNull Context context, String databaseName) throws SnappydbException {
        if (!TextUtils.isEmpty(databaseName)) {
            mSnappyDB = DBFactory.open(context, databaseName);
        } else {
            mSnappyDB = DBFactory.open(context);
        }
    }

    @Override
    public void putString(@NonNull String key, String value) throws SnappydbException {
        mSnappyDB.put(key, value);
    }

    @Override
    public void putInt(@NonNull String key, int value) throws SnappydbException {
        mSnappyDB.putInt(key, value);
    }

    @Override
    public void putBoolean(@NonNull String key, boolean value) throws SnappydbException {
        mSnappyDB.putBoolean(key, value);
    }

    @Override
    public void putStringArray(@NonNull String key, String[] values) throws SnappydbException {
        // String arrays go through the generic put and are read back with getArray(key,
        // String.class) in getStringArray.
        mSnappyDB.put(key, values);
    }

    //Put the short data
    @Override
    public void putShort(@NonNull String key, short value) throws SnappydbException {
        mSnappyDB.putShort(key, value);
    }

    //Put the long data
    @Override
    public void putLong(@NonNull String key, long value) throws SnappydbException {
        mSnappyDB.putLong(key, value);
    }

    //The object should implements Serializable
    @Override
    public void putSerializable(@NonNull String key, Serializable value) throws SnappydbException {
        // Serializable values, plain objects and object arrays all go through put. They are read
        // back by get(key, class), getObject and getObjectArray respectively.
        mSnappyDB.put(key, value);
    }

    //Put an arbitrary object
    @Override
    public void putObject(@NonNull String key, T value) throws SnappydbException {
        mSnappyDB.put(key, value);
    }

    //Put the object of array class
    @Override
    public void putObjectArray(@NonNull String key, T[] values) throws SnappydbException {
        mSnappyDB.put(key, values);
    }

    @Override
    @Nullable
    public String getString(@NonNull String key) throws SnappydbException {
        // The single-argument get returns the stored value as a String.
        return mSnappyDB.get(key);
    }

    @Override
    public int getInt(@NonNull String key) throws SnappydbException {
        return mSnappyDB.getInt(key);
    }

    @Override
    public boolean getBoolean(@NonNull String key) throws SnappydbException {
        return mSnappyDB.getBoolean(key);
    }

    @Override
    @Nullable
    public String[] getStringArray(@NonNull String key) throws SnappydbException {
        return mSnappyDB.getArray(key, String.class);
    }

    @Override
    public short getShort(@NonNull String key) throws SnappydbException {
        return mSnappyDB.getShort(key);
    }

    @Override
    public long getLong(@NonNull String key) throws SnappydbException {
        return mSnappyDB.getLong(key);
    }

    @Override
    @Nullable
    public <T extends Serializable> T getSerializable(@NonNull String key, Class<T> className) throws SnappydbException {
        return mSnappyDB.get(key, className);
    }

    @Override
    @Nullable
    public <T> T getObject(@NonNull String key, Class<T> className) throws SnappydbException {
        return mSnappyDB.getObject(key, className);
    }

    @Override
    @Nullable
    public <T> T[] getObjectArray(@NonNull String key, Class<T> className) throws SnappydbException {
        return mSnappyDB.getObjectArray(key, className);
    }

    /**
     * SnappyCacheWrapper calls this before every read, so its getters reach these read calls only
     * for keys that exist.
     */
    @Override
    public boolean checkKey(@NonNull String key) throws SnappydbException {
        return mSnappyDB.exists(key);
    }

    @Override
    public void deleteKey(@NonNull String key) throws SnappydbException {
        mSnappyDB.del(key);
    }

    @Override
    public void closeDatabase() throws SnappydbException {
        // Closes the handle, which no method here reopens.
        mSnappyDB.close();
    }

    @Override
    public void destroyDatabase() throws SnappydbException {
        // Deletes the database through SnappyDB's destroy, again without clearing mSnappyDB.
        mSnappyDB.destroy();
    }

    private static final String TAG = "SnappyDaoImpl";

}
