/*
 * Lets the user edit the personal introduction stored as the Guide's remark. It follows the same
 * flow as the other profile screens: prefill, a non-empty check on submit, then update() sends
 * account, access token and remark to ActionURL.UPDATE_INFO. On status 1 the returned Member
 * replaces the cached one and RESULT_OK is set before finishing. Status 88 opens LoginActivity,
 * and any other status or a failure shows a toast. explainStr carries the text from the click
 * listener to update().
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

public class UserInfoIntroductionActivity extends BaseActivity {

	private MyApplication instance;
	private Member member;

	private EditText introductionEdt;// 个人介绍
	private String explainStr;// 个人介绍

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userinfo_introduction);
		instance = MyApplication.getInstance();
		member = instance.getMember();
		initView();

	}

	private void initView() {
		introductionEdt = (EditText) findViewById(R.id.introduction_txt);

		// The Guide is read without a null check, so this screen requires the current Member to
		// have a Guide.
		String remark = member.getGuide().getRemark();
		// The placeholder remark "暂无" is not copied into the box, so the user starts from an empty
		// field instead of editing the placeholder.
		if (!TextUtils.isEmpty(remark)&&!"暂无".equals(remark)) {
			introductionEdt.setText(remark);
		}
		findViewById(R.id.introduction_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						// The text is not trimmed, so input made only of spaces counts as
						// non-empty and is sent.
						explainStr = introductionEdt.getText().toString();
						if (!TextUtils.isEmpty(explainStr)) {
							update();
						} else {
							Toast.makeText(context, "请输入个人介绍",
									Toast.LENGTH_SHORT).show();
						}
					}

				});
	}

	public void update() {

		Map<String, String> map_normal = new HashMap<String, String>();
		map_normal.put("account", member.getAccount());
		map_normal.put("access_token", instance.getAccessToken());
		map_normal.put("remark", explainStr);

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
				// RESULT_OK is set only on this path, so a caller that started this screen for a
				// result can tell a saved change from a back press or a failure.
				UserInfoIntroductionActivity.this.setResult(RESULT_OK);
				UserInfoIntroductionActivity.this.finish();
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
