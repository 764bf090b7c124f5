/*
 * Shows the about page: the resource text has its literal version string and its fixed name text
 * replaced by the installed version name and the app name, and the screen slides in and out with
 * custom animations.
 */
package com.syrono.androiddialer;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.syrono.fourgcall.R;

public class AboutActivity extends Activity {

	private String versionName;
	private TextView aboutText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.anim_in, R.anim.anim_out);
		setContentView(R.layout.activity_about);
		
		try {
			versionName = getPackageManager().getPackageInfo(
					getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		
		String app_name = getString(R.string.app_name);
		String about_text = getString(R.string.about_page);
		// Each replace swaps every occurrence, so "1.0.0" anywhere in the page text becomes the
		// installed version name.
		about_text = about_text.replace("1.0.0", versionName).replace("WelrarelDialer", app_name);
		
		aboutText = (TextView)findViewById(R.id.about_text);
		aboutText.setText(about_text);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.anim_exit_in, R.anim.anim_exit_out);
	}
	
	 

}
