/*
 * Invite-friends screen: onCreate() reads the current member, wires two buttons and posts a
 * reward-summary request keyed by the member id. LoadDataHandler fills in the reward total, the
 * invite amount and the button label from the reply. It also rebuilds shareUrl from the member id
 * and the returned invite code. The share button sends whatever shareUrl holds at click time, so a
 * tap before the reply arrives shares the default site address.
 */
package com.lx.app.user.userinfo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lx.app.R;
import com.lx.app.activity.BaseActivity;
import com.lx.app.app.MyApplication;
import com.lx.app.model.Member;
import com.lx.app.util.ShareSDKUtil;
import com.lx.app.util.http.HttpResponseHandler;
import com.lx.app.util.http.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class ShareFriendActivity extends BaseActivity implements View.OnClickListener {
	
    private Member user;
    private MyApplication instance;
    private TextView gainMoneyTxt;
    private TextView shareFriendMoneyTxt;
    private ImageButton copyBtn;
	/**
	 * Invite code from the last successful load; it is part of the rebuilt shareUrl.
	 */
	private String inviteCode;
	/**
	 * Default link, replaced by a personal invite link after a successful load.
	 */
	String shareUrl="http://www.travel-app.example/";
	private Button shareFriendBtn;
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_friend);
		instance = MyApplication.getInstance();
		user = instance.getMember();
		initView();
		loadData();
	}
	
	private void initView() {
	    shareFriendBtn=(Button)findViewById(R.id.share_friend_btn);
	    shareFriendBtn.setOnClickListener(this);
		findViewById(R.id.find_detail_btn).setOnClickListener(this);
		gainMoneyTxt=(TextView)findViewById(R.id.gain_money_txt);
		shareFriendMoneyTxt=(TextView)findViewById(R.id.share_friend_money_txt);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.find_detail_btn:
			startActivity(new Intent(context,GainMoneyActivity.class));
			break;
			
		case R.id.share_friend_btn:
			ShareSDKUtil shareSDKUtil = new ShareSDKUtil(context);
			shareSDKUtil.showShare(shareUrl, "想找人陪你体验当地特色风情？想找人带你吃遍当地风味美食？想找人和你打发无聊闲情时光？"+shareUrl);
			break;

		default:
			break;
		}
	}

	 /**
	  * Posts userInfoId with a progress message; needs user, which onCreate() sets before calling
	  * this.
	  */
	 public void loadData(){
	        HashMap<String, Object> map = new HashMap<String, Object>();
	        map.put("userInfoId", user.getMemberId());
	        HttpUtil.post(context, "http://203.0.113.1:8080/lx/invite/inviteAction!inviteRewardSum.do", map, new LoadDataHandler(), "正在查询");
	    }
	    
	    public class LoadDataHandler implements HttpResponseHandler {

	        @Override
	        public void onSuccess(String content) throws Exception {
	            JSONObject jsonObject = new JSONObject(content);
	            int status = jsonObject.optInt("status");
	            // Status 0 carries a result object; -1 and -3 show load-failure and
	            // parameter-error toasts; any other status is ignored without a message.
	            switch (status) {
	            case 0:
	                // getJSONObject throws JSONException when result is absent, and onSuccess
	                // declares that exception. optString returns "" for a missing key, so a
	                // missing rewardSum shows just "¥".
	                JSONObject object = jsonObject.getJSONObject("result");
	                String rewardSum = object.optString("rewardSum");
	                String inviteMoney = object.optString("inviteMoney");
	                inviteCode=object.optString("inviteCode");
	                gainMoneyTxt.setText("¥"+rewardSum);
	                gainMoneyTxt.getPaint().setFakeBoldText(true);
	                shareFriendBtn.setText("邀请送¥"+inviteMoney);
	                shareFriendMoneyTxt.setText("成功邀请1位好友送 "+inviteMoney+"元");
	                // The invite link carries both the member id and the returned invite code.
	                shareUrl="http://203.0.113.1:8080/lx/invite/inviteAction!invite.do?inviteId="+user.getMemberId()+"&inviteCode="+inviteCode;
	                break;
	            case -1:
	            	Toast.makeText(context, "加载失败", Toast.LENGTH_SHORT).show();
	                break;
	            case -3:
	            	Toast.makeText(context, "参数错误", Toast.LENGTH_SHORT).show();
	                break;
	            default:
	                break;
	            }
	        }

	        @Override
	        public void onFailure(Throwable error) {
	            // Shows the load-failure toast only when HttpUtil.hasShowErrorToast returns false
	            // for this error.
	            if (!HttpUtil.hasShowErrorToast(error)) {
	            	Toast.makeText(context, "加载失败", Toast.LENGTH_SHORT).show();
	            }
	        }
	    }

}
