/*
 * Common reply envelope from the server. It holds an integer status, message and text fields, and
 * a data payload typed as JsonInfoAllData. The static parse turns a body into an instance, giving
 * null when parsing fails. Callers then test the status with isSucceed or isSucceedWithZeroValue.
 * Four extra fields are unannotated and are matched by their exact Java names.
 */
package com.syvalor.milobeyond.model;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;

public class GenericResponse {

    @SerializedName("status")
    public int status;
    /**
     * Gson builds the object through the implicit no-arg constructor, so a key missing from the
     * reply keeps this default of "" rather than null.
     */
    @SerializedName("msg")
    public String message = "";
    @SerializedName("title_tc")
    public String title_tc = "";

    @SerializedName("content_tc")
    public String content_tc = "";

    @SerializedName("data")
    public JsonInfoAllData Data;

    public String ServerTime = "";
    public String FavoriteItems = "";
    public boolean hasAcc = false;
    public JsonElement accountelement;

    /**
     * Parses a reply body. Gives null for a null body and for one that is not JSON, such as an
     * error page, so either counts as a failed request.
     */
    public static GenericResponse parse(String body) {
        try {
            return new Gson().fromJson(body, GenericResponse.class);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getTitle_tc() {
        return title_tc;
    }

    public void setTitle_tc(String title_tc) {
        this.title_tc = title_tc;
    }

    public String getContent_tc() {
        return content_tc;
    }

    public void setContent_tc(String content_tc) {
        this.content_tc = content_tc;
    }

    public JsonInfoAllData getData() {
        return Data;
    }

    public void setData(JsonInfoAllData data) {
        Data = data;
    }

    public String getServerTime() {
        return ServerTime;
    }

    public void setServerTime(String serverTime) {
        ServerTime = serverTime;
    }

    public String getFavoriteItems() {
        return FavoriteItems;
    }

    public void setFavoriteItems(String favoriteItems) {
        FavoriteItems = favoriteItems;
    }

    public boolean isHasAcc() {
        return hasAcc;
    }

    public void setHasAcc(boolean hasAcc) {
        this.hasAcc = hasAcc;
    }

    public JsonElement getAccountelement() {
        return accountelement;
    }

    public void setAccountelement(JsonElement accountelement) {
        this.accountelement = accountelement;
    }

    /**
     * Only status 1 counts as success. A reply with no "status" key leaves the int at 0, which
     * fails here.
     */
    public boolean isSucceed() {
        return status == 1;
    }

    /**
     * Also accepts 0, so a reply with no status key passes. For example, status 2 gives false,
     * while 0 and 1 give true.
     */
    public boolean isSucceedWithZeroValue() {
        return status == 1 || status == 0;
    }
}
