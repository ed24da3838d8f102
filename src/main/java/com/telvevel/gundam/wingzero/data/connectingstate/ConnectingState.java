/*
 * Base class for one step of a connection state machine: each step is started with a parameter,
 * can be paused, resumed or cancelled, and reports its state and a progress value or fail code
 * back to the machine it belongs to.
 */
package com.telvevel.gundam.wingzero.data.connectingstate;

import android.content.Context;

import java.util.HashMap;

public abstract class ConnectingState {

    public enum State { END, RUNNING, PAUSE, FAIL, CANCEL }

    /**
     * Starts at END until a subclass reports otherwise.
     */
    protected State mState = State.END;
    private int mProgressValue = 0;
    protected Context mContext = null;
    protected ConnectingStateMachine mStateMachine = null;

    public ConnectingState(Context context, ConnectingStateMachine stateMachine) {
        mContext = context;
        mStateMachine = stateMachine;
    }

    public abstract void start(Object param);

    public abstract void pause();

    public abstract void resume();

    public abstract void cancel();

    /**
     * update the data items to stateMachine
     * @param state
     * @param progressValue the failCode will assigned here too
     */
    public void setState(State state, int progressValue) {
        // Both fields are set before update is called, so the machine sees the new state and value
        // if it reads them back from this object.
        mState = state;
        mProgressValue = progressValue;
        mStateMachine.update(this);
    }

    public void setInfo (HashMap<String, String> info){
        // Forwards the map unchanged to the owning state machine.
        mStateMachine.setInfo(info);
    }

    public State getState() {
        return mState;
    }

    public int getProgress() {
        return mProgressValue;
    }

}
