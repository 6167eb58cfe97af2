/*
 * Exposes a process-wide key-value cache backed by a SnappyDB store, opened once through a lazily
 * created singleton. Every put and delete forwards straight to the DAO. Every get first asks the
 * DAO whether the key exists and returns a fixed fallback when it does not, so callers never reach
 * the DAO's read for a missing key. getInstance must succeed before any other call, since the DAO
 * and its open database are created in the constructor.
 */
package com.lorvelix.qdmobile.commonlibrary.persistence.kvdb;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.lorvelix.qdmobile.commonlibrary.persistence.kvdb.dao.ISnappyDao;
import com.lorvelix.qdmobile.commonlibrary.persistence.kvdb.dao.impl.SnappyDaoImpl;
import com.snappydb.SnappydbException;

import java.io.Serializable;

/**
 * The main client that can cache any object
 */
@SuppressWarnings("unchecked")
public final class SnappyCacheWrapper<T> {
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * wrapper to other threads.
     */
    private static volatile SnappyCacheWrapper sInstance;
    private ISnappyDao<T> mSnappyDao;

    /**
     * Only the context from the first successful call is used; later contexts are ignored. If the
     * constructor throws, sInstance stays null and the next call retries opening the store.
     */
    public static SnappyCacheWrapper getInstance(@NonNull Context context) throws SnappydbException {
        if (sInstance == null) {
            synchronized (SnappyCacheWrapper.class) {
                if (sInstance == null) {
                    // The application context keeps the singleton from holding on to whatever
                    // Activity or Service was passed in.
                    sInstance = new SnappyCacheWrapper(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    private SnappyCacheWrapper(@NonNull Context context) throws SnappydbException {
        mSnappyDao = new SnappyDaoImpl<T>(context);
    }

    public void putString(@NonNull String key, String value) throws SnappydbException {
        mSnappyDao.putString(key, value);
    }

    public void putInt(@NonNull String key, int value) throws SnappydbException {
        mSnappyDao.putInt(key, value);
    }

    public void putBoolean(@NonNull String key, boolean value) throws SnappydbException {
        mSnappyDao.putBoolean(key, value);
    }

    public void putStringArray(@NonNull String key, String[] values) throws SnappydbException {
        mSnappyDao.putStringArray(key, values);
    }

    public void putShort(@NonNull String key, short value) throws SnappydbException {
        mSnappyDao.putShort(key, value);
    }

    public void putLong(@NonNull String key, long value) throws SnappydbException {
        mSnappyDao.putLong(key, value);
    }

    public void putSerializable(@NonNull String key, Serializable value) throws SnappydbException {
        mSnappyDao.putSerializable(key, value);
    }

    public void putObject(@NonNull String key, T value) throws SnappydbException {
        mSnappyDao.putObject(key, value);
    }

    public void putObjectArray(@NonNull String key, T[] values) throws SnappydbException {
        mSnappyDao.putObjectArray(key, values);
    }

    @Nullable
    public String getString(@NonNull String key) throws SnappydbException {
        if (mSnappyDao.checkKey(key)) {
            return mSnappyDao.getString(key);
        }
        return null;
    }

    /**
     * Returns -1 for a missing key, so a stored -1 cannot be told apart from absence; getShort and
     * getLong behave the same way.
     */
    public int getInt(@NonNull String key) throws SnappydbException {
        if (mSnappyDao.checkKey(key)) {
            return mSnappyDao.getInt(key);
        }
        return -1;
    }

    /**
     * A missing key reads as false, which cannot be told apart from a stored false.
     */
    public boolean getBoolean(@NonNull String key) throws SnappydbException {
        if (mSnappyDao.checkKey(key)) {
            return mSnappyDao.getBoolean(key);
        }
        return false;
    }

    @Nullable
    public String[] getStringArray(@NonNull String key) throws SnappydbException {
        if (mSnappyDao.checkKey(key)) {
            return mSnappyDao.getStringArray(key);
        }
        return null;
    }

    public short getShort(@NonNull String key) throws SnappydbException {
        if (mSnappyDao.checkKey(key)) {
            return mSnappyDao.getShort(key);
        }
        return -1;
    }

    public long getLong(@NonNull String key) throws SnappydbException {
        if (mSnappyDao.checkKey(key)) {
            return mSnappyDao.getLong(key);
        }
        return -1;
    }

    /**
     * This method's T is its own type parameter, bound by className, and is unrelated to the
     * class's T.
     */
    @Nullable
    public <T extends Serializable> T getSerializable(@NonNull String key, Class<T> className) throws SnappydbException {
        if (mSnappyDao.checkKey(key)) {
            return mSnappyDao.getSerializable(key, className);
        }
        return null;
    }

    @Nullable
    public <T> T getObject(@NonNull String key, Class<T> className) throws SnappydbException {
        if (mSnappyDao.checkKey(key)) {
            return mSnappyDao.getObject(key, className);
        }
        return null;
    }

    @Nullable
    public <T> T[] getObjectArray(@NonNull String key, Class<T> className) throws SnappydbException {
        if (mSnappyDao.checkKey(key)) {
            return mSnappyDao.getObjectArray(key, className);
        }
        return null;
    }

    /**
     * Forwards with no existence check, unlike the getters.
     */
    public void deleteKey(@NonNull String key) throws SnappydbException {
        mSnappyDao.deleteKey(key);
    }

    public void closeDatabase() throws SnappydbException {
        mSnappyDao.closeDatabase();
    }

    /**
     * Destroys the underlying store through the DAO; the static instance still refers to this
     * wrapper afterwards.
     */
    public void destroyDatabase() throws SnappydbException {
        mSnappyDao.destroyDatabase();
    }

    private static final String TAG = "SnappyCacheWrapper";


}
