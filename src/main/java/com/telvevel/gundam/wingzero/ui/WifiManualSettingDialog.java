/*
 * Collects an SSID, a security type and a password, and keeps the send button enabled only while
 * the input passes the checks for the chosen type. The constructor wires up the widgets, then
 * places and sizes the window for the no-password layout. Spinner selection and both text watchers
 * run the same enable checks, and the spinner also resizes and moves the window because the
 * password block appears or disappears. Send only opens a confirmation alert. Its positive button
 * builds a WifiConfig through WifiProfileManagerOnSnmp and starts the setup-connection activity
 * with that config serialized into the intent.
 */
package com.telvevel.gundam.wingzero.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.telvevel.gundam.wingzero.R;
import com.telvevel.gundam.wingzero.common.G;
import com.telvevel.gundam.wingzero.common.IWifiProfileManager;
import com.telvevel.gundam.wingzero.common.SecurityTypeManager;
import com.telvevel.gundam.wingzero.common.WifiProfileManagerOnSnmp;
import com.telvevel.gundam.wingzero.common.WifiScanManager;
import com.telvevel.gundam.wingzero.data.WifiConfig;

public class WifiManualSettingDialog extends Dialog implements View.OnClickListener {
    /**
     * Bundle key for the serialized WifiConfig in the setup-connection intent; whatever reads that
     * intent must use the same key.
     */
    public static final String WIFICONFIGONSNMP_KEY_FOR_SERIALIZABLE = "WifiConfigOnSnmp";

    private Context mContext;
    private EditText mSSIDInput;
    private EditText mPasswordInput;
    private Spinner mSecurityOption;
    private Display mDisplay;
    private Window mDialogWindow;
    private Button mSendButton;
    private Button mCancelButton;
    private CheckBox mShowPasswordCheckBox;
    private ArrayAdapter<String> mSecurityItemsAdapter;
    private LinearLayout mPasswordComponent;
    private WindowManager.LayoutParams mLayoutParams;
    private WifiAlertDialog mAlertSwitchWifiDialog;
    /**
     * Starts as an empty config and is handed to the profile manager. It is replaced by the
     * manager's result just before it is serialized into the intent.
     */
    private WifiConfig mWifiConfigOnSnmp = new WifiConfig();
    /**
     * The EditText's input type as read at init. The show-password toggle ORs a variation onto
     * this saved value each time.
     */
    private int mPasswordInputType;
    /**
     * Results of the last WEP or WPA password check. They are null until that check has run and
     * are passed on to the profile manager. Only the validation methods assign them.
     */
    private SecurityTypeManager.WepType mWepType;
    private SecurityTypeManager.WpaType mWpaType;

    private SecurityTypeManager mSecurityTypeManager;

    /**
     * Inclusive SSID length bounds, counted in Java chars: 0 or 33 characters fail, while 1 to 32
     * pass.
     */
    private static final int SSID_VALID_PASSWORD_RULE_1 = 1;
    private static final int SSID_VALID_PASSWORD_RULE_32 = 32;

    /**
     * Spinner positions, which must match the order of the securityTypes array built in
     * initSecurityOptionComponents.
     */
    private static final int SECURITY_TYPE_NONE = 0;
    private static final int SECURITY_TYPE_WEP = 1;
    private static final int SECURITY_TYPE_WPA = 2;

    /**
     * Fractions of the display size. On a 1080x1920 display the width is (int)(1080*0.8796)=949,
     * and the height is (int)(1920*0.625)=1200 with no security or (int)(1920*0.8718)=1673 with
     * WEP/WPA.
     */
    private static final double DIALOG_WIDTH_SCALE_WITH_SCREEN = 0.8796;
    private static final double DIALOG_HEIGHT_SCALE_WITH_SCREEN_SECURITY_NONE = 0.625;
    private static final double DIALOG_HEIGHT_SCALE_WITH_SCREEN_SECURITY_WPA_WEP = 0.8718;

