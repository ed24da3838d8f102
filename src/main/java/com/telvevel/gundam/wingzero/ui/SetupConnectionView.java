/*
 * Shows the last phase of Wi-Fi setup as a list of steps that light up as a background AsyncTask
 * reports them. onCreate reads the WifiConfig from the starting Intent, builds a
 * SetupConnectionPresenter with it and starts the task. The task drives the presenter through four
 * stages: sending the config, checking the sending state, switching the robot to client mode and
 * disconnecting. It reports each stage as a (step, result) pair through publishProgress.
 * onProgressUpdate runs on the UI thread and either recolours the step, finishes the activity
 * after the last step, or opens a failure dialog. That dialog's retry button resets the steps and
 * starts a fresh task, so the presenter and step views are shared by the activity, the task and
 * the dialog listeners.
 */
package com.telvevel.gundam.wingzero.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telvevel.gundam.corelib.virtualrobot.data.exception.RobotIOException;
import com.telvevel.gundam.corelib.virtualrobot.data.exception.RobotNotActivateException;
import com.telvevel.gundam.wingzero.R;
import com.telvevel.gundam.wingzero.app.SetupConnectionPresenter;
import com.telvevel.gundam.wingzero.common.G;
import com.telvevel.gundam.wingzero.data.WifiConfig;

/**
 * The view of setup connection phase, including sending
 * wifi setting to robot, register the wireless profile and
 * finally setup connection to robot device.
 * 
 */
