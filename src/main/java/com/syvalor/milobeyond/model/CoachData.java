/*
 * Maps only the avatar_url key of a coach object; Gson ignores every other key in it.
 */
package com.syvalor.milobeyond.model;

import com.google.gson.annotations.SerializedName;

/**
 * The coach shown on a session's detail page.
 */
public class CoachData {
    @SerializedName("avatar_url")
    private String avatar_url;

    public String getAvatar_url() {
        return avatar_url;
    }

}
