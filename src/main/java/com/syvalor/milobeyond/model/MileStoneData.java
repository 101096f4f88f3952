/*
 * Holds a milestone's images and its reached flag, decoded by Gson. is_obtained is an int, so a
 * missing key reads as 0, the same as not reached.
 */
package com.syvalor.milobeyond.model;

import com.google.gson.annotations.SerializedName;

/**
 * A milestone; is_obtained is 1 once the kid has reached it.
 */
public class MileStoneData {
    @SerializedName("imageUrl")
    private String imageUrl;
    @SerializedName("is_obtained")
    private int is_obtained;
    @SerializedName("thumbnail_url")
    private String thumbnail_url;

    public String getImageUrl() {
        return imageUrl;
    }

    public int getIs_obtained() {
        return is_obtained;
    }

    public String getThumbnail_url() {
        return thumbnail_url;
    }

}
