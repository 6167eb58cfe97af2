/*
 * Constants for building the Authorization header that signs REST requests, plus a user-agent
 * fragment built from the device model and Android release.
 */
package com.lorvelix.qdmobile.commonlibrary.network.http;

import android.os.Build;

/**
 * http配置类, 用于REST服务器的签名
 */
public final class HttpConfiguration {
    static final String CLIENT_KEY = "YOUR_CLIENT_NAME:YOUR_CLIENT_ID";

    static final String QUDIAN_PREFIX = "x-qudian-";
    static final String AUTHORIZATION_PREFIX = "QUDIAN ";
    static final String AUTHORIZATION = "Authorization";

    public static final String COMMON_USER_AGENT = "(Android;" + Build.MODEL + ";" + Build.VERSION.RELEASE + ";zh_CN)";
}
