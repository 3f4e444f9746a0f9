/*
 * Lazily creates one shared OkHttp client with 300-second connect, read and write timeouts and no
 * custom socket factory. getClient is synchronized, so concurrent first calls still create only
 * one instance.
 */
package com.norvefen.api;

import com.squareup.okhttp.OkHttpClient;

import java.util.concurrent.TimeUnit;

public class PlainHttpClient {

    private static volatile OkHttpClient client;

    /**
     * Return a thread-safe OkHttp Client without SSL Certification pinning and socket factory
     * @return OkHttp Client
     */
    public static final synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient();
            client.setConnectTimeout(300, TimeUnit.SECONDS);
            client.setReadTimeout(300, TimeUnit.SECONDS);
            client.setWriteTimeout(300, TimeUnit.SECONDS);
        }
        return client;
    }

}
