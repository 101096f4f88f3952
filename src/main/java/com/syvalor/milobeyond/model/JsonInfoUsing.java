/*
 * Wraps an action name, the access token and one JsonInfoAllData into the envelope that Gson
 * writes as the request body. getData is the only getter and returns whichever data object was set
 * or decoded.
 */
package com.syvalor.milobeyond.model;

import com.google.gson.annotations.SerializedName;

/**
 * Body of every request: {"action": ..., "access_token": ..., "data": {...}}.
 */
public class JsonInfoUsing {
    @SerializedName("action")
    private String action;
    @SerializedName("access_token")
    private String access_token;
    @SerializedName("data")
    private JsonInfoAllData data;

    public void setAction(String action) {
        this.action = action;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public JsonInfoAllData getData() {
        return data;
    }

    public void setData(JsonInfoAllData data) {
        this.data = data;
    }

}
