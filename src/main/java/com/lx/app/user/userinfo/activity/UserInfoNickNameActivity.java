/*
 * Edits one of three name fields through a single screen, and the int extra "type" picks which
 * one. That choice sets the hint, the title, the label and the prefill source, and update() uses
 * it to choose the request key next to account and access token. Submission trims the text and
 * requires it to be non-empty and under 20 characters. The reply handling matches the other
 * profile screens: status 1 caches the returned Member and finishes, status 88 opens
 * LoginActivity, and other outcomes show a failure toast.
 */
package com.lx.app.user.userinfo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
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

public class UserInfoNickNameActivity extends BaseActivity {

	private MyApplication instance;
	private Member member;
	private EditText nickNameEdt;
	String nickNameStr;
	private TextView titleTxt;
	private int type;// 0表示昵称，1表示称呼，2真实姓名

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userinfo_nickname);
		instance = MyApplication.getInstance();
		member = instance.getMember();
		// The type defaults to 0 when the launching Intent has no "type" extra.
		type = getIntent().getIntExtra("type", 0);

		initView();
	}

	public void initView() {
		nickNameEdt = (EditText) findViewById(R.id.nickname_edt);
		titleTxt = (TextView) findViewById(R.id.title_txt);
		// Each branch prefills from a different source: nickname, surname, or the Guide's name.
		// Any other type value leaves the layout's own labels and no prefill.
		if (type == 0) {
			nickNameEdt.setHint("请输入昵称");
			titleTxt.setText("昵称");
			((TextView) findViewById(R.id.tt_txt)).setText("昵称 : ");
			String nickname = member.getNickName();
			if (!TextUtils.isEmpty(nickname)) {
				nickNameEdt.setText("" + nickname);
			}
			
		} else if (type == 1) {
			nickNameEdt.setHint("请输入称呼");
			titleTxt.setText("称呼：");
			((TextView) findViewById(R.id.tt_txt)).setText("称呼 : ");
			String sname = member.getSurname();
			if (!TextUtils.isEmpty(sname)) {
				nickNameEdt.setText("" + sname);
			}
		}else if (type == 2) {
			nickNameEdt.setHint("请输入真实姓名");
			titleTxt.setText("真实姓名");
			((TextView) findViewById(R.id.tt_txt)).setText("真实姓名 : ");
			// Type 2 reads the Guide without a null check, so it needs a Member that has a Guide.
			String name = member.getGuide().getName();
			if (!TextUtils.isEmpty(name)) {
				nickNameEdt.setText("" + name);
			}
		}
		
		findViewById(R.id.submit_nickname_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						nickNameStr = nickNameEdt.getText().toString().trim();
						if (!TextUtils.isEmpty(nickNameStr)) {
							// The same limit applies to every type: the trimmed text must be under
							// 20 characters. The toast texts name the nickname whatever the type.
							if (nickNameStr.length()<20) {
								update();
							}else {
								Toast.makeText(context, "昵称长度在20之间", Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(context, "请输入昵称", Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	public void update() {

		Map<String, String> map_normal = new HashMap<String, String>();
		map_normal.put("account", member.getAccount());
		map_normal.put("access_token", instance.getAccessToken());
		// The request key follows type: nickName, surname or name. For any other type only account
		// and access_token are sent.
		if (type == 0) {
			map_normal.put("nickName", nickNameStr);
		} else if (type == 1) {
			map_normal.put("surname", nickNameStr);
		}else if (type == 2) {
			map_normal.put("name", nickNameStr);
		}

		HttpUtil.get(context, ActionURL.UPDATE_INFO, map_normal,
				new updateHandler(), "正在更新");

	}

	private class updateHandler implements HttpResponseHandler {
		@Override
		public void onSuccess(String content) throws Exception {
			ResponseMemberLogin response = JsonUtil.fromJson(content,
					ResponseMemberLogin.class);
			switch (response.getStatus()) {
			case 1:
				Toast.makeText(context, "更新成功", Toast.LENGTH_SHORT).show();
				instance.setMember(response.getMember());
				// Unlike the introduction screen, no result code is set before finishing.
				UserInfoNickNameActivity.this.finish();
				break;

			case 88:
				Toast.makeText(context, "登录凭证已失效，请重新登录",
						Toast.LENGTH_SHORT).show();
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
			if (!HttpUtil.hasShowErrorToast(error)) {
				Toast.makeText(context, "更新失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
