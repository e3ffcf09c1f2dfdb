/*
 * Holds one patient's past medical history as strings, grouped by condition. Each group has a
 * yes/no flag, followed by detail fields such as onset year, medication and a description. Every
 * group flag starts at "0", the same value as ILLNESS_WITHOUT_SETTING, so an untouched instance
 * reads as not yet answered rather than as no. Every private field is read and written only
 * through its own getter and setter, which touch that one field with no checks. Nothing ties a
 * flag to its detail fields.
 */
package com.galsadex.mRescue.mArchive;

/**
 * 既往史实体类
 */
public class PastHistoryEntity {
	

	//既往史界面的数据初始化状态判断（VIEW中的默认状态）  
	//没有设置  0；  是  1；  否  2；
	public static final String ILLNESS_WITHOUT_SETTING ="0";
	/**
	 * The three states are Strings, not ints, so code comparing them against the String flag
	 * fields has to use equals; == would test object identity, not the value.
	 */
	public static final String ILLNESS_YES ="1";
	/**
	 * Setters accept anything, so a flag may hold null, an empty string or a value other than
	 * these three, and the getter will hand it back unchanged.
	 */
	public static final String ILLNESS_NO ="2";
	
	//高血压					高血压				1有；2无
	private String RecordHypertension1 = "0";
	/**
	 * This detail field, like most detail fields, has no initializer and is null until its setter
	 * runs. Only the flags and the few fields given "0" below have a non-null starting value.
	 */
	private String RecordHypertension2;							//患病年份
	private String RecordHypertension3;							//用药
	private String RecordHypertension4;	 						//最近血压情况
	private String RecordHypertension5;							//规律检测血压:1有；2无	
	//冠心病					
	private String RecordCoronaryDisease1 = "0";				//1有；2无
	/**
	 * Starts at "0" rather than null even though it sits among the detail fields. A read before
	 * any setter call therefore returns "0".
	 */
	private String RecordCoronaryDisease2 = "0";				//患病年份
	private String RecordCoronaryDisease3;						//用药
	private String RecordCoronaryDisease4;						//最近心肌酶	
	/**
	 * This field and the next start at "0", so on a fresh instance they read the same as
	 * ILLNESS_WITHOUT_SETTING until set.
	 */
	private String RecordCoronaryDisease5 = "0";				//介入治疗
	private String RecordCoronaryDisease6 = "0";				//搭桥 
	private String RecordCoronaryDisease7;						//糖尿病
	//糖尿病					
	private String RecordDiabetes1 = "0";						//1有；2无
	private String RecordDiabetes2;								//患病年份
	private String RecordDiabetes3;								//用药
	/**
	 * A second yes/no flag inside the diabetes group, also defaulting to "0". Its answered values
	 * line up with ILLNESS_YES and ILLNESS_NO.
	 */
	private String RecordDiabetes4 = "0";						//有无低血糖病史1有；2无
	private String RecordDiabetes5;								//最近血糖情况
	private String RecordDiabetes6;								//血糖波动范围
	//心衰					
	private String XinShuai1 = "0";								//1有；2无
	/**
	 * The year and description here start as null. Only the flag above carries a default.
	 */
	private String XinShuaiYear;								//患病年份
	private String XinShuaiDesc;								//病情描述
	//心律不齐
	private String XinLv1 = "0";								//1有；2无
	private String XinLvYear;									//患病年份	
	private String XinLvDesc;									//病情描述	
	//脑血管(心脏)病史	
	private String RecordCVD1 = "0";							//1有；2无
	private String RecordCVD2;									//患病年份	
	private String RecordCVD3;									//用药	
	private String RecordCVD4;				 					//既往病史
	//痛风					
	private String RecordGout1 = "0";							//1有；2无
	private String RecordGout2;									//患病年份	
	private String RecordGout3;									//用药	
	private String RecordGout4;				 					//内服药或静点
	/**
	 * A second flag inside the gout group that defaults to "0", so it stays unanswered until its
	 * setter is called, independent of RecordGout1.
	 */
	private String RecordGout5 = "0";							//有无输液过敏;1有；2无
	private String RecordGout6;				 					//过敏史 	
	//肿瘤					
	private String RecordTumour1 = "0";							//1有；2无
	private String RecordTumour2;								//患病年份	
	private String RecordTumour3;								//用药	
	private String RecordTumour4;				 				//内服药或静点
	//呼吸系统疾病				
	private String RecordRespiratoryIllness1 = "0";				//1有；2无
	private String RecordRespiratoryIllness2;					//患病年份	
	private String RecordRespiratoryIllness3;					//用药	
	private String RecordRespiratoryIllness4;	 				//既往病史
	//消化系统疾病					
	private String RecordDigestiveDiseases1 = "0";				//1有；2无
	private String RecordDigestiveDiseases2;					//患病年份	
	private String RecordDigestiveDiseases3;					//用药	
	private String RecordDigestiveDiseases4;	 				//既往病史
	//其他疾病					
	private String RecordOtherDisorders1 = "0";					//1有；2无
	private String RecordOtherDisorders2;						//患病年份	
	private String RecordOtherDisorders3;						//用药	
	private String RecordOtherDisorders4;	 					//既往病史
	
		
	/**
	 * Returns the stored string as is. On a fresh instance that is "0" until
	 * setRecordHypertension1 runs.
	 */
	public String getRecordHypertension1() {
		return RecordHypertension1;
	}
	/**
	 * Overwrites the flag with the given reference and no validation. A later
	 * getRecordHypertension1 returns exactly this value, null included.
	 */
	public void setRecordHypertension1(String recordHypertension1) {
		RecordHypertension1 = recordHypertension1;
	}
	public String getRecordHypertension2() {
		return RecordHypertension2;
	}
	public void setRecordHypertension2(String recordHypertension2) {
		RecordHypertension2 = recordHypertension2;
	}
	public String getRecordHypertension3() {
		return RecordHypertension3;
	}
	public void setRecordHypertension3(String recordHypertension3) {
		RecordHypertension3 = recordHypertension3;
	}
	public String getRecordHypertension4() {
		return RecordHypertension4;
	}
	public void setRecordHypertension4(String recordHypertension4) {
		RecordHypertension4 = recordHypertension4;
	}
	public String getRecordHypertension5() {
		return RecordHypertension5;
	}
	public void setRecordHypertension5(String recordHypertension5) {
		RecordHypertension5 = recordHypertension5;
	}
	public String getRecordCoronaryDisease1() {
		return RecordCoronaryDisease1;
	}
	public void setRecordCoronaryDisease1(String recordCoronaryDisease1) {
		RecordCoronaryDisease1 = recordCoronaryDisease1;
	}
	/**
	 * Returns "0", not null, before any set, because the field is initialized.
	 */
	public String getRecordCoronaryDisease2() {
		return RecordCoronaryDisease2;
	}
	public void setRecordCoronaryDisease2(String recordCoronaryDisease2) {
		RecordCoronaryDisease2 = recordCoronaryDisease2;
	}
	public String getRecordCoronaryDisease3() {
		return RecordCoronaryDisease3;
	}
	public void setRecordCoronaryDisease3(String recordCoronaryDisease3) {
		RecordCoronaryDisease3 = recordCoronaryDisease3;
	}
	public String getRecordCoronaryDisease4() {
		return RecordCoronaryDisease4;
	}
	public void setRecordCoronaryDisease4(String recordCoronaryDisease4) {
		RecordCoronaryDisease4 = recordCoronaryDisease4;
	}
	public String getRecordCoronaryDisease5() {
		return RecordCoronaryDisease5;
	}
	public void setRecordCoronaryDisease5(String recordCoronaryDisease5) {
		RecordCoronaryDisease5 = recordCoronaryDisease5;
	}
	public String getRecordCoronaryDisease6() {
		return RecordCoronaryDisease6;
	}
	public void setRecordCoronaryDisease6(String recordCoronaryDisease6) {
		RecordCoronaryDisease6 = recordCoronaryDisease6;
	}
	public String getRecordCoronaryDisease7() {
		return RecordCoronaryDisease7;
	}
	public void setRecordCoronaryDisease7(String recordCoronaryDisease7) {
		RecordCoronaryDisease7 = recordCoronaryDisease7;
	}
	public String getRecordDiabetes1() {
		return RecordDiabetes1;
	}
	public void setRecordDiabetes1(String recordDiabetes1) {
		RecordDiabetes1 = recordDiabetes1;
	}
	public String getRecordDiabetes2() {
		return RecordDiabetes2;
	}
	public void setRecordDiabetes2(String recordDiabetes2) {
		RecordDiabetes2 = recordDiabetes2;
	}
	public String getRecordDiabetes3() {
		return RecordDiabetes3;
	}
	public void setRecordDiabetes3(String recordDiabetes3) {
		RecordDiabetes3 = recordDiabetes3;
	}
	/**
	 * Returns "0" until set, since this field has an initializer.
	 */
	public String getRecordDiabetes4() {
		return RecordDiabetes4;
	}
	public void setRecordDiabetes4(String recordDiabetes4) {
		RecordDiabetes4 = recordDiabetes4;
	}
	public String getRecordDiabetes5() {
		return RecordDiabetes5;
	}
	public void setRecordDiabetes5(String recordDiabetes5) {
		RecordDiabetes5 = recordDiabetes5;
	}
	public String getRecordDiabetes6() {
		return RecordDiabetes6;
	}
	public void setRecordDiabetes6(String recordDiabetes6) {
		RecordDiabetes6 = recordDiabetes6;
	}
	/**
	 * Returns "0" on a fresh instance. Callers can compare with ILLNESS_WITHOUT_SETTING to tell an
	 * unanswered flag from an answered one.
	 */
	public String getXinShuai1() {
		return XinShuai1;
	}
	/**
	 * Stores the value without checking it against the three ILLNESS_ constants.
	 */
	public void setXinShuai1(String xinShuai1) {
		XinShuai1 = xinShuai1;
	}
	public String getXinShuaiYear() {
		return XinShuaiYear;
	}
	public void setXinShuaiYear(String xinShuaiYear) {
		XinShuaiYear = xinShuaiYear;
	}
	public String getXinShuaiDesc() {
		return XinShuaiDesc;
	}
	public void setXinShuaiDesc(String xinShuaiDesc) {
		XinShuaiDesc = xinShuaiDesc;
	}
	public String getXinLv1() {
		return XinLv1;
	}
	public void setXinLv1(String xinLv1) {
		XinLv1 = xinLv1;
	}
	public String getXinLvYear() {
		return XinLvYear;
	}
	public void setXinLvYear(String xinLvYear) {
		XinLvYear = xinLvYear;
	}
	public String getXinLvDesc() {
		return XinLvDesc;
	}
	public void setXinLvDesc(String xinLvDesc) {
		XinLvDesc = xinLvDesc;
	}
	public String getRecordCVD1() {
		return RecordCVD1;
	}
	public void setRecordCVD1(String recordCVD1) {
		RecordCVD1 = recordCVD1;
	}
	public String getRecordCVD2() {
		return RecordCVD2;
	}
	public void setRecordCVD2(String recordCVD2) {
		RecordCVD2 = recordCVD2;
	}
	public String getRecordCVD3() {
		return RecordCVD3;
	}
	public void setRecordCVD3(String recordCVD3) {
		RecordCVD3 = recordCVD3;
	}
	public String getRecordCVD4() {
		return RecordCVD4;
	}
	public void setRecordCVD4(String recordCVD4) {
		RecordCVD4 = recordCVD4;
	}
	/**
	 * Reads "0" until a setter call replaces it.
	 */
	public String getRecordGout1() {
		return RecordGout1;
	}
	public void setRecordGout1(String recordGout1) {
		RecordGout1 = recordGout1;
	}
	public String getRecordGout2() {
		return RecordGout2;
	}
	public void setRecordGout2(String recordGout2) {
		RecordGout2 = recordGout2;
	}
	public String getRecordGout3() {
		return RecordGout3;
	}
	public void setRecordGout3(String recordGout3) {
		RecordGout3 = recordGout3;
	}
	public String getRecordGout4() {
		return RecordGout4;
	}
	public void setRecordGout4(String recordGout4) {
		RecordGout4 = recordGout4;
	}
	public String getRecordGout5() {
		return RecordGout5;
	}
	/**
	 * Replaces the gout group's second flag only. The main flag RecordGout1 is left unchanged.
	 */
	public void setRecordGout5(String recordGout5) {
		RecordGout5 = recordGout5;
	}
	public String getRecordGout6() {
		return RecordGout6;
	}
	public void setRecordGout6(String recordGout6) {
		RecordGout6 = recordGout6;
	}
	public String getRecordTumour1() {
		return RecordTumour1;
	}
	public void setRecordTumour1(String recordTumour1) {
		RecordTumour1 = recordTumour1;
	}
	public String getRecordTumour2() {
		return RecordTumour2;
	}
	public void setRecordTumour2(String recordTumour2) {
		RecordTumour2 = recordTumour2;
	}
	public String getRecordTumour3() {
		return RecordTumour3;
	}
	public void setRecordTumour3(String recordTumour3) {
		RecordTumour3 = recordTumour3;
	}
	public String getRecordTumour4() {
		return RecordTumour4;
	}
	public void setRecordTumour4(String recordTumour4) {
		RecordTumour4 = recordTumour4;
	}
	public String getRecordRespiratoryIllness1() {
		return RecordRespiratoryIllness1;
	}
	public void setRecordRespiratoryIllness1(String recordRespiratoryIllness1) {
		RecordRespiratoryIllness1 = recordRespiratoryIllness1;
	}
	public String getRecordRespiratoryIllness2() {
		return RecordRespiratoryIllness2;
	}
	public void setRecordRespiratoryIllness2(String recordRespiratoryIllness2) {
		RecordRespiratoryIllness2 = recordRespiratoryIllness2;
	}
	public String getRecordRespiratoryIllness3() {
		return RecordRespiratoryIllness3;
	}
	public void setRecordRespiratoryIllness3(String recordRespiratoryIllness3) {
		RecordRespiratoryIllness3 = recordRespiratoryIllness3;
	}
	public String getRecordRespiratoryIllness4() {
		return RecordRespiratoryIllness4;
	}
	public void setRecordRespiratoryIllness4(String recordRespiratoryIllness4) {
		RecordRespiratoryIllness4 = recordRespiratoryIllness4;
	}
	public String getRecordDigestiveDiseases1() {
		return RecordDigestiveDiseases1;
	}
	public void setRecordDigestiveDiseases1(String recordDigestiveDiseases1) {
		RecordDigestiveDiseases1 = recordDigestiveDiseases1;
	}
	public String getRecordDigestiveDiseases2() {
		return RecordDigestiveDiseases2;
	}
	public void setRecordDigestiveDiseases2(String recordDigestiveDiseases2) {
		RecordDigestiveDiseases2 = recordDigestiveDiseases2;
	}
	public String getRecordDigestiveDiseases3() {
		return RecordDigestiveDiseases3;
	}
	public void setRecordDigestiveDiseases3(String recordDigestiveDiseases3) {
		RecordDigestiveDiseases3 = recordDigestiveDiseases3;
	}
	public String getRecordDigestiveDiseases4() {
		return RecordDigestiveDiseases4;
	}
	public void setRecordDigestiveDiseases4(String recordDigestiveDiseases4) {
		RecordDigestiveDiseases4 = recordDigestiveDiseases4;
	}
	/**
	 * Like every group flag, returns "0" until its setter is called.
	 */
	public String getRecordOtherDisorders1() {
		return RecordOtherDisorders1;
	}
	public void setRecordOtherDisorders1(String recordOtherDisorders1) {
		RecordOtherDisorders1 = recordOtherDisorders1;
	}
	public String getRecordOtherDisorders2() {
		return RecordOtherDisorders2;
	}
	public void setRecordOtherDisorders2(String recordOtherDisorders2) {
		RecordOtherDisorders2 = recordOtherDisorders2;
	}
	public String getRecordOtherDisorders3() {
		return RecordOtherDisorders3;
	}
	public void setRecordOtherDisorders3(String recordOtherDisorders3) {
		RecordOtherDisorders3 = recordOtherDisorders3;
	}
	public String getRecordOtherDisorders4() {
		return RecordOtherDisorders4;
	}
	/**
	 * Sets only this detail field. The flag and other fields of the group keep their values.
	 */
	public void setRecordOtherDisorders4(String recordOtherDisorders4) {
		RecordOtherDisorders4 = recordOtherDisorders4;
	}
	

}
