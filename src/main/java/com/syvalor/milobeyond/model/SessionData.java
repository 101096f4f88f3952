/*
 * Holds a session that is either decoded by Gson or built locally. The three-argument constructor
 * sets only id, name and state; stars, badges and description stay at their defaults, and image
 * stays at its initial empty string.
 */
package com.syvalor.milobeyond.model;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/**
 * A session of the kid's programme. State "0" is locked. image is "" when there is no picture.
 */
public class SessionData {
    @SerializedName("name")
    private String name;
    @SerializedName("idSS")
    private String idSS;
    /**
     * The initializer keeps a missing key, or a locally built session, from giving a null image.
     */
    @SerializedName("image")
    private String image = "";
    /**
     * State is text, so any check against "0" must use equals rather than a numeric compare.
     */
    @SerializedName("state")
    private String state;
    @SerializedName("total_star")
    private int total_star;
    @SerializedName("description")
    private String description;
    @SerializedName("listBadges")
    private ArrayList<BadgeData> listBadges;
    @SerializedName("total_badge")
    private int total_badge;

    public SessionData() {
    }

    public SessionData(String idSS, String name, String state) {
        this.idSS = idSS;
        this.name = name;
        this.state = state;
    }

    public String getName() {
        return name;
    }

    public String getIdSS() {
        return idSS;
    }

    public String getImage() {
        return image;
    }

    public String getState() {
        return state;
    }

    public int getTotal_star() {
        return total_star;
    }

    public String getDescription() {
        return description;
    }

    public ArrayList<BadgeData> getListBadges() {
        return listBadges;
    }

    public int getTotal_badge() {
        return total_badge;
    }

}
