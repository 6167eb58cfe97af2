/*
 * Requests bubble-font resources from a FontDataSourceImpl and forwards each ListResourceBubble
 * result to the registered bubble view. getFontBubble passes its strings straight to the data
 * source and returns the subscriber it gave it, which the caller can use to unsubscribe.
 */
package com.lorvelix.qdmobile.postartist.presenter;

import com.lorvelix.qdmobile.commonlibrary.log.CommonLogger;
import com.lorvelix.qdmobile.postartist.model.ListResourceBubble;
import com.lorvelix.qdmobile.postartist.repository.IFontDataSource;
import com.lorvelix.qdmobile.postartist.repository.impl.FontDataSourceImpl;
import com.lorvelix.qdmobile.postartist.subscriber.SimpleSubscriber;
import com.lorvelix.qdmobile.postartist.subscriber.SubscriberOnNextListener;
import com.lorvelix.qdmobile.postartist.ui.view.IFontStubView;

import rx.Subscriber;

/**
 * 泡泡字体
 */
public class FontBubblePresenter {

    private static final String TAG = "FontFamilyPresenter";

    //字体库
    private IFontDataSource mIFontDataSource;
    private IFontStubView.IFontBubbleStubView mIFontBubbleStubView;
    public FontBubblePresenter(){
        mIFontDataSource = new FontDataSourceImpl();
    }

    public void setViewListener(IFontStubView.IFontBubbleStubView mIFontBubbleStubView) {
        this.mIFontBubbleStubView = mIFontBubbleStubView;
    }

    /**
     * The view is looked up when onNext runs, so setViewListener must be called before the result
     * arrives for the view to receive it.
     */
    public Subscriber getFontBubble(String page,String catrgoryId,String name,String limit){

        SimpleSubscriber simpleSubscriber = new SimpleSubscriber<>(new SubscriberOnNextListener<ListResourceBubble>() {
            @Override
            public void onNext(ListResourceBubble resultObject) {
                // The result is logged with toString before the view check, so a null result
                // throws here.
                CommonLogger.d(TAG, "resultObject >>> " + resultObject.toString());
                if(mIFontBubbleStubView != null){
                    mIFontBubbleStubView.onGetFontBubble(resultObject);
                }
            }

            @Override
            public void onError(int code, String message) {

            }
        });
        mIFontDataSource.getFontBubbles(simpleSubscriber,page,catrgoryId,name,limit);

        return simpleSubscriber;
    }
}