    /**
     * With top-left gravity these are offsets from the corner. On 1080x1920 this gives
     * x=(int)(1080*0.0601)=64, and y=(int)(1920*0.18)=345 with no security or
     * (int)(1920*0.04125)=79 with WEP/WPA.
     */
    private static final double DIALOG_X_COORDINATE_WITH_SCREEN = 0.0601;
    private static final double DIALOG_Y_COORDINATE_WITH_SCREEN_SECURITY_NONE = 0.18;
    private static final double DIALOG_Y_COORDINATE_WITH_SCREEN_SECURITY_WPA_WEP = 0.04125;

    /**
     * Create wifi manual setting dialog
     */
    public WifiManualSettingDialog(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
        // The layout must be set before any findViewById call in the init methods below, or those
        // lookups find nothing.
        setContentView(R.layout.wifi_manual_setting_dialog_layout);

        mSecurityTypeManager = new SecurityTypeManager();

        // Must run first, because the location and size methods read mLayoutParams, mDisplay and
        // mDialogWindow.
        initDialogLayoutComponents();
        setDialogLocationForSecurityNone();
        setDialogSizeForSecurityNone();
        initNetWorkSSIDComponents();
        initSecurityOptionComponents();
        initPasswordComponents();
        initOkAndCancelButton();
    }

    /**
     * Get windows properties for dialog
     */
    private void initDialogLayoutComponents() {
        // The resize and move methods change this params object and then push it back with
        // setAttributes.
        mLayoutParams = this.getWindow().getAttributes();
        mDisplay = this.getWindow().getWindowManager().getDefaultDisplay();
        mDialogWindow = this.getWindow();
    }


    /**
     * Initialize Network SSID component on dialog
     */
    private void initNetWorkSSIDComponents() {
        mSSIDInput = (EditText) findViewById(R.id.wifiManualSetting_tv_netWorkSSIDInput);
        // Each SSID edit re-runs the enable check for whichever security type is selected.
        mSSIDInput.addTextChangedListener(new SsidTextWatcher());
    }

    /**
     * Initialize send and cancel buttons on dialog
     */
    private void initOkAndCancelButton() {
        mSendButton = (Button) findViewById(R.id.wifiManualSetting_btn_send);
        mSendButton.setOnClickListener(this);
        // Starts disabled because the SSID is empty, and empty fails the 1–32 length rule.
        mSendButton.setEnabled(false);

        mCancelButton = (Button) findViewById(R.id.wifiManualSetting_btn_cancel);
        mCancelButton.setOnClickListener(this);
    }

    /**
     * Initialize security option spinner on dialog
     */
    private void initSecurityOptionComponents() {
        mSecurityOption = (Spinner) findViewById(R.id.wifiManualSetting_sp_securitySelect);
        // This array's order fixes positions 0, 1 and 2, which the SECURITY_TYPE constants and
        // getWifiCipherType depend on.
        String[] securityTypes = new String[]{
                WifiConfig.SecurityType.NONE.getString(),
                WifiConfig.SecurityType.WEP.getString(),
                WifiConfig.SecurityType.WPA.getString()
        };

        mSecurityItemsAdapter = new ArrayAdapter<>(this.getContext(), android.R.layout.simple_spinner_item, securityTypes);
        mSecurityItemsAdapter.setDropDownViewResource(R.layout.wifi_security_item_style);
        mSecurityOption.setAdapter(mSecurityItemsAdapter);
        setClickListenerForSecuritySpinner();
    }

    private void initPasswordComponents() {
        mPasswordComponent = (LinearLayout) findViewById(R.id.wifiManualSetting_ll_passwordComponentLayout);
        mPasswordInput = (EditText) findViewById(R.id.wifiManualSetting_tv_passwordInput);
        mPasswordInput.addTextChangedListener(new PasswordTextWatcher());
        mShowPasswordCheckBox = (CheckBox) findViewById(R.id.wifiManualSetting_cb_showPassword);
        mShowPasswordCheckBox.setOnClickListener(this);
        // Captured once, before any toggling, so it is the base type for both show and hide.
        mPasswordInputType = mPasswordInput.getInputType();
    }

