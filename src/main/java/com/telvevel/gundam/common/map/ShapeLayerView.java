package com.telvevel.gundam.common.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * This class is used SHAPE_LAYER.
 * This provide some features of shape such as scale, rotate, translate.
 * The target zone constructor draws a shape onto a bitmap with the size and color.
 * 
 */
public class ShapeLayerView extends ImageView implements IShapeLayerView {
	
	/**
	 * Limits that TargetZoneWidget.doScale applies to each axis. A minimum of 1.0 means the zone
	 * never shrinks below its drawn bitmap.
	 */
	protected final static float MAX_SCALE_RATE = 3.0f;
	protected final static float MIN_SCALE_RATE = 1.0f;
	
	/**
	 * Side of the target zone in dp before the density scale rate is applied. TargetZoneWidget
	 * also uses it times density as a screen offset.
	 */
	protected final static int INITIAL_OBJECT_SIZE = 36;
	
	
	/**
	 * Per-axis scale chosen in the edit widget. The scale actually applied to the view is this
	 * times mZoomCurrentScaleRate.
	 */
	protected float mCurrentScaleRateX = 1.0f;
	protected float mCurrentScaleRateY = 1.0f;
	protected float mCurrentRotateAngle = 0;
	protected float mCurrentTranslationX = 0;
	protected float mCurrentTranslationY = 0;
	
	/**
	 * Map scale rate when the zone was created. setZoomCurrentScaleRate divides by it, so the zoom
	 * factor is 1.0 at that scale.
	 */
	protected float mZoomBaseScaleRate = 1.0f;
	protected float mZoomCurrentScaleRate = 1.0f;
	
	protected ArrayList<OperationRecord> mRecordList;
	protected Bitmap mDrawBitmap;
	
	protected IMapComponent.TARGET_ZONE_SHAPE mShape = null;
	protected IMapComponent.SHAPE_LAYER_TYPE mType = null;
	
	protected int mTargetZoneColor;
	
	protected IOperationRecord.OPERATION_MODE mOperation = IOperationRecord.OPERATION_MODE.NONE;
	protected int mStatusBarHeight;
	
	public ShapeLayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * This constructor only creates the View; width and height are not used.
	 * 
	 * @param context context
	 * @param width width
	 * @param height height
	 */
	public ShapeLayerView(Context context, int width, int height) {
		super(context);
	}
	
	
	
	public ShapeLayerView(Context context, int statusBarHeight, ArrayList<OperationRecord> records) {
		super(context);
	}
	
	/**
	 * This constructor only creates the View; the map image and size are not used.
	 * 
	 * @param context context
	 * @param mapImage Bitmap
	 * @param width width
	 * @param height height
	 */
	public ShapeLayerView(Context context, Bitmap mapImage, int width, int height) {
		super(context);
	}
	
	/**
	 * This constructor set type, color, and base scale rate to the View.
	 * @param context context
	 * @param statusBarHeight status bar height on the display
	 * @param targetZoneColorId int
	 * @param baseScaleRate float
	 * @param records ArrayList<OperationRecord>
	 */
	public ShapeLayerView(Context context, int statusBarHeight, int targetZoneColorId, float baseScaleRate, ArrayList<OperationRecord> records) {
		
		super(context);
		
		this.mType = IMapComponent.SHAPE_LAYER_TYPE.TARGET_ZONE;
		this.mTargetZoneColor = targetZoneColorId;
		this.mZoomBaseScaleRate = baseScaleRate;
		this.mRecordList = records;
		
		// The CREATE record goes in first, so the shared list starts with this view's creation.
		// records must not be null.
		OperationRecord firstRecord = new OperationRecord(this, IOperationRecord.OPERATION_MODE.CREATE);		
		mRecordList.add(firstRecord);
		
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Dividing by density here and multiplying back in dipToPixels yields INITIAL_OBJECT_SIZE
		// in pixels at any density, i.e. 36.
		float tmpFloat = dipToPixels(context, (float)INITIAL_OBJECT_SIZE / dm.density);
		float scaleRate = getScaleRate(getResources().getDisplayMetrics().densityDpi, mZoomBaseScaleRate);
		
		// Example: 320 dpi with base 1.0 gives rate 5.0, so the bitmap is 180 x 180.
		int targetZoneWidth = (int)(tmpFloat * scaleRate);
		int targetZoneHeight = (int)(tmpFloat * scaleRate);
		Log.d("ShapLayerView", "dm.densityDpi: " + dm.densityDpi);
		Log.d("ShapLayerView", "dm.density: " + dm.density);
		Log.d("ShapLayerView", "pixels: " + tmpFloat);
		Log.d("ShapLayerView", "targetZoneWidth: " + targetZoneWidth);
		Log.d("ShapLayerView", "targetZoneHeight: " + targetZoneHeight);
		Log.d("ShapLayerView", "targetZoneHeight: " + scaleRate);
		Log.d("ShapLayerView", "mZoomBaseScaleRate: " + mZoomBaseScaleRate);
		// At unlisted densities a base rate below 1/36 truncates the size to 0, and
		// Bitmap.createBitmap throws for that.
		mDrawBitmap = Bitmap.createBitmap(targetZoneWidth, targetZoneHeight, Bitmap.Config.ARGB_8888);
		
		Canvas canvas = new Canvas(mDrawBitmap);
		Paint mPaint = new Paint();
		
		mPaint.setColor(targetZoneColorId);
		RectF rect = new RectF(0, 0, targetZoneWidth, targetZoneHeight);
		// The base drawShape draws nothing, so unless a subclass overrides it the bitmap stays
		// transparent.
		this.drawShape(canvas, rect, mPaint);
		setImageBitmap(mDrawBitmap);

		this.mStatusBarHeight = statusBarHeight;

	}
	
