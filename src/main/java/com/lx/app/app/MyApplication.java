/*
 * Application subclass that keeps the signed-in member, guide record, selected city and access
 * token in memory and mirrors each one to PreferencesConfig. Each getter loads its field from the
 * stored string only while the field is empty, and each setter writes both the field and the
 * stored value; passing null stores null. onCreate sets up preferences and chat helpers and builds
 * the area database on a background thread. It then starts JPush and, if a member is stored, sets
 * the member id as the push alias. The static instance keeps the first object constructed, for
 * getInstance.
 */
package com.lx.app.app;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.easemob.chatuidemo.ChatInviteUtil;
import com.google.gson.Gson;
import com.lx.app.model.Guide;
import com.lx.app.model.Member;
import com.lx.app.model.StarGuide;
import com.lx.app.util.ChatUtil;
import com.easemob.chatuidemo.JsonUtil;
import com.lx.app.util.Location;
import com.lx.app.util.PreferencesConfig;
import com.lx.app.util.area.AreaSelector;
import com.lx.app.util.area.City;

import java.util.List;
import java.util.Set;

public class MyApplication extends Application {
    private static final String MEMBER = "member";
    private static final String GUID = "guid";
    private static final String SELECTED_CITY = "selectedCity";
    /**
     * Set only by the constructor, and only while still null. It stays null until the Application
     * object is built.
     */
    private static MyApplication instance;
    /**
     * Not persisted, so it is false again after each process start until setNewVersion is called.
     */
    private boolean isNewVersion;

    private Member member;
    private Guide guid;
    private PreferencesConfig mPreferencesConfig;
    public static final String CITY_SHAREPRE_FILE = "city";
    private static final String STAR = "star";

    private List<StarGuide> starList;

    private City selectedCity;
    private String accessToken;

    public MyApplication() {
        if (instance == null) {
            instance = this;
        }
    }

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        mPreferencesConfig = new PreferencesConfig(this);
        ChatUtil.getInstance().init(this);
        new ChatInviteUtil(this).addInvite();

        //创建系统数据库文件
        new Thread(){
            @Override
            public void run() {
                AreaSelector areaSelector = new AreaSelector(MyApplication.this);
                areaSelector.createSystemDbFile();
            }
        }.start();

        //激活极光推送
        try {
            JPushInterface.setDebugMode(false);
            JPushInterface.init(this);
            member = getMember();
            if (member != null){
                // The alias is the member id as a string. The callback ignores the result.
                JPushInterface.setAlias(this, "" + member.getMemberId(), new TagAliasCallback() {
                    @Override
                    public void gotResult(int code, String s, Set<String> set) {

                    }
                });
            }
        }catch (Throwable e){
            Log.e("tag", e.getMessage(), e);
        }
    }

    /**
     * Builds the config lazily, so getters called before onCreate still work.
     */
    public PreferencesConfig getPreferencesConfig() {
        if (mPreferencesConfig == null) {
            mPreferencesConfig = new PreferencesConfig(this);
        }
        return mPreferencesConfig;
    }

    /**
     * Loads the JSON saved by setMember only while the field is null; after that, the cached
     * object is returned.
     */
    public Member getMember() {
        if (member == null) {
            String memberString = getPreferencesConfig().getString(MEMBER);
            member = JsonUtil.fromJson(memberString, Member.class);
        }
        return member;
    }

    /**
     * Passing null clears both the cache and the stored string.
     */
    public void setMember(Member member) {
        this.member = member;
        String memberString = null;
        if (member != null) {
            memberString = JsonUtil.toJson(member);
        }
        getPreferencesConfig().setString(MEMBER, memberString);
    }

    /**
     * Synchronized, unlike the member and city accessors, so concurrent guide reads and writes on
     * this instance do not interleave.
     */
    public synchronized Guide getGuid() {
        if (guid == null) {
            String guidString = getPreferencesConfig().getString(GUID);
            guid = JsonUtil.fromJson(guidString, Guide.class);
        }
        return guid;
    }

    public synchronized void setGuid(Guide g) {
        guid = g;
        String guidString = null;
        if (g != null) {
            guidString = JsonUtil.toJson(g);
        }
        getPreferencesConfig().setString(GUID, guidString);
    }

    public City getSelectedCity() {
        if (selectedCity == null) {
            String cityString = getPreferencesConfig().getString(SELECTED_CITY);
            selectedCity = new Gson().fromJson(cityString, City.class);
        }
        return selectedCity;
    }

    public void setSelectedCity(City selectedCity) {
        this.selectedCity = selectedCity;
        String cityString = null;
        if (selectedCity != null) {
            cityString = new Gson().toJson(selectedCity, City.class);
        }
        getPreferencesConfig().setString(SELECTED_CITY, cityString);
    }

    //保存token
    public void setAccessToken(String accessToken){
        this.accessToken = accessToken;
        getPreferencesConfig().setString("accessToken", accessToken);
    }

    /**
     * Reloads from preferences whenever the cached token is null or empty, not only when it is
     * null.
     */
    public String getAccessToken(){
        if (TextUtils.isEmpty(accessToken)){
            accessToken = getPreferencesConfig().getString("accessToken");
        }
        return accessToken;
    }

    public boolean isNewVersion() {
        return isNewVersion;
    }

    public void setNewVersion(boolean newVersion) {
        isNewVersion = newVersion;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        Location location = getLocation();
        location.stop();
    }

    private Location mLocationInstance;
    /**
     * Fetches Location.getInstance once and caches it.
     */
    public Location getLocation(){
        if (mLocationInstance == null){
            mLocationInstance = Location.getInstance(this);
        }
        return mLocationInstance;
    }
}
