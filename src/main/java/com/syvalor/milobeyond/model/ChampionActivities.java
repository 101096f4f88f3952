/*
 * Gson-mapped holder for activity figures. The percentage, step and energy counters each carry a
 * today, this-week and total integer in a shared inner shape, alongside a badge list and an
 * integer statge value. The accessors only read and write the public fields.
 */
package com.syvalor.milobeyond.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ChampionActivities {
    @SerializedName("percentage")
    public ActivitesData percentage;
    @SerializedName("step")
    public ActivitesData step;
    @SerializedName("energy")
    public ActivitesData energy;
    public ArrayList<BadgeData> list_badges;
    /**
     * Also unannotated, so the JSON key must be spelled statge exactly as the field is.
     */
    public int statge;

    public ActivitesData getPercentage() {
        return percentage;
    }

    public void setPercentage(ActivitesData percentage) {
        this.percentage = percentage;
    }

    public ActivitesData getStep() {
        return step;
    }

    public void setStep(ActivitesData step) {
        this.step = step;
    }

    public ActivitesData getEnergy() {
        return energy;
    }

    public void setEnergy(ActivitesData energy) {
        this.energy = energy;
    }

    public ArrayList<BadgeData> getList_badges() {
        return list_badges;
    }

    public void setList_badges(ArrayList<BadgeData> list_badges) {
        this.list_badges = list_badges;
    }

    public int getStatge() {
        return statge;
    }

    public void setStatge(int statge) {
        this.statge = statge;
    }

    /**
     * This is a non-static inner class, so building one in code needs an enclosing
     * ChampionActivities instance, as in outer.new ActivitesData().
     */
    public class ActivitesData{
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
}
