package com.lx.app.model;

import java.io.Serializable;

/**
 * A guide (expert): service profile, certification and the member behind it.
 * Stored as JSON by MyApplication (getGuid) and in the GUIDE table by db/GuideDb.
 */
public class Guide implements Serializable {
	private Integer guideId;            // guide id
	private Integer memberId;           // id of the guide's member
	private Member  member;             // the guide's member
	private String  nickName;           // nickname
	private String  logoPicPath;        // head picture path
	private String  logoBgPicPath;      // background picture path
	private String  signature;          // signature
	private String  sex;                // "1" = male
	private String  province;           // province name
	private String  city;               // city name
	private String  areaCode;           // area (city) code
	private double  price;              // price per day
	private String  name;               // real name
	private String  idcard;             // ID card number
	private String  idcardPicPath;      // ID card picture path
	private String  idcardPicPath2;     // second certificate picture path
	private String  guideidcardPicPath; // guide card picture path
	private String  isHaveGuidIdCard;   // "1" = has a guide card
	private String  isCheckOK;          // "1" = certified, "2" = under review
	private String  isReleaseService;   // "1" = service published
	private String  isFavorite;         // "1" = followed by the current member
	private Integer commentCount;       // number of comments
	private String  remark;             // self introduction
	private String  serviceRemark;      // service description
	private String  serviceDate;        // "1" workdays, "2" weekends, "3" every day
	private String  scenicSpots;        // known scenic spots, "id:name,id:name"
	private String  cityInMyEye;        // the city in the guide's eyes

	public Integer getGuideId() {
		return guideId;
	}

	public void setGuideId(Integer guideId) {
		this.guideId = guideId;
	}

	public Integer getMemberId() {
		return memberId;
	}

	public void setMemberId(Integer memberId) {
		this.memberId = memberId;
	}

	public Member getMember() {
		return member;
	}

	public void setMember(Member member) {
		this.member = member;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getLogoPicPath() {
		return logoPicPath;
	}

	public void setLogoPicPath(String logoPicPath) {
		this.logoPicPath = logoPicPath;
	}

	public String getLogoBgPicPath() {
		return logoBgPicPath;
	}

	public void setLogoBgPicPath(String logoBgPicPath) {
		this.logoBgPicPath = logoBgPicPath;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getAreaCode() {
		return areaCode;
	}

	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIdcard() {
		return idcard;
	}

	public void setIdcard(String idcard) {
		this.idcard = idcard;
	}

	public String getIdcardPicPath() {
		return idcardPicPath;
	}

	public void setIdcardPicPath(String idcardPicPath) {
		this.idcardPicPath = idcardPicPath;
	}

	public String getIdcardPicPath2() {
		return idcardPicPath2;
	}

	public void setIdcardPicPath2(String idcardPicPath2) {
		this.idcardPicPath2 = idcardPicPath2;
	}

	public String getGuideidcardPicPath() {
		return guideidcardPicPath;
	}

	public void setGuideidcardPicPath(String guideidcardPicPath) {
		this.guideidcardPicPath = guideidcardPicPath;
	}

	public String getIsHaveGuidIdCard() {
		return isHaveGuidIdCard;
	}

	public void setIsHaveGuidIdCard(String isHaveGuidIdCard) {
		this.isHaveGuidIdCard = isHaveGuidIdCard;
	}

	public String getIsCheckOK() {
		return isCheckOK;
	}

	public void setIsCheckOK(String isCheckOK) {
		this.isCheckOK = isCheckOK;
	}

	public String getIsReleaseService() {
		return isReleaseService;
	}

	public void setIsReleaseService(String isReleaseService) {
		this.isReleaseService = isReleaseService;
	}

	public String getIsFavorite() {
		return isFavorite;
	}

	public void setIsFavorite(String isFavorite) {
		this.isFavorite = isFavorite;
	}

	public Integer getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(Integer commentCount) {
		this.commentCount = commentCount;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getServiceRemark() {
		return serviceRemark;
	}

	public void setServiceRemark(String serviceRemark) {
		this.serviceRemark = serviceRemark;
	}

	public String getServiceDate() {
		return serviceDate;
	}

	public void setServiceDate(String serviceDate) {
		this.serviceDate = serviceDate;
	}

	public String getScenicSpots() {
		return scenicSpots;
	}

	public void setScenicSpots(String scenicSpots) {
		this.scenicSpots = scenicSpots;
	}

	public String getCityInMyEye() {
		return cityInMyEye;
	}

	public void setCityInMyEye(String cityInMyEye) {
		this.cityInMyEye = cityInMyEye;
	}
}
