/*
 * Gives subclasses typed read and write access to one private SharedPreferences file whose name
 * each subclass supplies through filename(). Every call looks the file up again through the
 * context captured at construction, so nothing is cached between calls. Writes go through an
 * editor and commit synchronously; objects are stored as Java-serialized bytes encoded by
 * Base64Utils into a string entry, and readObject reverses that and checks the result's class.
 */
package com.lorvelix.qdmobile.commonlibrary.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorvelix.qdmobile.commonlibrary.utils.Base64Utils;
import com.lorvelix.qdmobile.commonlibrary.utils.ContextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;

/**
 * helper可以作为一个轻量级的存储功能<p/>
 * 这里的helper默认实现了Preference相关的存储功能，以及对象的序列化存取
 */

public abstract class PreferenceHelper {
    /**
     * Taken from ContextUtils when the helper is constructed and used by every method below; a
     * null here would make each of them fail.
     */
    private Context context = ContextUtils.getContext();

    /**
     * Name of the preference file; it is called on every read and write, so it should return the
     * same value each time or entries end up split across files.
     */
    protected abstract String filename();

    public void write(String key, int value) {
        SharedPreferences preference = context.getSharedPreferences(filename(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        editor.putInt(key, value);
        // commit writes to disk synchronously and blocks the caller; its boolean result is ignored
        // here and in the other writers.
        editor.commit();
    }

    public void write(String key, long value) {
        SharedPreferences preference = context.getSharedPreferences(filename(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public void write(String key, boolean value) {
        SharedPreferences preference = context.getSharedPreferences(filename(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public void write(String key, String value) {
        SharedPreferences preference = context.getSharedPreferences(filename(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Serializes value with Java serialization, Base64-encodes the bytes and stores the text under
     * key; value and everything it references must be Serializable, otherwise writeObject throws
     * an IOException, which is printed and leaves the stored entry unchanged.
     */
    public void write(String key, Object value) {
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences(filename(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(
                    byteArrayOutputStream);
            objectOutputStream.writeObject(value);
            byte[] bytes = byteArrayOutputStream.toByteArray();
            String objString = Base64Utils.encode(bytes);
            editor.putString(key, objString);
            editor.commit();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Reverses write(String, Object) by reading the Base64 text, decoding it and deserializing one
     * object; a missing key is read as an empty string, and an IOException or
     * ClassNotFoundException while deserializing is printed and ends in a null result.
     */
    public Object readObject(String key,Class<?> cls) {
        try {
            String objString = context.getSharedPreferences(filename(), Context.MODE_PRIVATE).getString(key,"");
            byte[] bytes = Base64Utils.decode(objString);
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
                    bytes);
            ObjectInputStream objectInputStream = new ObjectInputStream(
                    byteArrayInputStream);
            Object object = objectInputStream.readObject();
            // A serialized null also falls through to the null return below.
            if (object!=null){
                // The object is returned only when its runtime class is cls or a subtype of cls;
                // otherwise null is returned.
                if (cls.isAssignableFrom(object.getClass())){
                    return object;
                }
            }
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (OptionalDataException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns 0 when key is absent, so a stored 0 and a missing key look the same.
     */
    public int readInt(String key) {
        SharedPreferences preference = context.getSharedPreferences(filename(), Context.MODE_PRIVATE);
        // If key holds a value of another type, SharedPreferences throws ClassCastException
        // instead of returning the default.
        return preference.getInt(key, 0);
    }

    public int readInt(String key, int defaultValue) {
        SharedPreferences preference = context.getSharedPreferences(filename(), Context.MODE_PRIVATE);
        return preference.getInt(key, defaultValue);
    }

    /**
     * A missing key yields 0L.
     */
    public long readLong(String key) {
        return context.getSharedPreferences(filename(), Context.MODE_PRIVATE).getLong(key, 0);
    }

    public long readLong(String key, long defaultValue) {
        SharedPreferences preference = context.getSharedPreferences(filename(), Context.MODE_PRIVATE);
        return preference.getLong(key, defaultValue);
    }

    /**
     * A missing key yields false.
     */
    public boolean readBoolean(String key) {
        SharedPreferences preference = context.getSharedPreferences(filename(), Context.MODE_PRIVATE);
        return preference.getBoolean(key, false);
    }

    public boolean readBoolean(String key, boolean defBool) {
        SharedPreferences preference = context.getSharedPreferences(filename(), Context.MODE_PRIVATE);
        return preference.getBoolean(key, defBool);
    }

    /**
     * A missing key yields null, unlike the empty-string lookup used by readObject.
     */
    public String readString(String key) {
        return context.getSharedPreferences(filename(), Context.MODE_PRIVATE).getString(key, null);
    }

    public String readString(String key, String defaultValue) {
        SharedPreferences preference = context.getSharedPreferences(filename(), Context.MODE_PRIVATE);
        return preference.getString(key, defaultValue);
    }

    /**
     * Deletes only this key from filename()'s file and commits synchronously.
     */
    public void remove(String key) {
        SharedPreferences preference = context.getSharedPreferences(filename(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        editor.remove(key);
        editor.commit();
    }

    /**
     * Clears every entry from the file named by fileName, which need not be filename(); the clear
     * is committed synchronously.
     */
    private void clean(String fileName) {
        SharedPreferences preference = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        editor.clear();
        editor.commit();
    }

}
