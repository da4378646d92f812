/*
 * Runs a two-step password recovery inside one container. Step 1 shows a CofirmPhoneView, and
 * setPasswordView replaces it with an UpdatePasswordView and recolours the two step radio buttons.
 * The step number and the public phone field are saved with the instance state, and onCreate
 * restores them, rebuilding step 2 when that was the saved step.
 */
package com.lx.app.user.userinfo.activity;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.lx.app.R;
import com.lx.app.activity.BaseActivity;
import com.lx.app.view.CofirmPhoneView;
import com.lx.app.view.UpdatePasswordView;

public class FindPasswordActivity extends BaseActivity {
	private static final String STEP = "step";
	private RadioButton checkPhoneRadioButton, setPasswordRadioButton;
	private ViewGroup viewGroup;
	private CofirmPhoneView confirmPhoneView;
	private UpdatePasswordView updatePasswordView;
	public String phone;
	private int mStep = 1;

	@Override
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_password);
        initView();
        if (savedInstanceState != null) {
        	// A default of -1, or any value other than 2, leaves the step-1 view that initView
        	// already added.
        	int step = savedInstanceState.getInt(STEP, -1);
        	phone = savedInstanceState.getString("phone");
        	if (step == 2) {
        		setPasswordView();
        	}
        }
    }

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(STEP, mStep);
		outState.putString("phone", phone);
	}

	public void initView() {
		viewGroup = (ViewGroup) findViewById(R.id.find_password_contentlayout);
		checkPhoneRadioButton = (RadioButton) findViewById(R.id.find_password_check_phone);
		setPasswordRadioButton = (RadioButton) findViewById(R.id.find_password_set_password);
		confirmPhoneView = new CofirmPhoneView(context);
		viewGroup.addView(confirmPhoneView);
    }
	
	public void setPasswordView() {
		// mStep is set here so that a later onSaveInstanceState records step 2.
		mStep = 2;
		checkPhoneRadioButton.setTextColor(this.getResources().getColor(
                R.color.register_txt));
		setPasswordRadioButton.setTextColor(this.getResources().getColor(
                R.color.check_register_txt));
		// The step-1 view is dropped so that only the new view fills the container.
		viewGroup.removeAllViews();
		updatePasswordView = new UpdatePasswordView(context);
		viewGroup.addView(updatePasswordView);
	}
	
}
