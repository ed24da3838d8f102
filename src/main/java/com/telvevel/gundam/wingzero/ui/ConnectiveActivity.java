/*
 * Base activity for screens that talk to a connected robot. It creates a ConnectivePresenter that
 * calls back through the IConnectiveView methods and turns those calls into dialogs and page
 * changes. Most callbacks are posted through mHandler so the dialog code runs on the thread that
 * ran onCreate. The disconnect dialog and the keypad dialog exclude each other: whichever exists
 * first blocks the other, and either one blocks error and warning dialogs. Both end in
 * goDeviceList. Resume and pause are forwarded to the presenter.
 */
package com.telvevel.gundam.wingzero.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.telvevel.gundam.wingzero.R;
import com.telvevel.gundam.wingzero.app.ConnectivePresenter;
import com.telvevel.gundam.wingzero.common.G;
import com.telvevel.gundam.wingzero.data.GlobalData;

import java.net.URL;

public class ConnectiveActivity extends BaseUiActivity implements IConnectiveView{
	/**
	 * Created in onCreate with this activity as both context and view, so it must not be used
	 * before super.onCreate returns here.
	 */
	protected ConnectivePresenter mConnectivePresenter;
    /**
     * Wi-Fi MAC address of this device, read once in onCreate from the current connection info.
     */
    protected String mac;  
    /**
     * The application object cast to GlobalData; the cast throws unless the app's Application
     * class is GlobalData. toURL builds robot addresses from it.
     */
    protected GlobalData robotState;
    /**
     * Created in onCreate, so it is bound to that thread's looper; the posted runnables below run
     * there.
     */
    private Handler mHandler;	
    /**
     * mErrorDialog is replaced on every error or warning; mKeypadEventDialog is created once and
     * reused.
     */
    private MyAlertDialog mErrorDialog, mKeypadEventDialog;
    private final String PROGRESS_DIAG_TAG = "progress";
    private MyAlertDialog mDisconnectDialog = null;
    protected boolean isStopPositionService = true;

	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mConnectivePresenter = new ConnectivePresenter(this, this);
        mHandler = new Handler();
        WifiManager wifiMan = ((WifiManager) this.getSystemService(Context.WIFI_SERVICE));
        mac = wifiMan.getConnectionInfo().getMacAddress();
        robotState = (GlobalData)getApplicationContext();
    }

    
	@Override
	public void showDisconnection() {
		// Posted rather than run directly; skipped when the activity is finishing, since the
		// dialog would attach to a closing window.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!ConnectiveActivity.this.isFinishing()) {
					showDisconntDialog();
				}
			}
		});
	}


	@Override
	public void showError(final String message, final int errorCode) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// false marks it as an error: it gets the error title and is cleared through
				// resetError.
				setDialog(message, errorCode, false);
			}
		});
	}


	@Override
	public void showWarning(final String message, final int warningID) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// true marks it as a warning: it gets the warning title and is cleared through
				// resetWarning.
				setDialog(message, warningID, true);
			}
		});
	}


	@Override
	public void showNormal() {
		// Unlike the show methods, this runs on the caller's thread without posting.
		if (mErrorDialog != null && mErrorDialog.isShowing()) {
			mErrorDialog.dismiss();
		}
	}

	
	@Override
	public void goMainView() {
		// Moves to the device list without clearing the session, unlike goDeviceList.
		mConnectivePresenter.setNextPage(G.ACTION_LIST_DEVICES);
	}


	@Override
	public void showToast(final Context context, final String msg) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();	
			}
		});
	}
	
	/**
	 * build the robot URL for the target destination
	 * @param file : target destination
	 */
    protected URL toURL(String file) {
        return robotState.getRobotURL(file);
    }
	
    /**
     * Closes the dialog, clears the global session, lowers the disconnect flag set when the dialog
     * opened, then leaves for the device list, in that order.
     */
    private void goDeviceList(MyAlertDialog dialog) {
		dialog.dismiss();
		mConnectivePresenter.clearGlobalSession();
		mConnectivePresenter.setDisconnectState(false);
		mConnectivePresenter.setNextPage(G.ACTION_LIST_DEVICES);
    }
    
    private void showDisconntDialog() {
    	// Does nothing while a keypad dialog exists. Once created, the dialog stays in its field,
    	// so later calls reuse it and error dialogs stay blocked for the life of this activity.
    	if(mKeypadEventDialog == null){
			if(mDisconnectDialog == null){
				String title = getResources().getString(R.string.disconnect_dialog_title);
				String describeText = getResources().getString(R.string.robot_disconnect);
				mDisconnectDialog = new MyAlertDialog(this);
				mDisconnectDialog.setTitle(title);
				mDisconnectDialog.setDescription(describeText);
			}
			// Raised before showing; goDeviceList lowers it again.
			mConnectivePresenter.setDisconnectState(true);
			mDisconnectDialog.show();
			mDisconnectDialog.hideNegBtn();
			// Listeners are set again on every call; both the button and BACK lead to
			// goDeviceList.
			mDisconnectDialog.setPositiveButtonAction(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					goDeviceList(mDisconnectDialog);
				}
			});
			mDisconnectDialog.setOnKeyListener(new DialogInterface.OnKeyListener(){

				@Override
				// terminate dialog when press the BACK key
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if(keyCode == KeyEvent.KEYCODE_BACK){
						goDeviceList(mDisconnectDialog);
					}
					// Returns true for every key, so no key reaches the dialog's default handling;
					// only BACK does anything.
					return true;
				}});
    	}
	}
    
    
	@Override
	public void showKeypadEvent() {
		// Mirror of showDisconntDialog: skipped while a disconnect dialog exists, and the keypad
		// dialog is kept once created.
		if(mDisconnectDialog == null){
			if(mKeypadEventDialog == null){
				String desc = getResources().getString(R.string.connective_tv_keypadPressed);
				mKeypadEventDialog = new MyAlertDialog(this);
				mKeypadEventDialog.setDescription(desc);
			}
			mKeypadEventDialog.show();
			mKeypadEventDialog.hideNegBtn();
			mConnectivePresenter.setDisconnectState(true);
			mKeypadEventDialog.setPositiveButtonAction(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					goDeviceList(mKeypadEventDialog);
				}
			});
			mKeypadEventDialog.setOnKeyListener(new DialogInterface.OnKeyListener(){

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if(keyCode == KeyEvent.KEYCODE_BACK){
						goDeviceList(mKeypadEventDialog);
					}
					return true;
				}});
        }
	}

	
	private void setDialog(final String message, final int errorCode, final boolean isWarning) {		
		// Errors and warnings are dropped while a disconnect or keypad dialog exists. Any shown
		// error dialog is closed first, so only one is on screen at a time.
		if (mDisconnectDialog == null && mKeypadEventDialog == null) {
			if (mErrorDialog != null &&  mErrorDialog.isShowing()) {
				mErrorDialog.dismiss();
			}
			
			final String leftButtonText = getResources().getString(R.string.error_erase);
			final String rightButtonText = getResources().getString(R.string.error_check);
			// The code is appended to the title, e.g. a warning with code 7 gives the warning-type
			// text followed by "7".
			final String titleTxt = getResources().getString(isWarning ? R.string.infoStat_tv_warningType : R.string.error_title) + errorCode;
			
			Drawable icon = ContextCompat.getDrawable(this, R.drawable.robot_dialog_ic_error);
	        mErrorDialog = new MyAlertDialog(this, leftButtonText, rightButtonText, titleTxt , message, icon);
	        mErrorDialog.show();
	        
	        // erase error button
			mErrorDialog.setNegativeButtonAction(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Both buttons clear the code in the presenter before closing; the check
					// button also opens the info-status page.
					resetStatus(errorCode, isWarning);
					mErrorDialog.dismiss();
				}
			});
			
			// check button
			mErrorDialog.setPositiveButtonAction(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					resetStatus(errorCode, isWarning);
					mConnectivePresenter.setNextPage(G.ACTION_INFO_STATUS);
					mErrorDialog.dismiss();
				}
			});
        }
	}


	/**
	 * Routes the code to resetWarning or resetError depending on which kind of dialog was shown.
	 */
	private void resetStatus(int code, boolean isWarning) {
		if (isWarning) {
			mConnectivePresenter.resetWarning(code);
		} else {
			mConnectivePresenter.resetError(code);
		}
	}

	@Override
	public void preKeypadDisconnectionEvent() {
		// The progress fragment is tagged so finishKeypadDisconnectionEvent can find it. This
		// requires showKeypadEvent to have created mKeypadEventDialog. Its positive button is
		// disabled while the progress is shown.
		ProgressDialog progressBar = new ProgressDialog();
		progressBar.show(getFragmentManager(), PROGRESS_DIAG_TAG);
		((MyAlertDialog) mKeypadEventDialog).mPositiveButton.setEnabled(false);
	}


	@Override
	public void finishKeypadDisconnectionEvent() {
		// Looks the progress dialog up by the tag used in preKeypadDisconnectionEvent, so that
		// call must come first.
		ProgressDialog progressBar = (ProgressDialog) getFragmentManager().findFragmentByTag(PROGRESS_DIAG_TAG);
		progressBar.dismiss();
		((MyAlertDialog) mKeypadEventDialog).mPositiveButton.setEnabled(true);
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		mConnectivePresenter.connectingResume();
	}


	@Override
	protected void onPause() {
		super.onPause();
		mConnectivePresenter.connectingPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes a still-visible error dialog as the activity is destroyed.
		if (mErrorDialog != null &&  mErrorDialog.isShowing()) {
			mErrorDialog.dismiss();
		}
	}
}
