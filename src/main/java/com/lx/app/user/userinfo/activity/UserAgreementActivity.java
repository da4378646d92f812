/*
 * Shows the static activity_agreement layout and adds no behaviour beyond BaseActivity's own
 * onCreate.
 */
package com.lx.app.user.userinfo.activity;

import android.os.Bundle;

import com.lx.app.R;
import com.lx.app.activity.BaseActivity;

/**
 * 
 * @package com.lx.app.user.userinfo.activity
 * @Type UserAgreementActivity
 * @Description 用户服务协议
 */
public class UserAgreementActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agreement);
	}

}
