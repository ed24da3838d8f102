/*
 * Saves and loads clean-zone and virtual-wall maps as app-private files through MapManager, and
 * writes a PNG thumbnail. saveMap builds each file name from a template, using the robot MAC that
 * GlobalData holds for the current session. It therefore needs sessionStart to have run first, or
 * getMAC is called on null.
 */
package com.telvevel.gundam.wingzero.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.telvevel.gundam.common.map.IMapComponent;
import com.telvevel.gundam.corelib.virtualrobot.data.Map;
import com.telvevel.gundam.wingzero.common.G;
import com.telvevel.gundam.wingzero.common.MapManager;
import com.telvevel.gundam.wingzero.common.Utility;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * This class is for interacting between UI linked events 
 * and the Map class.
 */
public class JobMapEditModel implements IJobMapEditModel {

	private static final String DEFAULT_THUMBNAIL = G.DEFAULT_THUMBNAIL_FILE;
	private static final String CLEANZONE_MAP_NAME = G.DEFAULT_CLEANZONE_MAP_NAME;
	private static final String VIRTUALWALL_MAP_NAME = G.DEFAULT_VIRTUALWALL_MAP_NAME;
	private final String TAG = "JobMapEditModel";
	private Context mCtx;
	private MapManager mMapMgr = null;

	public JobMapEditModel(Context ctx) {
		mCtx = ctx;
		mMapMgr = new MapManager(ctx);
	}

	@Override
	public boolean saveMap(Map map, IMapComponent.SHAPE_LAYER_TYPE type) {
		final String mac = ((GlobalData) mCtx.getApplicationContext()).getRobotDeviceInfo()
				.getMAC();
		final String last4MAC = Utility.getLast4MAC(mac);
		String fileName = "";

		if (type == IMapComponent.SHAPE_LAYER_TYPE.TARGET_ZONE) {
			// Both tags are replaced, so "_CA_" plus the last four MAC characters and the map
			// index end up in the name. DataSyncer keeps files that carry those last four
			// characters. It deletes any that still contain G.TAG_MAPID as orphans.
			fileName = CLEANZONE_MAP_NAME.replace(G.TAG_MAC, last4MAC).replace(G.TAG_MAPID, String.valueOf(map.getIndex()));
		} else if (type == IMapComponent.SHAPE_LAYER_TYPE.VIRTUAL_WALL) {
			fileName = VIRTUALWALL_MAP_NAME.replace(G.TAG_MAC, last4MAC).replace(G.TAG_MAPID, String.valueOf(map.getIndex()));
		} else {
			Log.e(TAG, "Fail to set fileName for saveMap()");
			// Any layer other than TARGET_ZONE or VIRTUAL_WALL fails here, and nothing is written.
			return false;
		}
		
		// Save the map data to application folder locally.
		boolean result = mMapMgr.saveMap2AppFile(map, fileName);
		if (result == false) {
			Log.e(TAG, "Fail to saveMap()");
			result = false;
		} else {
			result = true;
		}
		
		return result;
	}

	@Override
	public Map loadMap(String fileName) {
		Map cacheMap = null;

		// Returns null when MapManager cannot read the file, so callers must check the result.
		cacheMap = mMapMgr.loadMapFromAppFile(fileName);
		if (cacheMap == null) {
			Log.e(TAG, "Fail to loadMap()");
			cacheMap = null;
		}
		return cacheMap;
	}

	@Override
	public boolean saveThumbnail(Bitmap thumbnailImage) {
		final String fileName = DEFAULT_THUMBNAIL;
		boolean result = false;
		
		try {
			// Mode 0 is Context.MODE_PRIVATE, so each call overwrites the single default thumbnail
			// file.
			final FileOutputStream fos = mCtx.openFileOutput(fileName, 0);
			// PNG is lossless, so the quality value 100 has no effect on the output.
			thumbnailImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
			fos.close();
			result = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// Stays false if the file could not be opened or written.
		return result;
	}
}
