/*
 * Holds a person's drinking, smoking and allergy history as strings, together with an int id and a
 * name. Each field has a getter and setter that read or write it directly. No String field has an
 * initializer, so every String getter returns null and getId returns 0 until the matching setter
 * runs.
 */
package com.galsadex.mRescue.mArchive;

public class PersonHistoryEntity {
	
	/**
	 * A primitive int, so it cannot hold null. An instance whose id was never set reads 0, the
	 * same as one set to 0.
	 */
	private int id;
	//饮酒1(有\无)
	private String RecordDrink1;
	//戒酒 (是\否)；戒酒史(显示、隐藏，默认显示)； 饮酒年限 
	private String RecordDrink2;
	//饮酒2(几两几次)
	private String RecordDrink3;
	//吸烟4(有\无)
	private String RecordDrink4;
	//饮酒5(吸烟几支几年)
	private String RecordDrink5;
	//饮酒6(信息采集者)
	private String RecordDrink6;
	private String name;
	/**
	 * The accessors keep this spelling, getRecordSomke1 through setRecordSomke3, so callers must
	 * use the names as written.
	 */
	private String RecordSomke1;				//1有；2无
	private String RecordSomke2;
	private String RecordSomke3;
	
	private String RecordAllergicHistory;				//过敏史:1有；2无
	private String RecordAllergicHistory1;				//过敏源
	/**
	 * One String holds this answer, so several matching signs would have to be packed into this
	 * single value by the caller. The class does no parsing.
	 */
	private String RecordAllergicHistory2;				//临床表现:1呼吸困难2意识不清3血压下降4面部发红5臀部起片疹6全身起皮疹	
	private String RecordAllergicHistory3;				//信息问询者
	private String RecordAllergicHistory4;				//既往疾病： 1无；2冠心病；3脑梗；4痛风；5糖尿病
	
	
	

	
	public int getId() {
		return id;
	}
	/**
	 * Accepts any int, including 0 or negative values, with no check.
	 */
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	public String getRecordDrink1() {
		return RecordDrink1;
	}
	public void setRecordDrink1(String recordDrink1) {
		RecordDrink1 = recordDrink1;
	}
	public String getRecordDrink2() {
		return RecordDrink2;
	}
	public void setRecordDrink2(String recordDrink2) {
		RecordDrink2 = recordDrink2;
	}
	public String getRecordDrink3() {
		return RecordDrink3;
	}
	public void setRecordDrink3(String recordDrink3) {
		RecordDrink3 = recordDrink3;
	}
	public String getRecordDrink4() {
		return RecordDrink4;
	}
	public void setRecordDrink4(String recordDrink4) {
		RecordDrink4 = recordDrink4;
	}
	public String getRecordDrink5() {
		return RecordDrink5;
	}
	public void setRecordDrink5(String recordDrink5) {
		RecordDrink5 = recordDrink5;
	}
	public String getRecordDrink6() {
		return RecordDrink6;
	}
	public void setRecordDrink6(String recordDrink6) {
		RecordDrink6 = recordDrink6;
	}
	public String getRecordSomke1() {
		return RecordSomke1;
	}
	public void setRecordSomke1(String recordSomke1) {
		RecordSomke1 = recordSomke1;
	}
	public String getRecordSomke2() {
		return RecordSomke2;
	}
	public void setRecordSomke2(String recordSomke2) {
		RecordSomke2 = recordSomke2;
	}
	public String getRecordSomke3() {
		return RecordSomke3;
	}
	public void setRecordSomke3(String recordSomke3) {
		RecordSomke3 = recordSomke3;
	}
	public String getRecordAllergicHistory() {
		return RecordAllergicHistory;
	}
	/**
	 * Stores the flag as given. Null or anything besides "1" and "2" is kept and returned by the
	 * getter.
	 */
	public void setRecordAllergicHistory(String recordAllergicHistory) {
		RecordAllergicHistory = recordAllergicHistory;
	}
	public String getRecordAllergicHistory1() {
		return RecordAllergicHistory1;
	}
	public void setRecordAllergicHistory1(String recordAllergicHistory1) {
		RecordAllergicHistory1 = recordAllergicHistory1;
	}
	public String getRecordAllergicHistory2() {
		return RecordAllergicHistory2;
	}
	public void setRecordAllergicHistory2(String recordAllergicHistory2) {
		RecordAllergicHistory2 = recordAllergicHistory2;
	}
	public String getRecordAllergicHistory3() {
		return RecordAllergicHistory3;
	}
	public void setRecordAllergicHistory3(String recordAllergicHistory3) {
		RecordAllergicHistory3 = recordAllergicHistory3;
	}
	public String getRecordAllergicHistory4() {
		return RecordAllergicHistory4;
	}
	public void setRecordAllergicHistory4(String recordAllergicHistory4) {
		RecordAllergicHistory4 = recordAllergicHistory4;
	}
	
	
	

}
