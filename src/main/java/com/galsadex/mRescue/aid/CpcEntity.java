/*
 * Serializable value object for one chest pain centre, filled from server data or from the local
 * cpc table. CpcDao persists only id through level. about, website, bigIcon, father, xiashu and
 * distance_num live only in memory, so after a cache reload they come back as null or 0.
 */
package com.galsadex.mRescue.aid;

import java.io.Serializable;

/**
 * 胸痛中心（医院）。distance是服务器给的距离文本；distance_num是本地按定位算出的距离（公里），只用于排序。
 */
public class CpcEntity implements Serializable {
	/**
	 * Server id and also the primary key of the cpc table, so saving the same id again replaces
	 * the cached row instead of adding one.
	 */
	private int id;
	private String name;
	private String address;
	private double lng;
	private double lat;
	private String phone;
	/**
	 * Free text; LoadLocalFile orders centres by the first number it finds in this text, and text
	 * with no number sorts after all others.
	 */
	private String distance;
	private int isDefault;
	private String smallIcon;
	private int level;
	private int xiashu;
	private String about;
	private String website;
	private String bigIcon;
	private String father;
	/**
	 * Never written or read by CpcDao, so it is 0 for every entity loaded from the cache until
	 * something sets it.
	 */
	private double distance_num;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public int getIsDefault() {
		return isDefault;
	}

	public void setIsDefault(int isDefault) {
		this.isDefault = isDefault;
	}

	public String getSmallIcon() {
		return smallIcon;
	}

	public void setSmallIcon(String smallIcon) {
		this.smallIcon = smallIcon;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setXiashu(int xiashu) {
		this.xiashu = xiashu;
	}

	public String getAbout() {
		return about;
	}

	public void setAbout(String about) {
		this.about = about;
	}

	public String getWebsite() {
		return website;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	public String getBigIcon() {
		return bigIcon;
	}

	public void setBigIcon(String bigIcon) {
		this.bigIcon = bigIcon;
	}

	public String getFather() {
		return father;
	}

	public void setFather(String father) {
		this.father = father;
	}

	public double getDistance_num() {
		return distance_num;
	}

	public void setDistance_num(double distance_num) {
		this.distance_num = distance_num;
	}
}
