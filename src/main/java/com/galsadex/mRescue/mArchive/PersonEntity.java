/*
 * Plain bean for a user's personal profile: identity, contact details, a relative's contact,
 * registration and body data. Everything except the numeric id is held as a string, and nothing
 * here checks or formats the values. Fields such as birthday, height or bloodType are therefore
 * stored exactly as whoever fills them provides.
 */
package com.galsadex.mRescue.mArchive;

/**
 * 个人基本信息
 */
public class PersonEntity {
	/**
	 * The only numeric field; every other field, including the dates, height and weight, is text
	 * and stays null until set.
	 */
	private int id;
	private String healthCard;
	private String loginName;
	private String realName;
	private String sex;
	private String birthday;
	private String maritalStatus;
	/**
	 * Held as a string, as is credentialsNumber, which is the number belonging to that credential
	 * type.
	 */
	private String credentialsTypeId;
	private String credentialsNumber;
	private String phone;
	private String email;
	/**
	 * relativeName and relativePhone are set independently, so one may be present without the
	 * other.
	 */
	private String relativeName;
	private String relativePhone;
	private String registerDate;
	/**
	 * Height and weight are strings with no unit fixed by this class, so they must be parsed
	 * before any arithmetic.
	 */
	private String height;
	private String weight;
	private String bloodType;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getHealthCard() {
		return healthCard;
	}

	public void setHealthCard(String healthCard) {
		this.healthCard = healthCard;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getMaritalStatus() {
		return maritalStatus;
	}

	public void setMaritalStatus(String maritalStatus) {
		this.maritalStatus = maritalStatus;
	}

	public String getCredentialsTypeId() {
		return credentialsTypeId;
	}

	public void setCredentialsTypeId(String credentialsTypeId) {
		this.credentialsTypeId = credentialsTypeId;
	}

	public String getCredentialsNumber() {
		return credentialsNumber;
	}

	public void setCredentialsNumber(String credentialsNumber) {
		this.credentialsNumber = credentialsNumber;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getRelativeName() {
		return relativeName;
	}

	public void setRelativeName(String relativeName) {
		this.relativeName = relativeName;
	}

	public String getRelativePhone() {
		return relativePhone;
	}

	public void setRelativePhone(String relativePhone) {
		this.relativePhone = relativePhone;
	}

	public String getRegisterDate() {
		return registerDate;
	}

	public void setRegisterDate(String registerDate) {
		this.registerDate = registerDate;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public String getBloodType() {
		return bloodType;
	}

	public void setBloodType(String bloodType) {
		this.bloodType = bloodType;
	}
}
