package com.syvalor.milobeyond.utils;

public class ChildrenManager {

    private static ChildrenManager instance;

    public static ChildrenManager getInstance() {
        if (instance == null) {
            instance = new ChildrenManager();
        }
        return instance;
    }

    /**
     * calculate Energy expenditure: Basic activities
     * @param age
     */
    public static int getEnergyBasicActivities(int age) {
        // Any age up to and including 8 gets 1200, and older ages get 1600.
        if (age <= 8) return 1200;
        if (age > 8) return 1600;
        return 0;
    }

    /**
     * METS x BW (kg) x h
     * @param mets
     * @param weight
     * @param minutes Convert minute to Hour
     */
    public float getEnergyExpenditureActivity(float mets, float weight, int minutes){
        // Dividing by 60.0F keeps the fraction. For example, 4 METS, 30 kg and 45 minutes gives 4
        // x 30 x 0.75 = 90.
        return mets * weight*(minutes/60.0F);
    }

    /**
     * BMI = kg/m2
     * @param weight
     * @param height
     */
    public float getBMI(float weight,float height){
        // Height is in metres, so 30 kg at 1.2 m gives about 20.8. A zero height gives Infinity or
        // NaN rather than throwing.
        return (float) (weight/Math.pow(height, 2));
    }
}
