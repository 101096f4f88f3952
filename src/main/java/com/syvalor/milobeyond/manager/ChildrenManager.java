/*
 * Lazily created singleton offering children's energy and BMI formulas.
 */
package com.syvalor.milobeyond.manager;

public class ChildrenManager {
	private static ChildrenManager instance;
	
	public static ChildrenManager getInstance(){
		if(instance ==null){
			instance = new ChildrenManager();
		}
		return instance;
	}
	
	/**
	 * Ages up to 8 give 1200, and any older age gives 1600.
	 */
	public static int getEnergyBasicActivities(int age){
		if(age <= 8)
			return 1200;
		else if(age >8)
			return 1600;
		else
			return 0;
	}
	
	public float getEnergyExpenditureActivity(float MET, float weight , int time){
		// Time is in minutes and is turned into hours: MET 4, weight 30 and 90 minutes give 4 × 30
		// × 1.5 = 180.
		return (MET*weight *((float)time/60));
	}
	
	public float getBMI(float weight, float height){
		// Weight over height squared: weight 30 and height 1.4 give about 15.3.
		return (float) (weight/(Math.pow((double)height, 2)));
	}
}