    /**
     * Set dialog location when password component is hidden.
     */
    private void setDialogLocationForSecurityNone() {
        // TOP|LEFT gravity makes x and y absolute offsets from the screen's top-left rather than
        // from the center.
        getWindow().setGravity(Gravity.TOP | Gravity.LEFT);
        // Use relative length, let UI size on different screen sizes constant.
        mLayoutParams.x = (int) (mDisplay.getWidth() * DIALOG_X_COORDINATE_WITH_SCREEN);
        mLayoutParams.y = (int) (mDisplay.getHeight() * DIALOG_Y_COORDINATE_WITH_SCREEN_SECURITY_NONE);
        mDialogWindow.setAttributes(mLayoutParams);
    }

    /**
     * Set dialog location when WPA/WEP password component is showed.
     */
    private void setDialogLocationForSecurityWPAandWEP() {
        getWindow().setGravity(Gravity.TOP | Gravity.LEFT);
        // Use relative length, let UI size on different screen sizes constant.
        mLayoutParams.x = (int) (mDisplay.getWidth() * DIALOG_X_COORDINATE_WITH_SCREEN);
        mLayoutParams.y = (int) (mDisplay.getHeight() * DIALOG_Y_COORDINATE_WITH_SCREEN_SECURITY_WPA_WEP);
        mDialogWindow.setAttributes(mLayoutParams);
    }

    /**
     * Set dialog size when WPA/WEP password component is showed.
     */
    private void setDialogSizeForSecurityWPAandWEP() {
        // Use relative length, let UI size on different screen sizes constant.
        mLayoutParams.width = (int) (mDisplay.getWidth() * DIALOG_WIDTH_SCALE_WITH_SCREEN);
        mLayoutParams.height = (int) (mDisplay.getHeight() * DIALOG_HEIGHT_SCALE_WITH_SCREEN_SECURITY_WPA_WEP);
        mDialogWindow.setAttributes(mLayoutParams);
    }

    /**
     * Set dialog size when password component is hidden.
     */
    private void setDialogSizeForSecurityNone() {
        // Use relative length, let UI size on different screen sizes constant.
        mLayoutParams.width = (int) (mDisplay.getWidth() * DIALOG_WIDTH_SCALE_WITH_SCREEN);
        mLayoutParams.height = (int) (mDisplay.getHeight() * DIALOG_HEIGHT_SCALE_WITH_SCREEN_SECURITY_NONE);
        mDialogWindow.setAttributes(mLayoutParams);
    }

