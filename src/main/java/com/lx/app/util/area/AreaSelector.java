/*
 * Reads province, city and district tables from a SQLite file through xUtils DbUtils. The
 * constructor copies the bundled asset areaCode.db into the app's files directory and opens that
 * copy, so every query runs on it. Child levels are found by code prefix: cities whose code starts
 * with the province code, and districts whose code starts with the city code. Query methods catch
 * DbException and then return null. createSystemDbFile is a separate path that fills the same file
 * name from a JSON string resource.
 */
package com.lx.app.util.area;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lx.app.R;
import com.lx.app.util.MyLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.List;

public class AreaSelector {
	private DbUtils dbUtils;	
	private Context context;

	public AreaSelector(Context context) {		
		this.context = context;
		File file = createDbFile();		
		// DbUtils.create takes the directory and the file name separately, so the copied file is
		// split with getParent and getName.
		dbUtils = DbUtils.create(context, file.getParent(), file.getName());
	}

	// 创建数据库文件
	private File createDbFile() {
		// Copies the asset in 1 KB chunks; FileOutputStream truncates first, so an existing file
		// is replaced. The File is returned even if copying threw, and the constructor then opens
		// whatever is on disk.
		File dbFile = null;
		try {			
			dbFile = new File(context.getFilesDir(), "areaCode.db");			
			InputStream is = null;
			FileOutputStream fos = null;
			try {
				dbFile.createNewFile();
				is = context.getAssets().open("areaCode.db");
				fos = new FileOutputStream(dbFile);
				byte[] buffer = new byte[1024];
				int len = 0;
				while ((len = is.read(buffer)) != -1) {										
					fos.write(buffer, 0, len);
					fos.flush();
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			} finally {
				is.close();
				fos.close();
			}
		} catch (IOException e2) {
			Log.e("mytag", "createDbFile     " + e2.getMessage());
			e2.printStackTrace();
		}
		return dbFile;
	}

	// 获取全国省份
	public List<Province> getProvinces() {
		List<Province> list = null;
		try {
			list = (List<Province>) dbUtils.findAll(Province.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return list;
	}

	// 获取省份下的城市
	public List<City> getCities(Province province) {
		List<City> list = null;
		try {
			// LIKE with a trailing % is a prefix match: a province code of "34" becomes "34%",
			// which matches a city coded "3401".
			list = dbUtils.findAll(Selector.from(City.class).where("code", "like", province.getCode() + "%"));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return list;
	}

	// 获取城市下的区
	public List<District> getDistricts(City city) {
		List<District> list = null;
		try {
			list = dbUtils.findAll(Selector.from(District.class).where("code",
					"like", city.getCode() + "%"));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return list;
	}

	// 纯数据库创建
	public void createSystemDbFile() {
		try {
			Gson gson = new Gson();
			String path = context.getFilesDir().getAbsolutePath();
			// Opens its own DbUtils on files-dir/areaCode.db, the same path the constructor copies
			// to.
			DbUtils dbUtils = DbUtils.create(context, path, "areaCode.db");

			// Seeds only while the City table is empty, so a second call does not insert the rows
			// again.
			if (dbUtils.count(City.class) == 0) {
				String jsonString = context.getString(R.string.cityCode); //获取字符串
				Type type = new TypeToken<List<Province>>() {
				}.getType();
				// Gson builds the nested tree. Provinces are saved first, then each province's
				// cities, then each city's districts, each into its own table.
				List<Province> provinceLists = gson.fromJson(jsonString, type);
				dbUtils.saveAll(provinceLists);
				
				List<City> cityList = null;
				
				for (Province pro : provinceLists) {
					cityList = pro.getCitys();
					dbUtils.saveAll(cityList);
					if (cityList != null) {
						for (City city2 : cityList) {
							MyLog.e("city.getName:" + city2.getName());
							List<District> districts = city2.getDistricts();
							dbUtils.saveAll(districts);
						}
					}
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	// 通过名字获取城
	public City getCityByName(String name) {
		// Returns the first city whose name is exactly equal, or null when none matches or the
		// query fails.
		City city = null;
		try {
			city = (City) dbUtils.findFirst(Selector.from(City.class).where(
					"name", "=", name));
		} catch (DbException e) {
			Log.e("mytag", "getCityByName   " + e.getMessage());
			e.printStackTrace();
		}
		return city;
	}

	// 通过编码获取城市名
	public String getCityNameByCode(String code) {
		String name = null;
		try {
			// The code's length chooses the table: 2 looks in Province, 4 in City, and 6 in
			// District. The exception is a six-digit code starting with one of the four listed
			// prefixes, which is looked up in City. For example, "340102" has prefix "34", so it
			// goes to District. Any other length returns null.
			int idx = code.length();
			if (idx == 2) {
				List<Province> list = dbUtils.findAll(Selector.from(
						Province.class).where("code", "=", code));
				if (list != null && list.size() > 0) {
					name = list.get(0).getName();
				}
			} else if (idx == 4) {
				List<City> list = dbUtils.findAll(Selector.from(City.class)
						.where("code", "=", code));
				if (list != null && list.size() > 0) {
					name = list.get(0).getName();
				}
			} else if (idx == 6) {
				String str = code.substring(0, 2);
				if ("11".equals(str) || "12".equals(str) || "31".equals(str)
						|| "50".equals(str)) {
					List<City> list = dbUtils.findAll(Selector.from(City.class)
							.where("code", "=", code));
					if (list != null && list.size() > 0) {
						name = list.get(0).getName();
					}
				} else {
					List<District> list = dbUtils.findAll(Selector.from(
							District.class).where("code", "=", code));
					if (list != null && list.size() > 0) {
						name = list.get(0).getName();
					}
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return name;
	}

	// 通过编码获取省份名
	public String getProvinceNameByCode(String proId) {
		String name = null;
		try {
			// Exact match on the province code; returns null when nothing matches or the query
			// fails.
			List<Province> list = dbUtils.findAll(Selector.from(Province.class)
					.where("code", "=", proId));
			if (list != null && list.size() > 0) {
				name = list.get(0).getName();
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return name;
	}

	/**
	 * Every row of the City table, across all provinces, or null if the query fails.
	 */
	public List<City> getAllCities() {
		List<City> list = null;
		try {
			list = dbUtils.findAll(Selector.from(City.class));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return list;
	}

}
