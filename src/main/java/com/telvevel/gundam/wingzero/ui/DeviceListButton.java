/*
 * List row for one discovered device: inflates devicelist_rl_btn into this RelativeLayout and sets
 * the text of its two text views through setTitleText and setSubTitleText.
 */
package com.telvevel.gundam.wingzero.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvevel.gundam.wingzero.R;

/**
 * Description:This is for ListView UI  
 */
public class DeviceListButton extends RelativeLayout {

	/**
	 * Looked up in init after inflation, so the setters work only after construction.
	 */
	protected TextView mText, mSubText;
	private Context mContext;

	public DeviceListButton(Context context) {
		super(context);
		mContext = context; 
		init();
	}

	public DeviceListButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	/**
	 * initialization
	 */
	private void init() {
		// Inflating with this as root attaches the layout's views to this row, which is why
		// findViewById can find them right after.
		inflate(mContext, R.layout.devicelist_rl_btn, this);

		mText = (TextView) findViewById(R.id.devicelist_tv_txt);
		mSubText = (TextView) findViewById(R.id.devicelist_tv_subtxt);
	}


	/**
	 * Set title text to set string.
	 */
	public void setTitleText(String txt) {
		mText.setText(txt);
	}
	

	/**
	 * Set sub title text to set string.
	 */
	public void setSubTitleText(String txt) {
		mSubText.setText(txt);
	}

}
