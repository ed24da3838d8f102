package com.telvevel.gundam.wingzero.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvevel.gundam.wingzero.R;

/**
 * Row view for the Wi-Fi AP list. Its child views come from the inflated layout, and callers
 * configure them through the getters.
 */
public class WifiApItem extends RelativeLayout {
	private TextView mLeftText;  //text on the left side of dialog item
	private TextView mRightText; //text on the right side of dialog item
	private ImageView mRightIcon; //icon on the right side of dialog item
	private CheckBox mCheckBox;  //check_box on checkEverytime item of dialog
	private ImageView mUpSplitLine; //the up split line of dialog item
	private ImageView mDownSplitLine; //the down split line of dialog item
	private Context mContext;
	
	public WifiApItem(Context context)
	{
		super(context);
		mContext = context;
		init();
	}
	
	public WifiApItem(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mContext = context;
		init();
	}
	
	public TextView getLeftText()
	{
		return mLeftText;
	}
	public TextView getRightText()
	{
		return mRightText;
	}
	public ImageView getRightIcon()
	{
		return mRightIcon;
	}
	public CheckBox getCheckBox()
	{
		return mCheckBox;
	}
	public ImageView getUpSplitLine()
	{
		return mUpSplitLine;
	}
	public ImageView getDownSplitLine()
	{
		return mDownSplitLine;
	}
	/**
	 * Both constructors call this. inflate() attaches the layout to this view, so the findViewById
	 * lookups below work only after it. Each field is null if the layout lacks that id.
	 */
	private void init()
	{
		inflate(mContext, R.layout.wifiap_rl_item, this);
		mLeftText = (TextView) findViewById(R.id.wifiAp_tv_leftText);
		mRightText = (TextView) findViewById(R.id.wifiAp_tv_rightText);
		mRightIcon = (ImageView) findViewById(R.id.wifiAp_iv_next);
		mCheckBox = (CheckBox) findViewById(R.id.wifiAp_cb_checkEverytime);
		mUpSplitLine = (ImageView) findViewById(R.id.wifiAp_iv_upSplitLine);
		mDownSplitLine = (ImageView) findViewById(R.id.wifiAp_iv_downSplitLine);
	}
	
}
