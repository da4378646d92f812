/*
 * Lets the member edit their service price. It shows the current price as a hint, checks the
 * entry, then sends it with the account and token to the update URL. On success the returned
 * member replaces the cached one, and the screen closes with RESULT_OK; status 88 opens the login
 * screen.
 */
package com.lx.app.user.userinfo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.lx.app.R;
import com.lx.app.activity.BaseActivity;
import com.lx.app.app.ActionURL;
import com.lx.app.app.MyApplication;
import com.lx.app.model.Member;
import com.lx.app.response.ResponseMemberLogin;
import com.easemob.chatuidemo.JsonUtil;
import com.lx.app.util.http.HttpResponseHandler;
import com.lx.app.util.http.HttpUtil;

import java.util.HashMap;
import java.util.Map;

public class UserInfoServicePriceActivity extends BaseActivity 
{
	private MyApplication instance;
	private Member member;
	private EditText priceEdt;
	/**
	 * The click listener sets this just before calling update(), which reads it, so that order
	 * must hold.
	 */
	String priceStr;//更新的价格
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userinfo_service_price);
		
		instance = MyApplication.getInstance();
		member = instance.getMember(); 
		
		initView();
	}
	
	public void initView()
	{
		priceEdt = (EditText) findViewById(R.id.price_edt);
		priceEdt.clearFocus();
		priceEdt.requestFocus();
		// getGuide() is dereferenced here, so the cached member must have one. A price of 0 leaves
		// the hint unset, so the field shows no hint.
		double price = member.getGuide().getPrice();
		if(price!=0)
		{
			priceEdt.setHint(price+"");
		}
		findViewById(R.id.submit_price_btn).setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View arg0)
			{
				priceStr = priceEdt.getText().toString().trim();
				// Rejects empty text and the literal "0". Other text, such as "0.0" or non-numeric
				// input, passes and is sent as typed.
				if(TextUtils.isEmpty(priceStr) || "0".equals(priceStr))
				{
					Toast.makeText(context, "请输入正确价格", Toast.LENGTH_SHORT).show();
				}else
				{
					update();
				}
			}
		});
	}
	
	
	/**
	 * 更新服务价格
	 */
	public void update()
	{
		 Map<String, String> map_normal = new HashMap<String, String>();
		 map_normal.put("account", member.getAccount());
		 map_normal.put("access_token", instance.getAccessToken());
		 map_normal.put("price", priceStr);
		 // The price goes as the trimmed text, without parsing; only the server's status decides
		 // whether it was accepted.
		 HttpUtil.get(context, ActionURL.UPDATE_INFO, map_normal, new updateHandler(),"正在更新");
	}
	
	private class updateHandler implements HttpResponseHandler
	{
		@Override
		public void onSuccess(String content) throws Exception
		{
			ResponseMemberLogin response = JsonUtil.fromJson(content, ResponseMemberLogin.class);
			switch(response.getStatus())
			{
			
			case 1:
				Toast.makeText(context, "更新成功", Toast.LENGTH_SHORT).show();
				// The member in the reply replaces the cached one, so other screens read the new
				// price.
				instance.setMember(response.getMember());
				// RESULT_OK tells the calling screen the price changed before finish closes this
				// one.
				UserInfoServicePriceActivity.this.setResult(RESULT_OK);
				finish();
				break;
			case 88:
				Toast.makeText(context, "登录凭证已失效，请重新登录", Toast.LENGTH_SHORT).show();
				startActivity(new Intent(context, LoginActivity.class));
				break;
			default:
				Toast.makeText(context, "更新失败", Toast.LENGTH_SHORT).show();
				break;
			}

		}
		
		@Override
    	public void onFailure(Throwable error) 
    	{
    		if(!HttpUtil.hasShowErrorToast(error))
    		{
    			Toast.makeText(context, "更新失败", Toast.LENGTH_SHORT).show();
    		}
    	}
	}
}
