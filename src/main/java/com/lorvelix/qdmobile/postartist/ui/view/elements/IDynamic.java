/*
 * Contract for element views that report a duration and can start and stop.
 */
package com.lorvelix.qdmobile.postartist.ui.view.elements;

/**
 * 是否是动态元素view的接口
 */
public interface IDynamic {
    /**
     * 元素时长
     */
    long getDuration();

    void start();

    void stop();
}
