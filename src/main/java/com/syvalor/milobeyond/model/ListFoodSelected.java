/*
 * Gson-mapped list of selected foods under the "list_food" key. It converts between that list and
 * an id-to-quantity HashMap in both directions.
 */
package com.syvalor.milobeyond.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ListFoodSelected {
    @SerializedName("list_food")
    public ArrayList<FoodData> listFoodData;

    /**
     * The list starts empty, so a reply without "list_food" still leaves a usable list, because
     * Gson calls this constructor.
     */
    public ListFoodSelected() {
        listFoodData = new ArrayList<>();
    }

    /**
     * A repeated id keeps the last quantity. For ids 5, 5 with quantities "1" and "2", the map
     * holds 5→"2". A null or empty list gives an empty map.
     */
    public HashMap<String, String> toHasMap() {
        HashMap<String, String> data = new HashMap<>();
        if (listFoodData != null && listFoodData.size() > 0) {
            for (int i = 0; i < listFoodData.size(); i++) {
                data.put(listFoodData.get(i).getId(), listFoodData.get(i).getQuantity());
            }
        }
        return data;
    }

    /**
     * Discards the current list and rebuilds it from the map. Order follows HashMap iteration, not
     * insertion. A null map yields an empty list, and the returned list is the one now stored.
     */
    public ArrayList<FoodData> putFromHasMap(HashMap<String, String> data) {
        listFoodData = new ArrayList<>();
        if (data != null && data.size() > 0) {
            for (Map.Entry<String, String> entry : data.entrySet()) {
                FoodData item = new FoodData();
                item.setId(entry.getKey());
                item.setQuantity(entry.getValue());
                listFoodData.add(item);
            }
        }
        return listFoodData;
    }

    public ArrayList<FoodData> getListFoodSelected() {
        return listFoodData;
    }

    public void setListFoodSelected(ArrayList<FoodData> listFoodData) {
        this.listFoodData = listFoodData;
    }
}
