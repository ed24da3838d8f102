/*
 * Confirmation dialog for stopping the robot, built on MyAlertDialog with its own title, message
 * and button labels. onCreate shows the never-show checkbox and wires the buttons: cancel only
 * dismisses. Continue stores whether to show this dialog again, posts a stop control message to
 * the robot's "drive" URL on a background thread, opens the job map editor with the first job
 * template, and dismisses. The stored flag is the same preference that NotifiationActivity
 * toggles.
 */
package com.telvevel.gundam.wingzero.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.telvevel.gundam.corelib.virtualrobot.data.ComposeJSON;
import com.telvevel.gundam.corelib.virtualrobot.data.NativePlayer;
import com.telvevel.gundam.corelib.virtualrobot.net.Http;
import com.telvevel.gundam.wingzero.R;
import com.telvevel.gundam.wingzero.common.G;
import com.telvevel.gundam.wingzero.common.JobTemplateProvider;
import com.telvevel.gundam.wingzero.data.GlobalData;
import com.telvevel.gundam.wingzero.data.JobTemplate;

import java.util.List;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class NotifyStopRobotDialog extends MyAlertDialog {
	Context context;
	public NotifyStopRobotDialog(Context context) {
		// The parent constructor loads generic defaults, so the assignments below must follow it
		// to win.
		super(context);
		
		this.context = context;
		Resources resources = context.getResources();
		mTitleText = resources.getString(R.string.action_stop);
		mDialogDescribeText = resources.getString(R.string.syncData_tv_stopRobotDialog);
		mNegativeButtonText = resources.getString(R.string.dialog_cancel);
		mPositiveButtonText = resources.getString(R.string.dialog_continue);
		mDescriptionText = resources.getString(R.string.syncData_tv_subtitle);
		mIconDrawable = ContextCompat.getDrawable(context, R.drawable.robot_dialog_ic_error);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The parent onCreate binds the views, so the checkbox and buttons exist before they are
		// used below.
		super.onCreate(savedInstanceState);
		
		setCheckBoxVisibility(View.VISIBLE);
		setNegativeButtonAction(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();				
			}
		});
		setPositiveButtonAction(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The application context must be a GlobalData, or this cast throws.
				GlobalData robotState = (GlobalData)context.getApplicationContext();
				Boolean isNeverShowChecked = isNeverShowChecked();
				
				SharedPreferences sharePreference = mContext.getSharedPreferences(G.WINGZERO_SHARED_PREFERENCES, Context.MODE_PRIVATE);
				SharedPreferences.Editor prefEditor = sharePreference.edit();
				// The checkbox is inverted. Example: checking it stores false, the value the
				// settings screen shows as off.
				prefEditor.putBoolean(G.PREFS_KEY_SHOW_STOPROBOTDIALOG, !isNeverShowChecked);
				prefEditor.commit();
				
				// A new single-thread executor is created per click, so the POST runs off the UI
				// thread while the dialog continues.
				new HttpPostTask().executeOnExecutor(
						Executors.newSingleThreadExecutor(), 
						ComposeJSON.composeControlJSON(NativePlayer.AI_STOP, NativePlayer.PM_STANDBY, robotState.getMobileWifiMac()));
				List<JobTemplate> mJobTemplateList = JobTemplateProvider.getTemplateList(context);
				// get(0) needs a non-empty template list, or it throws.
				JobTemplate multiRoom = mJobTemplateList.get(0);

				Intent intent = new Intent(G.ACTION_EDIT_JOB_MAP);
				// With SINGLE_TOP, an editor already at the top of the task receives the intent
				// instead of a new copy.
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra("jobTemplate", multiRoom);
				mContext.startActivity(intent);
				dismiss();
			}
		});
	}
	
	@Override
	public boolean isNeverShowChecked(){
		return mCheckNeverShow.isChecked();
	}
	
	/**
	 * Sends one JSON payload to the robot and reports nothing back to the UI.
	 */
	private class HttpPostTask extends AsyncTask<JSONObject, Void, Void>{
		@Override
		protected Void doInBackground(JSONObject... json){
			try {
				// Only the first payload is sent; any failure is printed and swallowed.
				Http.HttpPost(((GlobalData)context.getApplicationContext()).getRobotURL("drive"), json[0]);				
			} catch (Exception e) { 
				e.printStackTrace();
			}
			return null;
			
		}
		@Override
		protected void onPostExecute(Void parm){
			
		}
	}	
}
