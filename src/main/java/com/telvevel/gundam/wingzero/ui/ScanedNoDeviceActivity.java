/*
 * Shown when a scan found no device; it hides the action bar and offers two actions. Refresh opens
 * the device list and closes this screen, while troubleshooting opens the help screen and leaves
 * this one open. Refresh is disabled when coarse location permission is not granted.
 */
package com.telvevel.gundam.wingzero.ui;

import android.Manifest;
import android.app.ActionBar;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telvevel.gundam.wingzero.R;
import com.telvevel.gundam.wingzero.common.G;

public class ScanedNoDeviceActivity extends BaseUiActivity implements View.OnClickListener {

	private Button mRefresh;
	private TextView mTroubleshooting;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.connect_rl_failed_connect);
		init();
		initActionBar();
	}

	@Override
	protected void initActionBar() {
		super.initActionBar();

		ActionBar bar = getActionBar();
		bar.setDisplayShowHomeEnabled(false);
		bar.hide();

	}

	private void init() {
		mRefresh = (Button) findViewById(R.id.connect_btn_refresh);
		mRefresh.setOnClickListener(this);
		mTroubleshooting = (TextView) findViewById(R.id.connect_tv_troubleshooting);
		mTroubleshooting.setOnClickListener(this);
		// Permission is checked once, when the screen is created, so granting it later does not
		// re-enable the button.
		if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			mRefresh.setEnabled(false);
		}
	}

	private void nextStep(String actionName) {
		Intent intent = new Intent(actionName);
		// CLEAR_TOP brings back an existing instance of the target activity instead of stacking a
		// new one.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	@Override
	public void onClick(View view) {
		int resId = view.getId();
		if (resId == R.id.connect_btn_refresh) {
			nextStep(G.ACTION_LIST_DEVICES);
			if (! isFinishing()) {
				finish();
			}
			
		} else if (resId == R.id.connect_tv_troubleshooting) {
			nextStep(G.ACTION_HELP_FOR_APP);

		}
	}

	@Override
	public void onBackPressed() {
		// Leaving with back reports RESULT_OK to the caller.
		setResult(RESULT_OK);
		super.onBackPressed();
	}

}
