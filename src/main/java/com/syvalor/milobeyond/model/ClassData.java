/*
 * Holds a class's id and name, decoded by Gson and changeable through setters. ClinicData keeps a
 * list of these, and JsonInfoAllData returns one under listClass.
 */
package com.syvalor.milobeyond.model;

import com.google.gson.annotations.SerializedName;

/**
 * A class of a clinic.
 */
public class ClassData {
    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
