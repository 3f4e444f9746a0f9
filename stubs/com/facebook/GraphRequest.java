// Stand-in for com.facebook.GraphRequest (Facebook SDK 4.x): the /me request answers from the
// profile held by the access token, limited to the "fields" parameter.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        // Answers on the main looper without network or errors; the SDK sends the request on a
        // background task and reports failures in the GraphResponse.
        new Handler(Looper.getMainLooper()).post(() -> {
            JSONObject me = accessToken.profile;
            String fields = parameters.getString("fields");
            if (fields != null) {
                me = new JSONObject();
                try {
                    for (String field : fields.split(",")) {
                        if (accessToken.profile.has(field.trim())) {
                            me.put(field.trim(), accessToken.profile.get(field.trim()));
                        }
                    }
                } catch (JSONException e) {
                    throw new FacebookException(e.getMessage());
                }
            }
            callback.onCompleted(me, new GraphResponse(me));
        });
    }
}
