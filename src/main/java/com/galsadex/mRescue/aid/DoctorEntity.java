/*
 * Serializable value object for one doctor and that doctor's day-by-day schedule. DoctorDao caches
 * only id, name, level, cpcName, isDefault and icon. phone, about and scheduleList are not stored,
 * so doctors read back from the cache have them null.
 */
package com.galsadex.mRescue.aid;

import com.galsadex.mRescue.entity.ScheduleEntity;
import java.io.Serializable;
import java.util.List;

/**
 * 医生
 */
public class DoctorEntity implements Serializable {
	private int id;
	private String name;
	/**
	 * A String here, unlike CpcEntity's int level, and kept in a TEXT column.
	 */
	private String level;
	private String phone;
	private String cpcName;
	private int isDefault;
	private String icon;
	private String about;
	/**
	 * One ScheduleEntity per day; null until set, including for doctors rebuilt from the cache.
	 */
	private List<ScheduleEntity> scheduleList;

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

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getCpcName() {
		return cpcName;
	}

	public void setCpcName(String cpcName) {
		this.cpcName = cpcName;
	}

	public int getIsDefault() {
		return isDefault;
	}

	public void setIsDefault(int isDefault) {
		this.isDefault = isDefault;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getAbout() {
		return about;
	}

	public void setAbout(String about) {
		this.about = about;
	}

	public List<ScheduleEntity> getScheduleList() {
		return scheduleList;
	}

	public void setScheduleList(List<ScheduleEntity> scheduleList) {
		this.scheduleList = scheduleList;
	}
}
