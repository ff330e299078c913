// Stand-in for the Facebook SDK's GraphRequest: no Graph API here; the "me" request answers, on the main thread, the
// asked fields (id, name, email) of the account its access token was issued for.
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

    public Bundle getParameters() {
        return parameters;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * Returns void, not the SDK's GraphRequestAsyncTask; only the callback is deferred, no network
     * call happens.
     */
    public void executeAsync() {
        JSONObject json = null;
        String error = null;
        // Any token but the current one fails here; the SDK would send it and let the server
        // decide.
        if (accessToken == null || accessToken.isExpired() || accessToken != AccessToken.getCurrentAccessToken()) {
            error = "invalid access token";
        } else {
            try {
                json = new JSONObject();
                for (String field : parameters.getString("fields", "id,name").split(",")) {
                    if (field.equals("id")) json.put("id", accessToken.getUserId());
                    if (field.equals("name")) json.put("name", accessToken.name);
                    if (field.equals("email") && accessToken.email != null) json.put("email", accessToken.email);
                }
            } catch (JSONException e) {
                json = null;
                error = e.toString();
            }
        }
        final JSONObject answer = json;
        final GraphResponse response = new GraphResponse(json, error);
        new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(answer, response));
    }
}
