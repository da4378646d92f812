/*
 * Builds three fixed lists of Love key/value pairs in static initializer blocks, which run the
 * first time the class is loaded, so the lists are filled before any code can read them. Each pair
 * has a three-digit key whose first digit names its list (1 for entertainmentList, 2 for lifeList,
 * 3 for traitList) and whose last two digits run from 01 to 09. That gives nine entries per list,
 * kept in the order they are added.
 */
package com.lx.app.app;

import com.lx.app.model.Love;

import java.util.ArrayList;
import java.util.List;

public class StyleData {
	/**
	 * Public, static and mutable, so every caller shares this one list, and any change made to it
	 * is seen by all others.
	 */
	public static List<Love> entertainmentList = new ArrayList<Love>();
	static {
		Love love = new Love();
		love.setKey("101");
		love.setValue("电影迷");
		entertainmentList.add(love);

		// Each entry needs a fresh Love. Reusing the earlier object would overwrite its key and
		// value and leave the list holding the same object twice.
		love = new Love();
		love.setKey("102");
		love.setValue("音乐迷");
		entertainmentList.add(love);
		
		love = new Love();
		love.setKey("103");
		love.setValue("运动健将");
		entertainmentList.add(love);
		

		love = new Love();
		love.setKey("104");
		love.setValue("旅行家");
		entertainmentList.add(love);

		love = new Love();
		love.setKey("105");
		love.setValue("吃货");
		entertainmentList.add(love);
		

		love = new Love();
		love.setKey("106");
		love.setValue("购物狂");
		entertainmentList.add(love);

		love = new Love();
		love.setKey("107");
		love.setValue("书呆子");
		entertainmentList.add(love);
		

		love = new Love();
		love.setKey("108");
		love.setValue("K歌之王");
		entertainmentList.add(love);

		love = new Love();
		love.setKey("109");
		love.setValue("工作狂");
		entertainmentList.add(love);
		
	}

	/**
	 * Declared before its static block, so the field already holds an empty list when that block
	 * runs, because Java runs static initialisers in text order.
	 */
	public static List<Love> lifeList = new ArrayList<Love>();
	static {
		Love love = new Love();
		love.setKey("201");
		love.setValue("乐活族");
		lifeList.add(love);

		love = new Love();
		love.setKey("202");
		love.setValue("万人迷");
		lifeList.add(love);
		
		love = new Love();
		love.setKey("203");
		love.setValue("极简主义");
		lifeList.add(love);
		

		love = new Love();
		love.setKey("204");
		love.setValue("阳光宅");
		lifeList.add(love);

		love = new Love();
		love.setKey("205");
		love.setValue("月光族");
		lifeList.add(love);
		

		love = new Love();
		love.setKey("206");
		love.setValue("数码达人");
		lifeList.add(love);

		love = new Love();
		love.setKey("207");
		love.setValue("处女座");
		lifeList.add(love);
		

		love = new Love();
		love.setKey("208");
		love.setValue("小洁癖");
		lifeList.add(love);
		

		love = new Love();
		love.setKey("209");
		love.setValue("自由主义");
		lifeList.add(love);
		
	}

	/**
	 * Keys 301 to 309 follow the same scheme as the two lists above.
	 */
	public static List<Love> traitList = new ArrayList<Love>();
	static {
		Love love = new Love();
		love.setKey("301");
		love.setValue("热情开朗");
		traitList.add(love);

		love = new Love();
		love.setKey("302");
		love.setValue("活波可爱");
		traitList.add(love);
		

		love = new Love();
		love.setKey("303");
		love.setValue("外冷内热");
		traitList.add(love);
		

		love = new Love();
		love.setKey("304");
		love.setValue("闷骚");
		traitList.add(love);

		love = new Love();
		love.setKey("305");
		love.setValue("内敛稳重");
		traitList.add(love);
		

		love = new Love();
		love.setKey("306");
		love.setValue("很傻很天真");
		traitList.add(love);

		love = new Love();
		love.setKey("307");
		love.setValue("温柔大度");
		traitList.add(love);

		love = new Love();
		love.setKey("308");
		love.setValue("高大威猛");
		traitList.add(love);
		

		love = new Love();
		love.setKey("309");
		love.setValue("胆大心细");
		traitList.add(love);
		
	}
}
