/*
 * Contract for turning one or several room-map layers into a single blended bitmap.
 */
package com.telvevel.gundam.common.map;

import android.graphics.Bitmap;

import com.telvevel.gundam.corelib.virtualrobot.data.Map;

import java.util.ArrayList;

public interface IConvertMap {

    void createMap(Map roomMap);
    boolean createMaps(ArrayList<Map> roomMaps);
    Bitmap getBlendingBitmap();
}
