/*
 * Fetches cover template lists from CoverDataImpl and passes each to the IStartCoverView with a
 * key built from id and ratio. Also reads cached template lists for a screen ratio on an io thread
 * and delivers them on the main thread. The cache source is opened lazily on the first local read
 * rather than in the constructor.
 */
package com.lorvelix.qdmobile.postartist.presenter;

import com.lorvelix.qdmobile.commonlibrary.log.CommonLogger;
import com.lorvelix.qdmobile.postartist.model.CoverTemplet;
import com.lorvelix.qdmobile.postartist.model.TempletDetail;
import com.lorvelix.qdmobile.postartist.repository.ICacheDataSource;
import com.lorvelix.qdmobile.postartist.repository.ICoverDataSource;
import com.lorvelix.qdmobile.postartist.repository.impl.CacheDataSourceImpl;
import com.lorvelix.qdmobile.postartist.repository.impl.CoverDataImpl;
import com.lorvelix.qdmobile.postartist.subscriber.SimpleSubscriber;
import com.lorvelix.qdmobile.postartist.subscriber.SubscriberOnNextListener;
import com.snappydb.SnappydbException;

import java.util.ArrayList;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public final class CoverPresenter extends BaseCategoryPresenter<IStartCoverView> {

    private static final String TAG = "CoverPresenter";

    private ICoverDataSource mICoverDataSource;

    /**
     * Created on first use in getTemplateData; if opening throws it stays null and opening is
     * tried again on the next call.
     */
    private ICacheDataSource mCacheDataSource;

    public CoverPresenter() {
        mICoverDataSource = new CoverDataImpl();
    }

    @Override
    public void addViewListener(IStartCoverView editBottomFrameView) {
        mICoverView = editBottomFrameView;
    }

    /**
     * 获取封面列表信息
     *
     * @param picNum   图片数量
     * @param videoNum 视频数量
     * @param wordNum  文字数量
     * @param page     通过此参数进行分页请求
     * @param limit    每一页返回条目数
     */
    public Subscriber getCoverListByid(final String id, final String radio, String picNum, String videoNum, String wordNum, String temp_id, String page, String limit) {
        CommonLogger.d(TAG, "getCoverListByid >>> ");
        Subscriber<CoverTemplet> simpleSubscriber = new SimpleSubscriber<CoverTemplet>(new SubscriberOnNextListener<CoverTemplet>() {
            @Override
            public void onNext(CoverTemplet resultObject) {
                CommonLogger.d(TAG, "resultObject >>> " + resultObject.toString());
                if (mICoverView != null) {
                    mICoverView.getStartCoverList(resultObject, key(id, radio));
                }

            }

            @Override
            public void onError(int code, String message) {

            }
        });

        mICoverDataSource.getCoverData(simpleSubscriber, id, radio, picNum, videoNum, wordNum, temp_id, page, limit);
        return simpleSubscriber;
    }

    /**
     * 获取本地封面列表信息
     */
    public void getLocalCoverData(final int screenRadio) {
        // The cache read runs on the io scheduler and the list, which may be null, is delivered on
        // the main thread.
        Func1<Boolean, ArrayList<TempletDetail>> dataAction = new Func1<Boolean, ArrayList<TempletDetail>>() {
            @Override
            public ArrayList<TempletDetail> call(Boolean aBoolean) {
                return getTemplateData(screenRadio);
            }
        };

        Action1<ArrayList<TempletDetail>> viewAction = new Action1<ArrayList<TempletDetail>>() {
            @Override
            public void call(ArrayList<TempletDetail> templetDetails) {
                if (mICoverView != null) {
                    mICoverView.getLocalCoverList(templetDetails);
                }
            }
        };

        Observable.just(true)
                .observeOn(Schedulers.io())
                .map(dataAction)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(viewAction);
    }


    /**
     * Each ratio from 0 to 4 has its own cache key, with 0 using the key for all templates.
     * Returns null when the cache cannot be opened or holds no entries for that key.
     */
    public  ArrayList<TempletDetail> getTemplateData(int screenRadio) {
        if (mCacheDataSource == null) {
            try {
                mCacheDataSource = new CacheDataSourceImpl();
            } catch (SnappydbException e) {
                e.printStackTrace();
            }
        }
        if (mCacheDataSource == null) {
            return null;
        }
        String templateId = "";
        // A ratio outside 0 to 4 matches no case, so the lookup runs with the key's initial value.
        switch (screenRadio) {
            case 0:
                templateId = "cache_key_radio_all_template_detail_array";
                break;
            case 1:
                templateId = "cache_key_radio_1_template_detail_array";
                break;
            case 2:
                templateId = "cache_key_radio_2_template_detail_array";
                break;
            case 3:
                templateId = "cache_key_radio_3_template_detail_array";
                break;
            case 4:
                templateId = "cache_key_radio_4_template_detail_array";
                break;
        }
        ArrayList<TempletDetail> mTempletDetailsList = null;
        Object[] dataArray = mCacheDataSource.getCacheDataArray(templateId, TempletDetail.class);
        if (dataArray != null && dataArray.length > 0) {
            mTempletDetailsList = new ArrayList<>(dataArray.length);
            for (Object object : dataArray) {
                mTempletDetailsList.add((TempletDetail) object);
            }
        }
        return mTempletDetailsList;
    }

    /**
     * One builder is reused by every call to key and cleared at the start of each call.
     */
    private StringBuilder builder = new StringBuilder();

    /**
     * Joins the keys with underscores and no trailing separator: ("a", "b", "c") gives "a_b_c".
     */
    public String key(String... keys) {
        builder.delete(0, builder.length());
        for (int index = 0; index < keys.length; index++) {
            String key = keys[index];
            builder.append(key);
            if (index < keys.length - 1) {
                builder.append("_");
            }
        }
        return builder.toString();
    }

}
