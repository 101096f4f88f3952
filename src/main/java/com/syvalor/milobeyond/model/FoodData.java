/*
 * Holds one food decoded by Gson, with every value, numbers included, kept as the server's text,
 * so any arithmetic needs parsing by the caller. Only id and quantity have setters, which is how a
 * picked food is built or its serving count changed before it is sent back inside a
 * ListFoodTypeData.
 */
package com.syvalor.milobeyond.model;

import com.google.gson.annotations.SerializedName;

/**
 * A food of the catalogue (nutrients per serving, all as text) or a selected food with its
 * quantity of servings.
 */
public class FoodData {
    @SerializedName("id")
    private String id;
    /**
     * Text rather than a number, and null when the key is absent, so parsing it needs a null check
     * first.
     */
    @SerializedName("quantity")
    private String quantity;
    @SerializedName("name")
    private String name;
    @SerializedName("iconPath")
    private String iconPath;
    @SerializedName("energy")
    private String energy;
    @SerializedName("fat")
    private String fat;
    @SerializedName("protein")
    private String protein;
    @SerializedName("carbohydrate")
    private String carbohydrate;
    @SerializedName("fiber")
    private String fiber;
    @SerializedName("vitaminB1")
    private String vitaminB1;
    @SerializedName("vitaminC")
    private String vitaminC;
    /**
     * canxi is the key as it stands; its daily sum travels as total_canxi in JsonInfoAllData.
     */
    @SerializedName("canxi")
    private String canxi;
    @SerializedName("iron")
    private String iron;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getName() {
        return name;
    }

    public String getIconPath() {
        return iconPath;
    }

    public String getEnergy() {
        return energy;
    }

    public String getFat() {
        return fat;
    }

    public String getProtein() {
        return protein;
    }

    public String getCarbohydrate() {
        return carbohydrate;
    }

    public String getFiber() {
        return fiber;
    }

    public String getVitaminB1() {
        return vitaminB1;
    }

    public String getVitaminC() {
        return vitaminC;
    }

    public String getCanxi() {
        return canxi;
    }

    public String getIron() {
        return iron;
    }

}
