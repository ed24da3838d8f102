/*
 * Confirmation dialog for disconnecting from the current robot. Its texts are filled in the
 * constructor from resources and the stored robot name. OK releases the wake lock, stops
 * CleaningPathService and starts DisconnectTask. DisconnectTask shows a progress dialog, then
 * sends a logout request and deactivates the cleaning facade off the UI thread, then opens the
 * device list with clear-top. While the task runs, BACK is ignored.
 */
package com.telvevel.gundam.wingzero.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.telvevel.gundam.corelib.virtualrobot.data.ComposeJSON;
import com.telvevel.gundam.corelib.virtualrobot.data.RobotDeviceInfo;
import com.telvevel.gundam.corelib.virtualrobot.net.Http;
import com.telvevel.gundam.corelib.virtualrobot.robot.CleaningRobot;
import com.telvevel.gundam.service.CleaningPathService;
import com.telvevel.gundam.wingzero.R;
import com.telvevel.gundam.wingzero.common.G;
import com.telvevel.gundam.wingzero.data.GlobalData;

public class DisconnectDialog extends MyAlertDialog {
    /**
     * Set in onPreExecute and never cleared; the dialog is dismissed when the task ends.
     */
    protected boolean mIsDisconnecting = false;
    protected ProgressDialog mProgressBar;
    private GlobalData robotState;
    
    public DisconnectDialog(Context context) {
        super(context);
        mContext = context;
        robotState = (GlobalData) mContext.getApplicationContext();
        Resources resources = context.getResources();
        String disconnect = resources.getString(R.string.disconnect_description);
        // Initialize the robot name
        String robotName = null;
		// Falls back to the default robot name when there is no device info or it has no name. A
		// robot named Alpha gives the disconnect text followed by ` "Alpha" ?`.
		GlobalData globaldata = (GlobalData) getContext().getApplicationContext();
		RobotDeviceInfo info = globaldata.getRobotDeviceInfo();
		if (info != null) {
			robotName = info.getName();
		}
        if (robotName == null) {
            robotName = resources.getString(R.string.disconnection_tv_defaultRobotName);
        }
        mDialogDescribeText = disconnect + " \"" + robotName + "\" ?";
        mNegativeButtonText = resources.getString(R.string.dialog_cancel);
        mPositiveButtonText = resources.getString(R.string.dialog_ok);
        mTitleText = resources.getString(R.string.disconnect);
        mIconDrawable = ContextCompat.getDrawable(context, R.drawable.robot_dialog_ic_error); 
        // The ProgressBar
        mProgressBar = new ProgressDialog();
        mProgressBar.setCancelable(false);
    }
    
    @Override
    public void onBackPressed() {
        if (!mIsDisconnecting) {
            super.onBackPressed();
        }
    }
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setNegativeButtonAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DisconnectDialog.this.dismiss();
            }
        });
        this.setPositiveButtonAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Wake lock and path service are stopped on the UI thread before the network work
                // starts.
                robotState.getWakeLock().release();
                mContext.stopService(new Intent(mContext.getApplicationContext(),
                        CleaningPathService.class));
                DisconnectTask task = new DisconnectTask();
                task.execute();
            }
        });
    }
    
    private class DisconnectTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            mIsDisconnecting = true;
            // Requires mContext to be an Activity; the cast throws otherwise.
            mProgressBar.show(((Activity) mContext).getFragmentManager(), null);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs on a background thread because it does network I/O. Its result is not checked
            // before deactivating.
            Http.HttpPost(
                    robotState.getRobotURL("logout"),
                    ComposeJSON.composeLogoutJSON(robotState.getMobileWifiMac()));
            CleaningRobot.CleaningFacade facade = CleaningRobot.getInstance().getFacade();
            facade.deactivate();
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            // dismissAllowingStateLoss lets this run even if the activity's state has already been
            // saved. The device list is then opened with clear-top.
            mProgressBar.dismissAllowingStateLoss();
            DisconnectDialog.this.dismiss();
            Intent intent = new Intent(G.ACTION_LIST_DEVICES);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mContext.startActivity(intent);
            super.onPostExecute(result);
        }
    }
}
