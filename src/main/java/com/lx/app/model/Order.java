package com.lx.app.model;

import java.io.Serializable;
import java.util.Date;

public class Order implements Serializable {
	private Integer  orderId;           // 订单ID
	private String	 orderNum;		    // 订单号
	private Date	 createDate;	    // 创建时间
	private Integer  memberId;          // 下单用户ID
	private String	 memberAccount;	    // 下单用户账号
	private String	 memberPhone;		// 下单用户手机
	private Integer  memberEarningId;	// 下单用户钱包账号
	private Integer  guideMemberId;     // 导游ID
	private String   guideMemberAccount;// 导游用户账号
	private String	 guideMemberPhone;	// 导游手机
	private Integer  guideMemberEarningId;	// 导游钱包账号
	private String	 areaCode;		    // 地区代码
	private double	 price;				// 支付单价
	private Integer	 days;		    	// 定制天数
	private double	 money;			    // 支付金额
	private String	 status;		    // 订单状态
	private String	 paytype;           // 支付方式
	private double	 moneyWallet;       // 钱包支付金额
	private String	 meetYzm;           // 接机验证码
	private double	 moneyAlipay;       // alipay支付金额
	private Date	 startDate;         // 定制开始日期
	private Date	 endDate;           // 定制结束日期
	private String	 remark;            // 定制备注信息
	private String	 guideMemberNickName;// 导游用户昵称
	private String	 guideLogoPicPath;  // 导游用户头像Path
	private String	 memberNickName;    // 客户昵称
	private String	 memberLogoPicPath;	// 客户头像path
	private Date	 meetDate;          // 接机日期
	private String	 isComment;         // 是否已点评
	private String	 orderDays;         // 订单天数
	private double	 moneyRefund;		// 需要退款金额
	private Integer	 personNum;         //定制人数
	/**
	 * @return the orderId
	 */
	public synchronized Integer getOrderId() {
		return orderId;
	}
	/**
	 * @param orderId the orderId to set
	 */
	public synchronized void setOrderId(Integer orderId) {
		this.orderId = orderId;
	}
	/**
	 * @return the orderNum
	 */
	public synchronized String getOrderNum() {
		return orderNum;
	}
	/**
	 * @param orderNum the orderNum to set
	 */
	public synchronized void setOrderNum(String orderNum) {
		this.orderNum = orderNum;
	}
	/**
	 * @return the createDate
	 */
	public synchronized Date getCreateDate() {
		return createDate;
	}
	/**
	 * @param createDate the createDate to set
	 */
	public synchronized void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}
	/**
	 * @return the memberId
	 */
	public synchronized Integer getMemberId() {
		return memberId;
	}
	/**
	 * @param memberId the memberId to set
	 */
	public synchronized void setMemberId(Integer memberId) {
		this.memberId = memberId;
	}
	/**
	 * @return the memberAccount
	 */
	public synchronized String getMemberAccount() {
		return memberAccount;
	}
	/**
	 * @param memberAccount the memberAccount to set
	 */
	public synchronized void setMemberAccount(String memberAccount) {
		this.memberAccount = memberAccount;
	}
	/**
	 * @return the memberEarningId
	 */
	public synchronized Integer getMemberEarningId() {
		return memberEarningId;
	}
	/**
	 * @param memberEarningId the memberEarningId to set
	 */
	public synchronized void setMemberEarningId(Integer memberEarningId) {
		this.memberEarningId = memberEarningId;
	}
	/**
	 * @return the memberPhone
	 */
	public synchronized String getMemberPhone() {
		return memberPhone;
	}
	/**
	 * @param memberPhone the memberPhone to set
	 */
	public synchronized void setMemberPhone(String memberPhone) {
		this.memberPhone = memberPhone;
	}
	/**
	 * @return the guideMemberId
	 */
	public synchronized Integer getGuideMemberId() {
		return guideMemberId;
	}
	/**
	 * @param guideMemberId the guideMemberId to set
	 */
	public synchronized void setGuideMemberId(Integer guideMemberId) {
		this.guideMemberId = guideMemberId;
	}
	/**
	 * @return the guideMemberEarningId
	 */
	public synchronized Integer getGuideMemberEarningId() {
		return guideMemberEarningId;
	}
	/**
	 * @param guideMemberEarningId the guideMemberEarningId to set
	 */
	public synchronized void setGuideMemberEarningId(Integer guideMemberEarningId) {
		this.guideMemberEarningId = guideMemberEarningId;
	}
	/**
	 * @return the guideMemberAccount
	 */
	public synchronized String getGuideMemberAccount() {
		return guideMemberAccount;
	}
	/**
	 * @param guideMemberAccount the guideMemberAccount to set
	 */
	public synchronized void setGuideMemberAccount(String guideMemberAccount) {
		this.guideMemberAccount = guideMemberAccount;
	}
	/**
	 * @return the guideMemberPhone
	 */
	public synchronized String getGuideMemberPhone() {
		return guideMemberPhone;
	}
	/**
	 * @param guideMemberPhone the guideMemberPhone to set
	 */
	public synchronized void setGuideMemberPhone(String guideMemberPhone) {
		this.guideMemberPhone = guideMemberPhone;
	}
	/**
	 * @return the areaCode
	 */
	public synchronized String getAreaCode() {
		return areaCode;
	}
	/**
	 * @param areaCode the areaCode to set
	 */
	public synchronized void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}
	/**
	 * @return the price
	 */
	public synchronized double getPrice() {
		return price;
	}
	/**
	 * @param price the price to set
	 */
	public synchronized void setPrice(double price) {
		this.price = price;
	}
	/**
	 * @return the days
	 */
	public synchronized Integer getDays() {
		return days;
	}
	/**
	 * @param days the days to set
	 */
	public synchronized void setDays(Integer days) {
		this.days = days;
	}
	/**
	 * @return the money
	 */
	public synchronized double getMoney() {
		return money;
	}
	/**
	 * @param money the money to set
	 */
	public synchronized void setMoney(double money) {
		this.money = money;
	}
	/**
	 * @return the status
	 */
	public synchronized String getStatus() {
		return status;
	}
	/**
	 * @param status the status to set
	 */
	public synchronized void setStatus(String status) {
		this.status = status;
	}
	/**
	 * @return the paytype
	 */
	public synchronized String getPaytype() {
		return paytype;
	}
	/**
	 * @param paytype the paytype to set
	 */
	public synchronized void setPaytype(String paytype) {
		this.paytype = paytype;
	}
	/**
	 * @return the moneyWallet
	 */
	public synchronized double getMoneyWallet() {
		return moneyWallet;
	}
	/**
	 * @param moneyWallet the moneyWallet to set
	 */
	public synchronized void setMoneyWallet(double moneyWallet) {
		this.moneyWallet = moneyWallet;
	}
	/**
	 * @return the moneyAlipay
	 */
	public synchronized double getMoneyAlipay() {
		return moneyAlipay;
	}
	/**
	 * @param moneyAlipay the moneyAlipay to set
	 */
	public synchronized void setMoneyAlipay(double moneyAlipay) {
		this.moneyAlipay = moneyAlipay;
	}
	/**
	 * @return the startDate
	 */
	public synchronized Date getStartDate() {
		return startDate;
	}
	/**
	 * @param startDate the startDate to set
	 */
	public synchronized void setStartDate(Date startDate) {
		this.startDate = startDate;
	}
	/**
	 * @return the endDate
	 */
	public synchronized Date getEndDate() {
		return endDate;
	}
	/**
	 * @param endDate the endDate to set
	 */
	public synchronized void setEndDate(Date endDate) {
		this.endDate = endDate;
	}
	/**
	 * @return the remark
	 */
	public synchronized String getRemark() {
		return remark;
	}
	/**
	 * @param remark the remark to set
	 */
	public synchronized void setRemark(String remark) {
		this.remark = remark;
	}
	/**
	 * @return the guideMemberNickName
	 */
	public synchronized String getGuideMemberNickName() {
		return guideMemberNickName;
	}
	/**
	 * @param guideMemberNickName the guideMemberNickName to set
	 */
	public synchronized void setGuideMemberNickName(String guideMemberNickName) {
		this.guideMemberNickName = guideMemberNickName;
	}
	/**
	 * @return the guideLogoPicPath
	 */
	public synchronized String getGuideLogoPicPath() {
		return guideLogoPicPath;
	}
	/**
	 * @param guideLogoPicPath the guideLogoPicPath to set
	 */
	public synchronized void setGuideLogoPicPath(String guideLogoPicPath) {
		this.guideLogoPicPath = guideLogoPicPath;
	}
	/**
	 * @return the memberNickName
	 */
	public synchronized String getMemberNickName() {
		return memberNickName;
	}
	/**
	 * @param memberNickName the memberNickName to set
	 */
	public synchronized void setMemberNickName(String memberNickName) {
		this.memberNickName = memberNickName;
	}
	/**
	 * @return the memberLogoPicPath
	 */
	public synchronized String getMemberLogoPicPath() {
		return memberLogoPicPath;
	}
	/**
	 * @param memberLogoPicPath the memberLogoPicPath to set
	 */
	public synchronized void setMemberLogoPicPath(String memberLogoPicPath) {
		this.memberLogoPicPath = memberLogoPicPath;
	}
	/**
	 * @return the meetYzm
	 */
	public synchronized String getMeetYzm() {
		return meetYzm;
	}
	/**
	 * @param meetYzm the meetYzm to set
	 */
	public synchronized void setMeetYzm(String meetYzm) {
		this.meetYzm = meetYzm;
	}
	public synchronized Date getMeetDate() {
		return meetDate;
	}
	public synchronized void setMeetDate(Date meetDate) {
		this.meetDate = meetDate;
	}
	public synchronized String getIsComment() {
		return isComment;
	}
	public synchronized void setIsComment(String isComment) {
		this.isComment = isComment;
	}
	/**
	 * @return the orderDays
	 */
	public synchronized String getOrderDays() {
		return orderDays;
	}
	/**
	 * @param orderDays the orderDays to set
	 */
	public synchronized void setOrderDays(String orderDays) {
		this.orderDays = orderDays;
	}
	/**
	 * @return the moneyRefund
	 */
	public synchronized double getMoneyRefund() {
		return moneyRefund;
	}
	/**
	 * @param moneyRefund the moneyRefund to set
	 */
	public synchronized void setMoneyRefund(double moneyRefund) {
		this.moneyRefund = moneyRefund;
	}
	
	public Integer getPersonNum() {
		return personNum;
	}
	public void setPersonNum(Integer personNum) {
		this.personNum = personNum;
	}
	
	
}
