/*
 * A Serializable job for a robot: a name, a command and power value, a goal position with a final
 * angle, a stop condition, and the set of map indices it uses. Names move between String and bytes
 * with the platform default charset in both directions, so both ends must share that charset. The
 * goal lives in the inner RobotPoint of doubles, which setGoalPosition rebuilds from an
 * android.graphics.Point.
 */
package com.telvevel.gundam.corelib.virtualrobot.data;

import android.graphics.Point;

import java.io.Serializable;
import java.util.HashSet;

public class Job implements Serializable {
  /**
   * Values for mStopCond, which starts as COND_JOB_DONE whichever constructor runs.
   */
  public static final int COND_JOB_DONE = 1;
  public static final int COND_OTHER_JOB_IN = 2;

  private String mJobName = "Default";
  private int mStopCond = COND_JOB_DONE;
  /**
   * A set, so adding an index twice has no effect and the add returns false.
   */
  private HashSet<Integer> mMapUsed;
  private int mCommand;
  private int mPower;
  private RobotPoint mGoalPosition;
  private double mRobotAngle;

  /**
   * Leaves the final angle at 0.0.
   */
  public Job(String jobName, int cmd, int pwr, double x, double y) {
    mJobName = jobName;
    mCommand = cmd;
    mPower = pwr;
    mGoalPosition = new RobotPoint(x,y);
    mMapUsed = new HashSet<Integer>();
  }

  public Job(String jobName, int cmd, int pwr, double x, double y, double angle) {
    mJobName = jobName;
    mCommand = cmd;
    mPower = pwr;
    mGoalPosition = new RobotPoint(x, y);
    mRobotAngle = angle;
    mMapUsed = new HashSet<Integer>();
  }

  public Job(byte[] byteJobName, int cmd, int pwr, double x, double y, double angle) {
    mJobName = new String(byteJobName);
    mCommand = cmd;
    mPower = pwr;
    mGoalPosition = new RobotPoint(x, y);
    mRobotAngle = angle;
    mMapUsed = new HashSet<Integer>();
  }

  public String getName() {
    return mJobName;
  }

  public byte[] getNameInBytes() {
    return mJobName.getBytes();
  }

  public void setName(String name) {
    mJobName = name;
  }

  public void setName(byte[] name) {
    mJobName = new String(name);
  }

  public int getStopCond() {
    return mStopCond;
  }

  public void setStopCond(int stopCond) {
    mStopCond = stopCond;
  }

  /**
   * Returns the live set, so changes made through it change this job.
   */
  public HashSet<Integer> getMapIndexs() {
    return mMapUsed;
  }

  /**
   * The array order follows HashSet iteration, not insertion order.
   */
  public int[] getMapIndexArray() {
    int[] returnArray = new int[mMapUsed.size()];
    int counter = 0;
    for (int index: mMapUsed) {
      returnArray[counter++] = index;
    }
    return returnArray;
  }

  public boolean addMapByIndex(int index) {
    return mMapUsed.add(index);
  }

  public boolean removeMapByIndex(int index) {
    // The int is boxed and removed by value, e.g. removeMapByIndex(3) removes map 3, not the
    // fourth element.
    return mMapUsed.remove(index);
  }

  public int getCommand() {
    return mCommand;
  }

  public void setCommand(int cmd) {
    mCommand = cmd;
  }

  public int getPower() {
    return mPower;
  }

  public void setPower(int pwr) {
    mPower = pwr;
  }

  public double getGoalPosiotionX() {
    return mGoalPosition.x;
  }

  public double getGoalPosiotionY() {
    return mGoalPosition.y;
  }

  public void setGoalPosition(Point p) {
    mGoalPosition = new RobotPoint(p);
  }

  public double getRobotFinalAngle() {
    return mRobotAngle;
  }

  public void setRobotFinalAngle(double angle) {
    mRobotAngle = angle;
  }

  /**
   * Non-static, so each instance holds a reference to its Job; serializing it works because Job is
   * Serializable too.
   */
  private class RobotPoint implements Serializable {
    private double x;
    private double y;

    RobotPoint(double x, double y) {
      this.x = x;
      this.y = y;
    }

    RobotPoint(Point p) {
      this.x = p.x;
      this.y = p.y;
    }
  }
}
