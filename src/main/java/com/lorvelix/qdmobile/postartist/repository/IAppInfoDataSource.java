/*
 * Declares a fetch of app info that is delivered to an Rx subscriber.
 */
package com.lorvelix.qdmobile.postartist.repository;

import com.lorvelix.qdmobile.postartist.model.AppInfo;

import rx.Subscriber;

public interface IAppInfoDataSource {
    void getAppInfo(Subscriber<AppInfo> subscriber);
}
