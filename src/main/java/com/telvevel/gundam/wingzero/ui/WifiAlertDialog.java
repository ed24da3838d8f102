/*
 * Alert dialog with an optional title, icon, hint line and down-word line, built on
 * MyAlertDialog's button and text fields. Constructors only store texts and the icon; the views
 * are looked up in init, run from onCreate when the dialog is first shown, so the getters and
 * listener setters are meaningful only after show. The layout follows which values were given: a
 * null negative text hides the left button, a null hint hides both hint and down-word, and an icon
 * replaces the title and its split line.
 */
package com.telvevel.gundam.wingzero.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvevel.gundam.wingzero.R;

public class WifiAlertDialog extends MyAlertDialog
{

    protected String mTitleViewText;

    protected TextView mTitleView;

    protected ImageView mTitleLine;

    protected TextView mHintView;

    protected TextView mDownWordView;

    protected String mHintStr;

    protected String mDownWordStr;

    protected Context mContext;

    public WifiAlertDialog(Context context, String title,
            String leftButtonText, String rightButtonText,
            String dialogDescribeText)
    {
        super(context);
        mContext = context;
        mTitleViewText = title;
        mNegativeButtonText = leftButtonText;
        mPositiveButtonText = rightButtonText;
        mDialogDescribeText = dialogDescribeText;
    }

    public WifiAlertDialog(Context context, String title,
            String rightButtonText, String dialogDescribeText)
    {
        super(context);
        mContext = context;
        mTitleViewText = title;
        mPositiveButtonText = rightButtonText;
        mDialogDescribeText = dialogDescribeText;
    }

    /**
     * With no left-button text the dialog gets a one-button layout, since setOneButtonLayout hides
     * the negative button when its text is null.
     */
    public WifiAlertDialog(Context context, String rightButtonText,
            String dialogDescribeText, Drawable logo, int theme)
    {
        super(context, theme);
        mContext = context;
        mPositiveButtonText = rightButtonText;
        mNegativeButtonText = null;
        mDialogDescribeText = dialogDescribeText;
        mIconDrawable = logo;
    }

    /**
     * The only constructor that sets the hint and down-word texts; without a hint, both lines are
     * hidden.
     */
    public WifiAlertDialog(Context context, String rightButtonText,
            String leftButtonText, String dialogDescribeText, Drawable logo,
            int theme,String hint,String downword)
    {
        super(context, theme);
        mContext = context;
        mPositiveButtonText = rightButtonText;
        mNegativeButtonText = leftButtonText;
        mDialogDescribeText = dialogDescribeText;
        mIconDrawable = logo;
        mHintStr = hint;
        mDownWordStr = downword;
    }

    /**
     * There's no title bar in this dialog.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.wifi_alert_dialog);
        init();
    }

    public TextView getHintText()
    {
        return mHintView;
    }

    public TextView getDownWordText()
    {
        return mDownWordView;
    }
    
    /**
     * Returns false without calling the Dialog default, so a touch outside the window does not
     * cancel the dialog through this handler.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	event.getAction();
    	return false;
    }
    
    private void setOneButtonLayout(){
        if (mNegativeButtonText == null){
            mNegativeButton.setVisibility(View.GONE);
        }
    }

    private void setOneButtonWithIconLayout(){
        if (mIconDrawable != null) {
            mIcon.setImageDrawable(mIconDrawable);
            mTitleLine.setVisibility(View.GONE);
            mTitleView.setVisibility(View.GONE);
        }else {
            mIcon.setVisibility(View.GONE);
        }
    }
    private void setHintAndDownword(){
        // The down-word line is tied to the hint: it is hidden when the hint is null, even when
        // its own text is set.
        if (mHintStr == null ){
            mHintView.setVisibility(View.GONE);
            mDownWordView.setVisibility(View.GONE);
        }else{
            mHintView.setText(mHintStr);
            mDownWordView.setText(mDownWordStr);
        }
    }
    /**
     * Initial
     */
    private void init()
    {
        mTitleView = (TextView) findViewById(R.id.wifiAlertDlg_tv_title);
        mTitleLine = (ImageView) findViewById(R.id.wifiAlertDlg_iv_splitLine);
        mIcon = (ImageView) findViewById(R.id.wifiAlertDlg_iv_icon);
        mNegativeButton = (TextView) findViewById(R.id.wifiAlertDlg_btn_left);
        mHintView = (TextView) findViewById(R.id.wifiAlertDlg_tv_hint);
        mDownWordView = (TextView) findViewById(R.id.wifiAlertDlg_tv_downWord);
       // Runs before the positive button is looked up; it needs only the negative button found
       // just above.
       setOneButtonLayout();  
        mPositiveButton = (TextView) findViewById(R.id.wifiAlertDlg_btn_right);
        mDescription = (TextView) findViewById(R.id.wifiAlertDlg_tv_msg);
        setHintAndDownword();
        // If any looked-up view is null, the NullPointerException is swallowed and the remaining
        // steps, including the icon layout, are skipped.
        try
        {
            mTitleView.setText(this.mTitleViewText);
            mNegativeButton.setText(this.mNegativeButtonText);
            mPositiveButton.setText(this.mPositiveButtonText);
            mDescription.setText(this.mDialogDescribeText);
            setOneButtonWithIconLayout();
        }
        catch (NullPointerException e)
        {
        }
    }

    @Override
    public void setNegativeButtonAction(View.OnClickListener nButtonListener)
    {
        // A listener is attached only to a visible button, so on a one-button dialog this call has
        // no effect.
        if(mNegativeButton.getVisibility()!=View.GONE){
			mNegativeButton.setOnClickListener(nButtonListener);
		}
    }
    @Override
    public void setPositiveButtonAction(View.OnClickListener pButtonListener)
    {
        // Same rule as for the negative button; init assigns this button, so call this after show.
        if(mPositiveButton.getVisibility()!=View.GONE){
			mPositiveButton.setOnClickListener(pButtonListener);
		}
    }

    /**
     * To prevent the return key from dismissing the dialog.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
      return true;
    }

}
