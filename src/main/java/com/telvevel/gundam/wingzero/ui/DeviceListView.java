/*
 * Activity that lists the robots found by DeviceListPresenter discovery. Discovery runs while the
 * activity is resumed, and only once coarse location is granted. On a denial it goes straight to
 * the no-device screen. The presenter drives the screen: onSearchCycleStart hides the list,
 * refreshDeviceList appends one row per robot, and onSearchCycleEnd shows either the list or the
 * no-device screen. Tapping a row stores that robot in mCurrentRobotDevice, which
 * getCurrentDeviceInfo returns. It then connects, after a confirmation dialog when the robot is in
 * AP mode.
 */
package com.telvevel.gundam.wingzero.ui;

import android.Manifest;
import android.app.ActionBar;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telvevel.gundam.corelib.virtualrobot.data.RobotDeviceInfo;
import com.telvevel.gundam.wingzero.R;
import com.telvevel.gundam.wingzero.app.DeviceListPresenter;
import com.telvevel.gundam.wingzero.common.G;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:android Activity for Device List.
 */

public class DeviceListView extends BaseUiActivity implements IDeviceListView, View.OnClickListener {
	private LinearLayout mLayout;
	private TextView mDividLine;
	private TextView mConnectTitle, mConnectDescribe;
	private TextView mTroubleshooting;
	private ProgressBar mProgressBar;
	private Button mRefresh;
	private DeviceListPresenter mPresenter = null;
	/**
	 * Id of the next row to be added, and also its index in mRobotDeviceList; reset to 0 on each
	 * refresh.
	 */
	private int mDeviceListItemId;
	/**
	 * Number of rows added by the last refresh; onSearchCycleEnd treats 0 as "no robot found".
	 */
	private int mDeviceCounter = 0;
	/**
	 * Kept in the same order as the rows, so a row's id is its index here.
	 */
	private List<RobotDeviceInfo> mRobotDeviceList;

	private MyAlertDialog mNoDeviceFoundDialog;
	private MyAlertDialog mConnectSwitchDialog = null;
	private RobotDeviceInfo mCurrentRobotDevice;
	
