/*
 * Lets the user edit their ID-card number. The current value is prefilled from the Guide on the
 * Member held by MyApplication. The submit button trims and checks the input, then update() sends
 * it with the account and access token to ActionURL.UPDATE_INFO. updateHandler parses the reply as
 * ResponseMemberLogin: status 1 stores the returned Member and closes the screen, status 88 opens
 * LoginActivity, and any other status shows a failure toast. The click listener writes cardStr and
 * update() reads it, so cardStr must be set before update() runs.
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
import com.lx.app.model.Guide;
import com.lx.app.model.Member;
import com.lx.app.response.ResponseMemberLogin;
import com.easemob.chatuidemo.JsonUtil;
import com.lx.app.util.StringUtils;
import com.lx.app.util.http.HttpResponseHandler;
import com.lx.app.util.http.HttpUtil;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

public class UserInfoCardActivity extends BaseActivity {

	/**
	 * Application singleton, used to read the current Member and access token and to store the
	 * Member returned by a successful update.
	 */
	private MyApplication instance;
	private Member member;
	private EditText cardEdt;
	String cardStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userinfo_card);
		instance = MyApplication.getInstance();
		member = instance.getMember();
		initView();
	}
	
	public void initView() {
		cardEdt=(EditText) findViewById(R.id.card_txt);
		
		// The Guide may be null; the box is then left as the layout defines it instead of being
		// prefilled.
		Guide guide =member.getGuide();
		if (guide!=null) {
			String card=guide.getIdcard();
			if (!TextUtils.isEmpty(card)) {
				cardEdt.setText(card);
			}
		}
		findViewById(R.id.submit_card_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						cardStr=cardEdt.getText().toString().trim();
						
						if (!TextUtils.isEmpty(cardStr)) {
							// Only trimmed input shorter than 20 characters reaches the ID check;
							// for example, 18 characters go on to validation and 20 show the
							// length toast.
							if (cardStr.length()<20) {
								try {
									// An empty result counts as valid and triggers update(); any
									// other result is shown to the user as the error text.
									String result=StringUtils.IDCardValidate(cardStr);
									if (TextUtils.isEmpty(result)) {
										update();
									}else {
										Toast.makeText(context,result, Toast.LENGTH_SHORT).show();
									}
								} catch (ParseException e) {
									e.printStackTrace();
								}
							}else {
								Toast.makeText(context, "身份证长度在20之间", Toast.LENGTH_SHORT).show();
							}
						}else {
							Toast.makeText(context, "请输入身份证", Toast.LENGTH_SHORT).show();
						}
					}
				});
	}
	public void update() {
		
		Map<String, String> map_normal = new HashMap<String, String>();
		map_normal.put("account", member.getAccount());
		map_normal.put("access_token", instance.getAccessToken());
		map_normal.put("idcard", cardStr);

		
		// The updateHandler instance receives the reply, and the last argument is the progress
		// text handed to HttpUtil.
		HttpUtil.get(context, ActionURL.UPDATE_INFO, map_normal,	new updateHandler(), "正在更新");
		
	}

	private class updateHandler implements HttpResponseHandler {
		@Override
		public void onSuccess(String content) throws Exception {
			ResponseMemberLogin response = JsonUtil.fromJson(content,	ResponseMemberLogin.class);
			switch (response.getStatus()) {
			case 1:
				Toast.makeText(context, "更新成功", Toast.LENGTH_SHORT).show();
				// Replaces the Member held by MyApplication with the one in the reply, so later
				// getMember() calls see the new ID number.
				instance.setMember(response.getMember());
				UserInfoCardActivity.this.finish();
				break;
				
			// This screen is not finished here; LoginActivity is started on top of it.
			case 88:
				Toast.makeText(context, "登录凭证已失效，请重新登录", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(context, LoginActivity.class);
				startActivity(intent);
				break;
			default:
				Toast.makeText(context, "更新失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}

		@Override
		public void onFailure(Throwable error) {
			// The generic failure toast appears only when hasShowErrorToast returns false for this
			// error, which avoids a second toast.
			if (!HttpUtil.hasShowErrorToast(error)) {
				Toast.makeText(context, "更新失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
