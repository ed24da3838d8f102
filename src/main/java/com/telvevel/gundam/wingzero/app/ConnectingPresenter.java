/*
 * Sits between a connecting screen and ConnectingStateMachine. UI events enter through
 * recieveUiEvent and drive the machine's start, pause, resume and cancel. The machine reports back
 * through stateEvent2Ui, which picks a view call from the state's class and its detail state. The
 * Context handed in must implement IConnectingView, since it serves as both the view and the
 * Context for the machine and for starting activities. endConnecting and resetRobot are the exits
 * for the success path and for session teardown.
 */
package com.telvevel.gundam.wingzero.app;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.telvevel.gundam.corelib.virtualrobot.data.RobotDeviceInfo;
import com.telvevel.gundam.corelib.virtualrobot.robot.CleaningRobot;
import com.telvevel.gundam.wingzero.common.G;
import com.telvevel.gundam.wingzero.data.GlobalData;
import com.telvevel.gundam.wingzero.data.connectingstate.APSwitchState;
import com.telvevel.gundam.wingzero.data.connectingstate.ConnectingState;
import com.telvevel.gundam.wingzero.data.connectingstate.ConnectingStateMachine;
import com.telvevel.gundam.wingzero.data.connectingstate.RobotActivateState;
import com.telvevel.gundam.wingzero.data.connectingstate.SyncProfileState;
import com.telvevel.gundam.wingzero.ui.IConnectingView;

import java.util.HashMap;

public class ConnectingPresenter {

    private IConnectingView mView = null;
    private String TAG = ConnectingPresenter.class.getSimpleName();
    private ConnectingStateMachine mStateMachine;

    public ConnectingPresenter(Context context) {
        // Throws ClassCastException if the Context does not implement IConnectingView.
        mView = (IConnectingView) context;
        mStateMachine = new ConnectingStateMachine((Context) mView, this);
    }

    /* State events are pushed to ConnectingPresenter for the logic process,
       then IConnectingView is called to do the UI logic.
    */
    public void stateEvent2Ui(ConnectingState state) {

        // The check uses exact class equality, so a subclass of one of these states falls through
        // to the unknown branch.
        if (state.getClass().equals(SyncProfileState.class)) {
            handleSyncProfileEvent2Ui(state);

        } else if (state.getClass().equals(APSwitchState.class)) {
            handleApSwitchEvent2Ui(state);

        } else if (state.getClass().equals(RobotActivateState.class)) {
            handleRobotActivateEvent2Ui(state);

        } else {
            Log.d(TAG, "Unknown State Event");
        }
    }

    private void handleSyncProfileEvent2Ui(ConnectingState state) {

        ConnectingState.State detailState = state.getState();

        switch (detailState) {

            case RUNNING:
                // Only the profile sync stage reports progress to the screen; for example, a
                // progress of 40 is shown as "40%".
                String statusMsg = (state.getProgress()) + "%";
                mView.refreshConnectingStatus(statusMsg);
                break;

            case PAUSE:
                // PAUSE follows a back press (the BACK event), and the dialog then leads to either
                // a RESUME or a CANCEL event.
                mView.displayCancelConnectionDialog();
                break;

            case FAIL:
                Log.d(TAG, "handleSyncProfileEvent2Ui");
                mView.displayConnectionFailScreen(state.getProgress());
                break;

            case CANCEL:
                mView.backPrevActivity();
                break;

            default:
                Log.d(TAG, "not handled Event" + detailState);
        }
    }

    private void handleApSwitchEvent2Ui(ConnectingState state) {

        ConnectingState.State detailState = state.getState();

        switch (detailState) {

            // RUNNING and PAUSE are ignored for the AP switch stage, so this stage changes the
            // screen only on FAIL or CANCEL.
            case RUNNING:
                break;

            case PAUSE:
                break;

            case FAIL:
                Log.d(TAG, "handleApSwitchEvent2Ui");
                mView.displayConnectionFailScreen(state.getProgress());
                break;

            case CANCEL:
                mView.backPrevActivity();
                break;

            default:
                Log.d(TAG, "not handled event " + detailState);
                break;
        }
    }

    private void handleRobotActivateEvent2Ui(ConnectingState state) {

        ConnectingState.State detailState = state.getState();

        switch (detailState) {

            case RUNNING:
                // As with AP switch, activation shows nothing while running or paused.
                break;

            case PAUSE:
                break;

            case FAIL:
                Log.d(TAG, "handleRobotActivateEvent2Ui");
                mView.displayConnectionFailScreen(state.getProgress());
                break;

            case CANCEL:
                mView.backPrevActivity();
                break;

            default:
                Log.d(TAG, "not handled Event" + detailState);
                break;
        }
    }

    public enum UiEvent {
        CREATE,
        BACK,
        CANCEL,
        RESUME,
        RETRY,
        GIVEUP,
    }

    public void recieveUiEvent(UiEvent event, Object value) {

        switch (event) {

            case CREATE:    // For Init

                // CREATE needs the RobotDeviceInfo for the selected robot; without it the screen
                // returns to the device list, and FLAG_ACTIVITY_CLEAR_TOP removes the activities
                // above that list if it is already in the stack.
                if (value != null) {
                    mStateMachine.setRobotInfo((RobotDeviceInfo) value);
                    mStateMachine.start();
                } else {
                    Log.e(TAG, "RobotInfo is null");

                    Intent intent = new Intent(G.ACTION_LIST_DEVICES);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    ((Context) mView).startActivity(intent);
                }

                break;

            case BACK:    // Back Pressed
                mStateMachine.pause();
                break;

            case CANCEL:  // User Confirm To Exit
                mStateMachine.cancel();
                break;

            case RESUME:  // User Hope Connection Go On
                mStateMachine.resume();
                break;

            case RETRY:
                // RETRY restarts the machine with the robot info set at CREATE; it does not set
                // new info.
                mStateMachine.start();
                break;

            case GIVEUP:
                // GIVEUP leaves the screen without calling the state machine.
                mView.backPrevActivity();
                break;

            default:
                Log.d(TAG, "Undefined Ui Event for ConnectingPresenter");
        }
    }

    /*
     * 1. Reset GlobalData session variables
     * 2. Deactivate the robot facade
     * */
    public void resetRobot() {

        /* Reset global var */
        GlobalData globalData = (GlobalData) ((Context) mView).getApplicationContext();
        // The session state is cleared first, and then the shared robot facade is deactivated.
        globalData.sessionEnd();


        CleaningRobot.getInstance().getFacade().deactivate();
    }

    public void endConnecting(HashMap<String, String> info) {
        // The info map is passed to the view unchanged.
        mView.goNextActivity(info);
    }
}
