/*
 * Edits a nickname search filter. The incoming "requestnickname" extra fills the box unless it
 * equals "不限". The confirm button returns the typed text as the "nickname" extra with RESULT_OK.
 */
package com.lx.app.user.userinfo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.lx.app.R;
import com.lx.app.activity.BaseActivity;

public class SearchNickNameActivity extends BaseActivity {
	private EditText nicknameEdt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String nicknameStr = getIntent().getStringExtra("requestnickname");
		setContentView(R.layout.activity_search_nickname);
		nicknameEdt = (EditText) findViewById(R.id.search_nickname_edt);
		if (!"不限".equals(nicknameStr)) {
			nicknameEdt.setText(nicknameStr);
		}
		findViewById(R.id.search_sure_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String nickname = nicknameEdt.getText().toString();
						// An empty box leaves the screen open and sets no result.
						if (!TextUtils.isEmpty(nickname)) {
							Intent data = new Intent();
							data.putExtra("nickname", nickname);
							setResult(RESULT_OK, data);
							finish();
						}
					}
				});
	}

}