public class SetupConnectionView extends ConnectiveActivity implements
        ISetupConnectionView
{
    /**
     * Start offset of the underline span; with the string length as its end, the span covers every
     * character.
     */
    private static final int UNDERLINE_START_INDEX = 0x00000000;
    /**
     * Passed as the flags argument of setSpan in makeUnderLineText.
     */
    private static final int UNDERLINE_START_FLAG = 0;

    /**
     * Step labels, one per stage; onProgressUpdate turns each to the success colour when its stage
     * passes, and restoreComponentsStatus puts all of them back to the initial colour.
     */
    private TextView mSendingWifiConfiguration;
    private TextView mSwitchRobotToClientMode;
    private TextView mDisconnecting;

    private ProgressBar mProgressBar;

    /**
     * Text colours for a passed step and for a step not yet reached; both are resolved once in
     * initComponents.
     */
    private int mProgressSuccessColor;
    private int mProgressInitColor;

    /**
     * Arrows beside the first two steps; each switches to the "now" drawable when its step passes
     * and back to the "later" drawable on retry.
     */
    private ImageView mSendingWifiConfigurationArrow;
    private ImageView mSwitchRobotToClientModeArrow;

    /**
     * Created on the first failure and reused for later ones; dismissed in onDestroy if it exists.
     */
    private WifiAlertDialog mSetupFailDialog;

    /**
     * Called from the background task for every setup stage and from restoreComponentsStatus on
     * retry.
     */
    private SetupConnectionPresenter mSetupConnectionPresenter;

    /**
     * Initialize activity and show on the top of the context screen.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.setup_rl_connecting);

        // Views must be found before the task starts, since its progress callbacks write to them.
        initComponents();

        // The presenter must exist before the task runs, because doInBackground calls it straight
        // away.
        mSetupConnectionPresenter = new SetupConnectionPresenter(this,
                getWifiConfigFromBundle());

        new ProgressBarExecuteTask().execute();
    }

    /**
     * Get WifiConfig from bundle.
     * 
     * @return <tt>WifiConfig</tt>, containing wifi setting of robot.
     */
    private WifiConfig getWifiConfigFromBundle()
    {
        // The starting Intent must carry extras holding a serialized WifiConfig under this key;
        // getExtras() returns null when there are none, and a missing key yields a null config.
        WifiConfig wificonfig = (WifiConfig) getIntent().getExtras()
                .getSerializable("WifiConfigOnSnmp");
        return wificonfig;
    }

    /**
     * Initialize all components related on the view.
     */
    private void initComponents()
    {
        mSendingWifiConfiguration = (TextView) findViewById(R.id.setupConnecting_tv_sendingWifiConfig);
        mSwitchRobotToClientMode = (TextView) findViewById(R.id.setupConnecting_tv_switchRobotToClientMode);

        mDisconnecting = (TextView) findViewById(R.id.setupConnecting_tv_disconnecting);
        mProgressBar = (ProgressBar) findViewById(R.id.setupConnecting_pb_animation);
        mProgressSuccessColor = ContextCompat.getColor(this, R.color.black);
        mProgressInitColor = ContextCompat.getColor(this,
                R.color.connect_btn_normal);

        mSendingWifiConfigurationArrow = (ImageView) findViewById(R.id.setupConnecting_iv_sendingWifiConfigArrow);
        mSwitchRobotToClientModeArrow = (ImageView) findViewById(R.id.setupConnecting_iv_switchRobotToClientModeArrow);
    }

    /**
     * To get the context of this view.
     */
    @Override
    public Context getContext()
    {
        return SetupConnectionView.this;
    }

    /**
     * Make the given text underlined over its whole length.
     * 
     * @param troubleShootingStr
     *            -is the text to underline.
     * @return the underlined text.
     */
    private CharSequence makeUnderLineText(String troubleShootingStr)
    {
        SpannableString spannableString = new SpannableString(
                troubleShootingStr);
        // The span runs from index 0 to the string's length, so a 20-character string is
        // underlined over characters 0 to 19.
        spannableString.setSpan(new UnderlineSpan(), UNDERLINE_START_INDEX,
                spannableString.length(), UNDERLINE_START_FLAG);
        return spannableString;
    }

    /**
     * Define the error message text color , the troubleshooting
     * attribute and the listener for the error message text.
     */
    private void setTroubleShootingAttributes(TextView textView,
            String textOfTextView)
    {
        textView.setText(makeUnderLineText(textOfTextView));
        textView.setTextColor(ContextCompat.getColor(SetupConnectionView.this,
                R.color.main_btn_bg));
        textView.setLinkTextColor(
                ContextCompat.getColor(this, R.color.main_btn_bg));
        // Tapping the text opens the help screen at the troubleshooting page; CLEAR_TOP brings an
        // existing instance of that screen forward, dropping activities above it, instead of
        // stacking another.
        textView.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                Intent intent = new Intent(G.ACTION_HELP_FOR_APP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Bundle bundle = new Bundle();
                bundle.putSerializable("HELP_TAG",
                        G.TROUBLESHOOTING_PAGE_URL);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onDestroy()
    {
        // Dismisses the failure dialog, if one was ever created, so its window is not left
        // attached to a destroyed activity.
        if (mSetupFailDialog != null)
            mSetupFailDialog.dismiss();
        super.onDestroy();
    }

    /**
     * If setup connection failed, show a dialog with it's content.
     */
    private void showSetupFailDialog()
    {
        String textOfRetryBtn = getResources().getString(
                R.string.wifiSetupResult_btn_retryFailure);
        String textOfCancelBtn = getResources().getString(
                R.string.wifiSetupResult_btn_cancelFailure);
        String textOfHint = getResources()
                .getString(R.string.wifiSetupResult_btn_failHint);
        String textOfDownWord = getResources()
                .getString(R.string.wifiSetupResult_btn_troubleShooting);
        String textOfContentMessage = getResources().getString(
                R.string.wifiSetupResult_tv_contentMessageFailure);

        Drawable icon = ContextCompat.getDrawable(this,
                R.drawable.robot_dialog_ic_error);

        // The dialog is built once; on later failures the same instance is shown again and its
        // listeners are replaced.
        if (mSetupFailDialog == null)
        {
            mSetupFailDialog = new WifiAlertDialog(this, textOfRetryBtn,
                    textOfCancelBtn, textOfContentMessage, icon,
                    R.style.voiceControl_dlg_image, textOfHint,
                    textOfDownWord);
        }
        // Must come before the lookups below: WifiAlertDialog finds its hint, down-word and button
        // views in onCreate, which runs on first show, so before that these getters return null.
        mSetupFailDialog.show();
        mSetupFailDialog.getHintText()
                .setTextColor(Color.RED);

        TextView downwordView = mSetupFailDialog.getDownWordText();
        // Underlines the troubleshooting text and makes it open the help page.
        setTroubleShootingAttributes(downwordView, textOfDownWord);

        mSetupFailDialog
                .setPositiveButtonAction(new android.view.View.OnClickListener()
                {
                    public void onClick(View arg0)
                    {
                        // Retry resets the steps and the presenter's sending flag first, then
                        // starts a new task, since an AsyncTask instance can be executed only
                        // once.
                        restoreComponentsStatus();
                        mSetupFailDialog.dismiss();
                        new ProgressBarExecuteTask().execute();
                    }
                });

        mSetupFailDialog
                .setNegativeButtonAction(new android.view.View.OnClickListener()
                {
                    public void onClick(View arg0)
                    {
                        // Cancel goes back to the Wi-Fi scan screen and closes this one.
                        startWifiScanView();
                        mSetupFailDialog.dismiss();
                        finish();
                    }
                });

        // Consumes every key, so no key closes the dialog by itself; Back leaves setup the same
        // way as the cancel button.
        mSetupFailDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
        {
            public boolean onKey(DialogInterface dialog, int keyCode,
                    KeyEvent event)
            {
                if (keyCode == KeyEvent.KEYCODE_BACK)
                {
                    startWifiScanView();
                    mSetupFailDialog.dismiss();
                    finish();
                }
                return true;
            }
        });
    }

    /**
     * Restore the status of index ,text color and arrow color when setup
     * process failed.
     */
    private void restoreComponentsStatus()
    {
        mSendingWifiConfiguration.setTextColor(mProgressInitColor);
        mSwitchRobotToClientMode.setTextColor(mProgressInitColor);
        mDisconnecting.setTextColor(mProgressInitColor);

        // Sets false the flag that setupRobotConnection reads, so the next attempt starts from
        // false rather than from the previous result.
        mSetupConnectionPresenter.setSendingWifiConfigState(false);

        // One drawable instance is shared by both arrows.
        Drawable arrowLater = ContextCompat.getDrawable(this,
                R.drawable.robot_ic_arrow_later);
        mSendingWifiConfigurationArrow.setImageDrawable(arrowLater);
        mSwitchRobotToClientModeArrow.setImageDrawable(arrowLater);
    }

    /**
     * Start the view to scan available WiFi.
     */
    private void startWifiScanView()
    {
        Intent intent = new Intent(G.ACTION_WIFI_SCAN);
        // CLEAR_TOP returns to an existing scan screen by removing the activities above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Start successful WiFi set up view.
     */
    private void startWifiSetupSuccessView()
    {
        Intent intent = new Intent(G.ACTION_WIFI_SETUP_SUCCESS);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Returning true for every key marks it handled, so the activity's default key handling,
     * including Back, does not run while setup is in progress.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        return true;
    }

    /**
     * Notify setup status, such as send wifi configuration to robot, and then
     * wait for success message, finally set up connection to robot.
     * 
     * @see AsyncTask
     */
    class ProgressBarExecuteTask extends AsyncTask<Void, Integer, String>
    {
        /**
         * Second element of each publishProgress pair: whether the step passed or failed.
         */
        private static final int PROGRESS_FAIL = 0x00000001;
        private static final int PROGRESS_SUCCESS = 0x00000000;

        /**
         * Positions of the step code and of the result inside the published Integer array.
         */
        private static final int PROGRESS_INDEX = 0x00000000;
        private static final int PROGRESS_RESULT = 0x00000001;

        /**
         * Step codes, the first element of each publishProgress pair; onProgressUpdate switches on
         * them.
         */
        private static final int SENDING_WIFI_CONFIGURATION = 0x00000002;
        private static final int SWITCH_ROBOT_TO_CLIENT_MODE = 0x00000003;
        private static final int DISCONNECTING = 0x00000004;

        /**
         * Milliseconds to wait after sending the config before reading its sending state.
         */
        private static final int WAIT_TO_GET_SENDING_WIFICONFIG_STATE = 3000;

        /**
         * Start running background processes.
         */
        protected String doInBackground(Void... arg0)
        {
            mProgressBar.setProgress(mProgressBar.getMax());
            // The presenter calls return nothing here; whether sending worked is read later
            // through setupRobotConnection.
            sendingWifiConfiguration(); // finish sending wifi information.
            // Marks the first step passed before its state is checked; if the check after the wait
            // fails, the same step is reported again with PROGRESS_FAIL, which resets its colour
            // and opens the failure dialog.
            publishProgress(SENDING_WIFI_CONFIGURATION, PROGRESS_SUCCESS);
            threadSleep(WAIT_TO_GET_SENDING_WIFICONFIG_STATE);
            if (setupRobotConnection())
            {
                if (switchRobotToClientMode())
                { // switch to client mode.
                    publishProgress(SWITCH_ROBOT_TO_CLIENT_MODE,
                            PROGRESS_SUCCESS);
                    // Reached only after the switch succeeded; disconnecting also opens the
                    // success screen, and the DISCONNECTING report then finishes this activity.
                    disconnecting();
                    publishProgress(DISCONNECTING, PROGRESS_SUCCESS);
                }
                else
                { // fails to switch robot to client
                    publishProgress(SWITCH_ROBOT_TO_CLIENT_MODE, PROGRESS_FAIL);
                }
            }
            else
            { // fails to setup connection
                publishProgress(SENDING_WIFI_CONFIGURATION, PROGRESS_FAIL);
            }
            // The result is unused, as onPostExecute does nothing.
            return null;
        }

        /**
         * Let the runnable thread wait for a while.
         * 
         * @param sleepTime
         *            -the time to let thread to stop.
         */
        private void threadSleep(long sleepTime)
        {
            mProgressBar.setProgress(mProgressBar.getMax());
            try
            {
                // An interrupt ends the wait early; the stack trace is printed and the task
                // carries on.
                Thread.sleep(sleepTime);
            }
            catch (InterruptedException e1)
            {
                e1.printStackTrace();
            }
        }

        @Override
        protected void onPostExecute(String result)
        {

        }

        /**
         * Send wifi setting data to the robot.
         */
        private void sendingWifiConfiguration()
        {
            // Runs the four presenter steps in this fixed order; none of them returns a result
            // here.
            mSetupConnectionPresenter.sendWificonfigToRobot();
            mSetupConnectionPresenter.registerWirelessProfile();
            mSetupConnectionPresenter.setupRobotConnection();
            mSetupConnectionPresenter.showWifiConfigFields();
        }

        /**
         * Setup the connection.
         * 
         * @return <tt>true</tt>,if succeed to setup the connection.
         *         <p>
         *         <tt>false</tt>,if failed to setup the connection.
         */
        private boolean setupRobotConnection()
        {
            boolean sendingWifiConfigState = mSetupConnectionPresenter
                    .getSendingWifiConfigState();
            // On failure the wireless profile registered in sendingWifiConfiguration is
            // unregistered before false is returned.
            if (!sendingWifiConfigState)
            {
                mSetupConnectionPresenter.unregisterWirelessProfile();
            }
            return sendingWifiConfigState;
        }

        /**
         * Switch the robot back to client mode.
         * 
         * @return <tt>true</tt>,if succeed to switch the robot back client.
         *         <p>
         *         <tt>false</tt>,if failed to switch the robot back client.
         */
        private boolean switchRobotToClientMode()
        {
            boolean switchRobotToClientModeSuccess = true;
            try
            {
                // Only RobotIOException and RobotNotActivateException count as failure; any other
                // exception propagates out of doInBackground.
                mSetupConnectionPresenter.switchRobotToClientMode();
            }
            catch (RobotIOException | RobotNotActivateException e)
            {
                switchRobotToClientModeSuccess = false;
            }
            return switchRobotToClientModeSuccess;
        }

        /**
         * Finish setup connection flow.
         */
        private void disconnecting()
        {
            // Disconnects and then opens the success screen; the activity itself is finished later
            // in onProgressUpdate.
            mSetupConnectionPresenter.disConnection();

            startWifiSetupSuccessView();

        }

        /**
         * Notify updating progress of setup connection flow.
         */
        @Override
        protected void onProgressUpdate(Integer... value)
        {
            Drawable arrowNow = getResources()
                    .getDrawable(R.drawable.robot_ic_arrow_now);
            // Reads the pair from publishProgress. For example, (2, 0) colours the sending step
            // and sets its arrow, while (2, 1) resets its colour and shows the failure dialog.
            int progressValue = value[PROGRESS_INDEX];
            int progressResultValue = value[PROGRESS_RESULT];
            switch (progressValue)
            {
            case SENDING_WIFI_CONFIGURATION:
                if (progressResultValue == PROGRESS_SUCCESS)
                {
                    mSendingWifiConfiguration
                            .setTextColor(mProgressSuccessColor);
                    mSendingWifiConfigurationArrow.setImageDrawable(arrowNow);
                }
                else if (progressResultValue == PROGRESS_FAIL)
                {
                    mSendingWifiConfiguration.setTextColor(mProgressInitColor);
                    showSetupFailDialog();
                }
                break;
            case SWITCH_ROBOT_TO_CLIENT_MODE:
                if (progressResultValue == PROGRESS_SUCCESS)
                {
                    mSwitchRobotToClientMode
                            .setTextColor(mProgressSuccessColor);
                    mSwitchRobotToClientModeArrow.setImageDrawable(arrowNow);
                }
                else if (progressResultValue == PROGRESS_FAIL)
                {
                    mSwitchRobotToClientMode.setTextColor(mProgressInitColor);
                    showSetupFailDialog();
                }
                break;

            // The last step has no arrow and no failure case; it colours the label and closes the
            // activity.
            case DISCONNECTING:
                mDisconnecting.setTextColor(mProgressSuccessColor);
                finish();
                break;
            // Unknown step codes are ignored.
            default:
                break;
            }
        }
    }
}
