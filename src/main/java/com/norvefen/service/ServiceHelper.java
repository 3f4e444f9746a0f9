/*
 * Warms up the shared HTTP client at application start by calling SecureHttpClient.getClient once
 * and discarding the result; init does not read the Application argument.
 */
package com.norvefen.service;

import android.app.Application;
import android.support.annotation.NonNull;

import com.norvefen.api.SecureHttpClient;

/**
 * Start-up hook of the service/server layer.
 */
public class ServiceHelper {

    /**
     * Builds the shared HTTP client (with its pinned SSL factory) once at start-up, so the first
     * request does not pay for it.
     */
    public void init(@NonNull Application app) {
        SecureHttpClient.getClient();
    }
}
