/*
 * Builds an AlertDialog around the custom_alert_dialog layout, filling it from the argument
 * Bundle: an icon resource id, title, description, an optional second description and both button
 * labels. Button listeners are read only inside onCreateDialog, so they must be set through the
 * setters before the dialog is created. The resource defaults loaded by the constructors are not
 * what is shown: the icon is replaced from the bundle's id, and the labels come from the bundle or
 * the layout. The checkbox methods need the view bound in onCreateDialog.
 */
package com.telvevel.gundam.wingzero.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvevel.gundam.wingzero.R;

public class MyAlertDialogFragment extends DialogFragment implements View.OnClickListener{

	protected Context mContext=null;
	protected String mDialogDescribeText,mPositiveButtonText,mNegativeButtonText;
	protected Drawable mIconDrawable;
	protected ImageView mIcon;
	protected CheckBox mCheckNeverShow;
	Button yes,no;
	AlertDialog alert;

	protected Activity activity;
	TextView title,description;
	View.OnClickListener positiveBtn,negativeBtn;

	/**
	 * Leaves mContext null and loads no defaults; only the activity is kept.
	 */
	public MyAlertDialogFragment(Activity activity) {
		this.activity = activity;
	}



	/**
	 * Only the context is stored here; the other arguments are not read.
	 */
	public MyAlertDialogFragment(Context context, String negativeButtonText,String positiveButtonText, String dialogDescribeText, Drawable iconDrawable) {
		mContext = context;
		loadDefaultValue();
	}
	
	public MyAlertDialogFragment(Context context, int theme) {
		mContext = context;
		loadDefaultValue();
	}
	

	public MyAlertDialogFragment(Context context) {
		mContext = context;
		loadDefaultValue();
	}

	private void loadDefaultValue(){
		Resources resource = mContext.getResources();
		mNegativeButtonText = resource.getString(R.string.dialog_cancel);
		mPositiveButtonText = resource.getString(R.string.dialog_ok);
		mDialogDescribeText = resource.getString(R.string.msiAlertDialog_msg_default);
		mIconDrawable = ContextCompat.getDrawable(mContext, R.drawable.robot_dialog_ic_error);
	}





	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		LayoutInflater inlf = getActivity().getLayoutInflater();
		View view = inlf.inflate(R.layout.custom_alert_dialog, null);

		// getArguments must be non-null; a missing key yields 0 from getInt and null from
		// getString.
		Bundle bundle = getArguments();
		int iconDrawableID = bundle.getInt("icon");
		String dialogTitle = bundle.getString("title");
		String dialogDescription = bundle.getString("description");
		String dialogDescription2 = bundle.getString("description2");
		String btnRight = bundle.getString("btnRight");
		String btnLeft = bundle.getString("btnLeft");

		title = (TextView) view.findViewById(R.id.alert_dialog_tv_title);
		title.setText(dialogTitle);
		description = (TextView) view.findViewById(R.id.alert_dialog_tv_description);
		description.setText(dialogDescription);

		//check if a second description need loading too
		if(dialogDescription2!=null) {
			TextView description2 = (TextView) view.findViewById(R.id.alert_dialog_tv_description2);
			description2.setText(dialogDescription2);
		}

		yes = (Button)view.findViewById(R.id.alert_dialog_btn_positive);
		no = (Button)view.findViewById(R.id.alert_dialog_btn_negative);

		// A null label leaves the text defined in the layout.
		if(btnRight!=null)
			yes.setText(btnRight);
		if(btnLeft !=null)
			no.setText(btnLeft);

		//setup onClickListener
		  yes.setOnClickListener(positiveBtn);
		  no.setOnClickListener(negativeBtn);
		
		mIcon = (ImageView)view.findViewById(R.id.alert_dialog_iv_logo);
		mCheckNeverShow = (CheckBox)view.findViewById(R.id.alert_dialog_never_show);
		// The icon id is looked up through the application context; an id of 0 from a missing
		// "icon" key has no drawable.
		mIconDrawable = ContextCompat.getDrawable(getActivity().getApplicationContext(), iconDrawableID );
		mIcon.setImageDrawable(mIconDrawable);
		
		// Only the custom view is given, so the AlertDialog adds no title or buttons of its own.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setView(view);
		alert = builder.create();
		return alert;
	}

	@Override
	public void dismiss() {
		super.dismiss();

	}
	
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Both button ids simply dismiss; alert is null until onCreateDialog has run.
		if(id == R.id.alert_dialog_btn_positive){
			alert.dismiss();
			
		}else if(id == R.id.alert_dialog_btn_negative){
			alert.dismiss();
			
		}
		
	}

	// optional handle the set checkBox
	public void setCheckBoxVisibility(int visibility){
		// mCheckNeverShow is bound only in onCreateDialog, so call this after the dialog is
		// created.
		mCheckNeverShow.setVisibility(visibility);
	}
	public boolean isNeverShowChecked(){
		return mCheckNeverShow.isChecked();
	}
	public void setNegativeButtonAction(View.OnClickListener listener){
		negativeBtn = listener;
	}
	public void setPositiveButtonAction(View.OnClickListener listener){
		positiveBtn = listener;
	}
}
