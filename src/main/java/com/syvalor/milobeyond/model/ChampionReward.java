/*
 * Gson-mapped reward block that pairs the badge data under "badges" with a star count object under
 * "star".
 */
package com.syvalor.milobeyond.model;

import com.google.gson.annotations.SerializedName;

public class ChampionReward{
    @SerializedName("badges")
    public AllBadgesData badges;
    /**
     * Reuses StarData, so stars come as today, this-week and total counts.
     */
    @SerializedName("star")
    public StarData star;

    public AllBadgesData getBadges() {
        return badges;
    }

    public void setBadges(AllBadgesData badges) {
        this.badges = badges;
    }

    public StarData getStar() {
        return star;
    }

    public void setStar(StarData star) {
        this.star = star;
    }

}
