/*
 * Base for element views that have a playing time: subclasses set mCurrentElementDuration, and
 * getElementDuration returns it, which is 0 until a subclass assigns it.
 */
package com.lorvelix.qdmobile.postartist.ui.view.elements;

import android.content.Context;

import com.lorvelix.qdmobile.postartist.model.MaterialElement;

/**
 * 动态（持续时间）元素
 */
public abstract class DynamicElementView<E extends MaterialElement> extends MaterialElementView<E> {

    //连环画元素最大时长4s
    public final static int MAX_DURATION_LIMIT = 4000;
    protected int mCurrentElementDuration;

    public DynamicElementView(Context context) {
        super(context);
    }

    public int getElementDuration() {
        return mCurrentElementDuration;
    }
}
