/*
 * Keeps the state of one publish screen: the material element views, a content view, a GIF tips
 * flag and the output format, which starts as VIDEO. It tracks which element classes are present
 * in two parallel lists, one of the classes and one of their superclasses, so callers can test an
 * exact class or a shared parent. addContainsElementView fills both lists, and
 * removeContainsElementView empties them again while pulling matching views out of
 * mMaterialElements.
 */
package com.lorvelix.qdmobile.postartist.ui.view.viewmodel;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public final class PublishElementView {

    private ArrayList<Class<?>> mContainsElementViews = new ArrayList<>();
    /**
     * Holds one superclass per registered class, duplicates included, so a parent stays listed
     * until every subclass added under it has been removed.
     */
    private ArrayList<Class<?>> mContainsElementParentViews = new ArrayList<>();

    public List<IMaterialElementView> mMaterialElements;
    public View mContentView;
    public boolean showGifSelectTips = false;
    public UGC_FORMAT mDefaultFormat = UGC_FORMAT.VIDEO;

    public void setUgcFormat(UGC_FORMAT ugcFormat) {
        mDefaultFormat = ugcFormat;
    }

    public enum UGC_FORMAT {
        GIF,
        VIDEO,
    }

    public boolean isContainsElementView(Class<?> contains) {
        return mContainsElementViews.contains(contains);
    }

    public boolean isContainsDynamicElementView(Class<?> exViewCls) {
        return mContainsElementParentViews.contains(exViewCls);
    }

    public void addContainsElementView(Class<?> contains) {
        mContainsElementViews.add(contains);
        mContainsElementParentViews.add(contains.getSuperclass());
    }

    /**
     * Returns null when the class was never added or there are no elements. Otherwise it takes
     * every element of the given class out of mMaterialElements and returns those views.
     */
    public List<IMaterialElementView> removeContainsElementView(Class<?> contains) {
        if (isContainsElementView(contains)) {
            mContainsElementViews.remove(contains);
            mContainsElementParentViews.remove(contains.getSuperclass());
            if (mMaterialElements != null && !mMaterialElements.isEmpty()) {
                List<IMaterialElementView> newElementViews = new ArrayList<>();
                List<IMaterialElementView> foundElementViews = new ArrayList<>();

                for (IMaterialElementView materialElementView : mMaterialElements) {
                    // isInstance also matches subclasses and implementing classes, so removing a
                    // parent class pulls out its subclasses' views too.
                    if (!contains.isInstance(materialElementView)) {
                        newElementViews.add(materialElementView);
                    } else {
                        foundElementViews.add(materialElementView);
                    }
                }

                // Clears and refills the existing list instead of assigning a new one, so every
                // holder of the same list object sees the change.
                mMaterialElements.clear();
                mMaterialElements.addAll(newElementViews);
                return foundElementViews;
            }
        }
        return null;
    }

}
