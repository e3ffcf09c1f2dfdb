/*
 * Carries one treatment record as plain values: ids, doctor and department names, cpcName, the
 * date, a comment and two lists of image URL strings. Each field has a getter and setter that read
 * or write it directly, and all fields start null.
 */
package com.galsadex.mRescue.mArchive;

import java.util.List;

public class TreatRecordEntity {
	
	private List<String> imageUrlList;
	/**
	 * A second image URL list kept separately. The class does not link it to imageUrlList or keep
	 * the two the same length.
	 */
	private List<String> imageUrlList_raw;
	private String doctName;
	private String docComment;
	private String treatDate;
	private String deptName;
	private String cpcName;
	private String treatId;
	private String doctID;
	
	
	public String getDoctID() {
		return doctID;
	}
	public void setDoctID(String doctID) {
		this.doctID = doctID;
	}
	public String getTreatId() {
		return treatId;
	}
	public void setTreatId(String treatId) {
		this.treatId = treatId;
	}
	public String getCpcName() {
		return cpcName;
	}
	public void setCpcName(String cpcName) {
		this.cpcName = cpcName;
	}
	public String getDeptName() {
		return deptName;
	}
	public void setDeptName(String deptName) {
		this.deptName = deptName;
	}
	public String getDocComment() {
		return docComment;
	}
	public void setDocComment(String docComment) {
		this.docComment = docComment;
	}
	public String getTreatDate() {
		return treatDate;
	}
	public void setTreatDate(String treatDate) {
		this.treatDate = treatDate;
	}
	public List<String> getImageUrlList() {
		return imageUrlList;
	}
	/**
	 * Keeps the caller's list reference rather than a copy, so later changes to that list show
	 * through getImageUrlList.
	 */
	public void setImageUrlList(List<String> imageUrlList) {
		this.imageUrlList = imageUrlList;
	}
	public String getDoctName() {
		return doctName;
	}
	public void setDoctName(String doctName) {
		this.doctName = doctName;
	}
	public List<String> getImageUrlList_raw() {
		return imageUrlList_raw;
	}
	public void setImageUrlList_raw(List<String> imageUrlList_raw) {
		this.imageUrlList_raw = imageUrlList_raw;
	}


}
