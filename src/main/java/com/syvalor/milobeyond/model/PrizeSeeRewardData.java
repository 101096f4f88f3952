/*
 * A read-only prize record decoded by Gson from the id, name and image keys; it has no setters, so
 * it only ever comes from a reply.
 */
package com.syvalor.milobeyond.model;

import com.google.gson.annotations.SerializedName;

/**
 * A prize of the rewards list.
 */
public class PrizeSeeRewardData {
    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;
    @SerializedName("image")
    private String image;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

}
