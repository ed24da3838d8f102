/*
 * Contract for a view that draws one shape layer over the map bitmap and edits it through rotate,
 * scale and translate calls, recording operations as it goes. It keeps its own zoom rate, converts
 * between view and map coordinates with mapCoordinates and viewCoordinates, and lets
 * IMapEventListener instances subscribe to its gestures.
 */
package com.telvevel.gundam.common.map;

import android.graphics.Bitmap;
import android.graphics.PointF;

import java.util.ArrayList;

public interface IShapeLayerView {

    IMapComponent.SHAPE_LAYER_TYPE getShapeLayerType();
    void erase();
    void zoomMap(boolean zoomIn);

    void setZoomCurrentScaleRate(float rate);
    float getZoomCurrentScaleRate();

    void addOperationRecord(IOperationRecord.OPERATION_MODE operation);
    void refreshMapImage(Bitmap baseMap);
    void refreshMapImage(Bitmap baseMap, ArrayList<Short> cleanMapIndexes);
    void setMapInfo(MapInfo mapInfo);
    void registerMapEventListener(IMapEventListener mapEventListener);
    void unregisterMapEventListener(IMapEventListener mapEventListener);

    void disableBoundaryAdjustment(boolean isDisabled);

    float getCurrentMapScaleRate();
    PointF mapCoordinates(float x, float y);
    void execRotate(float rotateDegree);
    void execScale(float xRate, float yRate);
    void execTranslate(float x, float y);

    void moveCenterToRobot(int x, int y);

    ArrayList<PointF> getVirtualWallRecords();
    PointF viewCoordinates(float x, float y);
}
