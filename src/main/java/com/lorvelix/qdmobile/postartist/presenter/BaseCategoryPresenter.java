/*
 * Base for category-driven panels: it owns a CategoryDataImpl source and a view that subclasses
 * set in addViewListener. getCategory fetches the ResourceCategory list for a type and delivers it
 * to that view, or delivers null on error.
 */
package com.lorvelix.qdmobile.postartist.presenter;

import com.lorvelix.qdmobile.commonlibrary.log.CommonLogger;
import com.lorvelix.qdmobile.postartist.model.ResourceCategory;
import com.lorvelix.qdmobile.postartist.repository.ICategoryDataSource;
import com.lorvelix.qdmobile.postartist.repository.impl.CategoryDataImpl;
import com.lorvelix.qdmobile.postartist.subscriber.SimpleSubscriber;
import com.lorvelix.qdmobile.postartist.subscriber.SubscriberOnNextListener;

import java.util.List;

import rx.Subscriber;

public abstract class BaseCategoryPresenter<T extends ICatergoryView> {

    private static final String TAG = "BaseCategoryPresenter";

    /**
     * Null until a subclass's addViewListener sets it; results arriving before then are dropped.
     */
    public T mICoverView;

    private ICategoryDataSource mICategorySource;

    public BaseCategoryPresenter() {
        mICategorySource = new CategoryDataImpl();
    }


    public abstract void addViewListener(T view);

    /**
     * 获取主题分类
     */
    public Subscriber getCategory(String type) {
        CommonLogger.d(TAG, "getCategory >>> ");
        CommonLogger.d(TAG, "mICoverView >>> " + mICoverView);
        Subscriber<List<ResourceCategory>> simpleSubscriber = new SimpleSubscriber<List<ResourceCategory>>(new SubscriberOnNextListener<List<ResourceCategory>>() {
            @Override
            public void onNext(List<ResourceCategory> resultObject) {
                CommonLogger.d(TAG, "resultObject >>> " + resultObject.toString());
                if (mICoverView != null) {
                    mICoverView.getCategory(resultObject);
                }
            }


            @Override
            public void onError(int code, String message) {
                CommonLogger.d(TAG, "onError code >>> " + code + ";" + "message >>> " + message);
                // The view gets null on failure, so its getCategory must treat null as a failed
                // load.
                if (mICoverView != null) {
                    mICoverView.getCategory(null);
                }
            }
        });

        mICategorySource.getCategoryData(simpleSubscriber, type);
        return simpleSubscriber;
    }

}
