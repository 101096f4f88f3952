/*
 * Groups the foods of one meal type for JsonInfoAllData listFoods. id and name are write-only
 * here, while items can be set before sending and read after a reply; items is null when absent.
 */
package com.syvalor.milobeyond.model;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/**
 * One meal type (1 breakfast, 2 lunch, 3 snack, 4 dinner) and its foods.
 */
public class ListFoodTypeData {
    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;
    @SerializedName("items")
    private ArrayList<FoodData> items;

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<FoodData> getItems() {
        return items;
    }

    public void setItems(ArrayList<FoodData> items) {
        this.items = items;
    }

}
