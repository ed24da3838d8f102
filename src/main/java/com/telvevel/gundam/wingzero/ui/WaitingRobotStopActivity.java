/*
 * Waits for the robot, asks it for a fresh status, and on a nonzero running status opens the
 * job-map editor with the first job template. Otherwise it shows an error dialog whose OK button
 * closes the screen. The loading and saving hooks come from BaseRobotActivity; setNonBlockActions
 * starts the save step.
 */
package com.telvevel.gundam.wingzero.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.telvevel.gundam.corelib.virtualrobot.robot.CleaningRobot;
import com.telvevel.gundam.wingzero.R;
import com.telvevel.gundam.wingzero.common.G;
import com.telvevel.gundam.wingzero.common.JobTemplateProvider;
import com.telvevel.gundam.wingzero.data.JobTemplate;

import java.util.List;

public class WaitingRobotStopActivity extends BaseRobotActivity {


  private MyAlertDialog mFailDialog ;

  @Override
  protected void initialLayout() {
  }

  // wait for the robot to stop
  @Override
  protected Object loadData() {
    try {
      Thread.sleep(2000);
    } catch (InterruptedException e) {
    }
    return null;
  }

  // after stop, save
  @Override
  protected void setNonBlockActions() {
    save();
  }

  @Override
  protected void setBlockActions() {
  }

  @Override
  protected void refreshUI(Object params) {
  }

  @Override
  protected void cancelDataFetch() {
  }

  @Override
  protected boolean saveData() {
    // Pauses of 1500 ms surround the status refresh, and an interrupt just shortens a pause.
    // Returns true when the running status after the refresh is nonzero.
    try {
      Thread.sleep(1500);
    } catch (InterruptedException e) {
    }
    CleaningRobot.getInstance().getFacade().updateStatus();
    try {
      Thread.sleep(1500);
    } catch (InterruptedException e) {
    }
    return CleaningRobot.getInstance().getFacade().getRunningStatus() != 0;
  }

  @Override
  protected void cancelDataSaving() {
    finish();
  }

  @Override
  protected void finishDataSaving(boolean success) {
    if (success) {
      List<JobTemplate> mJobTemplateList = JobTemplateProvider.getTemplateList(WaitingRobotStopActivity.this);
      // The template list must be non-empty; its first entry is passed to the editor under the
      // extra key jobTemplate.
      JobTemplate multiRoom = mJobTemplateList.get(0);
      Intent intent = new Intent(G.ACTION_EDIT_JOB_MAP);
      intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
      intent.putExtra("jobTemplate", multiRoom);
      startActivity(intent);
      finish();
    } else {
      String positiveBtnText = this.getResources().getString(R.string.preconnect_btn_OK);
      Drawable icon = ContextCompat.getDrawable(this, R.drawable.robot_dialog_ic_error);
      // Both button texts are the OK string; the negative button is hidden below, so only OK
      // remains, and it dismisses the dialog and finishes.
      mFailDialog =
              new MyAlertDialog(this, positiveBtnText ,positiveBtnText,this.getResources().getString(R.string.syncData_tv_stopFailDialog), icon);
      mFailDialog.setCanceledOnTouchOutside(false);
      mFailDialog.show();

      mFailDialog.setPositiveButtonAction(new android.view.View.OnClickListener() {
        public void onClick(View arg0) {
          mFailDialog.dismiss();
          finish();
        }
      });

      mFailDialog.hideNegBtn();
    }
  }
}