    /**
     * Request code matched in onRequestPermissionsResult.
     */
    private final int REQUEST_COARSE_LOCATION = 1001;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.connect_rl_devicelist);
		
		initActionBar();
        init();
        
        mRobotDeviceList = new ArrayList<RobotDeviceInfo>();
        
        // Runtime permission requests exist only from API 23; the answer arrives later in
        // onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            	 ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                		 REQUEST_COARSE_LOCATION);
            }
        }
	}
	
	
	/**
	 * UI initialization
	 */
	private void init() {
		mPresenter = new DeviceListPresenter(this, this);
		mLayout = (LinearLayout) findViewById(R.id.connect_ll_deviceList);
        
        mProgressBar = (ProgressBar) findViewById(R.id.connect_pgb_scanning);
        mProgressBar.setVisibility(View.INVISIBLE);
        
        mDividLine = (TextView) findViewById(R.id.connect_tv_line);
				
        mRefresh = (Button) findViewById(R.id.connect_btn_refresh);
        mRefresh.setOnClickListener(this);
        
        mConnectTitle = (TextView) findViewById(R.id.connect_tv_status);
		mConnectDescribe = (TextView) findViewById(R.id.connect_tv_selectTip);
		
		mTroubleshooting = (TextView) findViewById(R.id.connect_tv_troubleshooting);
		mTroubleshooting.setVisibility(View.INVISIBLE);
		mTroubleshooting.setOnClickListener(this);
	}
	
	
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode,
				permissions, grantResults);
	    switch (requestCode) {
	    	case REQUEST_COARSE_LOCATION:
	    		// feature denied
                if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                	mDividLine.setVisibility(View.INVISIBLE);
                	displayNoDeviceFoundScreen();
                }
                
                break;
	    }
	}
	
	@Override
	protected void initActionBar() {
		super.initActionBar();
		ActionBar actionBar = getActionBar();
		// The action bar is hidden entirely on this screen.
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.hide();		
	}
	

	@Override
	public void refreshDeviceList(List<RobotDeviceInfo> clientModeRobotList, List<RobotDeviceInfo> apModeRobotList) {
		// Rows are appended, not replaced; old rows are removed only by removeAllDeviceListItems.
		mDeviceListItemId = 0;
		mDeviceCounter = 0;
		
		mRobotDeviceList.clear();
		
		// Client-mode robots come first, then AP-mode ones. For example, 2 client and 1 AP robot
		// give ids 0, 1 and 2, with the AP robot at index 2.
		for (int i = 0, j = clientModeRobotList.size(); i < j; i++) {
			String robotName = clientModeRobotList.get(i).getName();
			String robotModel = clientModeRobotList.get(i).getModel();
			mRobotDeviceList.add(clientModeRobotList.get(i));
		    addButtonToList(robotName, robotModel);
		}
		
		for (int i = 0, j = apModeRobotList.size(); i < j; i++) {
			mRobotDeviceList.add(apModeRobotList.get(i));
			addButtonToList(apModeRobotList.get(i).getName(), apModeRobotList.get(i).getModel());
		}
		
		// The welcome texts are shown only when at least one row was added.
		if (mDeviceListItemId > 0) {
			showDeviceListScreen();
		}
	}
	
	/**
	 * Add items to ListView and set event to onClick.
	 * @param name is isplay in ListView 
	 * @param modle is isplay in ListView
	 */
    private void addButtonToList(String name, String modle) {
    	DeviceListButton dynamicButton = new DeviceListButton(this);
    	// A copy of the current id, so each row's listener keeps its own index after
    	// mDeviceListItemId moves on.
    	final int chooseDevice = mDeviceListItemId;
       
        // The model goes in the title and the name in the subtitle.
        dynamicButton.setTitleText(modle); 
        dynamicButton.setSubTitleText(name);
        dynamicButton.setId(mDeviceListItemId);
        // Equals the number of rows added so far, e.g. 3 after ids 0 to 2.
        mDeviceCounter = mDeviceListItemId + 1;
        
        mDeviceListItemId++;
        mLayout.addView(dynamicButton);
        
        dynamicButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Recorded before connecting so getCurrentDeviceInfo reports the tapped robot.
				mCurrentRobotDevice = mRobotDeviceList.get(chooseDevice);
				// AP-mode robots need confirmation through displaySwitchApDialog; the others
				// connect at once.
				if (RobotDeviceInfo.ConnectMode.AP_MODE == mCurrentRobotDevice.getConnectMode()) {
					displaySwitchApDialog();
				} else {
					mPresenter.connectToRobot();
				}
			}
		});
    }
	
	@Override
	public void displayNoDeviceFoundScreen() {
		Intent intent = new Intent(G.ACTION_VIEW_SCAN_NO_DEVICE);
		// Started for a result so onActivityResult can close this activity as well.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent, 35);
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on the result code only, so RESULT_OK from any started activity finishes this
		// one.
		switch(resultCode) {
			case RESULT_OK:
				finish();
				break;
		}
	}

	
	@Override
	public void removeAllDeviceListItems() {
		mLayout.removeAllViews();
	}

	
	/**
	 * Shared listener for the refresh button and the troubleshooting link, plus the alert dialog's
	 * button ids.
	 */
	@Override
	public void onClick(View view) {
		int resId = view.getId();
		if (resId == R.id.connect_btn_refresh) {
			mPresenter.startDeviceDiscovery();
		} else if(resId == R.id.alert_dialog_btn_negative) {
			mNoDeviceFoundDialog.dismiss();
		} else if(resId == R.id.alert_dialog_btn_positive) {
			mNoDeviceFoundDialog.dismiss();
			mPresenter.startDeviceDiscovery();
		} else if (resId == R.id.connect_tv_troubleshooting) {
			mPresenter.nextStep(G.ACTION_HELP_FOR_APP);
		}
	}

	
	@Override
    protected void onResume() {
    	super.onResume();
    	// Checked on every resume, so discovery starts on the next resume once permission has been
    	// granted.
    	if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mPresenter.startDeviceDiscovery();
        }
    }

	
	@Override
    protected void onPause() {
    	super.onPause();
        // Discovery stops whenever the activity leaves the foreground.
        mPresenter.stopDeviceDiscovery();
    }

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes a visible AP-switch dialog so it does not outlive the activity.
		dismissSwitchApDialog();
	}
	

	/**
	 * display DeviceListScreen
	 */
	private void showDeviceListScreen() {
		mDividLine.setVisibility(View.VISIBLE);
		mConnectTitle.setText(R.string.connect_tv_welcome);
		mConnectDescribe.setText(R.string.connect_tv_selectDeviceTip);
		mRefresh.setBackgroundResource(R.drawable.btn_wide_bg);
		mTroubleshooting.setVisibility(View.VISIBLE);
	}


	@Override
	public void onSearchCycleStart() {
		mConnectTitle.setText(R.string.connect_tv_scanning2);
		mConnectDescribe.setText(R.string.connect_tv_describe);
		mProgressBar.setVisibility(View.VISIBLE);
		
		mRefresh.setEnabled(false);
		// A flat grey replaces the drawable background while scanning; onSearchCycleEnd puts the
		// drawable back.
		mRefresh.setBackgroundColor(0xffdbdcdc);
		mRefresh.setText(R.string.connect_tv_scanning);
		
		mLayout.setVisibility(View.INVISIBLE);
		mDividLine.setVisibility(View.INVISIBLE);
	}

	
	@Override
	public void onSearchCycleEnd() {
		mProgressBar.setVisibility(View.INVISIBLE);
		mRefresh.setEnabled(true);
		mRefresh.setBackgroundResource(R.drawable.btn_wide_bg);
		mRefresh.setText(R.string.connect_btn_refresh);
        // mDeviceCounter is set by refreshDeviceList; if it is still 0 when the search ends, the
        // no-device screen opens instead of the list.
        if (mDeviceCounter == 0) { 
			/* if ListView item is not found display NoRobotFound Dialog. */
			mDividLine.setVisibility(View.INVISIBLE);
			displayNoDeviceFoundScreen();
		} else {
			mLayout.setVisibility(View.VISIBLE);
			mDividLine.setVisibility(View.VISIBLE);
		}        
	}
	
	@Override
	public void displayNoWifiConnectScreen() {
		String negativeButtonText = getResources().getString(R.string.preconnect_btn_OK);
		String msg = getResources().getString(R.string.preconnect_dlg_wifiNotFound);
		Drawable icon = ContextCompat.getDrawable(this, R.drawable.robot_dialog_ic_error);
		
        // A one-button dialog: the positive button is hidden after show, and the negative button
        // only closes it.
        final MyAlertDialog mUnconnectDialog = new MyAlertDialog(this, negativeButtonText, null
        		, msg, icon);
        // Touching outside does not close it, so the button is the way out.
        mUnconnectDialog.setCanceledOnTouchOutside(false);
        mUnconnectDialog.show();
        mUnconnectDialog.mPositiveButton.setVisibility(View.GONE);      
        
		mUnconnectDialog.setNegativeButtonAction(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mUnconnectDialog.dismiss();
			}
		});
	}
	

	/**
	 * Display Switch AP mode Dialog
	 */
	private void displaySwitchApDialog() {
		// A new dialog is built only when none is showing, so repeated taps do not stack dialogs.
		if (mConnectSwitchDialog == null || !mConnectSwitchDialog.isShowing()) {
			String negativeButtonText = getResources().getString(R.string.connect_btn_cancel);
			String positiveButtonText = getResources().getString(R.string.connect_btn_ok);
			String dialogMessage = getResources().getString(R.string.connect_dlg_msgConnectChange);
			String title = getResources().getString(R.string.connect_dlg_msgConnectChange_title);
			Drawable icon = ContextCompat.getDrawable(this, R.drawable.robot_dialog_ic_error);

			mConnectSwitchDialog = new MyAlertDialog(this, negativeButtonText, positiveButtonText
					, title, dialogMessage, icon);
			mConnectSwitchDialog.show();
			
			// cancel button
			mConnectSwitchDialog.setNegativeButtonAction(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mConnectSwitchDialog.dismiss();
				}
			});
				
			// ok button
			mConnectSwitchDialog.setPositiveButtonAction(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Connects using mCurrentRobotDevice, which the row tap has already set.
					mPresenter.connectToRobot();
					mConnectSwitchDialog.dismiss();
				}
			});
		}
	}


	@Override
	public void dismissSwitchApDialog() {
		if (mConnectSwitchDialog != null && mConnectSwitchDialog.isShowing()) {
			mConnectSwitchDialog.dismiss();
		}
	}

	@Override
	public RobotDeviceInfo getCurrentDeviceInfo() {
		return mCurrentRobotDevice;
	}
}
