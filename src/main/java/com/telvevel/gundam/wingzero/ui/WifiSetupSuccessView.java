package com.telvevel.gundam.wingzero.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.telvevel.gundam.wingzero.R;
import com.telvevel.gundam.wingzero.common.G;

/**
 * The end of the robot's Wi-Fi setup: the robot is now on the chosen network; OK leads back
 * to the device list to find it there.
 */
public class WifiSetupSuccessView extends BaseUiActivity implements IWifiSetupSuccessView, View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wifi_setup_success);
		findViewById(R.id.wifiSetupSuccess_btn_ok).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(G.ACTION_LIST_DEVICES);
		// With CLEAR_TOP, a device list already in the back stack is brought back with the screens
		// above it closed, rather than a second list being started.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		// Closes this screen as well, in case the list was not below it.
		finish();
	}

	/**
	 * The activity itself serves as the Context that IWifiSetupSuccessView asks for.
	 */
	@Override
	public Context getContext() {
		return this;
	}
}
