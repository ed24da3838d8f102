package com.telvevel.gundam.common.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.telvevel.gundam.corelib.virtualrobot.data.Map;
import com.telvevel.gundam.wingzero.R;
import com.telvevel.gundam.wingzero.common.G;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class MapComponent extends RelativeLayout implements IMapComponent, IMapEventListener {


    private static final float BORDER = 5;

    private static final byte OUTER_AREA = 0;
    private static final byte TARGET_AREA = 1;

    private RelativeLayout mViewLayout;
    private ImageButton mCenterRobot;
    private int mStatusBarHeight;

    private int mViewWidth = 0;
    private int mViewHeight = 0;

    private float mPreMoveDiffX = 0;
    private float mPreMoveDiffY = 0;

    private boolean mIsDisableRefresh = false;

    private float mRobotAngle;
    private float mRobotPositionX;
    private float mRobotPositionY;

    // Layout不能繪製的話，無法取得他的長寬，新增一個旗標來確認
    private boolean mIsLayoutMeasured = false;

    private PointF mThumbtackPinMapPoint = null;

    private PointF mViewPosition;

    private Bitmap mMapBitmap = null;

    private RobotView mRobotView = null;
    private ShapeLayerView mMapView = null;
    private ArrayList<ShapeLayerView> mShapeLayers = new ArrayList<>();
    /**
     * Index-aligned with mShapeLayers: entry i is the tool widget of layer i, or null for
     * thumbtacks and virtual walls. Every add or remove must touch both lists at the same
     * position.
     */
    private ArrayList<TargetZoneWidget> mTzWidgets = new ArrayList<>();
    private ArrayList<OperationRecord> mOperationRecordList = new ArrayList<>();

    /**
     * Raw target-zone export matches this value exactly, so it must equal the resource color
     * mapComponent_tz_save used to paint zones. The paint has no anti-aliasing, so painted pixels
     * keep that exact color.
     */
    private final int targetZonePixelColor = 0xFF73B221;

    public MapComponent(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.map_component_layout, this);

        // Initial view correctly
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mViewLayout = (RelativeLayout) findViewById(R.id.mapComponent_rl_widget);
                mViewWidth = getWidth();
                mViewHeight = getHeight();

                RelativeLayout.LayoutParams parms = new RelativeLayout.LayoutParams(mViewWidth, mViewHeight);
                mViewLayout.setLayoutParams(parms);
                mIsLayoutMeasured = true;

                if (0 != mViewWidth && 0 != mViewHeight) {
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
    }

    @Override
    public void setMapInfo(final MapInfo mapInfo){
        mMapView.setMapInfo(mapInfo);
    }

    @Override
    public boolean isLayoutMeasured() {
        return mIsLayoutMeasured;
    }

    @Override
    public void addMapLayer(Bitmap bitmap, Map map) {
        // A null map is ignored. Most other methods dereference mMapView, so a map layer must be
        // added first.
        if (null != map) {
            mMapBitmap = bitmap;
            mMapView = new MapView(getContext(), mMapBitmap, mViewWidth, mViewHeight, map);
            mViewLayout.addView(mMapView);

            mMapView.registerMapEventListener(this);
        }
    }

    @Override
    public void deleteMapLayer() {
        mViewLayout.removeView(mMapView);
    }

    @Override
    public void refreshMapLayer(Bitmap map) {
        if (null != mMapView && false == mIsDisableRefresh && true != map.isRecycled()) {
            mMapView.refreshMapImage(map);
        }
    }

    @Override
    public void refreshMapLayer(Bitmap map, ArrayList<Short> pathPoints) {
        if (null != mMapView && false == mIsDisableRefresh && true != map.isRecycled()) {
            mMapView.refreshMapImage(map, pathPoints);
        }
    }

    @Override
    public void addTargetZone(TARGET_ZONE_SHAPE shape, int color) {
        ShapeLayerView targetZoneView = null;
        ShapeLayerView shapeLayer;
        TargetZoneWidget tzWidget;
        float scaleRate = mMapView.getCurrentMapScaleRate();

        switch (shape) {
            case RECT:
                targetZoneView = new RectTargetZoneView(getContext(), mStatusBarHeight, color, scaleRate, mOperationRecordList);
                break;

            case OVAL:
                targetZoneView = new OvalTargetZoneView(getContext(), mStatusBarHeight, color, scaleRate, mOperationRecordList);
                break;

            default:
                break;

        }

        // Add a target zone view into Relative Layout
        mViewLayout.addView(targetZoneView);
        // move tools to new shape
        for (int i=0; i < mShapeLayers.size(); i++) {
            shapeLayer = mShapeLayers.get(i);

            if (shapeLayer instanceof RectTargetZoneView || shapeLayer instanceof OvalTargetZoneView) {
                // remove all tools of shape
                removeTools(shapeLayer);
            }
        }

        // Create Target Zone View List
        mShapeLayers.add(targetZoneView);

        // The widget is appended after the view so both lists grow at the same index.
        tzWidget = new TargetZoneWidget(getContext(), targetZoneView, scaleRate, mViewWidth, mViewHeight);
        // Add tools into RelativeLayout
        mViewLayout.addView(tzWidget);
        // Create Tool Widget List
        mTzWidgets.add(tzWidget);
    }

    @Override
    public void addThumbtackView() {
        // Create a thumbtack layer and add into ViewLayout
        ShapeLayerView thumbtackView = new ThumbtackView(getContext(), mStatusBarHeight, mOperationRecordList);
        mViewLayout.addView(thumbtackView);

        // Keep the thumbtack in the shape layer list
        mShapeLayers.add(thumbtackView);
        // The thumbtack has no widget; the null keeps the two lists aligned.
        mTzWidgets.add(null);   // for synchronization

        thumbtackView.setZoomCurrentScaleRate(mMapView.getCurrentMapScaleRate());
        // Centers the thumbtack using its own size at this moment.
        thumbtackView.execTranslate(mViewWidth / 2 - thumbtackView.getWidth() / 2, mViewHeight / 2 - thumbtackView.getHeight() / 2);
    }

    @Override
    public void drawVirtualWall() {
        ShapeLayerView virtualWallView = null;
        ShapeLayerView shapeLayer;
        int[] location = new int[2];

        getLocationOnScreen(location);

        // create a virtual wall into Relative Layout
        virtualWallView = new VirtualWallView(getContext(), mViewWidth, mViewHeight, mMapView.getCurrentMapScaleRate(), location, mOperationRecordList);
        // Hide tools of target zones and reset border color of virtual walls
        for (int i=0; i < mShapeLayers.size(); i++) {
            shapeLayer = mShapeLayers.get(i);

            if (shapeLayer instanceof RectTargetZoneView || shapeLayer instanceof OvalTargetZoneView) {
                // set all tools of target zone invisible
                removeTools(shapeLayer);
            } else if (shapeLayer instanceof VirtualWallView) {
                // set border color of shape to black
                changeVWBorderColor(shapeLayer, false);
            }
        }
        mViewLayout.addView(virtualWallView);

        // Create virtual wall List for maintaining all virtual wall
        mShapeLayers.add(virtualWallView);
        // A wall has no widget; the null keeps the two lists aligned.
        mTzWidgets.add(null);   // for synchronization
    }

    @Override
    public void eraseVirtualWall(ShapeLayerView virtualWall) {
        virtualWall.erase();
    }

    @Override
    public ShapeLayerView deleteSelectedShapeLayer() {
        ShapeLayerView shapeLayer = null;
        TargetZoneWidget tzWidget = null;
        int lastPtr;
        int ptr;

        if (0 != mOperationRecordList.size()) {
            // Find the last available shapeLayer from operation record list
            for (lastPtr = mOperationRecordList.size() - 1; lastPtr >= 0; lastPtr--) {
                shapeLayer = mOperationRecordList.get(lastPtr).getShapeLayer();

                if (true == mShapeLayers.contains(shapeLayer)) {
                    break;
                }
            }

            // The thumbtack is never deleted this way.
            if (SHAPE_LAYER_TYPE.THUMBTACK_POINT.equals(shapeLayer.mType)) {
                return null;
            }

            // Add remove operation to the record
            shapeLayer.addOperationRecord(IOperationRecord.OPERATION_MODE.REMOVE);
            shapeLayer.setVisibility(View.GONE);

            // Synchronize tool widget
            ptr = mShapeLayers.indexOf(shapeLayer);
            tzWidget = mTzWidgets.get(ptr);
            if (null != tzWidget) {
                tzWidget.setVisibility(View.GONE);
            }

            return shapeLayer;
        }

        return null;
    }

    @Override
    public void deleteShapeLayer(ShapeLayerView shapeLayer) {
        int size = mOperationRecordList.size();

        // Erase records relative to target zone
        for (int i = size - 1; i >= 0; i--) {
            if (true == shapeLayer.equals(mOperationRecordList.get(i).getShapeLayer())) {
                mOperationRecordList.remove(i);
            }
        }

        // Erase tool widget relative to target zone
        int ptr = mShapeLayers.indexOf(shapeLayer);
        mViewLayout.removeView(mTzWidgets.get(ptr));
        mTzWidgets.remove(ptr);

        // Erase target zone
        mViewLayout.removeView(shapeLayer);
        mShapeLayers.remove(shapeLayer);
    }

    private void clearAllShapeLayers() {
        for (ShapeLayerView shapeLayer: mShapeLayers) {
            mViewLayout.removeView(shapeLayer);
        }

        for (TargetZoneWidget tzWidget: mTzWidgets) {
            // Due to synchronization, bypass the view without the tzWidget
            if (tzWidget != null) {
                mViewLayout.removeView(tzWidget);
            }
        }

        // The shape layers and their widgets stay listed, in step: the robot's enlarged target zones are drawn from them after done()
        mOperationRecordList.clear();
    }

    @Override
    public RobotView addRobotImage(int robot) {
        mRobotView = new RobotView(getContext(), robot);
        mViewLayout.addView(mRobotView);

        // Passes parameters to map and executes zoom/drag normal operations
        mMapView.disableBoundaryAdjustment(true);

        return mRobotView;
    }

    public float getCurrentMapScaleRate() {
        return mMapView.getCurrentMapScaleRate();
    }

    public Bitmap getRobotImage() {
        // Only works while the robot's drawable is a BitmapDrawable.
        return ((BitmapDrawable) mRobotView.getDrawable()).getBitmap();
    }

    @Override
    public void hideRobotImage() {
        mRobotView.setVisibility(View.GONE);
        if (null != mCenterRobot) {
            mCenterRobot.setVisibility(View.GONE);
        }

        // Release map event
        mMapView.disableBoundaryAdjustment(false);
    }

    @Override
    public void showRobotImage() {
        mRobotView.setVisibility(View.VISIBLE);
        if (null != mCenterRobot) {
            mCenterRobot.setVisibility(View.VISIBLE);
        }

        // Register map event
        mMapView.disableBoundaryAdjustment(true);
    }

    @Override
    public void deleteRobotImage() {
        mViewLayout.removeView(mRobotView);
        mViewLayout.removeView(mCenterRobot);

        // Release map event
        mMapView.disableBoundaryAdjustment(false);
    }

    @Override
    public void refreshRobotPosition(float[] position) {
        if (null != mRobotView && null != position && false == mIsDisableRefresh) {
            // position holds map x, y and angle, and needs at least three entries.
            mRobotPositionX = position[0];
            mRobotPositionY = position[1];
            mRobotAngle = position[2];

            mViewPosition = mMapView.viewCoordinates(mRobotPositionX, mRobotPositionY);
            mRobotView.refreshRobotPosition(mViewPosition.x, mViewPosition.y, mRobotAngle);
        }
    }

    @Override
    public void moveCenterToRobot() {
        if (null != mRobotView) {
            // Pass the parameters to RobotView and rotate only image
            mRobotView.refreshRobotPosition(mViewWidth / 2, mViewHeight / 2, mRobotAngle);
            // Transplant map
            mMapView.moveCenterToRobot((int)mRobotPositionX, (int)mRobotPositionY);
        }
    }

    @Override
    public void moveCenterToRobot(float[] position) {
        if (null != mRobotView) {
            // Pass the parameters to RobotView and rotate only image
            mRobotView.refreshRobotPosition(mViewWidth / 2, mViewHeight / 2, mRobotAngle);
            // Transplant map
            mMapView.moveCenterToRobot((int)position[0], (int)position[1]);
        }
    }

    @Override
    public void setStatusBarHeight(int statusBarHeight) {
        mStatusBarHeight = statusBarHeight;
    }

    @Override
    public void doZoom(boolean isZoomIn) {
        mMapView.zoomMap(isZoomIn);
    }

    // After exiting target zone activity, do the following actions
    // 1. And unregister event
    // 2. Disable all tool widget of target zone view and virtual wall
    // 3. Erase all target zones and virtual walls from the view list
    @Override
    public void done() {
        mMapView.unregisterMapEventListener(this);

        // Clear all TZ widget & Target Zone
        int size = mShapeLayers.size();
        // Runs backwards because deleteShapeLayer removes from mShapeLayers, which would shift the
        // indexes still to be visited.
        for (int i = size-1; i >= 0; i--) {
            // Erase Target Zone View which has been deleted
            if (View.GONE == mShapeLayers.get(i).getVisibility()) {
                deleteShapeLayer(mShapeLayers.get(i));
            }
        }

        // Draw Color pixels on map for using PathPlanning.
        drawTargetZonesOnMap(false);
        drawVirtualWallsOnMap();

        clearAllShapeLayers();
    }

    // Check the visibility of all shapeLayers are gone
    // @return:
    //   TRUE:  shapeLayers are empty
    //   FALSE: shapeLayers are not empty
    @Override
    public boolean isNumOfShapeLayersZero() {
        boolean isZero = true;

        // Hidden layers count as absent, so this is true when every layer is GONE.
        for(ShapeLayerView view: mShapeLayers) {
            if(View.GONE!=view.getVisibility()){
                isZero = false;
                break;
            }
        }

        return isZero;
    }

    // Draw all shape layer at Map Bitmap
    private Bitmap drawTargetZonesOnMap(boolean enlarge) {
        Bitmap bitmap = null;
        Canvas canvas;
        // Without enlarge, the zones are painted permanently into mMapBitmap. With enlarge they go
        // onto a mutable copy that the caller must recycle.
        if (false == enlarge) {
            canvas = new Canvas(mMapBitmap);
        } else {
            bitmap = mMapBitmap.copy(mMapBitmap.getConfig(), true);
            canvas = new Canvas(bitmap);
        }

        Paint paint = new Paint();

        paint.setColor(ContextCompat.getColor(getContext(), R.color.mapComponent_tz_save));

        PointF leftTopPoint;
        PointF rightButtomPoint;
        float currentScale = mMapView.getCurrentMapScaleRate();

        for (ShapeLayerView targetZone: mShapeLayers) {
            if (SHAPE_LAYER_TYPE.TARGET_ZONE.equals(targetZone.mType)) {

                // Get current real points of TZ
                leftTopPoint = mMapView.mapCoordinates(targetZone.getLeft(), targetZone.getTop());
                rightButtomPoint = mMapView.mapCoordinates(targetZone.getRight(), targetZone.getBottom());

                // C: Start
                canvas.save();

                float centerX = (leftTopPoint.x + rightButtomPoint.x) / 2;
                float centerY = (leftTopPoint.y + rightButtomPoint.y) / 2;

                float zoomScaleRate = targetZone.getZoomCurrentScaleRate();

                // Translation is stored in view pixels; dividing by the map scale turns it into
                // map pixels.
                canvas.translate(targetZone.mCurrentTranslationX / currentScale, targetZone.mCurrentTranslationY / currentScale);
                canvas.rotate(targetZone.mCurrentRotateAngle, centerX, centerY);
                // The canvas applies translate, then rotate, then scale about the zone center, all
                // wrapped in save/restore so one zone's transform never carries into the next.
                canvas.scale(targetZone.mCurrentScaleRateX * zoomScaleRate, targetZone.mCurrentScaleRateY * zoomScaleRate, centerX, centerY);

                // The enlarged corners are taken 4 view pixels further out on every side, under
                // the transform already set up.
                if (true == enlarge) {
                    int enlargeSize = 4;
                    leftTopPoint = mMapView.mapCoordinates(targetZone.getLeft() - enlargeSize, targetZone.getTop() - enlargeSize);
                    rightButtomPoint = mMapView.mapCoordinates(targetZone.getRight() + enlargeSize, targetZone.getBottom() + enlargeSize);
                }

                switch (targetZone.mShape) {
                    case RECT:
                        canvas.drawRect(leftTopPoint.x, leftTopPoint.y, rightButtomPoint.x, rightButtomPoint.y, paint);
                        break;
                    case OVAL:
                        canvas.drawOval(new RectF(leftTopPoint.x, leftTopPoint.y, rightButtomPoint.x, rightButtomPoint.y), paint);
                        break;
                }
                // C: Restore
                canvas.restore();
            }
        }

        if (false == enlarge) {
            bitmap = mMapBitmap;
        }
        return bitmap;
    }

    // Draw all shape layer at Map Bitmap
    private void drawVirtualWallsOnMap() {
        Canvas canvas = new Canvas(mMapBitmap);
        Paint paint = new Paint();
        Path path;
        PointF start;
        PointF stop;
        ArrayList<PointF> pointRecord;
        int pointRecordListSize;
        float zoomScaleRate;
        float leftDiff;
        float topDiff;
        float centerX;
        float centerY;
        PointF leftTopPoint;
        PointF rightButtomPoint;

        paint.setColor(ContextCompat.getColor(getContext(), R.color.mapComponent_vw_paint));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(BORDER);

        for (ShapeLayerView virtualWall: mShapeLayers) {
            // Every non-target-zone layer is tried, and those returning null records are skipped.
            if (!SHAPE_LAYER_TYPE.TARGET_ZONE.equals(virtualWall.mType)) {
                // Get virtual wall records which descrives all moving points
                pointRecord = virtualWall.getVirtualWallRecords();

                if (null == pointRecord) continue;

                // Get the current scale rate of the view
                zoomScaleRate = virtualWall.getZoomCurrentScaleRate();

                // Get the plus differnce between the map view and the virtual wall
                leftDiff = virtualWall.getTranslationX() / zoomScaleRate;
                topDiff = virtualWall.getTranslationY() / zoomScaleRate;

                leftTopPoint = mMapView.mapCoordinates(virtualWall.getLeft(), virtualWall.getTop());
                rightButtomPoint = mMapView.mapCoordinates(virtualWall.getRight(), virtualWall.getBottom());

                centerX = (leftTopPoint.x + rightButtomPoint.x ) / 2;
                centerY = (leftTopPoint.y + rightButtomPoint.y ) / 2;

                // Start to modify original virtual wall to meet the current scale rate and center scaling
                canvas.save();
                // Scaling
                canvas.scale(virtualWall.mCurrentScaleRateX * zoomScaleRate, virtualWall.mCurrentScaleRateY * zoomScaleRate, centerX, centerY);

                path = new Path();

                // Determine the position of map view after zooming out or in.
                start = mMapView.mapCoordinates(pointRecord.get(0).x + leftDiff, pointRecord.get(0).y + topDiff);
                path.moveTo(start.x, start.y);

                pointRecordListSize = pointRecord.size();
                for (int i = 1 ; i < pointRecordListSize; i++) {
                    // Determine the position of map view after zooming out or in.
                    stop = mMapView.mapCoordinates(pointRecord.get(i).x + leftDiff, pointRecord.get(i).y + topDiff);
                    path.lineTo(stop.x, stop.y);
                }
                canvas.drawPath(path, paint);
                // C: Restore. Recover the modification of path
                canvas.restore();
            }
        }
    }

    private void determineThumbtackPinMapPoint() {
        // The pin tip is the thumbtack's bottom-left corner: translation X, and translation Y plus
        // its height. Without a thumbtack the previous point, initially null, is returned.
        for (ShapeLayerView thumbtack: mShapeLayers) {
            if (SHAPE_LAYER_TYPE.THUMBTACK_POINT.equals(thumbtack.mType)) {
                float viewX = thumbtack.mCurrentTranslationX;
                float viewY = thumbtack.mCurrentTranslationY + thumbtack.getHeight();
                mThumbtackPinMapPoint = mMapView.mapCoordinates(viewX, viewY);
                break;
            }
        }
    }

    @Override
    public PointF getThumbtackPinMapPoint() {
        determineThumbtackPinMapPoint();
        return mThumbtackPinMapPoint;
    }

    // Find the bounding box {X, Y, W, H} of the pixels matching zoneColor
    private int[] getDataMargin(int[] pixelArray, int width, int height, int zoneColor) {
        int size = width * height;
        int s = 0;
        int e = 0;
        int leftPoint;
        int rightPoint;
        int X, Y, W, H;

        // Get the first point of traget zone area
        for (int i = 0; i < size; i++) {
            if (pixelArray[i] == zoneColor) {
                s = i;
                break;
            }
        }

        // Falls back to the whole map size when s stays 0.
        if (s != 0) {
            /************* Get Y *************/
            Y = s / width;
            /************* Get Y *************/

            // Move to the start of the first row
            s = s - s % width;

            // Get the end point of target zone area
            for (int i = size - 1; i > 0; i--) {
                if (pixelArray[i] == zoneColor) {
                    e = i;
                    break;
                }
            }

            /************* Get H *************/
            H = e / width - Y + 1;
            /************* Get H *************/

            e = s + H * width;

            /************* Get X *************/
            rightPoint = size;
            // X is the smallest column of any match in rows Y to Y + H - 1.
            for (int i = s; i < e; i++) {
                if (pixelArray[i] == zoneColor) {
                    leftPoint = i % width;
                    if (leftPoint < rightPoint) {
                        rightPoint = leftPoint;
                    }
                }
            }

            X = rightPoint;
            /************* Get X *************/

            /************* Get W *************/
            leftPoint = -1;
            // W spans from X to the largest matching column, inclusive.
            for (int i = Y; i < Y + H; i++) {
                for (int j = 0; j < width; j++) {
                    if (pixelArray[i * width + j] == zoneColor) {
                        if (j > leftPoint) {
                            leftPoint = j;
                        }
                    }
                }
            }

            W = leftPoint - X + 1;
            /************* Get W *************/

            return new int[]{X, Y, W, H};
        }

        return new int[]{0, 0, G.MAP_WIDTH, G.MAP_HEIGHT};
    }

    // Export the raw map of the given shape layer type
    @Override
    public Map getRawMap(SHAPE_LAYER_TYPE type, boolean enlarge) {
        Map rawMap;

        rawMap = convertToRawMap(type, enlarge);

        return rawMap;
    }

    private Map convertToRawMap(SHAPE_LAYER_TYPE type, boolean enlarge) {
        Bitmap bitmap = null;
        int[] pixelArray = null;
        byte[] rawData = null;
        int width = mMapBitmap.getWidth();
        int height = mMapBitmap.getHeight();
        int size = width * height;

        int X = 0;
        int Y = 0;
        int W = G.MAP_WIDTH;
        int H = G.MAP_HEIGHT;

        try {
            pixelArray = new int[size];
            rawData = new byte[size];

            Matrix matrix = new Matrix();
            // Flips the bitmap vertically, so the first row of the raw data is the bottom row of
            // the map bitmap.
            matrix.setScale(1, -1);

            if (false == enlarge) {
                bitmap = Bitmap.createBitmap(mMapBitmap, 0, 0, width, height, matrix, false);
            } else {
                // The enlarged copy is only a temporary source and is recycled once it has been
                // flipped. mMapBitmap is left unchanged.
                Bitmap bmap = drawTargetZonesOnMap(true);
                bitmap = Bitmap.createBitmap(bmap, 0, 0, width, height, matrix, false);
                bmap.recycle();
            }

            WeakReference<Bitmap> map = new WeakReference<>(bitmap);
            map.get().getPixels(pixelArray, 0, width, 0, 0, width, height);

            if (bitmap != null) {
                bitmap.recycle();
            }

        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            // On out-of-memory the caller gets null instead of a map.
            return null;
        }

        // Any other type leaves rawData all zero, as Java zero-fills new arrays.
        switch (type) {
            case TARGET_ZONE:
                // Generate raw map from map bitmap
                for (int i = 0; i < size; i++) {
                    if(pixelArray[i] == targetZonePixelColor){
                        rawData[i] = 1;
                    }else {
                        rawData[i] = 0;
                    }
                }
                break;

            case VIRTUAL_WALL:
                // Color used to paint virtual walls
                int virtualWallColor = ContextCompat.getColor(getContext(), R.color.mapComponent_vw_paint);

                // Generate raw map from the bitmap which draws all paths
                for (int i = 0; i < size; i++) {
                    if(pixelArray[i] == virtualWallColor){
                        rawData[i] = 1;
                    }else {
                        rawData[i] = 0;
                    }
                }
                break;
        }

        // Origin and size always stay at 0, 0, G.MAP_WIDTH and G.MAP_HEIGHT.
        return new Map(0, W, H, X, Y, rawData);
    }

    @Override
    public IOperationRecord.OPERATION_MODE undo() {
        int size = mOperationRecordList.size();
        OperationRecord lastRecord;
        OperationRecord record;
        int index;
        int ptr;
        TargetZoneWidget tzWidget;

        if (0 == size) {
            return IOperationRecord.OPERATION_MODE.NONE;
        }

        // Get the nearest operation record of the last modification from the record list
        lastRecord = mOperationRecordList.get(size - 1);

        switch (lastRecord.getRecordOperation()) {
            case NONE:
                return IOperationRecord.OPERATION_MODE.NONE;

            case CREATE:
                // Delete last created target zone view
                deleteShapeLayer(lastRecord.getShapeLayer());
                break;

            case REMOVE:
                // Show the removed shape layer again
                lastRecord.getShapeLayer().setVisibility(View.VISIBLE);

                // Synchronize tool widget
                ptr = mShapeLayers.indexOf(lastRecord.getShapeLayer());
                tzWidget = mTzWidgets.get(ptr);
                if (null != tzWidget) {
                    tzWidget.setVisibility(View.VISIBLE);
                }
                break;

            case TRANSLATE:
            case SCALE:
            case ROTATE:
                // Find the previous operation record of which shape layer is equal to the last one
                index = size - 2;
                while (false == mOperationRecordList.get(index).getShapeLayer().equals(lastRecord.getShapeLayer())) {
                    index--;
                }
                record = mOperationRecordList.get(index);

                // Set parameters of view to the previous one
                adjustShapeLayerViewStatus(record);
                break;

            default:
                break;
        }

        // The undone record is dropped last; its mode is returned to the caller.
        mOperationRecordList.remove(lastRecord);
        return lastRecord.getRecordOperation();
    }

    private void adjustShapeLayerViewStatus(OperationRecord record) {
        int ptr = 0;
        TargetZoneWidget tzWidget;
        float[] translate = record.getRecordTranslation();
        float[] scale = record.getRecordScaleRate();
        float rotate = record.getRecordRotateRate();

        // Applies translate, scale and rotate to the layer, then the same values to its widget if
        // it has one.
        record.getShapeLayer().execTranslate(translate[0], translate[1]);
        record.getShapeLayer().execScale(scale[0], scale[1]);
        record.getShapeLayer().execRotate(rotate);

        // Synchronize tool widget
        ptr = mShapeLayers.indexOf(record.getShapeLayer());
        tzWidget = mTzWidgets.get(ptr);
        if (null != tzWidget) {
            tzWidget.execTranslate(translate[0], translate[1]);
            tzWidget.execScale(scale[0], scale[1]);
            tzWidget.execRotate(rotate);
        }
    }

    @Override
    // Get current number of target zones
    public int getNumOfTargetZones() {
        int total = 0;

        for (ShapeLayerView shapeLayer: mShapeLayers) {
            if (SHAPE_LAYER_TYPE.TARGET_ZONE.equals(shapeLayer.mType)) {
                if (View.GONE != shapeLayer.getVisibility()) {
                    total++;
                }
            }
        }

        return total;
    }

    @Override
    // Get current number of virtual walls
    public int getNumOfVirtualWalls() {
        int total = 0;

        for (ShapeLayerView shapeLayer: mShapeLayers) {
            if (SHAPE_LAYER_TYPE.VIRTUAL_WALL.equals(shapeLayer.mType)) {
                if (View.GONE != shapeLayer.getVisibility()) {
                    total++;
                }
            }
        }

        return total;
    }

    @Override
    public void changeRobotIcon(int icon) {
        if (null != mRobotView) {
            mRobotView.setImageResource(icon);
        }
    }

    @Override
    public boolean isDisableRefresh() {
        return mIsDisableRefresh;
    }

    // active: active the virtual wall to change the border color
    private void changeVWBorderColor(ShapeLayerView shapeView, boolean active) {
        if (active) {
            shapeView.setBackgroundResource(R.drawable.view_active_border);
        } else {
            shapeView.setBackgroundResource(R.drawable.view_black_border);
        }
    }

    // Set the visibility of all tools of a shape layer invisible
    private void removeTools(ShapeLayerView shapeView) {
        // Only valid for layers with a widget; a thumbtack or wall entry is null.
        int idx = mShapeLayers.indexOf(shapeView);
        TargetZoneWidget tzWidget = mTzWidgets.get(idx);
        tzWidget.removeTools();
    }

    // Set the visibility of all tools of a shape layer visible
    private void addTools(ShapeLayerView shapeView) {
        int idx = mShapeLayers.indexOf(shapeView);
        TargetZoneWidget tzWidget = mTzWidgets.get(idx);
        tzWidget.addTools();
    }

    @Override
    public boolean  dispatchTouchEvent(MotionEvent event) {
        // Children handle the event first; the lookup below then sees the state after their
        // handling. Returning true consumes every event.
        super.dispatchTouchEvent(event);

        int X = 0;

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                int lastPtr;
                ShapeLayerView shapeLayer = null;
                ShapeLayerView mShapeLayer;

                // Find out shape layer from operation list and determine
                // which tool of target zone is tapped
                for (lastPtr = mOperationRecordList.size() - 1; lastPtr >= 0; lastPtr--) {
                    shapeLayer = mOperationRecordList.get(lastPtr).getShapeLayer();
                    if (true == mShapeLayers.contains(shapeLayer)) {
                        break;
                    }
                }

                // A negative lastPtr means no record belongs to a listed layer, and selection
                // stays as it was.
                if (lastPtr >= 0) {
                    // Selecting a target zone shows only its tools. Other zones lose theirs, and
                    // every other virtual wall gets a black border.
                    if (shapeLayer instanceof RectTargetZoneView || shapeLayer instanceof OvalTargetZoneView) {
                        // 1. Set the last tapped view to be clickable
                        // 2. Set the visibility of rest views to invisible
                        addTools(shapeLayer);
                        for (X = 0; X < mShapeLayers.size(); X++) {
                            mShapeLayer = mShapeLayers.get(X);
                            if (mShapeLayer != shapeLayer) {
                                if (mShapeLayer instanceof RectTargetZoneView || mShapeLayer instanceof OvalTargetZoneView) {
                                    removeTools(mShapeLayer);
                                } else if (mShapeLayer instanceof VirtualWallView) {
                                    // set border color of shape to black
                                    changeVWBorderColor(mShapeLayer, false);
                                }
                            }
                        }
                    } else if (shapeLayer instanceof VirtualWallView) {
                        // set border color of the tapped virtual wall to active
                        changeVWBorderColor(shapeLayer, true);
                        for (X = 0; X < mShapeLayers.size(); X++){
                            mShapeLayer = mShapeLayers.get(X);

                            if (mShapeLayer instanceof RectTargetZoneView || mShapeLayer instanceof OvalTargetZoneView) {
                                // set all tools of target zone invisible
                                removeTools(mShapeLayer);
                            } else if (mShapeLayer instanceof VirtualWallView) {
                                if (mShapeLayer != shapeLayer) {
                                    // set border color of shape to black
                                    changeVWBorderColor(mShapeLayer, false);
                                }
                            }
                        }
                    }
                }
                break;
        }

        return true;
    }

    @Override
    public void onTouchDown() {
        // Map touches are passed to the widgets while there are shape layers. Otherwise, with a
        // robot shown, robot and map refreshes are ignored until onTouchUp.
        if (0 != mShapeLayers.size()) {
            for (TargetZoneWidget tzWidget : mTzWidgets) {
                if (tzWidget!= null) {
                    tzWidget.setMapTouchStatus(true);
                }
            }
        } else if (null != mRobotView) {
            mIsDisableRefresh = true;
        }
    }

    @Override
    public void onTouchUp() {
        if (0 != mShapeLayers.size()) {
            for (TargetZoneWidget tzWidget: mTzWidgets) {
                if (tzWidget != null) {
                    tzWidget.setMapTouchStatus(false);
                }
            }
        }
        else if (null != mRobotView) {
            mIsDisableRefresh = false;
        }
    }

    @Override
    public void onScale(float mapScaleRate) {
        float viewX;
        float viewY;
        float boundaryX;
        float boundaryY;

        float preScale;
        float zoomPercentage;

        int ptr;
        TargetZoneWidget tzWidget;

        if (0 != mShapeLayers.size()) {
            for (ShapeLayerView shapeLayer: mShapeLayers) {
                if (SHAPE_LAYER_TYPE.VIRTUAL_WALL.equals(shapeLayer.mType)) {
                    viewX = shapeLayer.getX();
                    viewY = shapeLayer.getY();
                } else if (SHAPE_LAYER_TYPE.THUMBTACK_POINT.equals(shapeLayer.mType)) {
                    viewX = shapeLayer.mCurrentTranslationX;
                    viewY = shapeLayer.mCurrentTranslationY + shapeLayer.getHeight();
                } else {
                    viewX = shapeLayer.mCurrentTranslationX;
                    viewY = shapeLayer.mCurrentTranslationY;
                }

                // Preset scale before changing scale rate
                preScale = shapeLayer.mZoomCurrentScaleRate;

                shapeLayer.setZoomCurrentScaleRate(mapScaleRate);

                // For thumbtack pin point not to scale the size of its width and height
                // because the pin point always keeps in the same size.
                if (!SHAPE_LAYER_TYPE.THUMBTACK_POINT.equals(shapeLayer.mType)) {
                    shapeLayer.execScale(shapeLayer.mCurrentScaleRateX, shapeLayer.mCurrentScaleRateY);
                }

                // Calculate the zooming percentage of shape layer
                zoomPercentage = shapeLayer.mZoomCurrentScaleRate / preScale;

                // Correct the offset coordinate of shape layer after zooming map
                // after zooming map, calculate the coordinate of the center point of shape layer
                boundaryX = (viewX * zoomPercentage) + (mViewWidth/2) * (1 - zoomPercentage);
                boundaryY = (viewY * zoomPercentage) + (mViewHeight/2) * (1 - zoomPercentage);

                // For thumbtack pin point not to deal with the position
                // because the pin point always keeps the distance from the center point.
                if (!SHAPE_LAYER_TYPE.THUMBTACK_POINT.equals(shapeLayer.mType)) {
                    // calculate the left and top of shape layer's offset
                    boundaryX += (shapeLayer.getWidth() / 2) * (zoomPercentage - 1);
                    boundaryY += (shapeLayer.getHeight() / 2) * (zoomPercentage - 1);
                }

                // Execute controlling of virtual wall, shape layer & tool
                if (SHAPE_LAYER_TYPE.VIRTUAL_WALL.equals(shapeLayer.mType)) {
                    // A virtual wall was measured by getX, which includes its left, so only the
                    // change is added to its stored translation.
                    shapeLayer.execTranslate(boundaryX - viewX + shapeLayer.mCurrentTranslationX,
                            boundaryY - viewY + shapeLayer.mCurrentTranslationY);
                } else if (SHAPE_LAYER_TYPE.THUMBTACK_POINT.equals(shapeLayer.mType)) {
                    // The thumbtack was measured at its bottom (pin tip) and keeps its size, so
                    // its height is taken off again to get its top.
                    shapeLayer.execTranslate(boundaryX, boundaryY - shapeLayer.getHeight());
                } else {
                    shapeLayer.execTranslate(boundaryX, boundaryY);
                }

                ptr = mShapeLayers.indexOf(shapeLayer);
                tzWidget = mTzWidgets.get(ptr);

                if (null != tzWidget) {
                    tzWidget.setScaleX(shapeLayer.mCurrentScaleRateX * shapeLayer.mZoomCurrentScaleRate);
                    tzWidget.setScaleY(shapeLayer.mCurrentScaleRateY * shapeLayer.mZoomCurrentScaleRate);
                    // The widget keeps its fixed offset from the zone, so it follows the zone's
                    // new corner.
                    tzWidget.execTranslate(boundaryX - tzWidget.mDiffWidgetAndTzX, boundaryY - tzWidget.mDiffWidgetAndTzY);
                }
            }
        }

        if (null != mRobotView) {
            mViewPosition = mMapView.viewCoordinates(mRobotPositionX, mRobotPositionY);
            mRobotView.refreshRobotPosition(mViewPosition.x, mViewPosition.y, mRobotAngle);
        }
    }

    @Override
    public void onTranslation(float moveDiffX, float moveDiffY) {
        // moveDiff is cumulative from the start of the gesture, so the last value is subtracted to
        // get this step. For example, 10 then 25 gives steps of 10 and 15.
        float moveDistanceX = moveDiffX - mPreMoveDiffX;
        float moveDistanceY = moveDiffY - mPreMoveDiffY;

        int ptr;
        TargetZoneWidget tzWidget;

        if (0 != mShapeLayers.size()) {
            for (ShapeLayerView shapeLayer: mShapeLayers) {
                shapeLayer.execTranslate(
                        shapeLayer.mCurrentTranslationX + moveDistanceX,
                        shapeLayer.mCurrentTranslationY + moveDistanceY);

                ptr = mShapeLayers.indexOf(shapeLayer);
                tzWidget = mTzWidgets.get(ptr);

                if (null != tzWidget) {
                    tzWidget.setTranslationX(shapeLayer.mCurrentTranslationX - tzWidget.mDiffWidgetAndTzX);
                    tzWidget.setTranslationY(shapeLayer.mCurrentTranslationY - tzWidget.mDiffWidgetAndTzY);
                }
            }
        }

        if (null != mRobotView) {
            mViewPosition = mMapView.viewCoordinates(mRobotPositionX, mRobotPositionY);
            mRobotView.refreshRobotPosition(
                    mViewPosition.x + moveDistanceX,
                    mViewPosition.y + moveDistanceY, mRobotAngle);
        }

        mPreMoveDiffX = moveDiffX;
        mPreMoveDiffY = moveDiffY;
    }

    @Override
    public void onTranslationEnd() {
        // Resets the baseline so the next gesture's first step is measured from zero.
        mPreMoveDiffX = 0;
        mPreMoveDiffY = 0;
    }

    public void releaseMemory(){
        if(mMapBitmap!=null) {
            mMapBitmap.recycle();
            mMapBitmap = null;
        }

        // After this the lists are null, so most methods throw; the component must not be used
        // again.
        mShapeLayers = null;
        mTzWidgets = null;
    }
}
