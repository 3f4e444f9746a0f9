/*
 * Groups eight string status constants, each equal to its own name, for comparison with status
 * strings such as those in response objects.
 */
package com.norvefen.model.restapi;

public class RStatus {
    public static final String OK = "OK";
    public static final String PENDING = "PENDING";
    public static final String ERROR = "ERROR";
    public static final String MAINTENANCE = "MAINTENANCE";
    public static final String SESSION_EXPIRED = "SESSION_EXPIRED";
    public static final String UNVERIFIED = "UNVERIFIED";
    public static final String CANCEL = "CANCEL";
    public static final String PASSCODE_EXPIRED = "PASSCODE_EXPIRED";

    public RStatus() {
    }
}
