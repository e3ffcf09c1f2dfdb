/*
 * Plain data holder for one reservation, with every field stored as a string exactly as set: date,
 * start and end times, cpcName, name, level, icon, state and more. Every field has a setter, but
 * isDefaultDoct and phone have no getters, so those two can be stored here but not read back
 * through this class.
 */
package com.galsadex.mRescue.reservation;

/**
 * 我的预约
 */
public class MyReservationEntity {
	private String id;
	private String date;
	private String fromTime;
	private String toTime;
	private String cpcName;
	private String name;
	private String level;
	private String isDefaultDoct;
	private String phone;
	private String icon;
	/**
	 * Held as free text; this class enforces no set of values.
	 */
	private String state;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getFromTime() {
		return fromTime;
	}

	public void setFromTime(String fromTime) {
		this.fromTime = fromTime;
	}

	public String getToTime() {
		return toTime;
	}

	public void setToTime(String toTime) {
		this.toTime = toTime;
	}

	public String getCpcName() {
		return cpcName;
	}

	public void setCpcName(String cpcName) {
		this.cpcName = cpcName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public void setIsDefaultDoct(String isDefaultDoct) {
		this.isDefaultDoct = isDefaultDoct;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}
}
