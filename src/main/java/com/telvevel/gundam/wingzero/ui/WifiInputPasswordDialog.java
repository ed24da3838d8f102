/*
 * Collects a password for the access point the scan manager currently holds and passes the
 * resulting connection settings on. The constructor wires the views from the cipher type, then
 * sizes and places the window as fractions of the screen. While the user types, a text watcher
 * asks SecurityTypeManager to classify the password and enables Send only for an accepted WEP or
 * WPA type; open networks start with Send enabled. Send starts the security process and the setup
 * activity, then shows a WifiAlertDialog whose button builds a WifiConfig through
 * WifiProfileManagerOnSnmp and opens the setup-connection screen with that config serialized into
 * the intent.
 */
package com.telvevel.gundam.wingzero.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvevel.gundam.wingzero.R;
import com.telvevel.gundam.wingzero.common.G;
import com.telvevel.gundam.wingzero.common.IWifiProfileManager;
import com.telvevel.gundam.wingzero.common.SecurityTypeManager;
import com.telvevel.gundam.wingzero.common.SecurityTypeManager.WepType;
import com.telvevel.gundam.wingzero.common.SecurityTypeManager.WpaType;
import com.telvevel.gundam.wingzero.common.WifiProfileManagerOnSnmp;
import com.telvevel.gundam.wingzero.common.WifiScanManager;
import com.telvevel.gundam.wingzero.common.WifiScanManager.WifiCipherType;
import com.telvevel.gundam.wingzero.data.WifiConfig;
import com.telvevel.gundam.wingzero.data.WifiConfig.SecurityType;

public class WifiInputPasswordDialog extends Dialog implements View.OnClickListener {
	
	//The intent_extra key for WifiConfigOnSnmp
	public static final String WIFICONFIGONSNMP_KEY_FOR_SERIALIZABLE = "WifiConfigOnSnmp";
	
	private Context mContext;
    private TextView mApName;
    private Button mSendBtn;
    private Button mCancelButton;
    private CheckBox mShowPasswordCheckBox;
    private EditText mPasswordInput;
    private TextView mSecurity;
    private LinearLayout mPasswordComponentLayout;
    
    /**
     * Set as a side effect of each WEP validity check and stays null until the watcher first runs
     * for a WEP network; mWpaType follows the same rule for WPA. Both are handed to
     * WifiProfileManagerOnSnmp whatever the cipher type.
     */
    private WepType mWepType;
    private WpaType mWpaType;
    
    private WifiScanManager.WifiCipherType mWifiCipherType;
    
    private WifiScanManager mWifiScanManager;
    private SecurityTypeManager mSecurityTypeManager;
    
    /**
     * Replaced by the profile manager's result just before it is serialized into the
     * setup-connection intent.
     */
    private WifiConfig mWifiConfigOnSnmp = new WifiConfig();
    
    //The input type for EditText
    private int mPasswordInputType;
    
    /**
     * Fetched once; every size and location setter mutates this same object and writes it back, so
     * width and height from one call and x and y from another accumulate.
     */
    private WindowManager.LayoutParams mLayoutParams;
    private Display mDisplay;
    private Window mDialogWindow;
    private WifiAlertDialog mAlertSwitchWifiDialog;
    
    //The radio of this dialog's width and the screen's width
    private static final double DIALOG_WIDTH_SCALE_WITH_SCREEN = 0.879;
    
    //The x coordinate of this dialog, relative to the screen's width
    private static final double DIALOG_X_COORDINATE_WITH_SCREEN = 0.060;
    
    //The radio of this dialog's height and the screen's height when the security type is WEP/WPA
    private static final double DIALOG_HEIGHT_SCALE_WITH_SCREEN_SECURITY_WPA_WEP = 0.816;
    
    //The y coordinate of this dialog when the security type is WEP/WPA, relative to the screen's height
    private static final double DIALOG_Y_COORDINATE_WITH_SCREEN_SECURITY_WPA_WEP = 0.075;
    
    //The radio of this dialog's height and the screen's height when the security type is none
    private static final double DIALOG_HEIGHT_SCALE_WITH_SCREEN_SECURITY_NONE = 0.700;
    
    //The y coordinate of this dialog when the security type is none, relative to the screen's height
    private static final double DIALOG_Y_COORDINATE_WITH_SCREEN_SECURITY_NONE = 0.130;
	
