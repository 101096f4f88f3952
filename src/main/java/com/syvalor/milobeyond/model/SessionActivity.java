/*
 * Gson-mapped session totals: step count, activity energy and activity percentage, each an integer
 * filled from its annotated JSON key through the private fields.
 */
package com.syvalor.milobeyond.model;

import com.google.gson.annotations.SerializedName;

public class SessionActivity {
    @SerializedName("total_step")
    private int total_step;
    @SerializedName("total_activity_energy")
    private int total_activity_energy;
    /**
     * An int field, so the JSON must send a whole number; a fractional percentage fails to parse.
     */
    @SerializedName("total_activity_percentage")
    private int total_activity_percentage;

    public int getTotal_activity_energy() {
        return total_activity_energy;
    }

    public void setTotal_activity_energy(int total_activity_energy) {
        this.total_activity_energy = total_activity_energy;
    }

    public int getTotal_activity_percentage() {
        return total_activity_percentage;
    }

    public void setTotal_activity_percentage(int total_activity_percentage) {
        this.total_activity_percentage = total_activity_percentage;
    }

    public int getTotal_step() {
        return total_step;
    }

    public void setTotal_step(int total_step) {
        this.total_step = total_step;
    }
}
