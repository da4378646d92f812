package com.lx.app.util;

import java.io.Serializable;

/**
 * The guide search filters. SearchActivity and SearchDialog fill them in, IndexActivity and
 * SearchResultActivity send the non-empty ones with the guide search. Passed between screens as a
 * Serializable extra.
 */
public class SearchData implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 年龄下限，空为不限 */
	public String ageStart;
	/** 年龄上限，空为不限 */
	public String ageEnd;
	/** 地区编码 */
	public String areaCode;
	/** 家乡编码 */
	public String homeTown;
	/** 体型 */
	public String dicBodilyForm;
	/** 学历 */
	public String dicEducation;
	/** 职业 */
	public String dicProfession;
	/** 是否有导游证 */
	public String isHaveGuidIdCard;
	/** 性别，"2" 为不限 */
	public String sex;
	/** 昵称 */
	public String nickname;
}