	/**
	 * Returns the base scale rate raised to a minimum that depends on the screen density.
	 * Unknown densities keep the base scale rate.
	 */
	public static float getScaleRate(int defaultTabletDpi, float baseScaleRate) {
		float retScaleRate = baseScaleRate;
		
		// Each known density raises the rate to a floor and leaves larger rates unchanged, e.g.
		// 320 dpi: 2.0 becomes 5.0, while 6.0 stays 6.0. Only exact densityDpi values match; 440
		// falls to default.
		switch (defaultTabletDpi) {
		case 120:
			if (baseScaleRate < 1.15f) {
				retScaleRate = 1.15f;
			} else {
				retScaleRate = baseScaleRate;
			}
		break;
		case 160:
			if (baseScaleRate < 2.15f) {
				retScaleRate = 2.15f;
			} else {
				retScaleRate = baseScaleRate;
			}
		break;
		case 213:
		case 240:
		if (baseScaleRate < 3.0f) {
			retScaleRate = 3.0f;
		} else {
			retScaleRate = baseScaleRate;
		}
		break;
		case 280:
		case 320:
		if (baseScaleRate < 5.0f) {
			retScaleRate = 5.0f;
		} else {
			retScaleRate = baseScaleRate;
		}
		break;
		case 360:
		case 400:
		case 420:
		case 480:
			if (baseScaleRate < 6.0f) {
				retScaleRate = 6.0f;
			} else {
				retScaleRate = baseScaleRate;
			}
		break;
		case 560:
		case 640:
		if (baseScaleRate < 7.5f) {
			retScaleRate = 7.5f;
		} else {
			retScaleRate = baseScaleRate;
		}
		break;
		default:
		break;
		}
		
		return retScaleRate;
		
	}
	
	/**
	 * This method should be overrided. 
	 * This method draws some figure onto a bitmap that is referred by caller.
	 * 
	 * 
	 * @param mCanvas 
	 * @param mPaint
	 */
	protected void drawShape(Canvas mCanvas, RectF rect, Paint mPaint) {
		
	}
	
	@Override
	public IMapComponent.SHAPE_LAYER_TYPE getShapeLayerType() {
		return this.mType;
	}
	
	public float dipToPixels(Context context, float dipValue) {
		  DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		  return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
		}
	
	@Override
	public void execScale(float x, float y) {
		this.mCurrentScaleRateX = x;
		this.mCurrentScaleRateY = y;
		// The edit scale and the map zoom multiply, e.g. 2.0 * 1.5 = 3.0.
		setScaleX(this.mCurrentScaleRateX * this.mZoomCurrentScaleRate);
		setScaleY(this.mCurrentScaleRateY * this.mZoomCurrentScaleRate);
	}

	@Override
	public void execRotate(float angle) {
		this.mCurrentRotateAngle = angle;
		setRotation(angle);
	}

	@Override
	public void execTranslate(float x, float y) {
		this.mCurrentTranslationX = x;
		this.mCurrentTranslationY = y;
		setTranslationX(x);
		setTranslationY(y);
	}
	
	/**
	 * This method adds a record of operation.
	 * @param mode OPERATION_MODE
	 */
	@Override
	public void addOperationRecord(IOperationRecord.OPERATION_MODE mode) {
		
		OperationRecord record = new OperationRecord(this, mode);
		this.mRecordList.add(record);
	}
	
	@Override
	public void setZoomCurrentScaleRate(float scaleRate) {
		// Example: base 2.0 and map scale 3.0 give 1.5. If the full constructor is not used the
		// base stays 1.0, so the value passes through unchanged.
		this.mZoomCurrentScaleRate = scaleRate / this.mZoomBaseScaleRate;
	}

	@Override
	public float getZoomCurrentScaleRate() {
		return this.mZoomCurrentScaleRate;
	}

	@Override
	public void refreshMapImage(Bitmap curImage) {
	}

	@Override
	public void refreshMapImage(Bitmap curImage,
			ArrayList<Short> shapePointArray) {
	}

	@Override
	public float getCurrentMapScaleRate() {
		return 0;
	}

	@Override
	public PointF mapCoordinates(float x, float y) {
		return null;
	}

	@Override
	public PointF viewCoordinates(float x, float y) {
		return null;
	}
	@Override
	public void disableBoundaryAdjustment(boolean adjustmentOff) {
	}
	
	@Override
	public void zoomMap(boolean zoomIn) {		
	}

	@Override
	public ArrayList<PointF> getVirtualWallRecords() {
		return null;
	}

	@Override
	public void erase() {		
	}

	@Override
	public void setMapInfo(MapInfo mapInfo) {
	}
	
	@Override
	public void moveCenterToRobot(int robotMapX, int robotMapY) {
	}

	@Override
	public void registerMapEventListener(IMapEventListener listener) {
	}

	@Override
	public void unregisterMapEventListener(IMapEventListener listener) {
	}

	
}
