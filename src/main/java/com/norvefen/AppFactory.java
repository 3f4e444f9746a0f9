package com.norvefen;

import com.norvefen.service.ServiceHelper;

public class AppFactory {
    /**
     * Buat helper untuk layanan/server
     *
     * @return helper
     */
    public static final ServiceHelper createServiceHelper() {
        // Returns a new instance on every call. MainApp initialises one at startup without keeping
        // a reference to it.
        return new ServiceHelper();
    }
}
