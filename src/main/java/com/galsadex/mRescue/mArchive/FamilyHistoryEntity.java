/*
 * Holds fourteen numbered family-history strings, each with its own getter and setter and no other
 * logic. Nothing links the fields to one another, so callers decide what each slot holds and
 * whether it is filled.
 */
package com.galsadex.mRescue.mArchive;

public class FamilyHistoryEntity {
	// 家族病史中各个病历字符串
	private String RecordFamilyHistory1;
	private String RecordFamilyHistory2;
	private String RecordFamilyHistory3;
	private String RecordFamilyHistory4;
	private String RecordFamilyHistory5;
	private String RecordFamilyHistory6;
	private String RecordFamilyHistory7;
	private String RecordFamilyHistory8;
	private String RecordFamilyHistory9;
	private String RecordFamilyHistory10;
	private String RecordFamilyHistory11;
	private String RecordFamilyHistory12;
	private String RecordFamilyHistory13;
	private String RecordFamilyHistory14;
	/**
	 * Returns null until the matching setter has been called.
	 */
	public String getRecordFamilyHistory1() {
		return RecordFamilyHistory1;
	}
	/**
	 * Stores the reference as given, so null and empty strings pass through unchecked. The field
	 * name starts with a capital, which keeps it apart from the lowercase parameter without a this
	 * prefix.
	 */
	public void setRecordFamilyHistory1(String recordFamilyHistory1) {
		RecordFamilyHistory1 = recordFamilyHistory1;
	}
	/**
	 * The same pattern repeats for slots 2 through 14; each pair reads and writes only its own
	 * field.
	 */
	public String getRecordFamilyHistory2() {
		return RecordFamilyHistory2;
	}
	public void setRecordFamilyHistory2(String recordFamilyHistory2) {
		RecordFamilyHistory2 = recordFamilyHistory2;
	}
	public String getRecordFamilyHistory3() {
		return RecordFamilyHistory3;
	}
	public void setRecordFamilyHistory3(String recordFamilyHistory3) {
		RecordFamilyHistory3 = recordFamilyHistory3;
	}
	public String getRecordFamilyHistory4() {
		return RecordFamilyHistory4;
	}
	public void setRecordFamilyHistory4(String recordFamilyHistory4) {
		RecordFamilyHistory4 = recordFamilyHistory4;
	}
	public String getRecordFamilyHistory5() {
		return RecordFamilyHistory5;
	}
	public void setRecordFamilyHistory5(String recordFamilyHistory5) {
		RecordFamilyHistory5 = recordFamilyHistory5;
	}
	public String getRecordFamilyHistory6() {
		return RecordFamilyHistory6;
	}
	public void setRecordFamilyHistory6(String recordFamilyHistory6) {
		RecordFamilyHistory6 = recordFamilyHistory6;
	}
	public String getRecordFamilyHistory7() {
		return RecordFamilyHistory7;
	}
	public void setRecordFamilyHistory7(String recordFamilyHistory7) {
		RecordFamilyHistory7 = recordFamilyHistory7;
	}
	public String getRecordFamilyHistory8() {
		return RecordFamilyHistory8;
	}
	public void setRecordFamilyHistory8(String recordFamilyHistory8) {
		RecordFamilyHistory8 = recordFamilyHistory8;
	}
	public String getRecordFamilyHistory9() {
		return RecordFamilyHistory9;
	}
	public void setRecordFamilyHistory9(String recordFamilyHistory9) {
		RecordFamilyHistory9 = recordFamilyHistory9;
	}
	public String getRecordFamilyHistory10() {
		return RecordFamilyHistory10;
	}
	public void setRecordFamilyHistory10(String recordFamilyHistory10) {
		RecordFamilyHistory10 = recordFamilyHistory10;
	}
	public String getRecordFamilyHistory11() {
		return RecordFamilyHistory11;
	}
	public void setRecordFamilyHistory11(String recordFamilyHistory11) {
		RecordFamilyHistory11 = recordFamilyHistory11;
	}
	public String getRecordFamilyHistory12() {
		return RecordFamilyHistory12;
	}
	public void setRecordFamilyHistory12(String recordFamilyHistory12) {
		RecordFamilyHistory12 = recordFamilyHistory12;
	}
	public String getRecordFamilyHistory13() {
		return RecordFamilyHistory13;
	}
	public void setRecordFamilyHistory13(String recordFamilyHistory13) {
		RecordFamilyHistory13 = recordFamilyHistory13;
	}
	public String getRecordFamilyHistory14() {
		return RecordFamilyHistory14;
	}
	/**
	 * This is the last slot. There is no indexed access, so code that walks all entries must call
	 * each numbered method in turn.
	 */
	public void setRecordFamilyHistory14(String recordFamilyHistory14) {
		RecordFamilyHistory14 = recordFamilyHistory14;
	}

}
