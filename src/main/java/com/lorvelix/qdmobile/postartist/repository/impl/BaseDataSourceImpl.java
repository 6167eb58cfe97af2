/*
 * Shared base for the network data sources. It builds the device header set that each subclass
 * passes to its Retrofit client, and it runs an Observable with the work on the io scheduler and
 * delivery on the Android main thread. Every shown subclass calls getCommonPublicHeaders in its
 * constructor and toSubscribe once per request.
 */
package com.lorvelix.qdmobile.postartist.repository.impl;

import android.os.Build;
import android.support.v4.util.ArrayMap;

import com.lorvelix.qdmobile.commonlibrary.utils.ContextUtils;
import com.lorvelix.qdmobile.commonlibrary.utils.SystemTool;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public abstract class BaseDataSourceImpl {
    /**
     * Builds a new map on every call, so the values reflect the device at call time and callers do
     * not share one map.
     */
    public ArrayMap<String, String> getCommonPublicHeaders() {
        ArrayMap<String, String> publicHeaders = new ArrayMap<>();
        publicHeaders.put("X-Qudian-Platform", "android");
        publicHeaders.put("X-Qudian-Devicename", Build.MODEL);
        publicHeaders.put("X-Qudian-Osversion", Build.VERSION.RELEASE);
        publicHeaders.put("X-Qudian-Appver",
                ContextUtils.getVersionName(ContextUtils.getContext()));
        // The device id comes from the phone's IMEI lookup through the app context.
        publicHeaders.put("X-Qudian-Deviceid", SystemTool.getPhoneIMEI(ContextUtils.getContext()));
        return publicHeaders;
    }

    /**
     * Subscribing starts the request; the subscriber's callbacks then run on the main thread, so
     * they should stay short.
     */
    public <T> void toSubscribe(Observable<T> o, Subscriber<T> s) {
        o.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s);
    }
}
