/*
 * Serializable holder for one comment record: the shareinfo and comment ids, the commenter's id,
 * account, picture path and logo picture id, the comment text and date, and a recomment with its
 * own date. It has no logic; each getter returns the stored value and each setter overwrites it
 * without checks.
 */
package com.lx.app.model;

import java.io.Serializable;
import java.util.Date;

public class MemberShareinfoComment implements Serializable {

	/**
	 * The Integer ids stay null until set, so unboxing one to int without a null check throws
	 * NullPointerException.
	 */
	private Integer shareinfoId;
	private Integer shareinfoCommentId;
	private Integer commentMemberId;
	private String commentMemberAccount;
	private String commentMemberPicPath;
	private Integer commentMemberLogoPicId;
	private String comment;
	private Date createDate;
	/**
	 * recomment and recommentDate are set separately; nothing here requires both to be present or
	 * both to be null.
	 */
	private String recomment;
	private Date recommentDate;

	public Integer getShareinfoCommentId() {
		return shareinfoCommentId;
	}

	public void setShareinfoCommentId(Integer shareinfoCommentId) {
		this.shareinfoCommentId = shareinfoCommentId;
	}

	public Integer getShareinfoId() {
		return shareinfoId;
	}

	public void setShareinfoId(Integer shareinfoId) {
		this.shareinfoId = shareinfoId;
	}

	public Integer getCommentMemberId() {
		return commentMemberId;
	}

	public void setCommentMemberId(Integer commentMemberId) {
		this.commentMemberId = commentMemberId;
	}

	public String getCommentMemberAccount() {
		return commentMemberAccount;
	}

	public void setCommentMemberAccount(String commentMemberAccount) {
		this.commentMemberAccount = commentMemberAccount;
	}

	public Integer getCommentMemberLogoPicId() {
		return commentMemberLogoPicId;
	}

	public void setCommentMemberLogoPicId(Integer commentMemberLogoPicId) {
		this.commentMemberLogoPicId = commentMemberLogoPicId;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public String getRecomment() {
		return recomment;
	}

	public void setRecomment(String recomment) {
		this.recomment = recomment;
	}

	public Date getRecommentDate() {
		return recommentDate;
	}

	public void setRecommentDate(Date recommentDate) {
		this.recommentDate = recommentDate;
	}

	public String getCommentMemberPicPath() {
		return commentMemberPicPath;
	}

	public void setCommentMemberPicPath(String commentMemberPicPath) {
		this.commentMemberPicPath = commentMemberPicPath;
	}

}
