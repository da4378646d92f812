/*
 * Screen that reads the version name of the installed package from the package manager and shows
 * it, after a fixed label, in the version text view of its layout.
 */
package com.lx.app.setting.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.lx.app.R;
import com.lx.app.activity.BaseActivity;

/**
 * 关于我们
 * 
 */
public class AboutUsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		// If the lookup fails, only the stack trace is printed and the text view keeps whatever
		// its layout defines.
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			TextView txt = (TextView) findViewById(R.id.version_name_txt);
			txt.setText("侣游 " + pInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

}
