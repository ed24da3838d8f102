/*
 * Wraps ConvertMap so the map view gets one blended Bitmap built from map layers, a blank map, and
 * calls that free bitmap memory.
 */
package com.telvevel.gundam.wingzero.app;

import android.content.Context;
import android.graphics.Bitmap;

import com.telvevel.gundam.common.map.ConvertMap;
import com.telvevel.gundam.corelib.virtualrobot.data.Map;
import com.telvevel.gundam.wingzero.ui.IInfoMapView;

import java.util.ArrayList;

public class InfoMapPresenter {
	private IInfoMapView mView;
 	private ConvertMap mConvertMap;
	
	public InfoMapPresenter(IInfoMapView view)
	{
		mView = view;
		// The view passed in must also be a Context, or this cast fails.
		mConvertMap = new ConvertMap((Context)mView);
	}
	
	public Bitmap getConvertedMap(ArrayList<Map> maps)
	{
		mConvertMap.createMaps(maps);
		return mConvertMap.getBlendingBitmap();
	}
	
	public void recycleBitmap()
	{
      mConvertMap.recycle();
	}
	
	public void releaseMemory()
	{
		mConvertMap.releaseMemory();
	}

	public Bitmap getBlankMap() {
		return mConvertMap.getBlankMap();
	}
}
