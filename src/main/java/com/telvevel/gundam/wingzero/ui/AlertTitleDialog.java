/*
 * A two-button alert dialog with an icon, a title, a message, a never-show checkbox and a
 * troubleshooting link, laid out from custom_alert_dialog_title. Each constructor fills the text
 * and icon fields from resources, and the optional arguments then overwrite them. init copies
 * those fields into the views only when onCreate runs, on the first show(). So the text and icon
 * setters take effect only if called before the first show(), while hideNegBtn and the three
 * listener setters need the views and work only after it. The back key dismisses the dialog.
 */
package com.telvevel.gundam.wingzero.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvevel.gundam.wingzero.R;

public class AlertTitleDialog extends MyAlertDialog {

    private final String TAG = "AlertTitleDialog";

    /** Logic Context **/
    protected Context mContext;

    /** Button UI **/
    protected TextView mNegativeButton, mPositiveButton, mTitle, mMessage, mTroubleshooting;
    protected ImageView mIcon;
    protected CheckBox mCheckNeverShow;

    /** Dialog Set Text (Default) **/
    protected String mNegativeButtonText, mPositiveButtonText, mDialogTitleText, mDialogDescribeText;

    /** Dialog Set Drawable (Default) **/
    protected Drawable mIconDrawable;



    public AlertTitleDialog(Context context) {
        super(context);
        mContext = context;
        loadDeafultValue();
    }

    public AlertTitleDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
        loadDeafultValue();
    }

    /**
     * Defaults load first so the four given values replace them; the title keeps its resource
     * default because no argument sets it.
     */
    public AlertTitleDialog(Context context, String negBtnText, String posBtnText, String message, Drawable icon) {
        super(context);
        mContext = context;
        loadDeafultValue();
        setNegBtnTxt(negBtnText);
        setPosBtnTxt(posBtnText);
        setMessage(message);
        setIcon(icon);
    }

    /**
     * Defaults are the cancel and ok labels, the connect-failed tip title, a default message and
     * the error icon.
     */
    private void loadDeafultValue() {
        Resources resource = mContext.getResources();
        mNegativeButtonText = resource.getString(R.string.msiAlertDialog_btn_cancel);
        mPositiveButtonText = resource.getString(R.string.msiAlertDialog_btn_ok);
        mDialogTitleText = resource.getString(R.string.connect_tv_failedTipTitle);
        mDialogDescribeText = resource.getString(R.string.msiAlertDialog_msg_default);

        mIconDrawable = ContextCompat.getDrawable(mContext, R.drawable.robot_dialog_ic_error);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_alert_dialog_title);
        // init must follow setContentView, because findViewById only finds views of the inflated
        // layout.
        init();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both cases do nothing and every touch returns false, so touches are reported as
        // unhandled.
        switch(event.getAction()){
            case MotionEvent.ACTION_DOWN: break;
            case MotionEvent.ACTION_UP: break;
        }
        return false;
    }

    private void init() {
        mNegativeButton = (TextView) findViewById(R.id.alert_dialog_btn_negative);
        mPositiveButton = (TextView) findViewById(R.id.alert_dialog_btn_positive);
        mTitle = (TextView) findViewById(R.id.alert_dialog_tv_title);
        mMessage = (TextView) findViewById(R.id.alert_dialog_tv_msg);
        mIcon = (ImageView) findViewById(R.id.alert_dialog_iv_logo);
        mCheckNeverShow = (CheckBox) findViewById(R.id.alert_dialog_never_show);
        mTroubleshooting = (TextView) findViewById(R.id.alert_dialog_tv_customer_service);

        mNegativeButton.setText(mNegativeButtonText);
        mPositiveButton.setText(mPositiveButtonText);
        mTitle.setText(mDialogTitleText);
        mMessage.setText(mDialogDescribeText);
        mIcon.setImageDrawable(mIconDrawable);
    }

    /**
     * Only stores the text; it reaches mTitle in init, so it shows only if set before the first
     * show().
     */
    public void setTitle(String text){
        try{
            mDialogTitleText = text;
        }catch (NullPointerException e){
            Log.e(TAG, "Set Title Null");
        }
    }

    /**
     * Same rule as setTitle: the value is stored for init and is seen only if set before the first
     * show().
     */
    public void setMessage(String message){
        try{
            mDialogDescribeText = message;
        }catch (NullPointerException e){
            Log.e(TAG, "Set Message Null");
        }
    }

    public void setIcon(Drawable icon){
        try{
            mIconDrawable = icon;
        }catch (NullPointerException e){
            Log.e(TAG, "Set Icon Null");
        }
    }

    public void setNegBtnTxt(String text){
        try{
            mNegativeButtonText = text;
        }catch (NullPointerException e){
            Log.e(TAG, "Set Neg Btn Null");
        }
    }

    public void setPosBtnTxt(String text){
        try{
            mPositiveButtonText = text;
        }catch (NullPointerException e){
            Log.e(TAG, "Set Pos Btn Null");
        }
    }

    /**
     * Needs init to have run; GONE also removes the button's space from the layout.
     */
    public void hideNegBtn(){
        mNegativeButton.setVisibility(View.GONE);
    }

    /**
     * The listener setters also use the views, so call them after show(), as the connecting screen
     * does.
     */
    public void setNegativeButtonAction(android.view.View.OnClickListener listener){
        mNegativeButton.setOnClickListener(listener);
    }

    public void setPositiveButtonAction(android.view.View.OnClickListener listener){
        mPositiveButton.setOnClickListener(listener);
    }

    public void setTroubleshootingAction(android.view.View.OnClickListener listener){
        mTroubleshooting.setOnClickListener(listener);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back dismisses, and true is returned for every key, so no key press falls through to the
        // default dialog handling.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            dismiss();
        }
        return true;
    }

}
