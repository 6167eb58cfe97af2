/*
 * Requests frame border lists for a category and forwards each loaded list to the attached view.
 * The constructor creates its own data source, and addViewListener attaches the view.
 * getResourceBorderByCategoryId builds a subscriber whose onNext calls the view's
 * onGetResourceBorders, hands that subscriber to the data source, and returns it so the caller can
 * keep track of the subscription.
 */
package com.lorvelix.qdmobile.postartist.presenter;

import com.lorvelix.qdmobile.commonlibrary.log.CommonLogger;
import com.lorvelix.qdmobile.postartist.model.ListResourceBorder;
import com.lorvelix.qdmobile.postartist.repository.IFrameDataSource;
import com.lorvelix.qdmobile.postartist.repository.impl.FrameDataSourceImpl;
import com.lorvelix.qdmobile.postartist.subscriber.SimpleSubscriber;
import com.lorvelix.qdmobile.postartist.subscriber.SubscriberOnNextListener;

import rx.Subscriber;

public final class EditBottomFramePresenter {

    private static final String TAG = "EditBottomFramePresenter";
    private IFrameDataSource mIFrameDataSource;
    private IEditBottomFrameView mIEditBottomFrameView;

    public EditBottomFramePresenter() {
        mIFrameDataSource = new FrameDataSourceImpl();
    }

    public void addViewListener(IEditBottomFrameView iEditTopBarView) {
        mIEditBottomFrameView = iEditTopBarView;
    }

    /**
     * Returns the same subscriber that was given to the data source; EditBottomFrameView registers
     * it with the hosting activity through addSubscription.
     */
    public Subscriber getResourceBorderByCategoryId(String page, String categoryId,
                                                    String tags, String limit) {
        CommonLogger.d(TAG, "getResourceBorderByCategoryId >>> ");
        SimpleSubscriber<ListResourceBorder> simpleSubscriber = new SimpleSubscriber<>(new SubscriberOnNextListener<ListResourceBorder>() {
            @Override
            public void onNext(ListResourceBorder resultObject) {
                CommonLogger.d(TAG, "resultObject >>> " + resultObject.toString());
                // With no view attached yet, a result that arrives is only logged and then
                // dropped.
                if (null != mIEditBottomFrameView) {
                    mIEditBottomFrameView.onGetResourceBorders(resultObject);
                }
            }

            @Override
            public void onError(int code, String msg) {

            }
        });
        mIFrameDataSource.getResourceBorder(simpleSubscriber, page, categoryId, tags, limit);
        return simpleSubscriber;
    }
}
