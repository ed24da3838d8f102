/*
 * Holds one map block: an index, a width and height, a raw byte array and an origin x/y. The first
 * constructor leaves the origin at 0,0. The array is stored and returned as given with no size
 * check against width and height, so the caller and this object share it.
 */
package com.telvevel.gundam.corelib.virtualrobot.data;

public class Map {
  private int mIndexOfMap;
  private int mHeight;
  private int mWidth;
  private byte[] mMapData;
  private int oriX;
  private int oriY;

  public Map(int index, int width, int height, byte[] data) {
    mIndexOfMap = index;
    mHeight = height;
    mWidth = width;
    mMapData = data;
  }

  public Map(int index, int width, int height, int oriX, int oriY, byte[] data) {
    mIndexOfMap = index;
    mHeight = height;
    mWidth = width;
    mMapData = data;
    this.oriX = oriX;
    this.oriY = oriY;
  }

  public int getHeight() {
    return mHeight;
  }

  public int getWidth() {
    return mWidth;
  }

  public int getIndex() {
    return mIndexOfMap;
  }

  public void setIndex(int mIndexOfMap) {
    this.mIndexOfMap = mIndexOfMap;
  }

  public byte[] getData() {
    return mMapData;
  }

  public int getX() { return oriX; }

  public int getY() {return oriY; }
}
