/*
 * A base activity that runs a load-then-show cycle and a save cycle on background threads while a
 * progress dialog is up. onCreate builds the layout, shows progress and starts
 * InitialActivityTask, which runs loadData off the main thread, then refreshUI, then
 * setBlockActions through mBlockAction; meanwhile setNonBlockActions runs. save runs saveData in
 * SaveDataTask and hands the result to finishDataSaving, or opens the device list when the robot
 * is not activated. Back and onDestroy cancel any running task, and the finish and cancel
 * callbacks of both tasks remove the progress dialog.
 */
package com.telvevel.gundam.wingzero.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.telvevel.gundam.corelib.virtualrobot.data.exception.RobotNotActivateException;
import com.telvevel.gundam.wingzero.common.G;

import java.util.concurrent.Executors;

public abstract class BaseRobotActivity extends ConnectiveActivity {

    private final String TAG = "BaseRobotActivity";

    /**
     * The loadData result goes unchanged to refreshUI; when cancelled, AsyncTask calls onCancelled
     * instead of onPostExecute, so refreshUI and setBlockActions are skipped.
     */
    protected class InitialActivityTask extends AsyncTask<Void, Void, Object> {

        @Override
        protected Object doInBackground(Void... params) {
            return loadData();
        }

        @Override
        protected void onPostExecute(Object object) {
            refreshUI(object);
            // Posted rather than called, so setBlockActions runs on a later pass of the main loop,
            // after refreshUI returns.
            mBlockActionHandler.post(mBlockAction);
            removeProgressBar();
        }

        @Override
        protected void onCancelled() {
            removeProgressBar();
            cancelDataFetch();
        }

    }
    protected class SaveDataTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Stays true unless saveData throws RobotNotActivateException; it picks the branch taken
         * in onPostExecute.
         */
        private boolean mIsActivate = true;

        @Override
        protected Boolean doInBackground(Void... params) {
            Boolean result = false;

            try{
                result = saveData();
            }catch(RobotNotActivateException e){
                Log.d(TAG, "RobotNotActivateException: " + e.getLocalizedMessage());
                result = false;
                mIsActivate = false;
            }catch(Exception e){
                Log.d(TAG, "Exception: " + e.getLocalizedMessage());
                result = false;
            }

            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            removeProgressBar();
            // Example: saveData throws RobotNotActivateException, so result is false and
            // mIsActivate is false; the device list opens with CLEAR_TOP and finishDataSaving is
            // skipped.
            if(!mIsActivate){
                Intent intent = new Intent(G.ACTION_LIST_DEVICES);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }else{
                finishDataSaving(result);
                super.onPostExecute(result);
            }
        }

        @Override
        protected void onCancelled() {
            removeProgressBar();
            cancelDataSaving();
            super.onCancelled();
        }

    }


    protected InitialActivityTask mInitialTask;
    protected SaveDataTask mSaveTask;
    protected ProgressDialog mProgressBar;
    /**
     * Created on the main thread in onCreate, so mBlockAction runs on the main thread.
     */
    private Handler mBlockActionHandler;

    /**
     * Set at the end of onCreate once setNonBlockActions has returned; mBlockAction waits on it.
     */
    private boolean mNonBlockFinished = false;

    @Override
    protected void initActionBar() {
        super.initActionBar();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInitialTask = new InitialActivityTask();
        // Must exist before the task starts, because onPostExecute posts to it.
        mBlockActionHandler = new Handler();
        initialLayout();
        setLoadingImages();
        // Started before setNonBlockActions so loading overlaps that setup; each onCreate builds a
        // new cached thread pool for this one task.
        mInitialTask.executeOnExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        setNonBlockActions();
        mNonBlockFinished = true;
    }

    @Override
    protected void onDestroy() {
        // Drops a posted mBlockAction so setBlockActions cannot run after destroy; cancel(true)
        // also interrupts a running load or save.
        mBlockActionHandler.removeCallbacks(mBlockAction);
        mInitialTask.cancel(true);
        if(mSaveTask != null){
            mSaveTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // A back press during a save only cancels the save and keeps the screen; otherwise a
        // running load is cancelled and normal back handling follows.
        if(mSaveTask != null && mSaveTask.getStatus() == AsyncTask.Status.RUNNING){
            mSaveTask.cancel(true);
        } else {
            if(mInitialTask != null && mInitialTask.getStatus() == AsyncTask.Status.RUNNING){
                mInitialTask.cancel(true);
            }
            super.onBackPressed();
        }
    }

    // ---------------  Get Robot Data ----------------------------------------------------------- //
    private final Runnable mBlockAction = new Runnable(){
        @Override
        public void run(){
            // This runs on the main thread, where onPostExecute cannot run until onCreate has
            // returned, so the flag is already true when the loop is reached.
            while(!mNonBlockFinished){}
            setBlockActions();
        }
    };

    /* Get original data from models to modify */
    protected abstract Object loadData();
    protected abstract void initialLayout();
    /* Refresh UI if the data is ready */
    protected abstract void refreshUI(Object data);
    /* Called when the loading data task is cancelled */
    protected void cancelDataFetch(){}
    /* Don't block original thread while these actions are init */
    protected abstract void setNonBlockActions();
    /* Block original thread until these actions are init(E.g. Other Async Calling) */
    protected void setBlockActions(){};


    // ---------------  Save Robot Data ---------------------------------------------------------- //
    /* Activities Call this method when it need to save data */
    protected void save(){
        // Progress shows on each call, but a new task starts only if none is running; a double tap
        // replaces the dialog yet saves once.
        setWaitingImages();
        if(mSaveTask == null || mSaveTask.getStatus() != AsyncTask.Status.RUNNING){
            mSaveTask = new SaveDataTask();
            mSaveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
    /* If the task is finished, the activity should decide what to do next according the result */
    protected abstract void finishDataSaving(boolean result);
    /* Called when the saving task is cancelled */
    protected void cancelDataSaving(){}
    /* Save robot's settings */
    protected abstract boolean saveData();

    // ---------------  Shared Functions --------------------------------------------------------- //
    protected void reloadData(){
        // No progress is shown here, yet onPostExecute still removes it and posts mBlockAction
        // again, so setBlockActions repeats on each reload.
        mInitialTask = new InitialActivityTask();
        mInitialTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    protected void setLoadingImages(){
        showProgress();
    }

    protected void setWaitingImages(){
        showProgress();
    }

    protected void removeLoadingImages(){
        removeProgressBar();
    }




    private void showProgress(){
        // Dismisses any earlier dialog first so only the latest one is tracked and removed.
        removeProgressBar();
        mProgressBar = new ProgressDialog();
        mProgressBar.show(getFragmentManager(), null);
    }

    private void removeProgressBar(){
        // Before the first show mProgressBar is null and the exception is caught and logged;
        // dismissAllowingStateLoss dismisses even after the state is saved.
        try{
            mProgressBar.dismissAllowingStateLoss();
        }catch(NullPointerException e){
            Log.d(TAG, "Null Exception: remove progressbar failed");
        }
    }
}
