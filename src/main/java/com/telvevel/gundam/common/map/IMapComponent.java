/*
 * Declares what a map editing component offers to callers. This covers shape layers (target zones
 * as rectangles or ovals, virtual walls, a thumbtack point), undo, zoom, a robot image that can be
 * shown, hidden and followed, and the bitmap layers drawn under them. getRawMap yields Map data
 * for one shape layer type. undo reports its result as an IOperationRecord mode.
 */
package com.telvevel.gundam.common.map;

import android.graphics.Bitmap;
import android.graphics.PointF;

import com.telvevel.gundam.corelib.virtualrobot.data.Map;

import java.util.ArrayList;

public interface IMapComponent {
    enum SHAPE_LAYER_TYPE { TARGET_ZONE, VIRTUAL_WALL, THUMBTACK_POINT}
    enum TARGET_ZONE_SHAPE { RECT, OVAL}

    Map getRawMap(SHAPE_LAYER_TYPE type, boolean enlarge);
    IOperationRecord.OPERATION_MODE undo();

    void done();
    void doZoom(boolean zoomIn);
    void drawVirtualWall();
    void eraseVirtualWall(ShapeLayerView shapeLayerView);

    void addTargetZone(TARGET_ZONE_SHAPE targetZoneType, int color);
    ShapeLayerView deleteSelectedShapeLayer();
    void deleteShapeLayer(ShapeLayerView shapeLayerView);

    boolean isNumOfShapeLayersZero();
    int getNumOfTargetZones();
    int getNumOfVirtualWalls();

    void addThumbtackView();
    void changeRobotIcon(int robotIconIndex);
    RobotView addRobotImage(int robotIconIndex);
    void refreshRobotPosition(float[] position);
    void moveCenterToRobot(float[] position);
    void moveCenterToRobot();
    void deleteRobotImage();
    void showRobotImage();
    void hideRobotImage();
    void refreshMapLayer(Bitmap baseMap);
    void refreshMapLayer(Bitmap baseMap, ArrayList<Short> cleanMapIndexes);
    void addMapLayer(Bitmap layerMap, Map map);
    void deleteMapLayer();

    void setMapInfo(MapInfo mapInfo);
    void setStatusBarHeight(int height);

    boolean isLayoutMeasured();
    boolean isDisableRefresh();

    PointF getThumbtackPinMapPoint();
}
