/*
 * Mutable map metadata (height, width, scale and origin) that reads zero until setMapInfo sets all
 * five in one call. getSize multiplies width by height as int, e.g. 200 by 150 gives 30000, and
 * overflows for very large dimensions.
 */
package com.telvevel.gundam.corelib.virtualrobot.data;

public class MapInfo {
  private int mHeight = 0;
  private int mWidth = 0;
  private double mScale = 0;
  private double mOriginXPose = 0;
  private double mOriginYPose = 0;

  public void setMapInfo(int height, int width, double scale, double x, double y) {
    mHeight = height;
    mWidth = width;
    mScale = scale;
    mOriginXPose = x;
    mOriginYPose = y;
  }
  public int getHeight() {
    return mHeight;
  }

  public int getWidth() {
    return mWidth;
  }

  public int getSize() {
    return mWidth*mHeight;
  }

  public double getScale() {
    return mScale;
  }

  public double getOriginX() {
    return mOriginXPose;
  }

  public double getOriginY() {
    return mOriginYPose;
  }
}
