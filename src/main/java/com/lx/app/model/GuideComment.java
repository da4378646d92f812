package com.lx.app.model;

import java.io.Serializable;
import java.util.Date;

public class GuideComment implements Serializable {
	
	private Integer memberId;
	private String  memberAccount;
	private Date    createDate;
	private Integer grade;
	private String  comment;
	private String  recomment;
	private Date    recommentDate;
	private String  memberLogoPicPath;
	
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
	 * @return the grade
	 */
	public synchronized Integer getGrade() {
		return grade;
	}
	/**
	 * @param grade the grade to set
	 */
	public synchronized void setGrade(Integer grade) {
		this.grade = grade;
	}
	/**
	 * @return the comment
	 */
	public synchronized String getComment() {
		return comment;
	}
	/**
	 * @param comment the comment to set
	 */
	public synchronized void setComment(String comment) {
		this.comment = comment;
	}
	/**
	 * @return the recomment
	 */
	public synchronized String getRecomment() {
		return recomment;
	}
	/**
	 * @param recomment the recomment to set
	 */
	public synchronized void setRecomment(String recomment) {
		this.recomment = recomment;
	}
	/**
	 * @return the recommentDate
	 */
	public synchronized Date getRecommentDate() {
		return recommentDate;
	}
	/**
	 * @param recommentDate the recommentDate to set
	 */
	public synchronized void setRecommentDate(Date recommentDate) {
		this.recommentDate = recommentDate;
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

	
}
