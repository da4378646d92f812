/*
 * Invite-sharing screen: share() passes a fixed invite link to ShareSDKUtil's share UI, together
 * with a promotional text that ends with the same link.
 */
package com.lx.app.user.userinfo.activity;

import android.os.Bundle;
import android.view.View;

import com.lx.app.R;
import com.lx.app.activity.BaseActivity;
import com.lx.app.util.ShareSDKUtil;

public class ShareActivity extends BaseActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
    }
    
    public void share(View view){
        String url="http://203.0.113.1:8080/lx/invite/inviteAction!invite.do?inviteId=";
        ShareSDKUtil shareSDKUtil = new ShareSDKUtil(context);
        shareSDKUtil.showShare(url,
                "想找人陪你体验当地特色风情？想找人带你吃遍当地风味美食？想找人和你打发无聊闲情时光？"+url);
    }
    
}
