/*
 * Carries one member account as a serializable bean: identity and login data, profile fields, an
 * optional guide profile and wallet totals. Several profile fields hold dictionary keys as text
 * rather than labels, so they must be resolved through the Dictionary maps before they are shown.
 * Wallet figures and numeric profile values use wrapper types, so any of them can be null. The
 * class has no logic of its own and no required call order.
 */
package com.lx.app.model;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * A member (user) account. Stored as JSON by MyApplication (getMember/setMember).
 */
public class Member implements Serializable {
	/**
	 * Integer rather than int, so a member that has not been filled in carries null here.
	 */
	private Integer      memberId;              // member id
	private String       account;               // login account
	private String       phone;                 // bound phone
	private String       nickName;              // nickname
	private String       surname;               // surname
	private String       sex;                   // "1" = male, "0" = female
	/**
	 * The getter returns the stored Date itself, and Date is mutable, so a caller that changes it
	 * changes this member.
	 */
	private Date         birthDay;              // birthday
	private String       logoPicPath;           // head picture path
	private String       signature;             // signature
	/**
	 * The getter hands out the stored list itself, so adding or removing paths through it changes
	 * this member; the list is null until set.
	 */
	private List<String> selfPicPaths;          // personal picture paths
	private String       agegroup;              // key of Dictionary.agegroupMap
	private String       industry;              // key of Dictionary.industryMap
	/**
	 * Because of the trailing comma, split is needed to read it: "3,7,".split(",") gives
	 * ["3","7"], since String.split drops trailing empty strings.
	 */
	private String       interest;              // comma-joined keys of Dictionary.interestMap with a trailing comma, e.g. "3,7,"
	/**
	 * This field has no trailing comma, yet "1,3".split(",") gives ["1","3"], so both fields read
	 * the same way. Code that writes them must keep the two formats apart.
	 */
	private String       myStyles;              // comma-joined keys of Dictionary.myStlyeMap, e.g. "1,3"
	/**
	 * A null height means the member has not set it; unboxing it into an int would then throw
	 * NullPointerException.
	 */
	private Integer      height;                // height in cm
	private String       dicBodilyForm;         // key of Dictionary.dicBodilyFormMap
	private String       dicEducation;          // key of Dictionary.educationMap
	private String       dicProfession;         // key of Dictionary.dicProfessionMap
	private String       isGuide;               // "1" = the member is a guide
	/**
	 * The Guide type itself has a Member field, so the two models can nest inside each other.
	 */
	private Guide        guide;                 // guide profile, if any
	/**
	 * All five wallet amounts are Double wrappers. When one is null, unboxing it into a double,
	 * for example to add or format it, throws NullPointerException.
	 */
	private Double       moneyCanUse;           // wallet: usable balance
	private Double       moneyIncoming;         // wallet: money still to come
	private Double       moneyTotal;            // wallet: total money
	private Double       moneyTotalIn;          // wallet: total income
	private Double       moneyTotalEnchashment; // wallet: total withdrawn

	public Integer getMemberId() {
		return memberId;
	}

	public void setMemberId(Integer memberId) {
		this.memberId = memberId;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getSurname() {
		return surname;
	}

	public void setSurname(String surname) {
		this.surname = surname;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public Date getBirthDay() {
		return birthDay;
	}

	public void setBirthDay(Date birthDay) {
		this.birthDay = birthDay;
	}

	public String getLogoPicPath() {
		return logoPicPath;
	}

	public void setLogoPicPath(String logoPicPath) {
		this.logoPicPath = logoPicPath;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public List<String> getSelfPicPaths() {
		return selfPicPaths;
	}

	public void setSelfPicPaths(List<String> selfPicPaths) {
		this.selfPicPaths = selfPicPaths;
	}

	public String getAgegroup() {
		return agegroup;
	}

	public void setAgegroup(String agegroup) {
		this.agegroup = agegroup;
	}

	public String getIndustry() {
		return industry;
	}

	public void setIndustry(String industry) {
		this.industry = industry;
	}

	public String getInterest() {
		return interest;
	}

	public void setInterest(String interest) {
		this.interest = interest;
	}

	public String getMyStyles() {
		return myStyles;
	}

	public void setMyStyles(String myStyles) {
		this.myStyles = myStyles;
	}

	public Integer getHeight() {
		return height;
	}

	public void setHeight(Integer height) {
		this.height = height;
	}

	public String getDicBodilyForm() {
		return dicBodilyForm;
	}

	public void setDicBodilyForm(String dicBodilyForm) {
		this.dicBodilyForm = dicBodilyForm;
	}

	public String getDicEducation() {
		return dicEducation;
	}

	public void setDicEducation(String dicEducation) {
		this.dicEducation = dicEducation;
	}

	public String getDicProfession() {
		return dicProfession;
	}

	public void setDicProfession(String dicProfession) {
		this.dicProfession = dicProfession;
	}

	public String getIsGuide() {
		return isGuide;
	}

	public void setIsGuide(String isGuide) {
		this.isGuide = isGuide;
	}

	public Guide getGuide() {
		return guide;
	}

	public void setGuide(Guide guide) {
		this.guide = guide;
	}

	public Double getMoneyCanUse() {
		return moneyCanUse;
	}

	public void setMoneyCanUse(Double moneyCanUse) {
		this.moneyCanUse = moneyCanUse;
	}

	public Double getMoneyIncoming() {
		return moneyIncoming;
	}

	public void setMoneyIncoming(Double moneyIncoming) {
		this.moneyIncoming = moneyIncoming;
	}

	public Double getMoneyTotal() {
		return moneyTotal;
	}

	public void setMoneyTotal(Double moneyTotal) {
		this.moneyTotal = moneyTotal;
	}

	public Double getMoneyTotalIn() {
		return moneyTotalIn;
	}

	public void setMoneyTotalIn(Double moneyTotalIn) {
		this.moneyTotalIn = moneyTotalIn;
	}

	public Double getMoneyTotalEnchashment() {
		return moneyTotalEnchashment;
	}

	public void setMoneyTotalEnchashment(Double moneyTotalEnchashment) {
		this.moneyTotalEnchashment = moneyTotalEnchashment;
	}
}
