/*
 * Upload form of a 15-minute slot. It reads the same packet bytes as BandDataInDay but keeps
 * calories and distance as raw integers, uses capitalised JSON keys and writes a zero-padded time.
 * The date stays empty unless it is set.
 */
package com.syvalor.milobeyond.model;

import android.util.Log;

import com.google.gson.annotations.SerializedName;

/**
 ********************
 * class for 15 minute datas
 *
 */
public class BandDataInDayPostServer {
	@SerializedName("Time")
	private String hourString;
	@SerializedName("Step")
	private int steps = 0;
	@SerializedName("Calories")
	private int caloriesInt = 0;
	@SerializedName("Distance")
	private int distanceInt = 0;
	@SerializedName("Date")
	private String date = "";
	
	public BandDataInDayPostServer(){
	}
	
	/**
	 * Read a data packet sent from the band
	 * @param value bytes sent from band
	 */
	public BandDataInDayPostServer(byte[] value) {
		// Only bytes 5 and 7 to 12 are read; the date bytes are skipped.
		hourString =hourString(value[5]&0xff);
		caloriesInt = ((value[8]&0xff)*256) + (value[7]&0xff);
		steps = ((value[10]&0xff)*256) + (value[9]&0xff);
		distanceInt = ((value[12]&0xff)*256) + (value[11]&0xff);
	}
	/**
	 * clear all data
	 */
	public void resetData(){
		// Clears steps only, and addData likewise sums only steps.
		steps = 0;
	}
	
	public void addData(BandDataInDayPostServer infoAtt){
		steps +=infoAtt.getSteps();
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
		this.steps = steps;
	}

	public String hourString(int value){
		String h = "";
		String m = "";
		int m0, h0;

		Log.d("NSInteger", value+"");
		m0 = ((value+1)*15)%60;
		h0 = ((value+1)*15)/60;
		// Pads both parts to two digits: 3 gives 01:00 and 5 gives 01:30.
		m = (m0<10)?"0"+m0:m0+"";
		h = (h0<10)? "0"+h0:h0+"";
		h = h+":"+m;
		return h;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
