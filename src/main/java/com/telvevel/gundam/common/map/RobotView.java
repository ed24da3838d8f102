/*
 * Shows a robot bitmap and places it so its centre sits on a given view position, turned to match
 * a heading in radians.
 */
package com.telvevel.gundam.common.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

/**
 * The class is designed to update robot view base on robot position
 */
public class RobotView extends ImageView {
	private int mImageWidth;
	private int mImageHeight;

	public RobotView(Context context, int robot) {
		super(context);

		Bitmap robotImage = BitmapFactory.decodeResource(getResources(), robot);
		setImageBitmap(robotImage);
		mImageWidth = robotImage.getWidth();
		mImageHeight = robotImage.getHeight();
	}

	public void refreshRobotPosition(float positionX, float positionY, float radians) {
		// Converts radians to degrees, reverses the direction, then adds 90; for example, 0 rad
		// gives 90, and π/2 gives 270 + 90 = 360.
		int rotateAngle = (int) (360 - (180 * radians) / Math.PI) % 360 + 90;

		setRotation(rotateAngle);
		// Subtracting half the image size centres the bitmap; for example, width 40 at x 100 gives
		// 80.
		setTranslationX((int) positionX - mImageWidth / 2);
		setTranslationY((int) positionY - mImageHeight / 2);
	}

	public int getImgWidth() {
		return mImageWidth;
	}

	public int getImgHeight() {
		return mImageHeight;
	}
}