	/**
	 * Order matters: window attributes must be cached before the layout selection uses them, and
	 * initComponents must find mPasswordComponentLayout first. mSecurityTypeManager is created
	 * last, which holds because the watcher only uses it on a later text change.
	 */
	public WifiInputPasswordDialog(Context context, int theme, WifiCipherType wifiCipherType, WifiScanManager wifiScanManager)
	{
		super(context,theme);
		mContext = context;
		mWifiScanManager = wifiScanManager;
		mWifiCipherType = wifiCipherType;
		setContentView(R.layout.wifi_input_password_dialog);
        initDialogLayoutComponents();
		initComponents();
		selectDialogLayoutByWifiCipherType();
		
		mSecurityTypeManager = new SecurityTypeManager();
	}
	
	/**
	 * INVISIBLE keeps the password block's space in the layout, unlike GONE.
	 */
	private void adjustComponentLayoutForSecurityNone()
	{
		mPasswordComponentLayout.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Example on a 1080x1920 screen: both branches give width 949; WEP/WPA gives height 1566 at x
	 * 64, y 144, while an open network gives height 1344 at x 64, y 249. Any other cipher type
	 * leaves the window as the theme sized it.
	 */
	private void selectDialogLayoutByWifiCipherType()
	{
		switch(mWifiCipherType)
		{
		case WIFICIPHER_WEP:
		case WIFICIPHER_WPA:
			mPasswordComponentLayout.setVisibility(View.VISIBLE);
			setDialogSizeForSecurityWPAandWEP();
			setDialogLocationForSecurityWPAandWEP();
			break;
		case WIFICIPHER_ESS:
			adjustComponentLayoutForSecurityNone();
			setDialogSizeForSecurityNone();
			setDialogLocationForSecurityNone();
			break;
		default:
			break;
		}		
	}
	
	//Initialize all instances for the layout of dialog.
	private void initDialogLayoutComponents()
	{
		mLayoutParams = getWindow().getAttributes();
        mDisplay = getWindow().getWindowManager().getDefaultDisplay(); 
        mDialogWindow = getWindow();
	}
	
	private void setDialogLocationForSecurityNone()
    {
        // TOP|LEFT gravity makes x and y offsets from the screen's top-left corner.
        getWindow().setGravity(Gravity.TOP|Gravity.LEFT);
        mLayoutParams.x = (int)(mDisplay.getWidth() * DIALOG_X_COORDINATE_WITH_SCREEN);
        mLayoutParams.y = (int)(mDisplay.getHeight() * DIALOG_Y_COORDINATE_WITH_SCREEN_SECURITY_NONE);
        mDialogWindow.setAttributes(mLayoutParams);
    }
	
	private void setDialogLocationForSecurityWPAandWEP()
    {
        getWindow().setGravity(Gravity.TOP|Gravity.LEFT);
        mLayoutParams.x = (int)(mDisplay.getWidth() * DIALOG_X_COORDINATE_WITH_SCREEN);
        mLayoutParams.y = (int)(mDisplay.getHeight() * DIALOG_Y_COORDINATE_WITH_SCREEN_SECURITY_WPA_WEP);
        mDialogWindow.setAttributes(mLayoutParams);
    }
    
	private void setDialogSizeForSecurityWPAandWEP()
	{
		mLayoutParams.width = (int)(mDisplay.getWidth() * DIALOG_WIDTH_SCALE_WITH_SCREEN);
		mLayoutParams.height = (int)(mDisplay.getHeight() * DIALOG_HEIGHT_SCALE_WITH_SCREEN_SECURITY_WPA_WEP);
		mDialogWindow.setAttributes(mLayoutParams); 
	}
	
	private void setDialogSizeForSecurityNone()
	{
		mLayoutParams.width = (int)(mDisplay.getWidth() * DIALOG_WIDTH_SCALE_WITH_SCREEN);
		mLayoutParams.height = (int)(mDisplay.getHeight() * DIALOG_HEIGHT_SCALE_WITH_SCREEN_SECURITY_NONE);
		mDialogWindow.setAttributes(mLayoutParams); 
	}
	
	private void initComponents()
	{
		mApName = (TextView) this.findViewById(R.id.wifiPassword_tv_apName);
		// The title comes from the scan manager's current configuration, so it must be set before
		// this dialog is built.
		mApName.setText(mWifiScanManager.getWifiConfiguration().SSID);
		
		mSendBtn = (Button) findViewById(R.id.wifiPassword_btn_send);
		switch(mWifiCipherType)
		{
		case WIFICIPHER_WEP:
		case WIFICIPHER_WPA:
			// Send stays disabled for secured networks until the text watcher accepts a password.
			mSendBtn.setEnabled(false);
			break;
		case WIFICIPHER_ESS:
			mSendBtn.setEnabled(true);
			break;
		default:
			break;
		}
		mSendBtn.setOnClickListener(this);
		
		mCancelButton = (Button) findViewById(R.id.wifiPassword_btn_cancel);
		mCancelButton.setOnClickListener(this);
		initPasswordComponents();
		initSecurityComponents();
	}
	
	private void initPasswordComponents()
	{
		mPasswordComponentLayout = (LinearLayout)findViewById(R.id.wifiPassword_ll_passwordComponentLayout);
		mPasswordInput = (EditText) findViewById(R.id.wifiPassword_et_passwordInput);
		mPasswordInput.addTextChangedListener(new PasswordTextWatcher());
		
		mShowPasswordCheckBox = (CheckBox)findViewById(R.id.wifiPassword_cb_showPassword);
		mShowPasswordCheckBox.setOnClickListener(this);
		// Kept so each toggle ORs its flag onto the original type rather than onto the previous
		// toggle's result.
		mPasswordInputType = mPasswordInput.getInputType(); // store default input type
		
		switch(mWifiCipherType)
		{
		case WIFICIPHER_ESS:
			// Set to GONE here, but selectDialogLayoutByWifiCipherType runs afterwards and sets
			// INVISIBLE, which is the value that remains.
			mPasswordComponentLayout.setVisibility(View.GONE);
		default:
			break;
		}
	}
	
	private void initSecurityComponents()
	{
		mSecurity = (TextView)findViewById(R.id.wifiPassword_tv_security);
		switch(mWifiCipherType)
		{
		case WIFICIPHER_WEP:
			mSecurity.setText(SecurityType.WEP.getString());
			break;
		case WIFICIPHER_WPA:
			mSecurity.setText(SecurityType.WPA.getString());
			break;
		case WIFICIPHER_ESS:
			mSecurity.setText(SecurityType.NONE.getString());
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onClick(View v)
	{
		int uiID = v.getId();
		if(uiID == R.id.wifiPassword_btn_send)
		{
			// Runs the security step with the typed password before the setup activity starts,
			// then shows the switch-network alert on top.
			checkWifiCipherTypeAndStartSecurityProcess(mWifiCipherType);
			mWifiScanManager.startSetupConnectionActivity(mWifiScanManager.getWifiConfiguration());
			showAlertSwitchWifiDialog();
		}
        else if(uiID == R.id.wifiPassword_cb_showPassword)
        {
        	switchPasswordAndDots();
        }
        else if(uiID == R.id.wifiPassword_btn_cancel)
        {
        	dismiss();
        }
	}
	
	private void showAlertSwitchWifiDialog()
	{
		String textOfBtn = getContext().getResources().getString(R.string.alertSwitchRobot_btn_ok);
		String textOfContentMessage = getContext().getResources().getString(R.string.alertSwitchRobot_tv_contentMessage);
		Drawable icon = getContext().getResources().getDrawable(R.drawable.robot_dialog_ic_error);
		mAlertSwitchWifiDialog = new WifiAlertDialog(getContext(), textOfBtn, textOfContentMessage, icon,R.style.voiceControl_dlg_image);
		mAlertSwitchWifiDialog.show();
		mAlertSwitchWifiDialog.setPositiveButtonAction(new AlertSwitchWifiDialogClickListener());
		// Back returns to the scan screen and dismisses this dialog, whose dismiss also closes the
		// alert. The listener returns true for every key, so the alert consumes all key events,
		// not only back.
		mAlertSwitchWifiDialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
		      @Override
		      public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent arg2) {
		    		  if(keyCode == KeyEvent.KEYCODE_BACK) {
		    				Intent intent = new Intent(G.ACTION_WIFI_SCAN);
		    				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    				mContext.startActivity(intent);
		    				dismiss();
		    			}
		    			return true;
		  	  }
		});
	}
	
