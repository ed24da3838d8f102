package com.telvevel.gundam.wingzero.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.telvevel.gundam.wingzero.R;

/**
 * The View which is responsible to setup the robot wi-fi network.
 * 
 */
public class SetupWifiModeView extends ConnectiveActivity implements
		ISetupConnectionView {

	private ProgressBar mProgressBar;

	/**
	 * Initialize the SetupWifiModeView activity screen.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.setup_rl_wifimode);

		initComponents();

		new ProgressBarExecuteTask().execute();
	}

	/**
	 * Initial each of components in the activity.
	 */
	private void initComponents() {
		mProgressBar = (ProgressBar) findViewById(R.id.setupWifiMode_pb_animation);
	}

	/**
	 * To get the context of this view.
	 */
	@Override
	public Context getContext() {
		return SetupWifiModeView.this;
	}

	/**
	 * Call AsyncTask to control the Progress Bar.
	 */
	class ProgressBarExecuteTask extends AsyncTask<Void, Integer, String> {
		private static final String TAG = "ProgressBarExecuteTask";
		/**
		 * Five passes of 1000 ms (0x3E8) each, about 5 s in total. The progress values set are 0
		 * through 4.
		 */
		private static final int PROGRESSBAR_EXECUTE_MAX = 0x00000005;
		private static final int THREAD_SLEEP_TIME = 0x000003E8;

		@Override
		protected String doInBackground(Void... arg0) {
			for (int index = 0; index < PROGRESSBAR_EXECUTE_MAX; index++) {
				mProgressBar.setProgress(index);
				try {
					Thread.sleep(THREAD_SLEEP_TIME);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// The bar is hidden once the loop ends. This screen does not navigate anywhere itself.
			mProgressBar.setVisibility(View.INVISIBLE);
		}
	}
}
