/*
 * Sets up the app at start: it stores the application context in ContextUtils and then starts
 * Fresco with memory and disk cache limits from ConfigConstants.
 */
package com.lorvelix.qdmobile.postartist;

import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.common.internal.Supplier;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.cache.MemoryCacheParams;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.lorvelix.qdmobile.commonlibrary.BaseApplication;
import com.lorvelix.qdmobile.commonlibrary.utils.ContextUtils;
import com.lorvelix.qdmobile.postartist.ui.fresco.frescoConfig.ConfigConstants;

/**
 * The app: hands its context to ContextUtils and sets up Fresco with the sizes in ConfigConstants.
 */
public class PostArtistApplication extends BaseApplication {

    @Override
    public void onCreate() {
        // Runs before super.onCreate(), so ContextUtils.getContext() already returns the context
        // while the base class starts up.
        ContextUtils.init(this);
        super.onCreate();
        initFresco();
    }

    @Override
    public boolean useDefaultFrescoConfiguration() {
        return false;
    }

    private void initFresco() {
        // MemoryCacheParams takes, in this order, the total cache size, the entry count, the
        // eviction queue size, the eviction queue entries and the largest entry size.
        final MemoryCacheParams params = new MemoryCacheParams(ConfigConstants.MAX_MEMORY_CACHE_SIZE,
                ConfigConstants.MAX_CACHE_ENTRIES, ConfigConstants.MAX_MEMORY_CACHE_SIZE,
                ConfigConstants.MAX_CACHE_EVICTION_ENTRIES, ConfigConstants.MAX_CACHE_EVICTION_SIZE);
        ImagePipelineConfig config = ImagePipelineConfig.newBuilder(this)
                .setBitmapMemoryCacheParamsSupplier(new Supplier<MemoryCacheParams>() {
                    @Override
                    public MemoryCacheParams get() {
                        // The pipeline gets the same params every time it asks, so the limits stay
                        // fixed for the app's life.
                        return params;
                    }
                })
                .setMainDiskCacheConfig(DiskCacheConfig.newBuilder(this)
                        .setMaxCacheSize(ConfigConstants.MAX_DISK_CACHE_SIZE).build())
                .build();
        // Fresco is initialized once, after the config is fully built.
        Fresco.initialize(this, config);
    }
}
