/*
 * Gson-mapped star counts split into today, this week and total. ChampionReward reads this shape
 * from its "star" key, and the three integer fields default to 0 when their keys are missing.
 */
package com.syvalor.milobeyond.model;

import com.google.gson.annotations.SerializedName;

public class StarData {
    @SerializedName("this_week")
    public int this_week;
    @SerializedName("today")
    public int today;
    @SerializedName("total")
    public int total;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getThis_week() {
        return this_week;
    }

    public void setThis_week(int this_week) {
        this.this_week = this_week;
    }

    public int getToday() {
        return today;
    }

    public void setToday(int today) {
        this.today = today;
    }

}
