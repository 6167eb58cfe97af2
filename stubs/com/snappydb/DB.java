/*
 * Stand-in for SnappyDB's com.snappydb.DB (snappydb-lib; its native LevelDB/Snappy library cannot
 * load here). A small key-value store kept in a directory: one file per key (the file name is the
 * key's UTF-8 bytes in hex), each holding the value written with Kryo. Writes go to a side file
 * that is then renamed over the old one, so a reader never sees half a value, and the data
 * outlives the process. Only the members the app calls are here.
 */
package com.snappydb;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.KryoException;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.esotericsoftware.kryo.util.DefaultInstantiatorStrategy;

import org.objenesis.strategy.StdInstantiatorStrategy;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.nio.charset.Charset;

/**
 * In SnappyDB, DB is an interface that the library's factory opens; this stub is a concrete class,
 * built by its package-private constructor from the store's directory.
 */
public class DB {

    /** One lock for every open handle, as several handles may share a directory. */
    private static final Object LOCK = new Object();

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final char[] HEX = "0123456789abcdef".toCharArray();
    private static final String VALUE_SUFFIX = ".kryo";

    private final File mDir;
    private final Kryo mKryo;
    private boolean mOpen;

    DB(File dir) throws SnappydbException {
        mDir = dir;
        if (!mDir.isDirectory() && !mDir.mkdirs()) {
            throw new SnappydbException("Could not create database directory " + dir);
        }
        mKryo = new Kryo();
        mKryo.setRegistrationRequired(false);
        mKryo.setReferences(true);
        // Classes without a no-arg constructor are created without calling one.
        mKryo.setInstantiatorStrategy(new DefaultInstantiatorStrategy(new StdInstantiatorStrategy()));
        mOpen = true;
    }

    // ------------------------------------------------------------------ writes

    public void put(String key, String value) throws SnappydbException {
        write(key, value);
    }

    public void put(String key, Serializable value) throws SnappydbException {
        write(key, value);
    }

    public void put(String key, Object value) throws SnappydbException {
        write(key, value);
    }

    public void put(String key, Object[] values) throws SnappydbException {
        write(key, values);
    }

    public void putInt(String key, int value) throws SnappydbException {
        write(key, value);
    }

    public void putShort(String key, short value) throws SnappydbException {
        write(key, value);
    }

    public void putLong(String key, long value) throws SnappydbException {
        write(key, value);
    }

    public void putBoolean(String key, boolean value) throws SnappydbException {
        write(key, value);
    }

    // ------------------------------------------------------------------ reads

    public String get(String key) throws SnappydbException {
        return read(key, String.class);
    }

    public <T extends Serializable> T get(String key, Class<T> className) throws SnappydbException {
        return read(key, className);
    }

    public <T> T getObject(String key, Class<T> className) throws SnappydbException {
        return read(key, className);
    }

    public int getInt(String key) throws SnappydbException {
        return read(key, Integer.class);
    }

    public short getShort(String key) throws SnappydbException {
        return read(key, Short.class);
    }

    public long getLong(String key) throws SnappydbException {
        return read(key, Long.class);
    }

    public boolean getBoolean(String key) throws SnappydbException {
        return read(key, Boolean.class);
    }

    public <T extends Serializable> T[] getArray(String key, Class<T> className) throws SnappydbException {
        return readArray(key, className);
    }

    public <T> T[] getObjectArray(String key, Class<T> className) throws SnappydbException {
        return readArray(key, className);
    }

    // ------------------------------------------------------------------ keys and lifetime

    public boolean exists(String key) throws SnappydbException {
        synchronized (LOCK) {
            checkOpen();
            return fileOf(key).isFile();
        }
    }

    public void del(String key) throws SnappydbException {
        synchronized (LOCK) {
            checkOpen();
            File file = fileOf(key);
            if (file.exists() && !file.delete()) {
                throw new SnappydbException("Could not delete key " + key);
            }
        }
    }

    public void close() throws SnappydbException {
        synchronized (LOCK) {
            mOpen = false;
        }
    }

    /**
     * Closes this handle and deletes the database with all its values.
     */
    public void destroy() throws SnappydbException {
        synchronized (LOCK) {
            mOpen = false;
            File[] files = mDir.listFiles();
            if (files != null) {
                for (File file : files) {
                    file.delete();
                }
            }
            if (mDir.exists() && !mDir.delete()) {
                throw new SnappydbException("Could not destroy database " + mDir);
            }
        }
    }

    // ------------------------------------------------------------------ internals

    private void write(String key, Object value) throws SnappydbException {
        checkKey(key);
        synchronized (LOCK) {
            checkOpen();
            File target = fileOf(key);
            File temp = new File(mDir, target.getName() + ".tmp");
            Output output = null;
            try {
                output = new Output(new FileOutputStream(temp));
                mKryo.writeClassAndObject(output, value);
                output.close();
                output = null;
                if (target.exists() && !target.delete()) {
                    throw new SnappydbException("Could not replace key " + key);
                }
                if (!temp.renameTo(target)) {
                    throw new SnappydbException("Could not store key " + key);
                }
            } catch (IOException | KryoException e) {
                throw new SnappydbException("Could not store key " + key + ": " + e.getMessage());
            } finally {
                if (output != null) {
                    output.close();
                }
                temp.delete();
            }
        }
    }

    private Object readValue(String key) throws SnappydbException {
        checkKey(key);
        synchronized (LOCK) {
            checkOpen();
            File file = fileOf(key);
            if (!file.isFile()) {
                throw new SnappydbException("Failed to get a value for key " + key + ": NotFound");
            }
            Input input = null;
            try {
                input = new Input(new FileInputStream(file));
                return mKryo.readClassAndObject(input);
            } catch (IOException | KryoException e) {
                throw new SnappydbException("Could not read key " + key + ": " + e.getMessage());
            } finally {
                if (input != null) {
                    input.close();
                }
            }
        }
    }

    private <T> T read(String key, Class<T> className) throws SnappydbException {
        Object value = readValue(key);
        if (value != null && !className.isInstance(value)) {
            throw new SnappydbException("Value of key " + key + " is a " + value.getClass().getName()
                    + ", not a " + className.getName());
        }
        return className.cast(value);
    }

    @SuppressWarnings("unchecked")
    private <T> T[] readArray(String key, Class<T> className) throws SnappydbException {
        Object value = readValue(key);
        if (value == null) {
            return null;
        }
        if (!(value instanceof Object[])) {
            throw new SnappydbException("Value of key " + key + " is not an array");
        }
        Object[] stored = (Object[]) value;
        // The array may have been stored as Object[]; hand it back typed as the caller asks.
        T[] result = (T[]) Array.newInstance(className, stored.length);
        try {
            System.arraycopy(stored, 0, result, 0, stored.length);
        } catch (ArrayStoreException e) {
            throw new SnappydbException("Value of key " + key + " holds items that are not " + className.getName());
        }
        return result;
    }

    private File fileOf(String key) {
        byte[] bytes = key.getBytes(UTF_8);
        char[] name = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            name[i * 2] = HEX[(bytes[i] >> 4) & 0x0f];
            name[i * 2 + 1] = HEX[bytes[i] & 0x0f];
        }
        return new File(mDir, new String(name) + VALUE_SUFFIX);
    }

    private void checkOpen() throws SnappydbException {
        if (!mOpen) {
            throw new SnappydbException("Database is closed");
        }
    }

    private static void checkKey(String key) throws SnappydbException {
        if (key == null || key.length() == 0) {
            throw new SnappydbException("Key must not be empty");
        }
    }
}
