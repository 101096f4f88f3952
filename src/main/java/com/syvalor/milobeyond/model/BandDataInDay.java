/*
 * Holds one 15-minute activity slot from the band: the slot end time, steps, calories, distance
 * and date. A slot is either decoded from a raw band packet or created empty and filled through
 * setters, as BandDateData.addDate does, or by Gson. Because the setters accept only positive
 * values, a value once set is cleared only by resetData.
 */
package com.syvalor.milobeyond.model;

import android.text.format.DateFormat;
import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.syvalor.milobeyond.utils.PreferenceManager;

import java.util.Calendar;

/**
 ********************
 * class for 15 minute datas
 *
 */
public class BandDataInDay {
	@SerializedName("time")
	private String hourString ;
	
	@SerializedName("step")
	private int steps = 0;
	
	@SerializedName("calories")
	private float calories = 0;
	
	@SerializedName("distance")
	private float distance = 0;
	
	@SerializedName("date")
	private String date = "";
	
	public BandDataInDay(){
	}
	
	/**
	 * Read a data packet sent from the band
	 * @param value bytes sent from band
	 */
	public BandDataInDay(byte[] value) {
		int year, month, day;
		// Year, month and day come from bytes 2 to 4 through PreferenceManager.parseToDecFromHex,
		// with 2000 added to the year.
		year = PreferenceManager.parseToDecFromHex(value[2]&0xff) + 2000;
		month = PreferenceManager.parseToDecFromHex(value[3]&0xff);
		day = PreferenceManager.parseToDecFromHex(value[4]&0xff);
		
		hourString =hourString(value[5]&0xff);
		// Two-byte little-endian values: calories from bytes 7-8 and distance from bytes 11-12 are
		// divided by 100, while steps from bytes 9-10 are kept raw. Bytes 0x10 and 0x01 give 272,
		// so 2.72 calories. The packet needs at least 13 bytes.
		calories = (((value[8]&0xff)*256) + (value[7]&0xff))/100f;
		steps = ((value[10]&0xff)*256) + (value[9]&0xff);
		distance = (((value[12]&0xff)*256) + (value[11]&0xff))/100f;
				
		// Starts from the current time and replaces only the year, the month (zero-based, hence
		// month - 1) and the day.
		Calendar ca = Calendar.getInstance();
		ca.set(Calendar.YEAR, year);
		ca.set(Calendar.MONTH, month-1);
		ca.set(Calendar.DAY_OF_MONTH, day);
		
		@SuppressWarnings("static-access")
		String dateString = (String) DateFormat.format("yyyy-MM-dd", ca.getTime());
		date = dateString;
	}
	/**
	 * clear all data
	 */
	public void resetData(){
		// Leaves hourString and date untouched.
		steps = 0;
		calories = 0;
		distance = 0;
	}
	
	public String getHourString() {
		return hourString;
	}

	public void setHourString(String hourString) {
		this.hourString = hourString;
	}

	public int getSteps() {
		return steps;
	}

	public void setSteps(int steps) {
		// Zero or negative values are ignored, so this setter and its siblings cannot clear a
		// value; only resetData does that.
		if(steps <= 0)
			return;
		this.steps = steps;
	}

	public float getCalories() {
		return calories;
	}

	public void setCalories(int calories) {
		if(calories <= 0)
			return;
		this.calories =  calories;
	}

	public float getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		if(distance <= 0)
			return;
		this.distance = distance;
	}

	/**
	 * The argument is the slot index, and the result is the slot's end time without padding: 0
	 * gives 0:15, 5 gives 1:30 and 3 gives 1:0.
	 */
	public String hourString(int value) {
		String h = "";
		int m0, h0;

		Log.d("NSInteger", value + "");
		m0 = ((value + 1) * 15) % 60;
		h0 = ((value + 1) * 15) / 60;
		h = h0 + ":" + m0;
		return h;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setCalories(float calories) {
		if(calories <= 0)
			return;
		this.calories = calories;
	}

	public void setDistance(float distance) {
		if(distance <= 0)
			return;
		this.distance = distance;
	}
}
