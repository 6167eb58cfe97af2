/*
 * Holds static size and count limits for image caching; only the memory limit is computed, once at
 * class load, from the runtime's maximum heap.
 */
package com.lorvelix.qdmobile.postartist.ui.fresco.frescoConfig;

public class ConfigConstants {
    public ConfigConstants() {
    }

    public static final int MAX_CACHE_ENTRIES = 56;

    public static final int MAX_CACHE_EVICTION_ENTRIES = 5;

    public static final int MAX_CACHE_EVICTION_SIZE = 5;

    /**
     * 最大引用缓存数目
     */
    public static final int MAX_CACHE_ASHM_ENTRIES = 128;

    private static final int MAX_HEAP_SIZE = (int) Runtime.getRuntime().maxMemory();

    /**
     * 最大内存缓存数,该值必须小于堆内存的最大值
     */
    public static final int MAX_MEMORY_CACHE_SIZE = ConfigConstants.MAX_HEAP_SIZE / 4;

    public static final int MAX_DISK_CACHE_SIZE = 40*1024*1024;
}
