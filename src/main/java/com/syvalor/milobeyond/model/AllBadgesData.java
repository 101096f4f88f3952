/*
 * Gson model for a badge response whose "total" object holds a badge count and a list of
 * BadgeData. The fields are public and are also wrapped by getters and setters.
 */
package com.syvalor.milobeyond.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AllBadgesData {
	@SerializedName("total")
	public TypeListBadges totalType;

	public TypeListBadges getTotalType() {
		return totalType;
	}

	public void setTotalType(TypeListBadges totalType) {
		this.totalType = totalType;
	}

	/**
	 * Non-static inner class, so each instance belongs to an enclosing AllBadgesData.
	 */
	public class TypeListBadges {
		
		@SerializedName("total_badge")
		public int total_badge;

		@SerializedName("list_badges")
		public ArrayList<BadgeData> list_badges;

		public int getTotal_badge() {
			return total_badge;
		}

		public void setTotal_badge(int total_badge) {
			this.total_badge = total_badge;
		}

		public ArrayList<BadgeData> getList_badges() {
			return list_badges;
		}

		public void setList_badges(ArrayList<BadgeData> list_badges) {
			this.list_badges = list_badges;
		}

	}

}
