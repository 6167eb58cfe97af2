/*
 * Base Application that, on creation, initializes Fresco with its defaults only when the
 * subclass's useDefaultFrescoConfiguration() returns true, then runs an empty ANR hook, and clears
 * Fresco's memory caches when the system reports memory pressure.
 */
package com.lorvelix.qdmobile.commonlibrary;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;

// 公共的处理，用这个来做基础，所有使用组件的app在这里灵活的开启关闭特性

public abstract class BaseApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        initFrescoConfig();
        initANRWatchLog();
    }

    public void initFrescoConfig() {
        if (useDefaultFrescoConfiguration()) {
            Fresco.initialize(this);
        }
    }

    private void initANRWatchLog() {
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Levels at or above TRIM_MEMORY_MODERATE clear Fresco's memory caches; any exception is
        // printed rather than propagated.
        if (level >= TRIM_MEMORY_MODERATE) {
            try {
                Fresco.getImagePipeline().clearMemoryCaches();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Fresco.getImagePipeline().clearMemoryCaches();
    }

    public abstract boolean useDefaultFrescoConfiguration();
}
