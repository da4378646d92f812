/*
 * Edits the member's signature: the text box starts with the cached value, and the button sends a
 * non-empty entry with account and access token to the update endpoint. Status 1 replaces the
 * cached member with the one returned, reports RESULT_OK to the caller and closes; 88 opens the
 * login screen; any other status, or a failed request, shows a failure toast.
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

/**
 * 详细资料,个性签名
 * 
 */
public class UserinfoSignatureActivity extends BaseActivity {
	private MyApplication instance;
	private Member member;
	/**
	 * Holds the text read on the last button click, which update sends.
	 */
	private String signatureStr;
	private EditText signatureEdt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userinfo_signature);
		instance = MyApplication.getInstance();
		member = instance.getMember();
		initView();
	}

	private void initView() {
		signatureEdt = (EditText) findViewById(R.id.signature_more_edt);
		// The box is pre-filled only when the cached member has a non-empty signature.
		String signature = member.getSignature();
		if (!TextUtils.isEmpty(signature)) {
			signatureEdt.setText(signature);
		}
		findViewById(R.id.signature_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Not trimmed, so text made only of spaces passes the emptiness check and
						// is sent.
						signatureStr = signatureEdt.getText().toString();
						if (!TextUtils.isEmpty(signatureStr)) {
							update();
						} else {
							Toast.makeText(context, "请输入个性签名",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	public void update() {
		Map<String, String> map_normal = new HashMap<String, String>();
		map_normal.put("account", member.getAccount());
		map_normal.put("access_token", instance.getAccessToken());
		map_normal.put("signature", signatureStr);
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
				// Tells the launching screen the signature changed; the other outcomes leave the
				// result unset.
				setResult(RESULT_OK);
				finish();
				break;
			case 88:
				Toast.makeText(context, "登录凭证已失效，请重新登录", Toast.LENGTH_SHORT)
						.show();
				startActivity(new Intent(context, LoginActivity.class));
				break;
			default:
				Toast.makeText(context, "更新失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}

		@Override
		public void onFailure(Throwable error) {
			// Skips the generic toast when HttpUtil has already shown one for this error.
			if (!HttpUtil.hasShowErrorToast(error)) {
				Toast.makeText(context, "更新失败", Toast.LENGTH_SHORT).show();
			}
		}

	}

}
