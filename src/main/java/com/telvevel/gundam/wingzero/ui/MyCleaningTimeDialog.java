/*
 * Lets the user pick an hour and minute for a cleaning schedule, starting from the "day", "hour"
 * and "minute" arguments. On confirm it sends a local broadcast whose action string was given at
 * construction, carrying day, hour, minute and actived=true, then dismisses. The action is saved
 * in the instance state so a fragment re-created through the empty constructor still knows which
 * action to broadcast.
 */
package com.telvevel.gundam.wingzero.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.telvevel.gundam.wingzero.R;

public class MyCleaningTimeDialog extends DialogFragment implements View.OnClickListener {
	
	Button yes,no;
	AlertDialog alert;
	private int day,hour=0,minute=0;
	Activity activity;
	TextView title;
	String action;

	public MyCleaningTimeDialog() {
	}

	/**
	 * action names the broadcast sent on confirm; the activity reference is stored but not read
	 * here.
	 */
	public MyCleaningTimeDialog(Activity activity,String _action) {
		this.activity = activity;
		this.action =  _action;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the action across re-creation, since the empty constructor leaves it null.
		outState.putString("action", action);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// Restores the action before any click can use it.
			action = savedInstanceState.getString("action");
		}
	
		LayoutInflater inlf = getActivity().getLayoutInflater();
		View view = inlf.inflate(R.layout.cleaning_dialog, null);

		Bundle bundle = getArguments();
		// A missing title becomes empty text, and missing day, hour or minute values become 0.
		String titleMsg = bundle.getString("title","");
				day = bundle.getInt("day");
		hour = bundle.getInt("hour");
		minute = bundle.getInt("minute");

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		
		title = (TextView) view.findViewById(R.id.schedule_dialog_title);
		title.setText(titleMsg);
		
		builder.setView(view);
	   
	    yes = (Button)view.findViewById(R.id.schedule_btn_yes);
	    no = (Button)view.findViewById(R.id.schedule_btn_no);
		no.setOnClickListener(this);
		yes.setOnClickListener(this);


		//hour and minute pickers
		NumberPicker mpHour = (NumberPicker)view.findViewById(R.id.reservationView_widget_hour);	    
		// Limits the picker to a 24-hour clock, 0 to 23.
		mpHour.setMinValue(0);
		mpHour.setMaxValue(23);
		mpHour.setValue(this.hour);

		mpHour.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// Keeps the field in step with the picker so onClick sends the latest choice; day
				// has no picker and passes through unchanged.
				hour = newVal;
			}
		}); 

		NumberPicker mpMinute = (NumberPicker)view.findViewById(R.id.reservationView_widget_minute);	    
		mpMinute.setMinValue(0);
		mpMinute.setMaxValue(59);
		mpMinute.setValue(this.minute);

		mpMinute.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				minute = newVal;
			}
		}); 

		alert = builder.create();

	    return alert;
	   
	}	
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.schedule_btn_yes){


			// Example: arguments with day 2 and picks of 7 and 30 send extras day=2, hour=7,
			// minute=30, actived=true under the saved action.
			Intent intent = new Intent(action);
			intent.putExtra("day", day);
			intent.putExtra("hour", hour);
			intent.putExtra("minute", minute);
			intent.putExtra("actived", true);

			// LocalBroadcastManager delivers only to receivers registered in this app process.
			LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
			alert.dismiss();
			
		}else if(id == R.id.schedule_btn_no){
			alert.dismiss();
			
		}
			
	}

}
