/*
 * Serializable schedule model in which each instance is one day, named by date and dayOfWeek text.
 * It holds the TimeEntity slots of that day, and DoctorEntity collects these days in its
 * scheduleList.
 */
package com.galsadex.mRescue.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 医生某一天的出诊安排；TimeEntity是其中一个时段
 */
public class ScheduleEntity implements Serializable {
	private String date;
	private String dayOfWeek;
	private List<TimeEntity> timeList;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getDayOfWeek() {
		return dayOfWeek;
	}

	public void setDayOfWeek(String dayOfWeek) {
		this.dayOfWeek = dayOfWeek;
	}

	public List<TimeEntity> getTimeList() {
		return timeList;
	}

	public void setTimeList(List<TimeEntity> timeList) {
		this.timeList = timeList;
	}

	/**
	 * One time slot of the day: scheduleId identifies it and from and to bound it as text.
	 * maxNumber and remainNumber are also strings, so comparing them needs parsing first.
	 */
	public static class TimeEntity implements Serializable {
		private int scheduleId;
		private String from;
		private String to;
		private String maxNumber;
		private String remainNumber;

		public int getScheduleId() {
			return scheduleId;
		}

		public void setScheduleId(int scheduleId) {
			this.scheduleId = scheduleId;
		}

		public String getFrom() {
			return from;
		}

		public void setFrom(String from) {
			this.from = from;
		}

		public String getTo() {
			return to;
		}

		public void setTo(String to) {
			this.to = to;
		}

		public void setMaxNumber(String maxNumber) {
			this.maxNumber = maxNumber;
		}

		public void setRemainNumber(String remainNumber) {
			this.remainNumber = remainNumber;
		}
	}
}
