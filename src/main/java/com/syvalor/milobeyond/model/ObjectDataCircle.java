/*
 * Value holder for a circular gauge. It keeps a value, its maximum, a unit and description text, a
 * percent flag, and the sweep angle derived from value over maximum.
 */
package com.syvalor.milobeyond.model;

import java.util.Locale;

public class ObjectDataCircle {
    private float maxValue = 0;
    private float value = 0;
    private float angle = 0;
    private String unit = "";
    private String des = "";
    private boolean isPersent = false;

    public ObjectDataCircle(int maxvalue, int value, String unit, String des, boolean isPersent) {
        this.maxValue = maxvalue;
        this.value = value;
        this.unit = unit;
        this.des = des;
        this.isPersent = isPersent;
        // Turns a zero maximum into 1 so the angle stays finite. A value of 5 with max 0 then
        // sweeps 1800 degrees.
        if (maxValue == 0) {
            maxValue = 1;
        }
        // Float arithmetic, so value 30 with max 120 gives 90 degrees.
        angle = this.value * 360 / maxValue;
    }

    public float getValue() {
        // Round to one decimal; fixed locale so the text always parses back
        return Float.parseFloat(String.format(Locale.US, "%.1f", value));
    }
    /**
     * Truncates toward zero, so 7.9 gives 7.
     */
    public int getValueInt() {
        return (int) value;
    }

    public void setValue(float value) {
        this.value = value;
    }

    /**
     * Recomputed on every call, so a value passed to setAngle is overwritten. setMaxValue skips
     * the zero guard, so max 0 here gives Infinity, or NaN when value is also 0.
     */
    public float getAngle() {
        angle = value * 360 / maxValue;
        return angle;
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public boolean isPersent() {
        return isPersent;
    }

    public void setPersent(boolean persent) {
        isPersent = persent;
    }

    public float getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
    }
}
