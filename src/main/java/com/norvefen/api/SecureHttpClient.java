/*
 * Lazily creates one shared OkHttp client that uses the pinned socket factory and 300-second
 * connect, read and write timeouts. getClient is synchronized, so concurrent first calls still
 * build the client and its socket factory only once.
 */
package com.norvefen.api;

import com.squareup.okhttp.OkHttpClient;

import java.util.concurrent.TimeUnit;

public class SecureHttpClient {

    private static volatile OkHttpClient client;

    /**
     * Return a thread-safe OkHttp Client with SSL Certification pinning and socket factory
     * @return OkHttp Client
     */
    public static final synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient();

            // Add SSL Certificate Pinning
            client.setSslSocketFactory(new PinnedSslFactory().createSocketFactory());

            client.setConnectTimeout(300, TimeUnit.SECONDS);
            client.setReadTimeout(300, TimeUnit.SECONDS);
            client.setWriteTimeout(300, TimeUnit.SECONDS);
        }
        return client;
    }

}
