/*
 * Gson-mapped entry for one day: an integer day value, a star total and an icon URL.
 */
package com.syvalor.milobeyond.model;

import com.google.gson.annotations.SerializedName;

public class SportDayData {
    /**
     * The JSON key "day" is an int stored as dayName. getName and setName read and write it as a
     * number, not text.
     */
    @SerializedName("day")
    public int dayName;
    @SerializedName("total_star")
    public int total_star;
    @SerializedName("icon_url")
    public String imageUrl;

    public int getName() {
        return dayName;
    }

    public void setName(int name) {
        this.dayName = name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getTotal_star() {
        return total_star;
    }

    public void setTotal_star(int total_star) {
        this.total_star = total_star;
    }
}
