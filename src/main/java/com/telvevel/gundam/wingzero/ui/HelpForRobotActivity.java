/*
 * Plain help screen in the ConnectiveActivity family: it inflates help_setting, titles the action
 * bar and enables up navigation. Its URL constant is the extra key HelpForAppActivity reads.
 */
package com.telvevel.gundam.wingzero.ui;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.MenuItem;

import com.telvevel.gundam.wingzero.R;

public class HelpForRobotActivity extends ConnectiveActivity {

	public static final String URL = "HELP_TAG";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_setting);
		initActionBar();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
			case android.R.id.home:
				// Clears the inherited isStopPositionService flag before finishing, the same way
				// InfoStatusView handles home.
				isStopPositionService = false;
				finish();
				result = true;
				break;
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}
		return result;
	}

	@Override
	protected void initActionBar() {
		ActionBar actionbar = getActionBar();
		actionbar.setTitle(getResources().getString(R.string.help));
		actionbar.setDisplayHomeAsUpEnabled(true);
		super.initActionBar();
	}
}
