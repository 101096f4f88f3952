/*
 * Collects one day of band activity. addDate is called once per 15-minute packet: it keeps the raw
 * packet, decodes it into a BandDataInDay appended to listInfoTimeAct, and adds that slot's steps
 * and calories to the totals through addData. addGoal sets the activity percentage and mDate from
 * a type-8 packet, and setTimeNow sets mDate to today. mDate uses yyyyMMdd, the format that
 * BandDevice.sortDataByDate parses.
 */
package com.syvalor.milobeyond.model;

import android.text.format.DateFormat;
import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.syvalor.milobeyond.utils.PreferenceManager;

import java.util.ArrayList;
import java.util.Calendar;

/**
 ********************
 * class for get date data
 *
 */
public class BandDateData {
	@SerializedName("step")
	private int totalSteps = 0;
	
	@SerializedName("activity_energy")
	private float totalCalories = 0;
	
	@SerializedName("input_date")
	private String mDate;
	
	@SerializedName("activity_percentage")
	private int percent = 0;
	
	@SerializedName("listActivitiesInDay")
	private ArrayList<byte[]> listActivitiesInDay = new ArrayList<byte[]>();
	
	private ArrayList<BandDataInDay> listInfoTimeAct = new ArrayList<BandDataInDay>();
	
	public BandDateData() {

	}

	/**
	 * The method use to add data from band to model BandData
	 * This method is called repeatedly
	 */
	public void addDate(byte[] value){
		// A 0xff in byte 6 zeroes bytes 7 to 14 of the caller's array before it is stored or
		// decoded, so the slot counts as empty. On this path the packet needs at least 15 bytes.
		if(value[6] == (byte) 0xff){
			value[7] = 0;
			value[8] = 0;
			value[9] = 0;
			value[10] = 0;
			value[11] = 0;
			value[12] = 0;
			value[13] = 0;
			value[14] = 0;
		}
		if(listActivitiesInDay ==null){
			listActivitiesInDay = new ArrayList<>();
		}
		// The array itself is stored, so the zeroing above is also seen by the caller.
		listActivitiesInDay.add(value);
		
		BandDataInDay model = new BandDataInDay();
			int year, month, day;
			String hourString;
			float calories;
			int steps;
			float distance;
			year = PreferenceManager.parseToDecFromHex(value[2]&0xff) + 2000;
			month = PreferenceManager.parseToDecFromHex(value[3]&0xff);
			day = PreferenceManager.parseToDecFromHex(value[4]&0xff);
			
			hourString =hourString(value[5]&0xff);
			calories = (((value[8]&0xff)*256) + (value[7]&0xff))/100f;
			steps = ((value[10]&0xff)*256) + (value[9]&0xff);
			distance =  (((value[12]&0xff)*256) + (value[11]&0xff))/100f;
			
			
			// This date string has no zero-padding, unlike the yyyy-MM-dd form that
			// BandDataInDay's packet constructor writes.
			String dateString = year +"-"+month+"-"+day;
			
			Log.d("date", dateString);
			
			model.setHourString(hourString);
			// BandDataInDay setters skip values of zero or less, so an empty slot keeps its zero
			// defaults.
			model.setDistance(distance);
			model.setCalories(calories);
			model.setSteps(steps);
			model.setDate(dateString);
			
			if(listInfoTimeAct ==null){
				listInfoTimeAct = new ArrayList<>();
			}
			
			listInfoTimeAct.add(model);
			addData(model);
	}
	
	public void addGoal(byte[] value){
		// Only packets whose type byte is 8 are used; any other packet is ignored.
		if ((value[0] & 0xff) == 8) {
			// Byte 5 is read as a signed value, so values from 0x80 upward become negative.
			this.percent = value[5];
			
				int year, month, day;
				year = PreferenceManager.parseToDecFromHex(value[2]&0xff) + 2000;
				month = PreferenceManager.parseToDecFromHex(value[3]&0xff);
				day = PreferenceManager.parseToDecFromHex(value[4]&0xff);
				Calendar ca = Calendar.getInstance();
				ca.set(Calendar.YEAR, year);
				ca.set(Calendar.MONTH, month-1);
				ca.set(Calendar.DAY_OF_MONTH, day);
				@SuppressWarnings("static-access")
				String dateString = (String) DateFormat.format("yyyyMMdd", ca.getTime());
				mDate = dateString;
		}
	}
	
	/**
	 * Same unpadded slot-end format as BandDataInDay: index 5 gives 1:30.
	 */
	public String hourString(int value){
		String h = "";
		int m0, h0;

		Log.d("NSInteger", value+"");
		m0 = ((value+1)*15)%60;
		h0 = ((value+1)*15)/60; 
		h = h0+":"+m0;
		return h;
	}


	
	/**
	 * The totals only grow here; resetData clears them but leaves both lists as they are.
	 */
	public void addData(BandDataInDay data){
		totalSteps += data.getSteps();
		totalCalories += data.getCalories();
	}

	public ArrayList<byte[]> getListActivitiesInDay() {
		return listActivitiesInDay;
	}

	public void setListActivitiesInDay(ArrayList<byte[]> listActivitiesInDay) {
		this.listActivitiesInDay = listActivitiesInDay;
	}
	
	public String getmDate() {
		return mDate;
	}

	public void setmDate(String mDate) {
		this.mDate = mDate;
	}
	
	/**
	 * Set the date to today
	 */
	public void setTimeNow() {
		Calendar cal = Calendar.getInstance();
		@SuppressWarnings("static-access")
		String dateString = (String) DateFormat.format("yyyyMMdd", cal.getTime());
		this.mDate = dateString;
	}

	public ArrayList<BandDataInDay> getListInfoTimeAct() {
		return listInfoTimeAct;
	}

	public void setListInfoTimeAct(ArrayList<BandDataInDay> listInfoTimeAct) {
		this.listInfoTimeAct = listInfoTimeAct;
	}

	public int getTotalSteps() {
		return totalSteps;
	}

	public void setTotalSteps(int totalSteps) {
		// Raises the total only: a value at or below the current total is ignored.
		// setTotalCalories follows the same rule.
		if(totalSteps <= this.totalSteps){
			return;
		}
		this.totalSteps = totalSteps;
	}

	public float getTotalCalories() {
		return totalCalories;
	}

	public void setTotalCalories(int totalCalories) {
		if(totalCalories <= this.totalCalories){
			return;
		}
		this.totalCalories = totalCalories;
	}

	public int getPercent() {
		return percent;
	}

	public void setPercent(int percent) {
		this.percent = percent;
	}
	
	public void resetData(){
		totalCalories = 0;
		totalSteps = 0;
	}

}
