/*
 * Shows the guide certification agreement: onCreate only inflates a fixed layout, and the screen
 * keeps no state and makes no network calls from code.
 */
package com.lx.app.user.guide.activity;

import android.os.Bundle;

import com.lx.app.R;
import com.lx.app.activity.BaseActivity;

/**
 * 
 * @package com.lx.app.user.guide.activity
 * @Type AttestationAgreementActivity
 * @Description 达人认证协议
 */
public class AttestationAgreementActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attestation_agreement);
	}

	
}
