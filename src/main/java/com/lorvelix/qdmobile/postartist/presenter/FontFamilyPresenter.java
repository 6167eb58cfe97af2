/*
 * Loads two kinds of font data from a FontDataSourceImpl and routes each kind to its own listener.
 * Font families go to the IFontFamilyStubView set by setViewListener. Static font families go to
 * mICoverView, the field inherited from BaseCategoryPresenter and set by addViewListener. Both
 * public getters pass null for paging and name, leaving their handling to the data source, and
 * return the subscriber handed to it so the caller can unsubscribe.
 */
package com.lorvelix.qdmobile.postartist.presenter;

import com.lorvelix.qdmobile.commonlibrary.log.CommonLogger;
import com.lorvelix.qdmobile.postartist.model.ListFontStatic;
import com.lorvelix.qdmobile.postartist.model.ListResourceFont;
import com.lorvelix.qdmobile.postartist.repository.IFontDataSource;
import com.lorvelix.qdmobile.postartist.repository.impl.FontDataSourceImpl;
import com.lorvelix.qdmobile.postartist.subscriber.SimpleSubscriber;
import com.lorvelix.qdmobile.postartist.subscriber.SubscriberOnNextListener;
import com.lorvelix.qdmobile.postartist.ui.view.IFontStubView;

import rx.Subscriber;

/**
 * 字体类业务逻辑处理类
 */

public class FontFamilyPresenter extends BaseCategoryPresenter<IFontStubView.IStaticFontFamilyView> {

    private static final String TAG = "FontFamilyPresenter";

    //字体库
    private IFontDataSource mIFontDataSource;
    /**
     * Receives family lists only; static font results use mICoverView instead.
     */
    private IFontStubView.IFontFamilyStubView mIFontFamilyStubView;
    public FontFamilyPresenter(){
        mIFontDataSource = new FontDataSourceImpl();
    }

    @Override
    public void addViewListener(IFontStubView.IStaticFontFamilyView editBottomFrameView) {
        CommonLogger.d(TAG,"editBottomFrameView >>> " + editBottomFrameView);
        // Stores the static-font listener in the inherited field that getStaticFontFamily's onNext
        // reads.
        this.mICoverView = editBottomFrameView;
    }

    public void setViewListener(IFontStubView.IFontFamilyStubView mIFontFamilyStubView){
        this.mIFontFamilyStubView = mIFontFamilyStubView;
    }

    // 获取默认字体
    public Subscriber getDefaultFontFamily(){
        // Nulls for page, name and limit are passed unchanged to getFontFamilys.
        return getFontFamily(null,null,null);
    }

    //字体库
    private Subscriber getFontFamily(String page,String name,String limit){
        SimpleSubscriber simpleSubscriber = new SimpleSubscriber<>(new SubscriberOnNextListener<ListResourceFont>() {
            @Override
            public void onNext(ListResourceFont resultObject) {
                CommonLogger.d(TAG, "resultObject >>> " + resultObject.toString());
                // Checked when the result arrives, so a listener set later misses this result.
                if(mIFontFamilyStubView != null){
                    mIFontFamilyStubView.onGetFontFamily(resultObject);
                }

            }

            @Override
            public void onError(int code, String message) {

            }
        });
        mIFontDataSource.getFontFamilys(simpleSubscriber,page,name,limit);

        return simpleSubscriber;
    }

    public Subscriber getDefaultStaticFontFamily(String categoryId){
        // Only the category id is filled in; page, name and limit go through as null.
        return getStaticFontFamily(null,categoryId,null,null);
    }
    private Subscriber getStaticFontFamily(String page,String category_id,String name,String limit){
        CommonLogger.d(TAG,"getStaticFontFamily");
        SimpleSubscriber simpleSubscriber = new SimpleSubscriber<>(new SubscriberOnNextListener<ListFontStatic>() {
            @Override
            public void onNext(ListFontStatic resultObject) {

                // Logs true when no static-font listener is registered, in which case the result
                // below is dropped.
                CommonLogger.d(TAG,"mICoverView >>> " + (mICoverView == null));
                CommonLogger.d(TAG, "resultObject >>> " + resultObject.toString());
                if(mICoverView != null){
                    mICoverView.onGetStaticFontFamily(resultObject);
                }

            }

            @Override
            public void onError(int code, String message) {

            }
        });
        mIFontDataSource.getStaticFontFamilys(simpleSubscriber,page,category_id,name,limit);

        return simpleSubscriber;
    }
}
