/*
 * Gson model for one badge that maps the JSON keys icon_url, name, id, description, icon_fid and
 * quantity onto private fields with plain getters and setters.
 */
package com.syvalor.milobeyond.model;

import com.google.gson.annotations.SerializedName;

public class BadgeData {

	@SerializedName("icon_url")
	private String imageUrl;
	
	@SerializedName("name")
	private String bageName;
	
	@SerializedName("id")
	private String badgeId;
	
	@SerializedName("description")
	private String description;
	
	@SerializedName("icon_fid")
	private String icon_fid;
	
	@SerializedName("quantity")
	private int quantity;
	
	/**
	 * Sets only the id, name and image URL; description and icon_fid stay null and quantity stays
	 * 0 until a setter or Gson fills them.
	 */
	public BadgeData(String _id, String _name, String _imageUrl){
		this.imageUrl = _imageUrl;
		this.bageName = _name;
		this.badgeId = _id;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getBageName() {
		return bageName;
	}

	public void setBageName(String bageName) {
		this.bageName = bageName;
	}

	public String getBadgeId() {
		return badgeId;
	}

	public void setBadgeId(String badgeId) {
		this.badgeId = badgeId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getIcon_fid() {
		return icon_fid;
	}

	public void setIcon_fid(String icon_fid) {
		this.icon_fid = icon_fid;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}
}
