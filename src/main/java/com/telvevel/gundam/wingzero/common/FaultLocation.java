/*
 * Pairs an image path with an x/y point marking a fault; the point starts at (0,0).
 */
package com.telvevel.gundam.wingzero.common;

import android.graphics.Point;

public class FaultLocation {
	private String mImagePath;
	private Point mPoint = new Point();
	
	public String getImagePath() {
		return mImagePath;
	}

	public void setImagePath(String mImagePath) {
		this.mImagePath = mImagePath;
	}

	public int getX() {
		return mPoint.x;
	}

	public int getY() {
		return mPoint.y;
	}

	/**
	 * A null x or y throws NullPointerException when unboxed.
	 */
	public void setPoint(Integer x, Integer y) {
		mPoint.set(x,y);
	}

}