    private void setClickListenerForSecuritySpinner() {
        mSecurityOption.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case SECURITY_TYPE_NONE:
                        // INVISIBLE still reserves the block's space, so the window is shrunk and
                        // moved to the smaller layout.
                        mPasswordComponent.setVisibility(View.INVISIBLE);
                        // Only the SSID counts here; any password left in the field is ignored.
                        handleSendBtnEnableForSsid();
                        setDialogSizeForSecurityNone();
                        setDialogLocationForSecurityNone();
                        break;
                    case SECURITY_TYPE_WEP:
                        mPasswordComponent.setVisibility(View.VISIBLE);
                        handleSendBtnEnableForWEP();
                        setDialogSizeForSecurityWPAandWEP();
                        setDialogLocationForSecurityWPAandWEP();
                        break;
                    case SECURITY_TYPE_WPA:
                        mPasswordComponent.setVisibility(View.VISIBLE);
                        handleSendBtnEnableForWPA();
                        setDialogSizeForSecurityWPAandWEP();
                        setDialogLocationForSecurityWPAandWEP();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // do nothing
            }
        });
    }

    /**
     * && short-circuits. When the SSID is invalid the password check is skipped, so mWepType keeps
     * its previous value.
     */
    private void handleSendBtnEnableForWEP() {
        if (checkLengthOfSsidValid() && checkTextOfPasswordValidForWEP()) {
            mSendButton.setEnabled(true);
        } else {
            mSendButton.setEnabled(false);
        }
    }

    /**
     * Same short-circuit as the WEP variant: mWpaType is only refreshed when the SSID length is
     * valid.
     */
    private void handleSendBtnEnableForWPA() {
        if (checkLengthOfSsidValid() && checkTextOfPasswordValidForWPA()) {
            mSendButton.setEnabled(true);
        } else {
            mSendButton.setEnabled(false);
        }
    }

    private void handleSendBtnEnableForSsid() {
        if (checkLengthOfSsidValid()) {
            mSendButton.setEnabled(true);
        } else {
            mSendButton.setEnabled(false);
        }
    }

    /**
     * @return true if the SSID length is between 1 and 32
     */
    private boolean checkLengthOfSsidValid() {
        // Counts UTF-16 chars, not encoded bytes.
        int ssidLength = mSSIDInput.getText().toString().length();
        if (ssidLength >= SSID_VALID_PASSWORD_RULE_1 && ssidLength <= SSID_VALID_PASSWORD_RULE_32) {
            return true;
        }
        return false;
    }

    /**
     * Check the text of password for WEP security type
     * @return true if the password is a valid WEP key
     */
    private boolean checkTextOfPasswordValidForWEP() {
        // Storing the result in mWepType is a side effect that setWifiApProfileToWifiConfigOnSnmp
        // later relies on.
        mWepType = mSecurityTypeManager.checkPasswordValidForWEP(mPasswordInput.getText().toString());

        // Only the three key-size results are accepted. Every other WepType falls through to
        // false.
        switch (mWepType) {
            case WEP40:
            case WEP104:
            case WEP232:
                return true;
            default:
                break;
        }
        return false;
    }

    /**
     * Check the text of password for WPA security type
     * @return true if the password is a valid WPA key
     */
    private boolean checkTextOfPasswordValidForWPA() {
        mWpaType = mSecurityTypeManager.checkPasswordValidForWPA(mPasswordInput.getText().toString());

        switch (mWpaType) {
            case WPA:
                return true;
            default:
                break;
        }
        return false;
    }


    @Override
    public void onClick(View v) {
        // One listener serves the show-password checkbox, send and cancel, told apart by view id.
        int uiID = v.getId();
        if (uiID == R.id.wifiManualSetting_cb_showPassword) {
            switchPasswordAndDots();
        } else if (uiID == R.id.wifiManualSetting_btn_send) {
            // Sending does not connect straight away; the profile is built only after the alert's
            // positive button is pressed.
            showAlertSwitchWifiDialog();
        } else if (uiID == R.id.wifiManualSetting_btn_cancel) {
            dismiss();
        }
    }


    private void setWifiApProfileToWifiConfigOnSnmp() {
        // Combines the current text fields, the cipher type derived from the spinner position, and
        // the WEP/WPA types left by the last validation.
        IWifiProfileManager wifiPorfileManagerOnSnmp =
                new WifiProfileManagerOnSnmp(mSSIDInput.getText().toString(), mPasswordInput.getText().toString(), getWifiCipherType(), mWifiConfigOnSnmp, mWepType, mWpaType);
        wifiPorfileManagerOnSnmp.setWifiConfig();
        // The returned config replaces the field, which startSetupConnectionView then serializes.
        mWifiConfigOnSnmp = wifiPorfileManagerOnSnmp.getWifiConfig();
    }


    /********************** Alert Switch Robot Dialog ****************************/
    /**
     * Show alert dialog to prompt that changing WiFi connection is imminent.
     */
    private void showAlertSwitchWifiDialog() {
        String textOfBtn = getContext().getResources().getString(R.string.alertSwitchRobot_btn_ok);
        String textOfContentMessage = getContext().getResources().getString(R.string.alertSwitchRobot_tv_contentMessage);
        Drawable icon = getContext().getResources().getDrawable(R.drawable.robot_dialog_ic_error);

        // The alert is created once and reused. Its positive action and key listener are set again
        // on every show.
        if (mAlertSwitchWifiDialog == null) {
            mAlertSwitchWifiDialog = new WifiAlertDialog(getContext(), textOfBtn, textOfContentMessage, icon, R.style.voiceControl_dlg_image);
        }
        mAlertSwitchWifiDialog.show();
        mAlertSwitchWifiDialog.setPositiveButtonAction(new AlertSwitchWifiDialogClickListener());
        // Returns true for every key, so the alert consumes all key events. Back starts the scan
        // activity with CLEAR_TOP and closes this dialog, whose dismiss override also closes the
        // alert.
        mAlertSwitchWifiDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    Intent intent = new Intent(G.ACTION_WIFI_SCAN);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    mContext.startActivity(intent);
                    dismiss();
                }
                return true;
            }
        });
    }

    class AlertSwitchWifiDialogClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Must come before startSetupConnectionView, because that method serializes
            // mWifiConfigOnSnmp as it stands.
            setWifiApProfileToWifiConfigOnSnmp();
            startSetupConnectionView();
            mAlertSwitchWifiDialog.dismiss();
            dismiss();
        }
    }

    class SsidTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            // The selected spinner position decides which check applies, so SSID edits respect the
            // current security type.
            switch (mSecurityOption.getSelectedItemPosition()) {
                case SECURITY_TYPE_NONE:
                    handleSendBtnEnableForSsid();
                    break;
                case SECURITY_TYPE_WEP:
                    handleSendBtnEnableForWEP();
                    break;
                case SECURITY_TYPE_WPA:
                    handleSendBtnEnableForWPA();
                    break;
                default:
                    break;
            }
        }
    }

    class PasswordTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // No password is needed for an open network, so password edits change nothing in that
            // case.
            switch (mSecurityOption.getSelectedItemPosition()) {
                case SECURITY_TYPE_NONE:
                    // to do nothing
                    break;
                case SECURITY_TYPE_WEP:
                    handleSendBtnEnableForWEP();
                    break;
                case SECURITY_TYPE_WPA:
                    handleSendBtnEnableForWPA();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void dismiss() {
        // Closes the alert together with this dialog, whether the close comes from cancel, the
        // alert flow or the owning activity.
        if (mAlertSwitchWifiDialog != null) {
            mAlertSwitchWifiDialog.dismiss();
        }
        super.dismiss();
    }

    private WifiScanManager.WifiCipherType getWifiCipherType() {
        // Stays null for any position outside 0–2.
        WifiScanManager.WifiCipherType currentWifiCipherType = null;
        switch (mSecurityOption.getSelectedItemPosition()) {
            case SECURITY_TYPE_NONE:
                currentWifiCipherType = WifiScanManager.WifiCipherType.WIFICIPHER_ESS;
                break;
            case SECURITY_TYPE_WEP:
                currentWifiCipherType = WifiScanManager.WifiCipherType.WIFICIPHER_WEP;
                break;
            case SECURITY_TYPE_WPA:
                currentWifiCipherType = WifiScanManager.WifiCipherType.WIFICIPHER_WPA;
                break;
            default:
                break;
        }
        return currentWifiCipherType;
    }

    private void switchPasswordAndDots() {
        if (mShowPasswordCheckBox.isChecked()) {
            // The variation bit is ORed onto the saved base type rather than onto the current
            // type.
            mPasswordInput.setInputType(mPasswordInputType | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            mPasswordInput.setInputType(mPasswordInputType | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        // Move the cursor to the end of the text.
        mPasswordInput.setSelection(mPasswordInput.getText().length());
    }

    /**
     * Navigate user to the next activity: SetupConnectionView
     */
    private void startSetupConnectionView() {
        // With CLEAR_TOP, if the target activity is already in the task, the activities above it
        // are finished.
        Intent intent = new Intent(G.ACTION_SETUP_CONNECTION);
        Bundle bundle = new Bundle();
        bundle.putSerializable(WIFICONFIGONSNMP_KEY_FOR_SERIALIZABLE, mWifiConfigOnSnmp);
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mContext.startActivity(intent);
    }
}
