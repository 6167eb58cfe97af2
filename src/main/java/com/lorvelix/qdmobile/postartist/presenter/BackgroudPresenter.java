/*
 * Requests background resources for a category through BackgroundDataImpl and passes each result,
 * with the category id it was asked for, to the registered IBackgroundView, while category lists
 * come from the base class.
 */
package com.lorvelix.qdmobile.postartist.presenter;

import com.lorvelix.qdmobile.commonlibrary.log.CommonLogger;
import com.lorvelix.qdmobile.postartist.model.Background;
import com.lorvelix.qdmobile.postartist.repository.IBackgroundDataSource;
import com.lorvelix.qdmobile.postartist.repository.impl.BackgroundDataImpl;
import com.lorvelix.qdmobile.postartist.subscriber.SimpleSubscriber;
import com.lorvelix.qdmobile.postartist.subscriber.SubscriberOnNextListener;

import rx.Subscriber;

public final class BackgroudPresenter extends BaseCategoryPresenter<IBackgroundView> {

    private static final String TAG = "PasterPresenter";

    private IBackgroundDataSource mIBackgroundSource;

    public BackgroudPresenter() {
        mIBackgroundSource = new BackgroundDataImpl();
    }

    @Override
    public void addViewListener(IBackgroundView editBottomFrameView) {
        // Stored in the base class field, so this view also receives getCategory results.
        mICoverView = editBottomFrameView;
    }


    /**
     * Arguments are passed to the data source unchanged. category_id is final so onNext can return
     * it with the data, letting the view match results to categories; errors are only logged and
     * the view gets no callback.
     */
    public Subscriber getBackGroundData(final String    category_id,String ratio, String page, String limit ,int select_id) {
        CommonLogger.d(TAG, "getBackGroundData >>> ");

        Subscriber<Background> simpleSubscriber = new SimpleSubscriber<Background>(new SubscriberOnNextListener<Background>() {
            @Override
            public void onNext(Background resultObject) {
                CommonLogger.d(TAG, "resultObject >>> " + resultObject.toString());
                if(mICoverView != null){
                    mICoverView.getBackgroundData(resultObject,category_id);
                }

            }


            @Override
            public void onError(int code, String message) {
                CommonLogger.d("onErro" ,message);
            }
        });

        mIBackgroundSource.getBackgroundData(simpleSubscriber,category_id,ratio,page,limit,select_id);
        return simpleSubscriber;
    }
}
