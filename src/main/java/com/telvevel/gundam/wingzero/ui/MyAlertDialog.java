/*
 * Shows a modal alert built from the custom_alert_dialog layout, with cancel and OK labels, a
 * default message and an error icon loaded from resources when it is constructed. Setters store
 * their value in a field, and the title, description and listener setters also push it to the view
 * once that view exists. The other setters only take effect if called before onCreate, because
 * init copies the fields into the views just once. The checkbox and negative-button methods use
 * views that are bound in init, so they must be called after onCreate.
 */
package com.telvevel.gundam.wingzero.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvevel.gundam.wingzero.R;

public class MyAlertDialog extends Dialog{
	private final String TAG = "MyAlertDialog";
	
	protected TextView mNegativeButton,mPositiveButton,mTitle,mDescription,mMessage;
	protected String mDialogDescribeText,mTitleText,mPositiveButtonText,mNegativeButtonText,mDescriptionText,mSubtitleText;
	protected Drawable mIconDrawable;
	protected ImageView mIcon;
	protected CheckBox mCheckNeverShow;
	protected Context mContext = null;
	protected View.OnClickListener mNegativeButtonAction, mPositiveButtonAction;
	/**
	 * Starts the title as an empty string so init never gets a null title unless setTitle is later
	 * given null.
	 */
	public MyAlertDialog(Context context) {
		super(context);
		mTitleText = "";
		mContext = context;
		// mContext must be assigned first, because loadDeafultValue reads resources through it.
		loadDeafultValue();
	}
	
	public MyAlertDialog(Context context, String negativeButtonText,String positiveButtonText, String dialogDescribeText, Drawable iconDrawable) {
		super(context);
		mTitleText = "";
		mContext = context;
		loadDeafultValue();
		// These run after loadDeafultValue, so each argument replaces the matching default, and a
		// null argument replaces it with null.
		setNegBtnTxt(negativeButtonText);
		setPosBtnTxt(positiveButtonText);
		setDescription(dialogDescribeText);
		setIcon(iconDrawable);		
	}
	
	public MyAlertDialog(Context context, String negativeButtonText,String positiveButtonText, String dialogTitle, String dialogDescribeText, Drawable iconDrawable) {
		super(context);
		mTitleText = "";
		mContext = context;
		loadDeafultValue();
		setNegBtnTxt(negativeButtonText);
		setPosBtnTxt(positiveButtonText);
		setDescription(dialogDescribeText);
		setTitle(dialogTitle);
		setIcon(iconDrawable);		
	}

	public MyAlertDialog(Context context, int theme) {
		super(context, theme);
		mTitleText = "";
		mContext = context;
		loadDeafultValue();
	}
		
	/**
	 * Fills the label, message and icon fields with resource defaults; constructors and subclasses
	 * may overwrite them afterwards.
	 */
	private void loadDeafultValue(){
		Resources resource = mContext.getResources();
		mNegativeButtonText = resource.getString(R.string.msiAlertDialog_btn_cancel);
		mPositiveButtonText = resource.getString(R.string.msiAlertDialog_btn_ok);
		mDialogDescribeText = resource.getString(R.string.msiAlertDialog_msg_default);
		mIconDrawable = ContextCompat.getDrawable(mContext, R.drawable.robot_dialog_ic_error);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.custom_alert_dialog);
		// Runs after setContentView, because findViewById in init needs the inflated layout.
		init();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returns false without calling the superclass, so Dialog's own touch handling, which can
		// cancel the dialog on an outside touch, is skipped.
		event.getAction();
		return false;
	}
	
	private void init(){
		mNegativeButton = (TextView)findViewById(R.id.alert_dialog_btn_negative);
		mPositiveButton = (TextView)findViewById(R.id.alert_dialog_btn_positive);
		mTitle = (TextView)findViewById(R.id.alert_dialog_tv_title);
		mDescription = (TextView)findViewById(R.id.alert_dialog_tv_description);
		mIcon = (ImageView)findViewById(R.id.alert_dialog_iv_logo);
		mCheckNeverShow = (CheckBox)findViewById(R.id.alert_dialog_never_show);
		mNegativeButton.setText(mNegativeButtonText);
		mPositiveButton.setText(mPositiveButtonText);
		mDescription.setText(mDialogDescribeText);
		mTitle.setText(mTitleText);
		mIcon.setImageDrawable(mIconDrawable);
		// Applies listeners that were set before the views existed; a null listener leaves the
		// button without an action.
		if (mNegativeButtonAction != null) mNegativeButton.setOnClickListener(mNegativeButtonAction);
		if (mPositiveButtonAction != null) mPositiveButton.setOnClickListener(mPositiveButtonAction);
	}
	
	public void setMessage(String msg){
		try {
			mDialogDescribeText = msg;
			// Before onCreate the view is null, so only the field is stored and init shows it
			// later.
			if (mDescription != null) mDescription.setText(msg);
		} catch (NullPointerException e) {
			Log.e(TAG, "Set Message Null");
		}
	}
	
	public void setDescription(String msg){
		try {
			mDialogDescribeText = msg;
			if (mDescription != null) mDescription.setText(msg);
		} catch (NullPointerException e) {
			Log.e(TAG, "Set Description Null");
		}
	}
	
	public void setTitle(String title){
		try {
			mTitleText = title;
			if (mTitle != null) mTitle.setText(title);
		} catch (NullPointerException e) {
			Log.e(TAG, "Set Title Null");
		}
	}
	
	public void setSubtitle(String subtitle) {
		try {
			mSubtitleText = subtitle;
		} catch (NullPointerException e) {
			Log.e(TAG, "Set subtitle Null");
		}
	}
	
	public void setIcon(Drawable icon){
		try {
			mIconDrawable = icon;
		} catch (NullPointerException e) {
			Log.e(TAG, "Set Icon Null");
		}
	}
	
	public void setCheckBoxVisibility(int visibility){
		// mCheckNeverShow is null until init runs, so calling this before onCreate throws.
		mCheckNeverShow.setVisibility(visibility);
	}
	
	public boolean isNeverShowChecked(){
		return mCheckNeverShow.isChecked();
	}
	
	public void setNegBtnTxt(String negBtnTxt){
		try {
			mNegativeButtonText = negBtnTxt;
		} catch (NullPointerException e) {
			Log.e(TAG, "Set Neg Btn Null");
		}
	}
	public void setPosBtnTxt(String posBtnTxt){
		try {
			mPositiveButtonText = posBtnTxt;
		} catch (NullPointerException e) {
			Log.e(TAG, "Set Pos Btn Null");
		}
	}
	
	//if hide the left button
	public void hideNegBtn(){
		// Same precondition as the checkbox methods: the button exists only after onCreate.
		mNegativeButton.setVisibility(View.GONE);
	}
	
	public void setNegativeButtonAction(View.OnClickListener listener){
		mNegativeButtonAction = listener;
		if (mNegativeButton != null) mNegativeButton.setOnClickListener(listener);
	}
	public void setPositiveButtonAction(View.OnClickListener listener){
		mPositiveButtonAction = listener;
		if (mPositiveButton != null) mPositiveButton.setOnClickListener(listener);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back dismisses the dialog; because true is returned for every key, no key reaches the
		// default handling.
		if(keyCode ==  KeyEvent.KEYCODE_BACK){		
			dismiss();
		}
		return true;
	}
}
