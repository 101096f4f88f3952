/*
 * Gson-mapped nutrition summary: integer totals for energy, carbohydrate, protein and fat, a
 * vitamin analysis text and a list of food types. It also holds a chart object that carries the
 * three macronutrient shares as floats. All fields are public, so callers may read them directly
 * or through the accessors.
 */
package com.syvalor.milobeyond.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ChampionNutrition {
    /**
     * The energy fields are int, so the JSON must hold whole numbers here; Gson rejects a
     * fractional value such as 12.5 for an int field.
     */
    @SerializedName("base_energy")
    public int base_energy;
    @SerializedName("chart")
    public ChartPercentData chart;
    @SerializedName("total_carbo")
    public int total_carbo;
    @SerializedName("total_protein")
    public int total_protein;
    @SerializedName("total_food_energy")
    public int total_food_energy;
    @SerializedName("total_fat")
    public int total_fat;
    /**
     * This field has no getter or setter, so it is read and written only through the public field.
     */
    @SerializedName("vitamin_analysis")
    public String vitamin_analysis;
    @SerializedName("list_food_type")
    public ArrayList<ListFoodTypeData> list_food_type;

    public int getBase_energy() {
        return base_energy;
    }

    public void setBase_energy(int base_energy) {
        this.base_energy = base_energy;
    }

    public ChartPercentData getChart() {
        return chart;
    }

    public void setChart(ChartPercentData chart) {
        this.chart = chart;
    }

    public int getTotal_carbo() {
        return total_carbo;
    }

    public void setTotal_carbo(int total_carbo) {
        this.total_carbo = total_carbo;
    }

    public int getTotal_protein() {
        return total_protein;
    }

    public void setTotal_protein(int total_protein) {
        this.total_protein = total_protein;
    }

    public int getTotal_food_energy() {
        return total_food_energy;
    }

    public void setTotal_food_energy(int total_food_energy) {
        this.total_food_energy = total_food_energy;
    }

    public int getTotal_fat() {
        return total_fat;
    }

    public void setTotal_fat(int total_fat) {
        this.total_fat = total_fat;
    }

    public ArrayList<ListFoodTypeData> getList_food_type() {
        return list_food_type;
    }

    public void setList_food_type(ArrayList<ListFoodTypeData> list_food_type) {
        this.list_food_type = list_food_type;
    }

    /**
     * These shares are floats, unlike the integer totals above, so values like 33.5 survive
     * parsing. Being a non-static inner class, an instance built in code needs an enclosing
     * ChampionNutrition.
     */
    public class ChartPercentData{
        @SerializedName("carbo_percentage")
        public float carbo_percentage;
        @SerializedName("protein_percentage")
        public float protein_percentage;
        @SerializedName("fat_percentage")
        public float fat_percentage;

        public float getCarbo_percentage() {
            return carbo_percentage;
        }

        public void setCarbo_percentage(float carbo_percentage) {
            this.carbo_percentage = carbo_percentage;
        }

        public float getProtein_percentage() {
            return protein_percentage;
        }

        public void setProtein_percentage(float protein_percentage) {
            this.protein_percentage = protein_percentage;
        }

        public float getFat_percentage() {
            return fat_percentage;
        }

        public void setFat_percentage(float fat_percentage) {
            this.fat_percentage = fat_percentage;
        }
    }
}
