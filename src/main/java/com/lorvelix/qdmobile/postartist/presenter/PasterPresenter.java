/*
 * Fetches paster resource data from a PasterDataImpl and forwards each Paster result to the
 * IPasterView held in the inherited mICoverView, which addViewListener sets. getResourcePasterData
 * returns the subscriber it handed to the data source.
 */
package com.lorvelix.qdmobile.postartist.presenter;

import com.lorvelix.qdmobile.commonlibrary.log.CommonLogger;
import com.lorvelix.qdmobile.postartist.model.Paster;
import com.lorvelix.qdmobile.postartist.repository.IPasterDataSource;
import com.lorvelix.qdmobile.postartist.repository.impl.PasterDataImpl;
import com.lorvelix.qdmobile.postartist.subscriber.SimpleSubscriber;
import com.lorvelix.qdmobile.postartist.subscriber.SubscriberOnNextListener;

import rx.Subscriber;

/**
 * 贴图处理类
 */
public final class PasterPresenter extends BaseCategoryPresenter<IPasterView> {

    private static final String TAG = "PasterPresenter";

    private IPasterDataSource mIPasterDataSource;

    public PasterPresenter() {
        mIPasterDataSource = new PasterDataImpl();
    }

    @Override
    public void addViewListener(IPasterView editBottomFrameView) {
        this.mICoverView = editBottomFrameView;
    }

    /**
     * 获取贴图资源数据
     */
    public Subscriber getResourcePasterData(final String parent_id, final String sub_id,String page,String limit,String is_recommend) {

        CommonLogger.d(TAG, "getResourcePasterData >>> ");
        // parent_id and sub_id are captured so onNext hands them back with the result, letting the
        // view tell which request the data answers.
        SimpleSubscriber mSimpleSubscriber = new SimpleSubscriber<>(new SubscriberOnNextListener<Paster>() {
            @Override
            public void onNext(Paster resultObject) {
                if (mICoverView != null) {
                    mICoverView.getPasterData(resultObject, parent_id, sub_id);
                }
            }

            @Override
            public void onError(int code, String message) {
                CommonLogger.d("onErro", message);
            }
        });
        // page, limit and is_recommend are passed straight through as strings; nothing here checks
        // or converts them.
        mIPasterDataSource.getPasterData(mSimpleSubscriber, parent_id, sub_id, page,limit,is_recommend);
        return mSimpleSubscriber;
    }

}
