/*
 * Carries one member post as a serializable bean, with no logic of its own: author nickname and
 * head picture, text, posting time, attached pictures as Pic objects, and a like count.
 */
package com.lx.app.model;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * A member's shared post (dynamic, "talk").
 */
public class MemberShareinfo implements Serializable {
	private Integer   memberShareinfoId; // id
	private String    nickName;          // author nickname
	private String    headLogo;          // author head picture path
	private String    content;           // text
	/**
	 * The getter returns the stored Date itself, so changing it through the getter changes this
	 * post.
	 */
	private Date      createDate;        // time of posting
	/**
	 * The getter returns the stored list itself, so adding or removing Pic entries through it
	 * changes this post; the list is null until set.
	 */
	private List<Pic> pics;              // pictures
	/**
	 * An Integer, so it is null until set; unboxing a null count into an int throws
	 * NullPointerException.
	 */
	private Integer   zanCount;          // number of likes

	public Integer getMemberShareinfoId() {
		return memberShareinfoId;
	}

	public void setMemberShareinfoId(Integer memberShareinfoId) {
		this.memberShareinfoId = memberShareinfoId;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getHeadLogo() {
		return headLogo;
	}

	public void setHeadLogo(String headLogo) {
		this.headLogo = headLogo;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public List<Pic> getPics() {
		return pics;
	}

	public void setPics(List<Pic> pics) {
		this.pics = pics;
	}

	public Integer getZanCount() {
		return zanCount;
	}

	public void setZanCount(Integer zanCount) {
		this.zanCount = zanCount;
	}
}
