/*
 * Settings screen with two on/off image toggles stored in the app's private SharedPreferences:
 * whether to show the time zone sync dialog and whether to show the stop-robot dialog, both
 * defaulting to shown. onCreate reads each preference to pick the on or off image. The sync toggle
 * keeps its current state in the view tag, while the stop-robot toggle re-reads the preference on
 * every click. Turning the sync toggle on also sets the check-time preference to true.
 */
package com.telvevel.gundam.wingzero.ui;

import android.app.ActionBar;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.telvevel.gundam.wingzero.R;
import com.telvevel.gundam.wingzero.common.G;

public class NotifiationActivity extends ConnectiveActivity implements View.OnClickListener{
	private SharedPreferences mSharedPreferences;
	private ImageView syncTimeZoneTip, stopRobotTip;
	@Override
	protected void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_rl_notification);
		initActionBar();
		mSharedPreferences = getSharedPreferences(G.WINGZERO_SHARED_PREFERENCES, Context.MODE_PRIVATE);
		
		syncTimeZoneTip = (ImageView)findViewById(R.id.tip_sync_timezone);		
		// A missing key counts as true, so a fresh install shows both toggles on.
		if(mSharedPreferences.getBoolean(G.PREFS_KEY_SHOW_SYNCTIMEDIALOG, true)){			
			syncTimeZoneTip.setImageResource(R.drawable.robot_btn_on);
			// The tag records the displayed state; onClick reads it instead of the preference.
			syncTimeZoneTip.setTag(true);
		}else{
			syncTimeZoneTip.setImageResource(R.drawable.robot_btn_off);
			syncTimeZoneTip.setTag(false);
		}		
		syncTimeZoneTip.setOnClickListener(this);
		
		stopRobotTip = (ImageView)findViewById(R.id.tip_stop_robot);		
		if(mSharedPreferences.getBoolean(G.PREFS_KEY_SHOW_STOPROBOTDIALOG, true)){			
			stopRobotTip.setImageResource(R.drawable.robot_btn_on);
			stopRobotTip.setTag(true);
		}else{
			stopRobotTip.setImageResource(R.drawable.robot_btn_off);
			stopRobotTip.setTag(false);
		}		
		stopRobotTip.setOnClickListener(this);

	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean b = false;
		switch (item.getItemId()) {
			case android.R.id.home:
				isStopPositionService = false;
				finish();
				b = true;
			break;
			default:
				b = super.onOptionsItemSelected(item);
			break;
		}
		return b;
	}
	@Override
	protected void initActionBar() {
		  ActionBar ab = getActionBar();
	      ab.setTitle(getResources().getString(R.string.notifiacation_ab_title));
	      ab.setDisplayHomeAsUpEnabled(true);
	      super.initActionBar();
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.tip_sync_timezone){
			Editor edit = mSharedPreferences.edit();
			// The tag is always set in onCreate, so unboxing it here does not meet null.
			Boolean booleanValue = (Boolean)syncTimeZoneTip.getTag();
			
			if(!booleanValue){
				syncTimeZoneTip.setTag(true);
				syncTimeZoneTip.setImageResource(R.drawable.robot_btn_on);
				edit.putBoolean(G.PREFS_KEY_SHOW_SYNCTIMEDIALOG, true);
				// Only enabling touches the check-time flag; disabling leaves it as it was.
				edit.putBoolean(G.PREFS_KEY_CHECK_TIME, true);
				edit.commit();
			}else{
				syncTimeZoneTip.setTag(false);
				syncTimeZoneTip.setImageResource(R.drawable.robot_btn_off);
				edit.putBoolean(G.PREFS_KEY_SHOW_SYNCTIMEDIALOG, false);
				edit.commit();
				
			}
		}else if(id == R.id.tip_stop_robot){
				// The current state comes from the stored value, not the image. Example: stored
				// true shows the off image and writes false.
				Boolean orgValue = mSharedPreferences.getBoolean(G.PREFS_KEY_SHOW_STOPROBOTDIALOG, true);
				
				
				if(orgValue){
					stopRobotTip.setImageResource(R.drawable.robot_btn_off);
				}else{
					stopRobotTip.setImageResource(R.drawable.robot_btn_on);
				}
				
				Editor prefEdit = mSharedPreferences.edit();
				prefEdit.putBoolean(G.PREFS_KEY_SHOW_STOPROBOTDIALOG, !orgValue);
				prefEdit.commit();
		}	
	}
	
	
}
