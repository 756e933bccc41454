package com.taltetro.cloud.pos.util;

import org.apache.http.impl.client.DefaultHttpClient;

/**
 * HTTPS 请求用的 HttpClient.
 * 证书按系统默认的信任库校验, 并校验主机名(DefaultHttpClient 默认的 https 方案), 不信任任意证书.
 */
public class MySSLSocketFactory {

    public static DefaultHttpClient getMyHttpsClient() {
        return new DefaultHttpClient();
    }
}
