/*
 * Keeps one shared ConfigPrefs, created lazily on the first getInstance call, whose filename
 * override names its store "pa_config".
 */
package com.lorvelix.qdmobile.postartist.prefs;

import com.lorvelix.qdmobile.commonlibrary.helper.PreferenceHelper;

/**
 * The app's settings file (first launch, coach overlay shown, keyboard height).
 */
public class ConfigPrefs extends PreferenceHelper {

    private static volatile ConfigPrefs sInstance;

    private ConfigPrefs() {
    }

    public static ConfigPrefs getInstance() {
        if (sInstance == null) {
            synchronized (ConfigPrefs.class) {
                // The second null check inside the lock stops two threads that both saw null from
                // each creating an instance, and volatile makes the finished object visible to the
                // others.
                if (sInstance == null) {
                    sInstance = new ConfigPrefs();
                }
            }
        }
        return sInstance;
    }

    @Override
    protected String filename() {
        return "pa_config";
    }
}
