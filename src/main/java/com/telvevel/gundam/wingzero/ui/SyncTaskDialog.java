package com.telvevel.gundam.wingzero.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.telvevel.gundam.corelib.virtualrobot.data.exception.RobotNotActivateException;
import com.telvevel.gundam.wingzero.common.G;

/**
 * The view for fetching data and saving data.
 * 
 */
public class SyncTaskDialog extends Dialog {
	// Main Context
	private Context mContext;

	// IDialogSyncTask is the AsyncTask interface.
	protected IDialogSyncTask mDialog;

	/**
	 * Define the doPositiveButtonProgress and finishPositiveButtonProgress method
	 * to be call.
	 * 
	 */
	public interface IDialogSyncTask {

    /**
     * Do task of in the dialog.
     * 
     * @return <tt>true</tt> to continue the process,if the value is
     *         <tt>false</tt> the process will interrupt.
     * @throws RobotNotActivateException
     */
    public boolean doPositiveButtonProgress() throws RobotNotActivateException;

    /**
     * After background process finish.
     */
    public boolean finishPositiveButtonProgress(boolean doPositiveButtonProgress);
  }

	/**
	 * Private class to do the asynchronous tasks
	 */
	private class MsiDialogTask extends AsyncTask<Void, Void, Boolean> {

		private ProgressDialog mProgressBar;
		
		/**
		 * Set to false only by RobotNotActivateException, and checked in onPostExecute.
		 */
		private boolean mIsActivate = true;

		@Override
		protected void onPreExecute() {
			mProgressBar = new ProgressDialog();
			// mContext must be an Activity, or this cast throws.
			mProgressBar.show(((Activity) mContext).getFragmentManager(), null);
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			boolean res;
			try{
			  // Any other exception is treated as a false result rather than propagating.
			  res = mDialog.doPositiveButtonProgress();
			} catch (RobotNotActivateException e) {
			  mIsActivate = false;
			  res = false;
			} catch (Exception e){
			  res = false;
			}
			return res;
		}

		@Override
		protected void onPostExecute(Boolean result) {
		  // The progress dialog is dismissed before either branch runs.
		  mProgressBar.dismiss();
		  // When the robot is not activated, the app goes to the device list and
		  // finishPositiveButtonProgress is never called.
		  if (!mIsActivate) {
            Intent intent = new Intent(G.ACTION_LIST_DEVICES);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mContext.startActivity(intent);
      } else {
        mDialog.finishPositiveButtonProgress(result);
        super.onPostExecute(result);
      }
		}
	}

	/**
	 * Initialize the SyncTaskDialog.
	 * 
	 * @param context
	 *            -is the context of the view.
	 * @param dialog
	 *            -is the interface of the MsiDialogTask.
	 */
	public SyncTaskDialog(Context context, IDialogSyncTask dialog) {
		super(context);
		mContext = context;
		mDialog = dialog;
	}

	/**
	 * Do asynchronous task.
	 */
	public void initAsycTask() {
		// A new task per call, because an AsyncTask instance can run only once.
		MsiDialogTask task = new MsiDialogTask();
		task.execute();
	}
}
