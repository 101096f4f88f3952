/*
 * Holds a clinic's id and name plus its class list, all decoded by Gson and replaceable through
 * setters. listClass is null until a reply carries it or setListClass fills it, so classes can be
 * attached to a clinic that was decoded without them.
 */
package com.syvalor.milobeyond.model;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/**
 * A clinic and, once loaded, its classes.
 */
public class ClinicData {
    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;
    @SerializedName("listClass")
    private ArrayList<ClassData> listClass;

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

    public ArrayList<ClassData> getListClass() {
        return listClass;
    }

    public void setListClass(ArrayList<ClassData> listClass) {
        this.listClass = listClass;
    }

}
