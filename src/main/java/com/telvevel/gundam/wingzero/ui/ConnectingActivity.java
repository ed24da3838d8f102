/*
 * The connecting screen, acting as the view for ConnectingPresenter. It shows the robot model and
 * name from the starting intent, reports CREATE and back presses to the presenter, and turns the
 * presenter's status, failure and cancel calls into Messages so mHandler applies them on the main
 * thread. Two dialogs share onClick: the failure dialog maps to GIVEUP, RETRY or troubleshooting,
 * and the cancel dialog to RESUME or CANCEL. Navigation methods first dismiss any shown dialog,
 * and leaving backward or to help also calls resetRobot.
 */
package com.telvevel.gundam.wingzero.ui;

import android.app.ActionBar;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.telvevel.gundam.corelib.virtualrobot.data.RobotDeviceInfo;
import com.telvevel.gundam.wingzero.R;
import com.telvevel.gundam.wingzero.app.ConnectingErrorMessage;
import com.telvevel.gundam.wingzero.app.ConnectingPresenter;
import com.telvevel.gundam.wingzero.common.G;

import java.util.HashMap;

public class ConnectingActivity extends BaseUiActivity implements IConnectingView, View.OnClickListener{

    /**
     * what codes read by mHandler; MSG_KEY is the bundle key for both the status string and the
     * error code.
     */
    private final int SET_STATUS = 1;
    private final int SHOW_FAILE_DIALOG = 2;
    private final int SHOW_CANCEL_DIALOG = 3;
    private final String MSG_KEY = "data";
    private ConnectingPresenter mPresenter = null;
    private TextView mStatus;
    private TextView mRobotInfo;
    private RobotDeviceInfo mInfo;
    private AlertTitleDialog mFailConnectionDialog;
    private MyAlertDialog mCancelConnectionDialog;
    /**
     * Built with the activity on the main thread, so handleMessage runs there and may touch views;
     * unknown codes are ignored.
     */
    public Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SET_STATUS:
                    mStatus.setText(msg.getData().getString(MSG_KEY));
                    break;
                case SHOW_FAILE_DIALOG:
                    showConnectionFailScreen(msg.getData().getInt(MSG_KEY));
                    break;
                case SHOW_CANCEL_DIALOG:
                    showCancelConnectionDialog();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.connecting_rl_loading);
        initActionBar();
        mPresenter = new ConnectingPresenter(this);
        mStatus = (TextView) findViewById(R.id.connecting_tv_status);
        mRobotInfo = (TextView) findViewById(R.id.connecting_tv_info);
        // The starting intent must carry a RobotDeviceInfo under "info", because the next line
        // reads its model and name at once.
        mInfo = (RobotDeviceInfo) getIntent().getSerializableExtra("info");
        displayConnectionInfo();
        // CREATE is sent last, once the views and mInfo are ready.
        mPresenter.recieveUiEvent(ConnectingPresenter.UiEvent.CREATE, mInfo);
    }

    /**
     * Model and name are joined by one space, e.g. model "A1" and name "Den" give "A1 Den".
     */
    public void displayConnectionInfo(RobotDeviceInfo info) {
        mRobotInfo.setText(info.getModel() + " " + info.getName());
    }


    @Override
    protected void initActionBar() {
        // Home display is switched off before the base setup, and the bar is hidden after it.
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        super.initActionBar();
        actionBar.hide();
    }

    @Override
    public void displayConnectionInfo() {
        mRobotInfo.setText(mInfo.getModel() + " " + mInfo.getName());
    }

    @Override
    public void onBackPressed() {
        // Super is not called; the presenter decides what back means while connecting.
        mPresenter.recieveUiEvent(ConnectingPresenter.UiEvent.BACK, null);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both dialogs use this listener, so the showing dialog sets the meaning of a button id;
        // the failure dialog is checked first, the dialog is dismissed before the event goes out,
        // and clicks with neither dialog showing do nothing.
        if(mFailConnectionDialog != null && mFailConnectionDialog.isShowing()){
            mFailConnectionDialog.dismiss();
            if(id == R.id.alert_dialog_btn_negative){
                mPresenter.recieveUiEvent(ConnectingPresenter.UiEvent.GIVEUP, 0);
            }else if(id == R.id.alert_dialog_btn_positive){
                mPresenter.recieveUiEvent(ConnectingPresenter.UiEvent.RETRY, 0);
            }else if(id == R.id.alert_dialog_tv_customer_service){
                goTroubleShooting();
            }
        }else if(mCancelConnectionDialog != null && mCancelConnectionDialog.isShowing()){
            mCancelConnectionDialog.dismiss();
            if(id == R.id.alert_dialog_btn_negative){
                mPresenter.recieveUiEvent(ConnectingPresenter.UiEvent.RESUME, 0);
            }else if(id == R.id.alert_dialog_btn_positive){
                mPresenter.recieveUiEvent(ConnectingPresenter.UiEvent.CANCEL, 0);
            }
        }
    }

    @Override
    public void refreshConnectingStatus(String status) {
        // May be called off the main thread, so the text goes through mHandler instead of touching
        // mStatus here.
        Message msg = Message.obtain();
        msg.what = SET_STATUS;
        Bundle b = new Bundle();
        b.putString(MSG_KEY, status);
        msg.setData(b);
        mHandler.sendMessage(msg);
    }

    private void showConnectionFailScreen(int connectErrorCode) {

        String msg = getResources().getString(R.string.connect_tv_connectFailed);
        // Code 2 keeps the generic failed text; any other code uses ConnectingErrorMessage, e.g.
        // code 3 shows the description it gives for 3.
        if(connectErrorCode != 2){
            ConnectingErrorMessage message = new ConnectingErrorMessage(this, connectErrorCode);
            msg = message.getMessageDescription();
        }

        String btn_cancel = getResources().getString(R.string.connectFailedDlg_btn_cancel);
        String btn_retry = getResources().getString(R.string.connectFailedDlg_btn_retry);
        Drawable d = ContextCompat.getDrawable(this, R.drawable.robot_dialog_ic_warn_b);
        // A new dialog is built for each failure, and its title stays at the AlertTitleDialog
        // default.
        mFailConnectionDialog = new AlertTitleDialog(this, btn_cancel, btn_retry, msg, d);
        mFailConnectionDialog.setCanceledOnTouchOutside(false);
        mFailConnectionDialog.show();
        // Listeners are set after show() because AlertTitleDialog looks up its views only when
        // first shown.
        mFailConnectionDialog.setNegativeButtonAction(this);
        mFailConnectionDialog.setPositiveButtonAction(this);
        mFailConnectionDialog.setTroubleshootingAction(this);
        mFailConnectionDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent event) {
                // Back here means give up; true is returned for every key, so other keys are
                // swallowed while the dialog is up.
                if(i == KeyEvent.KEYCODE_BACK){
                    mFailConnectionDialog.dismiss();
                    mPresenter.recieveUiEvent(ConnectingPresenter.UiEvent.GIVEUP, 0);
                }
                return true;
            }
        });
    }

    private void showCancelConnectionDialog() {

        String btn_cancel = getResources().getString(R.string.dialog_cancel);
        String btn_ok = getResources().getString(R.string.dialog_ok);
        String msg = getResources().getString(R.string.connect_dlg_msgCancel);
        Drawable d = ContextCompat.getDrawable(this, R.drawable.robot_dialog_ic_error);
        // In onClick the negative button maps to RESUME and the positive to CANCEL; back below
        // also resumes.
        mCancelConnectionDialog = new MyAlertDialog(this, btn_cancel, btn_ok, msg, d);
        mCancelConnectionDialog.setCanceledOnTouchOutside(false);
        mCancelConnectionDialog.show();
        mCancelConnectionDialog.setNegativeButtonAction(this);
        mCancelConnectionDialog.setPositiveButtonAction(this);
        mCancelConnectionDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent event) {
                if(i == KeyEvent.KEYCODE_BACK){
                    mCancelConnectionDialog.dismiss();
                    mPresenter.recieveUiEvent(ConnectingPresenter.UiEvent.RESUME, 0);
                }
                return true;
            }
        });
    }

    @Override
    public void displayConnectionFailScreen(int errCode) {
        // The error code rides in the bundle under MSG_KEY and is read back with getInt in
        // mHandler.
        Message msg = Message.obtain();
        msg.what = SHOW_FAILE_DIALOG;
        Bundle b = new Bundle();
        b.putInt(MSG_KEY, errCode);
        msg.setData(b);
        mHandler.sendMessage(msg);
    }

    @Override
    public void displayCancelConnectionDialog() {
        // No payload; the what code alone selects the cancel dialog.
        Message msg = Message.obtain();
        msg.what = SHOW_CANCEL_DIALOG;
        mHandler.sendMessage(msg);
    }

    private void checkDialog(){
        // Dismisses whichever dialog is up so none stays on screen when the screen changes.
        if(mCancelConnectionDialog != null && mCancelConnectionDialog.isShowing()){
            mCancelConnectionDialog.dismiss();
        }
        if(mFailConnectionDialog != null && mFailConnectionDialog.isShowing()){
            mFailConnectionDialog.dismiss();
        }
    }

    @Override
    public void goNextActivity(HashMap<String, String> info) {
        checkDialog();
        Intent intent = new Intent(G.ACTION_VIEW_MAIN);
        // This activity is not finished here; the robot info map is passed under "robot_info".
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("robot_info", info);
        startActivity(intent);
    }

    @Override
    public void backPrevActivity() {
        checkDialog();
        // The robot is reset before finishing, both on the way back and on the way to help.
        mPresenter.resetRobot();
        finish();
    }

    @Override
    public void goTroubleShooting() {
        // Also reached straight from the failure dialog's troubleshooting link through onClick.
        checkDialog();
        mPresenter.resetRobot();
        Intent intent = new Intent(G.ACTION_HELP_FOR_APP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
