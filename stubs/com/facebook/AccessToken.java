// Stand-in for com.facebook.AccessToken (Facebook SDK 4.x): a session token for the signed-in
// account, holding that account's Graph /me fields.
package com.facebook;

import org.json.JSONObject;

public final class AccessToken {
    final String token;
    final JSONObject profile;

    public AccessToken(String token, JSONObject profile) {
        this.token = token;
        this.profile = profile;
    }

    @Override
    public String toString() {
        return "{AccessToken user:" + profile.optString("id") + "}";
    }
}
