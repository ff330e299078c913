// Stand-in for the Facebook SDK's GraphResponse: the answer of a Graph request (its JSON, or its error).
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    private final JSONObject json;
    private final String error;

    GraphResponse(JSONObject json, String error) {
        this.json = json;
        this.error = error;
    }

    @Override
    public String toString() {
        return "GraphResponse(" + (error != null ? "error: " + error : json) + ")";
    }
}
