/*
 * Menu screen that offers single or weekly cleaning reservations. The single choice opens a screen
 * by the G action string and passes day index 10. The weekly choice opens ReservationWeeklyView
 * for a result with the schedules held here; a RESULT_OK reply replaces them, so the next weekly
 * launch passes them back. Both paths forward the had_sync_time flag from the launching intent,
 * and a waiting dialog can be shown or removed on demand.
 */
package com.telvevel.gundam.wingzero.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.telvevel.gundam.corelib.virtualrobot.data.Schedule;
import com.telvevel.gundam.wingzero.R;
import com.telvevel.gundam.wingzero.common.G;

import java.util.Arrays;

public class ReservationMenu extends ConnectiveActivity implements View.OnClickListener{
	private Button cleaning_single;
	private Button cleaning_weekly;
	private WaitingProgressDialog mProgressBar = null;
	
	/**
	 * Stays null until the weekly screen first returns RESULT_OK, so the first weekly launch
	 * passes null.
	 */
	private Schedule[] schedules = null;
	/**
	 * Sent as the "day" extra to the single-cleaning screen.
	 */
	private final int SINGLE_CLEANING_INDEX = 10;
	private boolean hadSyncTime = false;
	
	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.reservation_menu);
		initActionBar();
		
		// The launching intent must carry a Boolean "had_sync_time" extra, because unboxing a
		// missing extra fails.
		hadSyncTime = (Boolean) getIntent().getSerializableExtra("had_sync_time");
		
		cleaning_single = (Button) findViewById(R.id.btn_cleaning_single);
		cleaning_weekly = (Button) findViewById(R.id.btn_cleaning_weekly);
				
		cleaning_single.setOnClickListener(this);
		cleaning_weekly.setOnClickListener(this);
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// Any other result leaves schedules unchanged, and super.onActivityResult runs only for
		// RESULT_OK.
		if(resultCode == RESULT_OK){
			Object[] schedulesObject = (Object[]) data.getSerializableExtra("schedules");
			// The extra is read as Object[], so copyOf rebuilds it as a Schedule[]; an element of
			// another type throws ArrayStoreException.
			this.schedules = Arrays.copyOf(schedulesObject, schedulesObject.length, Schedule[].class);
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	
	@Override
	protected void initActionBar() {
		final ActionBar actionBar = getActionBar();
		actionBar.setTitle(getResources().getString(R.string.reservationMenu_tv_reservation));
		actionBar.setDisplayHomeAsUpEnabled(true);
		super.initActionBar();
	}
	
	/**
	 * Resolves the target by action string, and FLAG_ACTIVITY_SINGLE_TOP reuses the instance
	 * already on top instead of stacking a new one.
	 */
	private void setNextAction(String nextViewName){
		Intent intent = new Intent(nextViewName);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("day", SINGLE_CLEANING_INDEX);
		intent.putExtra("had_sync_time", this.hadSyncTime);
		startActivity(intent); 
	}
	
	public void setNextActionWithSchedules(Activity activity, String activityAction,
			Schedule[] schedules){
		// Targets the class directly and uses request code 999, so the reply comes back through
		// onActivityResult.
		Intent intent = new Intent(this,com.telvevel.gundam.wingzero.ui.ReservationWeeklyView.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("schedules", schedules);
		intent.putExtra("had_sync_time", this.hadSyncTime);
		startActivityForResult(intent, 999);
	}		

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.btn_cleaning_single){
			setNextAction(G.ACTION_RESERVATION_VIEW);
		}else if(id == R.id.btn_cleaning_weekly){
			setNextActionWithSchedules(this, 
					G.ACTION_RESERVATION_WEEKLY_VIEW, 
					schedules);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue;
        switch (item.getItemId()) {
            case android.R.id.home:
                // This ID represents the Home or Up button.
            	isStopPositionService = false;
                finish();
                retValue = true;
                break;
            default:
            	retValue = super.onOptionsItemSelected(item);
        }
        return retValue;
    }
	/**
	 * Safe to call repeatedly; clearing the field makes the next showProgress build a new dialog.
	 */
	public void removeProgressBar(){
		if(mProgressBar != null){
			mProgressBar.dismiss();
			mProgressBar = null;
		}
	}
	@Override protected void onResume() {
	    super.onResume();
	}
	@Override 	
	protected void onPause() {
		super.onPause();
	}
	
	public void showProgress(){
    	if(mProgressBar == null){
			mProgressBar = new WaitingProgressDialog(this, android.R.style.Theme_Translucent);
		}
		// The cancel listener is set again on every call, and cancelling the dialog closes this
		// screen.
		mProgressBar.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        mProgressBar.show();
    }
}
