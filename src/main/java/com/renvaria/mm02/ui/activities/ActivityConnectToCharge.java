/*
 * Shows a connect-to-charge notice whose OK button closes the activity.
 */
package com.renvaria.mm02.ui.activities;

import android.os.Bundle;
import android.view.View;

import lanvivel.commons.CloveBaseActivity;

import com.renvaria.android.titanconnected.R;

public class ActivityConnectToCharge extends CloveBaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_connect_to_charge);
		findViewById(R.id.ok_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	@Override
	public String getScreenName() {
		return null;
	}
}
