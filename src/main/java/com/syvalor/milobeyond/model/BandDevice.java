/*
 * Band record exchanged with the server: address, name, stride length, active and status flags,
 * plus a day-by-day history of BandDateData and a slot list of BandDataInDay. sortDataByDate
 * orders the history newest first by each day's yyyyMMdd mDate.
 */
package com.syvalor.milobeyond.model;

import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 ***************
 * Class BandDevice to store information of band
 *
 */
public class BandDevice {
	@SerializedName("band_id")
	private String bandAddress = "";
	@SerializedName("band_name")
	private String bandName = "";
	@SerializedName("band_stridelength")
	private String strideLength = "";
	@SerializedName("band_active")
	private String bandActive = "";
	@SerializedName("band_status")
	private String bandStatus = "";
	
	@SerializedName("list_history_data")
	private ArrayList<BandDateData> alldateData = new ArrayList<>();
	@SerializedName("list_band_data")
	private ArrayList<BandDataInDay> listInfoTimeAct;

	public ArrayList<BandDateData> getAlldateData() {
		return alldateData;
	}
	
	public void sortDataByDate(){
		if(alldateData == null){
			return;
		}
		BandDateData temp;
		// Exchange sort: for each position i, any later entry with a later date is swapped in,
		// which leaves the dates in descending order. Each comparison parses both dates again.
		for (int i = 0; i < alldateData.size()-1; i++) {
			for (int j = i+1; j < alldateData.size(); j++) {
				SimpleDateFormat formatter;
				long dateInt1, dateInt2;
				formatter = new SimpleDateFormat("yyyyMMdd");
				dateInt1 = 0;
				dateInt2 = 0;
				String inputString1;
				try {
					inputString1 = alldateData.get(i).getmDate();
					Date date1 = formatter.parse(inputString1);
					dateInt1 = date1.getTime();
					inputString1 = alldateData.get(j).getmDate();
					Date date2 = formatter.parse(inputString1);
					dateInt2 = date2.getTime();
					System.out.println(date2);
				} catch (ParseException e1) {
					e1.printStackTrace();
				}
				
				if (dateInt1 < dateInt2) {
					temp = alldateData.get(i);
					alldateData.set(i, alldateData.get(j));
					alldateData.set(j, temp);
				}
			}
		}
	}
	
	
	/**
	 * Recreates the list if a setter or Gson left it null.
	 */
	public void addData(BandDateData dateData){
		if(alldateData ==null){
			alldateData = new ArrayList<>();
		}
		alldateData.add(dateData);
	}

	public void setAlldateData(ArrayList<BandDateData> alldateData) {
		this.alldateData = alldateData;
	}

	public String getBandAddress() {
		return bandAddress;
	}

	public void setBandAddress(String bandAddress) {
		this.bandAddress = bandAddress;
	}

	public String getBandName() {
		return bandName;
	}

	public void setBandName(String bandName) {
		this.bandName = bandName;
	}

	public String getBandActive() {
		return bandActive;
	}

	public void setBandActive(String bandActive) {
		this.bandActive = bandActive;
	}
	
	/**
	 * Calls equals on bandActive, so the field must not be null; it starts as an empty string.
	 */
	public String getBandStatus() {
		// Inactive band always reports status "0"
		if (bandActive.equals("0"))
			return "0";
		return bandStatus;
	}

	public void setBandStatus(String bandStatus) {
		this.bandStatus = bandStatus;
	}
	public String getStrideLength() {
		return strideLength;
	}

	public void setStrideLength(String strideLength) {
		this.strideLength = strideLength;
	}

	public ArrayList<BandDataInDay> getListInfoTimeAct() {
		return listInfoTimeAct;
	}

	public void setListInfoTimeAct(ArrayList<BandDataInDay> listInfoTimeAct) {
		this.listInfoTimeAct = listInfoTimeAct;
	}

}
