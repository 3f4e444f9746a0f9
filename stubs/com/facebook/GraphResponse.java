// Stand-in for com.facebook.GraphResponse (Facebook SDK 4.x).
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    private final JSONObject json;

    GraphResponse(JSONObject json) {
        this.json = json;
    }

    @Override
    public String toString() {
        return "{Response: responseCode: 200, graphObject: " + json + "}";
    }
}