	/**
	 * The config must be built before startSetupConnectionView, because that method serializes the
	 * current mWifiConfigOnSnmp field.
	 */
	class AlertSwitchWifiDialogClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {	
			setWifiApProfileToWifiConfigOnSnmp();
			startSetupConnectionView();
			mAlertSwitchWifiDialog.dismiss();
			dismiss();
		}
	}
	
	/**
	 * Only the alert's dismissal depends on the null check; super.dismiss() runs on every call.
	 */
	public void dismiss()
	{
		if(mAlertSwitchWifiDialog != null)
			mAlertSwitchWifiDialog.dismiss();
			super.dismiss();
	}
	
	private void switchPasswordAndDots()
	{
		// Checked and unchecked OR different flag values onto the stored default type, switching
		// between plain and masked display.
		if(mShowPasswordCheckBox.isChecked()){
			mPasswordInput.setInputType(mPasswordInputType|144);                  
		}else{
			mPasswordInput.setInputType(mPasswordInputType|128); 
		}
		// set EditText cursor to the tail of the password
		mPasswordInput.setSelection(mPasswordInput.getText().length());
	}
	
	private void checkWifiCipherTypeAndStartSecurityProcess(WifiCipherType wifiCipherType)
	{	
		// Read for every cipher type but used only by the WEP and WPA branches; open networks
		// start no security process.
		String password = mPasswordInput.getText().toString();
		
		switch(wifiCipherType)
		{
			case WIFICIPHER_WEP:
				mWifiScanManager.startWEPSecurityProcess(password);
				break;
			case WIFICIPHER_WPA:
				mWifiScanManager.startWPASecurityProcess(password);
				break;
			default:
				break;
		}
	}

	private void startSetupConnectionView()
	{
		Intent intent = new Intent(G.ACTION_SETUP_CONNECTION);
		Bundle bundle = new Bundle();
		bundle.putSerializable(WIFICONFIGONSNMP_KEY_FOR_SERIALIZABLE, mWifiConfigOnSnmp);
		intent.putExtras(bundle);
		// CLEAR_TOP brings an existing instance of the target activity to the front and finishes
		// activities above it.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mContext.startActivity(intent);
	}
	
	//Enable/disable the connect btn when WifiCipherType is WEP
	private void handleSendBtnEnableForWEP()
	{			
		if(checkTextOfPasswordValidForWEP())
		{
			mSendBtn.setEnabled(true);
		}
		else
		{
			mSendBtn.setEnabled(false);
		}
	}
	
	//Enable/disable the connect btn when WifiCipherType is WPA
	private void handleSendBtnEnableForWPA()
	{			
		if(checkTextOfPasswordValidForWPA())
		{
			mSendBtn.setEnabled(true);
		}
		else
		{
			mSendBtn.setEnabled(false);
		}
	}
	
	private boolean checkTextOfPasswordValidForWEP()
	{
		boolean inputValid = false;
		// The text counts as valid when it classifies as WEP40, WEP104 or WEP232; the last
		// classification is stored so the profile manager later gets the key type matching the
		// text that enabled Send.
		mWepType = mSecurityTypeManager.checkPasswordValidForWEP(mPasswordInput.getText().toString());
		
		switch (mWepType)
		{
		case WEP40:
		case WEP104:
		case WEP232:
			inputValid = true;
			break;
		default:
			break;
		}
		return inputValid;
	}
	
	private boolean checkTextOfPasswordValidForWPA()
	{
		boolean inputValid = false;
		// Only the WPA classification enables Send; the stored mWpaType is passed on the same way
		// as mWepType.
		mWpaType = mSecurityTypeManager.checkPasswordValidForWPA(mPasswordInput.getText().toString());
		
		switch (mWpaType)
		{
		case WPA:
			inputValid = true;
			break;
		default:
			break;
		}
		return inputValid;
	}
	
	//Set the current Wifi connection parameters to the WifiConfigOnSnmp.
	private void setWifiApProfileToWifiConfigOnSnmp()
	{
		// Built from the SSID, current password text, cipher type, existing config object and the
		// last recorded WEP and WPA types; setWifiConfig fills the config, and getWifiConfig's
		// result replaces the field.
		IWifiProfileManager wifiPorfileManagerOnSnmp = new WifiProfileManagerOnSnmp(mWifiScanManager.getWifiConfiguration().SSID, mPasswordInput.getText().toString(), mWifiCipherType, mWifiConfigOnSnmp, mWepType, mWpaType);	
		wifiPorfileManagerOnSnmp.setWifiConfig();
		mWifiConfigOnSnmp = wifiPorfileManagerOnSnmp.getWifiConfig();
	}

	class PasswordTextWatcher implements TextWatcher
	{
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}

		@Override
		public void afterTextChanged(Editable s) {
			
			// Runs after every edit and re-checks the whole text, so deleting one character of a
			// valid key can disable Send again. Open networks fall to default and keep Send
			// enabled.
			switch(mWifiCipherType)
			{
			case WIFICIPHER_WEP:
				handleSendBtnEnableForWEP();
				break;
			case WIFICIPHER_WPA:
				handleSendBtnEnableForWPA();
				break;
			default:
				break;
			}	
		}
	}
}
