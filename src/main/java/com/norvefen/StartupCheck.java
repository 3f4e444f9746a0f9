package com.norvefen;

import android.app.Application;

/**
 * Pengecekan di startup
 */
public class StartupCheck {
    /**
     * True = allowed, false = forbidden. Set sesuai keadaan
     */
    public static final boolean isAllowed(Application parent) {
        // Always true, so MainApp always runs its full startup.
        return true;
    }
}
