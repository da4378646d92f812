/*
 * Shows either a login view or a user info view, depending on whether MyApplication holds a
 * member. initData makes the switch on create, on every resume and after the listed activity
 * results. It reloads user info only while the static mRefresh flag is set, and clears the flag
 * after each load so repeated resumes don't refetch.
 */
package com.lx.app.user.userinfo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.lx.app.R;
import com.lx.app.activity.BaseActivity;
import com.lx.app.app.MyApplication;
import com.lx.app.model.Member;
import com.lx.app.view.LoginView;
import com.lx.app.view.UserInfoView;

/**
 * 个人信息页
 *
 */
public class MyInfoActivity extends BaseActivity {

    private LoginView loginView;
    private UserInfoView userInfoView;
    private MyApplication instance;

    public static final String MY_INFO_VIEW=null;
    public static final int REQUEST = 0x65; //用户信息修改请求
    public static final int EXIT_REQUEST = 0x96;//退出Activity请求
    public static final int EXIT_RESULT = 0x97;//退出Activity返回结果
    /**
     * Static, so any screen can set it to force the next initData to reload user info.
     */
    public static boolean mRefresh;//用户信息已经修改为true，不需要刷新为false
    public static final int REGISTER=0x0d;//注册成功刷新用户信息
    public static final int ATTESTATION_REQUEST = 0x235;//申请认证成功刷新信息

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_info);
        instance = MyApplication.getInstance();
        if (instance.getMember() != null) {
            // Forces the first display after creation to load user info when someone is logged in.
            mRefresh = true;
        }
        initView();
        initData();
    }

    private void initView() {
        loginView = (LoginView) findViewById(R.id.loginView);
        userInfoView = (UserInfoView) findViewById(R.id.userInfoView);
    }

    public void initData() {
        Member member = instance.getMember();
        if (member != null) {
            loginView.setVisibility(View.GONE);
            userInfoView.setVisibility(View.VISIBLE);
            if (mRefresh) {
                userInfoView.loadUserInfo();
                mRefresh = false;
            }
        } else {
            userInfoView.setVisibility(View.GONE);
            loginView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        initData();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Android delivers the result before onResume, so initData runs twice here. The second
        // call only toggles visibility, because mRefresh is already cleared.
        if(requestCode==REGISTER&&resultCode==RESULT_OK){
            initData();
        }
        // Unlike the other codes, this one sets mRefresh whatever the result code, so user info
        // reloads even if editing was cancelled.
        if (requestCode == REQUEST) {
            mRefresh = true;
            initData();
        }
        if(requestCode==EXIT_REQUEST&&resultCode== EXIT_RESULT){
            initData();
        }
        if(resultCode==RESULT_OK&&requestCode==ATTESTATION_REQUEST){
            initData();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.exit(keyCode, event);
    }
}
